/*
 * Lists device model names that cannot use particular playback or download features, grouped into
 * four categories. Static lists hold the built-in defaults. An instance carries one list per
 * category, either given by the caller or, from getDefaultUnsupportedModels, the static defaults
 * themselves.
 */
package net.elrorix.android.model.flixmodel;

import java.util.ArrayList;
import java.util.Arrays;

public class UnsupportedModels {

	/**
	 * Copying Arrays.asList into a new ArrayList makes these lists resizable, unlike the
	 * fixed-size list asList returns.
	 */
	public static final ArrayList<String> NATIVE_UNSUPPORTED_MODELS = new ArrayList<String>(Arrays.asList("sony tablet s", "lt26i"));

	public static final ArrayList<String> PLUGIN_DOWNLOAD_UNSUPPORTED_MODELS = new ArrayList<String>(Arrays.asList("c6903", "nexus 5"));

	public static final ArrayList<String> DOWNLOAD_SIZE_2GB_UNSUPPORTED_MODELS = new ArrayList<String>(Arrays.asList("gt-p7510"));
	
	public static final ArrayList<String> VOB_UNSUPPORTED_MODELS = new ArrayList<String>(Arrays.asList("gt-i9500", "gt-i9505", "gt-i9505G", "samsung-sgh-i337",
			"samsung-sgh-i537", "sch-i545", "sgh-i337m", "sgh-m919", "sph-l720"));

	/**
	 * These empty lists are always replaced in the constructor, the only one, which stores its
	 * arguments as given, null included.
	 */
	public ArrayList<String> nativeUnsupportedModels = new ArrayList<String>();
	public ArrayList<String> pluginDownloadUnsupportedModels = new ArrayList<String>();
	public ArrayList<String> downloadSize2GBUnsupportedModels = new ArrayList<String>();
	public ArrayList<String> vobUnsupportedModels = new ArrayList<String>();

	public UnsupportedModels(ArrayList<String> nativeUnsupportedModels, ArrayList<String> pluginDownloadUnsupportedModels,
			ArrayList<String> downloadSize2GBUnsupportedModels, ArrayList<String> vobUnsupportedModels) {
		this.nativeUnsupportedModels = nativeUnsupportedModels;
		this.pluginDownloadUnsupportedModels = pluginDownloadUnsupportedModels;
		this.downloadSize2GBUnsupportedModels = downloadSize2GBUnsupportedModels;
		this.vobUnsupportedModels = vobUnsupportedModels;
	}

	public ArrayList<String> getNativeUnsupportedModels() {
		return nativeUnsupportedModels;
	}

	public ArrayList<String> getDownloadSize2GBUnsupportedModels() {
		return downloadSize2GBUnsupportedModels;
	}

	public ArrayList<String> getVOBUnsupportedModels() {
		return vobUnsupportedModels;
	}

	/**
	 * Shares the static lists rather than copying them, so adding to the returned object's lists
	 * changes the defaults seen by every later caller.
	 */
	public static UnsupportedModels getDefaultUnsupportedModels() {
		return new UnsupportedModels(NATIVE_UNSUPPORTED_MODELS, PLUGIN_DOWNLOAD_UNSUPPORTED_MODELS,
				DOWNLOAD_SIZE_2GB_UNSUPPORTED_MODELS, VOB_UNSUPPORTED_MODELS);
	}
}
