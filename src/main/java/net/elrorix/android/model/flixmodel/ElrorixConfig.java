/*
 * Answers the app's configuration queries: languages, provider opt-ins, upgrade thresholds,
 * countries, search delay and remote notifications. Lookups fall back when data is missing. An
 * empty language list is replaced by DefaultLanguageObjects, an unknown country setting uses the
 * "XX" entry, and showtime texts fall back to "US". A zero search delay gives
 * DEFAULT_SEARCH_BOX_DELAY_TIME. Notifications and showtime texts depend on the current country
 * from ElrorixApplication. The nested types hold a per-country redeem flag, a provider's name with
 * its privacy path, and locale and label pairs.
 */
package net.elrorix.android.model.flixmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.util.DefaultCountryGateInfo;
import net.elrorix.android.util.DefaultCountrySettings;
import net.elrorix.android.util.DefaultLanguageObjects;
import net.elrorix.android.util.DefaultProviderOptinLinks;
import net.elrorix.android.util.utils.F;
import net.elrorix.android.util.utils.StringHelper;

/**
 * Holds app configuration. getDefaultElrorixConfig fills it from the Default* tables, with zero
 * upgrade thresholds and no notification infos.
 */
public class ElrorixConfig {
	public static final String defaultLocale = "es_ES";
	public static final String defaultUVManageLink = "/uv_manage.html";

	/**
	 * Key of the countrySettings entry used for any country code missing from that map.
	 */
	public static final String DEFAULT_OTHER_COUNTRY_CODE = "XX";

	/**
	 * Returned by getSearchBoxDelayTime whenever the stored delay is 0.
	 */
	public static final long DEFAULT_SEARCH_BOX_DELAY_TIME = 500L;
	
	private ArrayList<LanguageObj> languageObjList;
	private String m_defaultLocale;
	private int m_upgradeWarningVersion;
	private int m_upgradeForceVersion;
	private HashMap<String, ProviderOptins> m_providerOptIns;
	private String uvManageLink;
	private ArrayList<String> countryList;
	private Hashtable<String, DefaultCountryGateInfo.ShowtimeAndTicketsTexts> showtimeAndTicketsEnabledCountries;
	private HashMap<String, CountrySetting> countrySettings;
	private long searchBoxDelayTime; 
	private List<NotificationRemoteInfo> remoteInfos;
	
	
	public ElrorixConfig(ArrayList<LanguageObj> languageObjList, String m_defaultLocale, HashMap<String, ProviderOptins> m_providerOptIns, 
			int m_upgradeWarningVersion, int m_upgradeForceVersion, String uvManageLink, ArrayList<String> countryList, 
			Hashtable<String, DefaultCountryGateInfo.ShowtimeAndTicketsTexts> showtimeAndTicketsEnabledCountries, HashMap<String, CountrySetting> countrySettings, 
			long searchBoxDelayTime, List<NotificationRemoteInfo> remoteInfos) {
		super();
		this.searchBoxDelayTime = 0;
		this.languageObjList = languageObjList;
		if(m_defaultLocale != null && "".equals(m_defaultLocale)) {
		}
		this.m_defaultLocale = m_defaultLocale;
		this.m_providerOptIns = m_providerOptIns;
		this.m_upgradeWarningVersion = m_upgradeWarningVersion;
		this.m_upgradeForceVersion = m_upgradeForceVersion;
		this.uvManageLink = uvManageLink;
		this.countryList = countryList;
		this.showtimeAndTicketsEnabledCountries = showtimeAndTicketsEnabledCountries;
		this.countrySettings = countrySettings;
		this.searchBoxDelayTime = searchBoxDelayTime;
		// A null argument leaves remoteInfos null, and getNotificationRemoteInfos then returns an
		// empty list.
		if(remoteInfos != null) {
			this.remoteInfos  = remoteInfos;
		}
	}
	public ArrayList<LanguageObj> getLanguageObjList() {
		// The default list replaces the field in place, so later calls return it directly.
		if(languageObjList.isEmpty()) {
			languageObjList = DefaultLanguageObjects.languageObjects;
		}
		return languageObjList;
	}
	public boolean shouldUpgrade(int currentVersionCode) {
		// A strict comparison: with a threshold of 120, version 119 is true and 120 is false. With
		// the default config's 0, no non-negative version qualifies.
		return currentVersionCode < m_upgradeWarningVersion;
	}
	public boolean shouldForceUpgrade(int currentVersionCode) {
		return currentVersionCode < m_upgradeForceVersion;
	}
	public String getDefaultLocale() {
		return m_defaultLocale;
	}
	public String getPrivacyPolicyURL(String providerName, String locale) {
		String url = null;
		// The same map is read here by provider name and by provider id in getProviderName and
		// hasOptInForProvider. A hit depends only on the keys the map was built with.
		ProviderOptins po = m_providerOptIns.get(providerName);
		if (po != null) {
			url = po.getPrivacyPolicyURL(locale);
		}
		return url;
	}
	/**
	 * 
	 * @param providerId
	 * @return provider name if the partner exists in Map containing the partners who provide opt in. o.w. return null
	 */
	public String getProviderName(String providerId) {
		String name = null;
		ProviderOptins po = m_providerOptIns.get(providerId);
		if (po != null) {
			name = po.name;
		}
		return name;
	}

