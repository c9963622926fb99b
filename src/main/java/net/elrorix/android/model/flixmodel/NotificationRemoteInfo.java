/*
 * Turns a server-sent notification description into the colors, icon and texts the app shows. Gson
 * fills the public fields from the keys named in the annotations. getNotificationAppearance then
 * builds a NotificationAppearance once through fromRemoteInfo and caches it. fromRemoteInfo maps
 * the type string to a NotificationStyle and takes that style's preset colors from resources
 * through getUIAppearance. It then overrides any color given as hex, and fills text and subtext
 * from localization keys.
 */
package net.elrorix.android.model.flixmodel;

import android.content.Context;
import android.graphics.Color;

import com.google.gson.annotations.SerializedName;
import com.wb.elrorix.R;

import java.io.Serializable;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.util.utils.StringHelper;

public class NotificationRemoteInfo {
	
	/**
	 * Matched case-sensitively against the NotificationStyle string values. An empty value leaves
	 * the appearance blank, and an unknown value falls back to the message style.
	 */
	public String type;
	@SerializedName("text_key")
	public String textKey;
	@SerializedName("sub_text_key")
	public String subTextKey;
	@SerializedName("message_id")
	public String messageId;
	/**
	 * Hex with or without a leading '#', e.g. 'FF0000' or '#FF0000'; any value given here replaces
	 * the style's preset background color.
	 */
	@SerializedName("background_color")
	public String backgroundColorHex;
	@SerializedName("text_color")
	public String textColorHex;
	@SerializedName("subtext_color")
	public String subTextColorHex;
	@SerializedName("available_countries")
	public List<String> availableCountriesList;
	
	/**
	 * Links each style to a numeric code and to the type string the server sends.
	 */
	public enum NotificationStyle implements Serializable {
		
		//These strings need to match the type values the server returns,
		//since valueFromString maps the remote type onto NotificationStyle
		NOTIFICATION_MESSAGE(1,"MESSAGE"),
		NOTIFICATION_SUCCESS(2,"SUCCESS"),
		NOTIFICATION_WARNING(3,"WARNING"),
		NOTIFICATION_ERROR(4,"ERROR"),
		NOTIFICATION_CUSTOM(5, "CUSTOM");
		
		private NotificationStyle(int intValue, String stringValue) {
			this.intValue = intValue;
			this.stringValue = stringValue;
		}
		
		public final int intValue;
		public final String stringValue;
		
		/**
		 * Linear search by code; a code with no match, e.g. 9, yields NOTIFICATION_MESSAGE rather
		 * than null.
		 */
		public static NotificationStyle valueFromInt(int value) {
			for (NotificationStyle curr : NotificationStyle.values()) {
				if (curr.intValue == value) {
					return curr;
				}
			}
			//default
			return NotificationStyle.NOTIFICATION_MESSAGE;
		}
		
		/**
		 * Case-sensitive and null-tolerant: 'warning' or null match nothing and give
		 * NOTIFICATION_MESSAGE, so callers never receive null.
		 */
		public static NotificationStyle valueFromString(String value){
			for (NotificationStyle curr : NotificationStyle.values()) {
				if(curr.stringValue.equals(value)){
					return curr;
				}
			}
			//default
			return NotificationStyle.NOTIFICATION_MESSAGE;
		}
	}
	
	/**
	 * Resolved look of a notification. Colors are packed ARGB ints; with the no-argument
	 * constructor they stay 0 and the texts stay null until fromRemoteInfo fills them.
	 */
	public static class NotificationAppearance {
		private String text;
		private String subtext;
		private int iconDrawableResourceId = android.R.drawable.ic_dialog_alert;
		private int backgroundColor;
		private int textColor;
		private int subTextColor;
		private int buttonBackgroundColor;
		
		public String getText() {
			return text;
		}
		public String getSubtext() {
			return subtext;
		}
		public int getBackgroundColor() {
			return backgroundColor;
		}
		public int getTextColor() {
			return textColor;
		}
		public int getSubTextColor() {
			return subTextColor;
		}
		public int getIconDrawableResourceId() {
			return iconDrawableResourceId;
		}
		public int getButtonBackgroundColor() {
			return buttonBackgroundColor;
		}
		
		public NotificationAppearance(){}
		public NotificationAppearance(int backgroundColor, int textColor, int subTextColor, int iconResourceId, int buttonBackgroundColor){
			this.backgroundColor = backgroundColor;
			this.textColor = textColor;
			this.subTextColor = subTextColor;
			this.iconDrawableResourceId = iconResourceId;
			this.buttonBackgroundColor = buttonBackgroundColor;
		}
		
