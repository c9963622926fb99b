/*
 * Immutable release record whose release type is an enum, while its date, runtime and locale
 * values stay as the strings received.
 */
package net.elrorix.android.model.flixmodel;

import com.google.gson.annotations.SerializedName;

public final class ReleaseListElement extends ElrorixData {
	public enum RELEASE_TYPE {
		DVD, THEATRICAL, UNKNOWN;

		/**
		 * Exact, case-sensitive name match: 'DVD' gives DVD, while 'dvd' or null gives UNKNOWN, so
		 * the constructor never stores null here.
		 */
		protected static RELEASE_TYPE match(String type) {
			return (DVD.name().equals(type)) ? DVD : (THEATRICAL.name().equals(type)) ? THEATRICAL : UNKNOWN;
		}
	}
	/**
	 * Goes through match only when the object is built by the constructor; the annotated key maps
	 * the serialized value onto the enum field directly.
	 */
	@SerializedName("release_type")
	private final RELEASE_TYPE type;

	@SerializedName("release_date")
	private final String releaseDateStr;

	@SerializedName("runtime")
	private final String runtime;

	@SerializedName("runtime_in_hrs")
	private final String runtimeInHours;

	@SerializedName("runtime_in_minutes")
	private final String runtimeInMinutes;

	@SerializedName("locale")
	private final String locale;

	public ReleaseListElement(String type, String releaseDateStr, String runtime, String runtimeInHours,
			String runtimeInMinutes, String locale) {
		this.type = RELEASE_TYPE.match(type);
		this.releaseDateStr = releaseDateStr;
		this.runtime = runtime;
		this.runtimeInHours = runtimeInHours;
		this.runtimeInMinutes = runtimeInMinutes;
		this.locale = locale;
	}

	public RELEASE_TYPE getType() {
		return type;
	}

	public String getReleaseDateStr() {
		return releaseDateStr;
	}

	public String getRuntime() {
		return runtime;
	}

	public String getRuntimeInHours() {
		return runtimeInHours;
	}

	public String getRuntimeInMinutes() {
		return runtimeInMinutes;
	}

	public String getLocale() {
		return locale;
	}

}