	public boolean hasOptInForProvider(String identInfo) {
		boolean hasOptIn = false;
		ProviderOptins po = m_providerOptIns.get(identInfo);
		if (po != null) {
			hasOptIn = true;
		}
		return hasOptIn;
	}
	
	public String getUVManageLink() {
		return uvManageLink;
	}
		
	public boolean isShowtimesAndTicketsEnabledForCountry(String countryCode){
		// Returns false for every country code; showtimeAndTicketsEnabledCountries is not read
		// here.
		return false;
	}

	
	public DefaultCountryGateInfo.ShowtimeAndTicketsTexts getCurrentShowtimeTicketTextKeys(){
		// The current country's texts if it has an entry, otherwise the "US" entry, and null if
		// neither exists.
		DefaultCountryGateInfo.ShowtimeAndTicketsTexts retVal = null;
		String countryCode = ElrorixApplication.getCurrentCountry();
		if (! StringHelper.isEmpty(countryCode))
			retVal = this.showtimeAndTicketsEnabledCountries.get(countryCode);		
		if(retVal == null)
			retVal = this.showtimeAndTicketsEnabledCountries.get("US");
		return retVal;
	}
	
	public String getLabelForLocale(String localeString) {
		// An empty label, not null, when no language object resolves.
		String label = "";
		LanguageObj languageObjForLocale = getLanguageObjectForLocale(localeString);
		if (languageObjForLocale != null) {
			label = languageObjForLocale.getLabel();
		}
		return label;
	}
	
	/**
	 * Resolution order: null or empty input gives the subtitle-off object, then a subtitle-off
	 * match, then the first list match, then a new object built from the string. The built
	 * object's label comes from Locale.getDisplayName, so it follows the JVM's default locale.
	 */
	public LanguageObj getLanguageObjectForLocale(String localeStr) {
    	if (!StringHelper.isEmpty(localeStr)) {
    		if(languageObjList.isEmpty()) {
    			languageObjList = DefaultLanguageObjects.languageObjects;
    		}
    		
    		//check subtitleOffObj
			if(LanguageObj.getSubtitleOffObj().isLocaleMatch(localeStr)) {
				return LanguageObj.getSubtitleOffObj();
			}
    		
    		// With partial matching, "en" returns whichever entry starting or ending with it comes
    		// first, for example "en_US" if listed before "en_GB".
    		for (LanguageObj lo : languageObjList) {
    			if (lo.isLocaleMatch(localeStr))
    				return lo;
    		}
    		
    		try {
    			// "pt_BR" yields language "pt" and country "BR"; "fr" leaves country empty; tokens
    			// after the second are ignored.
    			StringTokenizer tokenizer = new StringTokenizer(localeStr, "_");
    			String language = "", country = "";
    			if (tokenizer.hasMoreTokens()) {
    				language = tokenizer.nextToken();
    			}
    			if (tokenizer.hasMoreTokens()) {
    				country = tokenizer.nextToken();
    			}
    			Locale locale = new Locale(language, country);
    			return new LanguageObj(localeStr, locale.getDisplayName());
    		} catch (Exception e) {
    			
    		}
    	}
		return LanguageObj.getSubtitleOffObj();
	}
	
	public ArrayList<String> getCountryCodeList(){
		return countryList;
	}
	
	/**
	 * An exact key wins, even one mapped to null. Otherwise the "XX" entry is used, and the result
	 * is null when the map is null or has no "XX" entry.
	 */
	public CountrySetting getCountrySetting(String countryCode) {
		CountrySetting countrySetting = null;
		if(countrySettings != null) {
			if(countrySettings.containsKey(countryCode)) {
				countrySetting = countrySettings.get(countryCode);
			} else {
				countrySetting = countrySettings.get(DEFAULT_OTHER_COUNTRY_CODE);
			}
		}
		return countrySetting;
	}
	