		/**
		 * Starts from a blank appearance, swaps in the style preset when a type is given, then
		 * applies each non-empty remote override on top. Example: type 'ERROR' with text_color
		 * 'FFFFFF' keeps the error background and subtitle colors from resources but sets
		 * textColor to white. Color.parseColor throws IllegalArgumentException for hex it cannot
		 * read, so one bad color string fails the whole call.
		 */
		public static NotificationAppearance fromRemoteInfo(NotificationRemoteInfo remoteInfo) {
			NotificationAppearance retAppear = new NotificationAppearance();
			if(!StringHelper.isEmpty(remoteInfo.type)){
				NotificationStyle notificationStyle = NotificationStyle.valueFromString(remoteInfo.type) ;
				// Preset colors are read from the resources of the application-wide context, not
				// from a caller-supplied one.
				NotificationAppearance styleAppear = NotificationAppearance.getUIAppearance(ElrorixApplication.getContext(), notificationStyle);
				// custom styles have no preset appearance, keep the blank one
				if (styleAppear != null) {
					retAppear = styleAppear;
				}
			}
			
			if(!StringHelper.isEmpty(remoteInfo.backgroundColorHex)){
				retAppear.backgroundColor = Color.parseColor(toAndroidColorHex(remoteInfo.backgroundColorHex));
			}
			if(!StringHelper.isEmpty(remoteInfo.textColorHex)){
				retAppear.textColor = Color.parseColor(toAndroidColorHex(remoteInfo.textColorHex));
			}
			if(!StringHelper.isEmpty(remoteInfo.subTextColorHex)){
				retAppear.subTextColor = Color.parseColor(toAndroidColorHex(remoteInfo.subTextColorHex));
			}
			if(!StringHelper.isEmpty(remoteInfo.textKey)){
				// text holds the localized message for the key, not the key itself.
				retAppear.text = Localizer.getMessageForStringKey(remoteInfo.textKey);
			}
			if(!StringHelper.isEmpty(remoteInfo.subTextKey)){
				retAppear.subtext = Localizer.getMessageForStringKey(remoteInfo.subTextKey);
			}
			return retAppear;
		}
		
		/**
		 * Normalizes to the '#'-prefixed form Color.parseColor expects: 'FF8800' becomes
		 * '#FF8800', '#FF8800' is kept, and null or empty becomes '#000000'. Callers in this class
		 * only pass non-empty values.
		 */
		public static String toAndroidColorHex(String colorHex){
			String color;
			if(!StringHelper.isEmpty(colorHex)){
				if(!colorHex.startsWith("#")){
					color = "#" + colorHex;
				}else{
					color = colorHex;
				}
			}else{
				color =  "#000000";
			}
			return color;
		}
		
		/**
		 * Returns resource-backed presets for the four fixed styles. Every preset uses the alert
		 * icon and repeats the background color as the button background. NOTIFICATION_CUSTOM has
		 * no case, so it returns null.
		 */
		public static NotificationAppearance getUIAppearance(Context context, NotificationStyle notificationStyle)
		{
			NotificationAppearance info = null;
			switch (notificationStyle) {
				case NOTIFICATION_ERROR:
					info = new NotificationAppearance(
							context.getResources().getColor(R.color.notification_banner_error_background),
							context.getResources().getColor(R.color.notification_banner_error_text),
							context.getResources().getColor(R.color.notification_banner_error_subtitle),
							android.R.drawable.ic_dialog_alert,
							context.getResources().getColor(R.color.notification_banner_error_background));
					break;
				case NOTIFICATION_MESSAGE:
					info = new NotificationAppearance(
							context.getResources()
									.getColor(R.color.notification_banner_message_background),
							context.getResources().getColor(R.color.notification_banner_message_text),
							context.getResources()
									.getColor(R.color.notification_banner_message_subtitle),
							android.R.drawable.ic_dialog_alert,
							context.getResources()
									.getColor(R.color.notification_banner_message_background));
					break;
				case NOTIFICATION_SUCCESS:
					info = new NotificationAppearance(
							context.getResources()
									.getColor(R.color.notification_banner_success_background),
							context.getResources().getColor(R.color.notification_banner_success_text),
							context.getResources()
									.getColor(R.color.notification_banner_success_subtitle),
							android.R.drawable.ic_dialog_alert,
							context.getResources()
									.getColor(R.color.notification_banner_success_background));
					break;
				case NOTIFICATION_WARNING:
					info = new NotificationAppearance(
							context.getResources()
									.getColor(R.color.notification_banner_warning_background),
							context.getResources().getColor(R.color.notification_banner_warning_text),
							context.getResources()
									.getColor(R.color.notification_banner_warning_subtitle),
							android.R.drawable.ic_dialog_alert,
							context.getResources()
									.getColor(R.color.notification_banner_warning_background));
					break;
			}
			
			return info;
		}
	}
	
	/**
	 * Built lazily on first request and reused afterwards, so later changes to the remote fields
	 * are not reflected.
	 */
	private NotificationAppearance appearance;
	
	public NotificationAppearance getNotificationAppearance() {
		if (appearance == null) {
			this.appearance = NotificationAppearance.fromRemoteInfo(this);
		}
		
		return appearance;
	}
}