	public long getSearchBoxDelayTime() {
		// Zero marks an unset delay.
		return searchBoxDelayTime != 0 ? searchBoxDelayTime : DEFAULT_SEARCH_BOX_DELAY_TIME;
	}

	// getter for infos, it will filter the infos by country, if no available country list come back
	// from config service. it falls back to current experience. 
	public List<NotificationRemoteInfo> getNotificationRemoteInfos(){
		// A new list is built on every call, keeping the order of remoteInfos.
		List <NotificationRemoteInfo> remoteInfosFilteredByUserCountry = new ArrayList<NotificationRemoteInfo>();
		if(remoteInfos != null && remoteInfos.size() > 0){
			final String currentCountry = ElrorixApplication.getCurrentCountry();
			for(NotificationRemoteInfo remoteInfo : remoteInfos){
				// skip infos without any text or subtext
				if(remoteInfo.getNotificationAppearance() == null 
						|| (StringHelper.isEmpty(remoteInfo.getNotificationAppearance().getText()) 
							&& StringHelper.isEmpty(remoteInfo.getNotificationAppearance().getSubtext())))
					continue;
				// no country restriction
				if(remoteInfo.availableCountriesList == null || remoteInfo.availableCountriesList.size() == 0)
					remoteInfosFilteredByUserCountry.add(remoteInfo);
				// restricted to the listed countries
				else if(remoteInfo.availableCountriesList.contains(currentCountry))
					remoteInfosFilteredByUserCountry.add(remoteInfo);
			}
		}
		return remoteInfosFilteredByUserCountry;
	}
	
	public static ElrorixConfig getDefaultElrorixConfig() {
		return new ElrorixConfig(DefaultLanguageObjects.languageObjects, defaultLocale, DefaultProviderOptinLinks.providerOptinLinks, 
					0, 0, defaultUVManageLink, DefaultCountryGateInfo.countryList, 
					DefaultCountryGateInfo.showtimeAndTicketsEnabledCountries,
					DefaultCountrySettings.countrySettings, DEFAULT_SEARCH_BOX_DELAY_TIME, null);
	}
	
	/**
	 * The no-argument constructor lets Gson create the object and fill can_redeem.
	 */
	public static class CountrySetting {
		@SerializedName("can_redeem")
		public boolean canRedeem;
		
		public CountrySetting(){}
		
		public CountrySetting(boolean canRedeem) {
			this.canRedeem = canRedeem;
		}
	}
	public static class ProviderOptins {
		public final String name;
		private final String privacyPolicyURL;
		public ProviderOptins(String name, String privacyPolicyURL) {
			super();
			this.name = name;
			this.privacyPolicyURL = privacyPolicyURL;
		}
		public String getPrivacyPolicyURL(String locale) {
			// Keeps the language, e.g. "en_US" gives "en". The locale must be at least two
			// characters long.
			String lang = locale.substring(0, 2);
	    	// With base B, lang "en" and stored "/privacy.html", the result is B +
	    	// "/en/privacy.html". The result is null when the stored path is empty.
	    	return (StringHelper.isEmpty(privacyPolicyURL)) ? null : F.getBaseURL() + "/" + lang + privacyPolicyURL;
		}
	}
	public static class LanguageObj {
		/**
		 * Shared subtitle-off instance, created on first use; its label is read from Localizer
		 * only then and kept afterwards.
		 */
		private static LanguageObj subtitleOffObj = null;
		private final String locale;
		private final String label;
		public LanguageObj(String locale, String label) { 
			super();
			this.locale = locale;
			this.label = label;
		}
		public String getLocale() {
			return locale;
		}
		public String getLabel() {
			return label;
		}
		public static LanguageObj getSubtitleOffObj() {
			if(subtitleOffObj == null) {
				subtitleOffObj = new LanguageObj("None", Localizer.get(KEYS.LABEL_NONE));
			}
			return subtitleOffObj;
		}
		public boolean isLocaleMatch(String localeStr) {
			// The stored locale matches if it equals, starts with, or ends with the argument:
			// "en_US" matches "en_US", "en" and "US".
			return getLocale().equals(localeStr) || getLocale().startsWith(localeStr) || getLocale().endsWith(localeStr);
		}
	}
}
