/*
 * Application subclass that, when the process starts, reads the signing certificate, opens two
 * SharedPreferences files, caches device, version and locale data, reconciles saved downloads with
 * the system DownloadManager and starts DRM and analytics. Nearly everything after that is static
 * state with getters and setters, and most setters update a field and commit the matching
 * preference through the one shared editor sEditor. Methods that read sSettings, sEditor,
 * connectivityManager or dm depend on onCreate having run first. Downloads in progress are kept in
 * downloadingFilms, mirrored into the download file, and polled every 5 seconds for registered
 * progress listeners while any remain.
 */
package net.elrorix.android;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.android.Facebook;
import com.elrorix.android.captioning.CaptionPreferences;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.plus.Plus;
import com.wb.elrorix.R;

import hotchemi.android.rate.AppRate;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.security.auth.x500.X500Principal;

import net.elrorix.android.analytics.ComScoreAnaytics;
import net.elrorix.android.analytics.GAnalytics;
import net.elrorix.android.analytics.KruxAnalytics;
import net.elrorix.android.cast.CastControl;
import net.elrorix.android.data.dao.DownloadDAO;
import net.elrorix.android.data.dataprovider.DataProvider;
import net.elrorix.android.data.parser.ElrorixConfigParser;
import net.elrorix.android.data.parser.UnsupportedModelsParser;
import net.elrorix.android.database.AssetDataSource;
import net.elrorix.android.database.ContentDataSource;
import net.elrorix.android.database.ContentToAssetDataSource;
import net.elrorix.android.database.DrmDownloadInfoDataSource;
import net.elrorix.android.database.GenreElementDataSource;
import net.elrorix.android.database.MediaListElementDataSource;
import net.elrorix.android.database.PhysicalDataSource;
import net.elrorix.android.database.RatingElementDataSource;
import net.elrorix.android.database.ReleaseElementDataSource;
import net.elrorix.android.database.TalentElementDataSource;
import net.elrorix.android.drm.Drm;
import net.elrorix.android.fragment.ContentsGridViewFragment;
import net.elrorix.android.fragment.GoogleApiFragment;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.model.flixmodel.AbstractVideoAssetContent;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.DrmDownloadInfo;
import net.elrorix.android.model.flixmodel.ElrorixConfig;
import net.elrorix.android.model.flixmodel.UnsupportedModels;
import net.elrorix.android.storage.ExternalStorage;
import net.elrorix.android.util.Crypt;
import net.elrorix.android.util.DownloadHelper;
import net.elrorix.android.util.ErrorHandler;
import net.elrorix.android.util.ExceptionHandler;
import net.elrorix.android.util.LoginStatusListener;
import net.elrorix.android.util.PicassoTrustAll;
import net.elrorix.android.util.ProgressMonitorListener;
import net.elrorix.android.util.RemovableStorage;
import net.elrorix.android.util.TabletUtils;
import net.elrorix.android.util.concurrent.ResultListener;
import net.elrorix.android.util.utils.APP_ENVIRONMENT_MODE;
import net.elrorix.android.util.utils.ActivityHolder;
import net.elrorix.android.util.utils.F;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.util.utils.ElrorixVideoDeepLinkData;
import net.elrorix.android.util.utils.ImageWrapper;
import net.elrorix.android.util.utils.Properties;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.util.utils.VersionedUidHelper;
import net.elrorix.android.view.FiveStarsDialog;
import net.elrorix.android.view.Elrorix;
import net.elrorix.android.view.GoogleApiActivity;
import net.elrorix.android.view.bootstrap.BootstrapActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members except onCreate are static, so the rest of the app reaches this state through the
 * class itself; the instance matters only while onCreate fills the static fields from the running
 * context.
 */
public class ElrorixApplication extends Application {

	/**
	 * Name of the main preference file; sSettings reads it, sEditor writes it, and every PREFS_
	 * key below lives in it.
	 */
	public static final String PREFS_NAME = "ElrorixPrefs";
	/**
	 * Name of a second preference file that holds only downloads in progress, each entry mapping a
	 * rights id to the DownloadManager id saved with putLong.
	 */
	public static final String DOWNLOAD_PREFS_NAME = "ElrorixPrefsDownload";
	public static final String PREFS_FLIX_USERSOURCE = "source";
	public static final String PREFS_FLIX_UV_LINKED = "uvLinked";
	public static final String PREFS_FLIX_UV_LINK_PROMPT = "uvLinkPrompt";
	public static final String PREFS_FLIX_UUID = "UUID";
	/**
	 * Bit value for the mask kept by setNukeMask and getNukeMask; this class stores the mask as
	 * given and never tests it.
	 */
	public static final int NUKEMASK_FOOTER = 1; // Hide footer
	public static final int LOCATION_POLICY_OFF = 0;
	public static final int LOCATION_POLICY_NETWORK_ONLY = 1;
	/**
	 * Evaluates to 2, one above the network-only policy, giving the ordered values 0, 1 and 2 that
	 * setLocationPolicy stores.
	 */
	public static final int LOCATION_POLICY_NETWORK_GPS = LOCATION_POLICY_NETWORK_ONLY + 1;
	
	public static final String PREFS_FLIX_USER_COUNTRY = "country"; ///< User's country from signup or login
	public static final String PREFS_FLIX_AUTHTOKEN = "authToken"; ///< User's Auth Token (UV)
	private static final String PREFS_FLIX_VERSION_CODE = "PREFS_FLIX_VERSION_CODE"; ///< The version of the app that the user downloaded from the store
	private static final String PREFS_FLX_HASH = "PREFS_FLX_HASH"; ///< Flx Hash
	private static final String PREFS_FLX_HASH_512 = "PREFS_FLX_HASH_512"; ///< Flx Hash 512, saved in preference to prevent re-encrypting every time
	private static final String PREFS_ELRORIX_SESSION_KEY = "PREFS_ELRORIX_SESSION_KEY"; ///< Elrorix session key
	private static final String PREFS_ELRORIX_USERNAME = "PREFS_ELRORIX_USERNAME"; ///< Elrorix Username
	
	private static final String PREFS_PLATFORM = "PREFS_PLATFORM"; ///< Platform of the user name
	private static final String PREFS_GOOGLE_USERID = "PREFS_GOOGLE_USERID"; ///< Google+ User ID

	private static final String PREFS_FB_USERID = "PREFS_FB_USERID"; ///< Facebook User ID
	private static final String PREFS_FB_USERNAME = "PREFS_FB_USERNAME"; ///< Facebook Username
	
	private static final String PREFS_FLIX_NOTIFICATION_MESSAGE_IDS =  "PREFS_FLIX_NOTIFICATION_MESSAGE_IDS"; ///< What messages has the user closed before? Will not show them again
	public static final String PREFS_TICKET_EMAIL = "TICKET_EMAIL"; ///< Email tied with the ticket transaction
	private static final String PREFS_FAVORITETHEATERS = "PREFS_FAVORITETHEATERS"; ///< String of favorite theaters
	private static final String PREFS_IGNORE_UPGRADE = "PREFS_IGNORE_UPGRADE"; ///< Does the user want to ignore an "upgrade"?
	private static final String PREFS_LASTVERSION = "PREFS_LASTVERSION"; ///< Last version of the app
	private static final String PREFS_CACHEPOLICY = "PREFS_CACHEPOLICY"; ///< The Cache Policy of the app
	public static final String PREFS_INSTALLMSPOSIXTIME = "PREFS_INSTALLMSPOSIXTIME"; ///< Posix time of the install of the app
	private static final String PREFS_INSTALL_REFERRER = "PREFS_INSTALL_REFERRER"; ///< What is the referrer to this app?
	
	private static final String PREFERENCE_THEATER_DISTANCE = "PREFERENCE_THEATER_DISTANCE"; ///< The distance of the theater
	private static final String PREFS_MOVIERATINGOPTION = "PREFS_MOVIERATINGOPTION"; ///< Movie rating options
	private static final String PREFS_USEAUTOLOCATE = "PREFS_USEAUTOLOCATE"; ///< Use Geo location or use manual location?
	private static final String PREFS_USER_LATITUDE = "PREFS_LATITUDE"; ///< Latitude
	private static final String PREFS_USER_LONGIITUDE = "PREFS_LONGITUDE"; ///< Longitude
	private static final String PREFS_USER_ZIP = "PREFS_USER_ZIP"; ///< User's zip code
	
	private static final String PREFS_USER_CITY = "PREFS_USER_CITY"; ///< User's city
	private static final String PREFS_FLIX_SUBTITLE = "PREFS_FLIX_SUBTITLE"; ///< User's subtitle preference
	private static final String PREFS_FLIX_AUDIO = "PREFS_FLIX_AUDIO"; ///< User's audio preference
	private static final String PREFS_CONFIG_JSON = "PREFS_CONFIG_JSON"; ///< Configuration json
	private static final String PREFS_UNSUPPORTED_JSON = "PREFS_UNSUPPORTED_JSON"; ///< Unsupported device json

	private static final String PREFAS_USER_EMAIL = "PREFAS_USER_EMAIL"; ///< User's email
	private static final String PREFS_USER_FIRSTNAME = "USER_FIRSTNAME"; ///< User's firstname
	private static final String PREFS_USER_LASTNAME = "PREFS_USER_LASTNAME"; ///< User's lastname
	private static final String PREFS_USER_LOCATION = "PREFS_MANUALZIPCODE"; ///< User's location
	private static final String PREFS_DOWNLOAD_STORAGE_TYPE = "PREFS_DOWNLOAD_STORAGE_TYPE"; ///< The storage type of the downloads.
																							  ///< Internal Storage or External SD Card
	private static final String PREFS_LOCATIONPOLICY = "PREFS_LOCATIONPOLICY";
	
	private static final String PREFS_SESSIONCOUNT = "PREFS_SESSIONCOUNT";
	private static final String PREFS_GAFIRSTSESSION = "PREFS_GAFIRSTSESSION";
	private static final String PREFS_GALASTSESSION = "PREFS_GALASTSESSION";
	private static final String PREFS_GATHISSESSION = "PREFS_GATHISSESSION";
	public static final String PREFS_LAST_TAB = "PREFS_LAST_TAB"; ///< The user's last tab they looked at.
	
	/**
	 * enableDiagnosticMode appends the day of the year to this key, so each day gets its own
	 * entry, for example PREFS_DIAGNOSTIC_MODE45 on day 45.
	 */
	private static final String PREFS_DIAGNOSTIC_MODE = "PREFS_DIAGNOSTIC_MODE";
	private static final String PREFS_NUMBER_OF_COLUMN_GRID = "PREFS_NUMBER_OF_COLUMN_GRID";
	private static final String PREFS_APP_ENV_MODE = "PREFS_APP_ENV_MODE";

	private static final String PREFS_USER_TOU = "PREFS_USER_TOU"; ///< User's Terms of Use
	public static final String PREFS_NETFLIX_USER_ID = "PREFS_NETFLIX_USER_ID";
	public static final String PREFS_NETFLIX_OAUTH_TOKEN = "PREFS_NETFLIX_OAUTH_TOKEN";
	public static final String PREFS_NETFLIX_OAUTH_TOKEN_SECRET =	"PREFS_NETFLIX_OAUTH_TOKEN_SECRET";
	private static final String PREFS_LOCAL_SERVER_URL = "PREFS_LOCAL_SERVER_URL";
	private static final String PREFS_CAST_LASTROUTE = "PREFS_CAST_LASTROUTE";
	private static final String PREFS_CAST_LASTSESSION = "PREFS_CAST_LASTSESSION";
	private static final String PREFS_CAST_CLINGSHOWN = "PREFS_CAST_CLINGSHOWN";
	
	private static final String PREFS_STREAM_DELETE_ERROR = "PREFS_STREAM_DELETE_ERROR";
	private static final String PREFS_STREAM_STOP_ERROR = "PREFS_STREAM_STOP_ERROR";
	
	/**
	 * Both keys carry a suffix as part of their literal text, so a flag saved under one suffix is
	 * not seen under a different one.
	 */
	private static final String PREFS_MSK_PROMPT = "PREFS_MSK_PROMPT_4.1";
	private static final String PREFS_TOS_ACCEPT = "PREFS_TOS_ACCEPT_3.7.2";
	private static final String PREFS_MIGRATION_RIGHTS = "PREFS_MIGRATION_RIGHTS";
	
	private static final String PROPS_MSK_ANON_PROMO_URL = "PROPS_MSK_ANON_PROMO_URL";
	private static final String PROPS_MSK_USER_PROMO_URL = "PROPS_MSK_USER_PROMO_URL";
	private static final String PROPS_MSK_TOOLTIP_URL = "PROPS_MSK_TOOLTIP_URL";
	private static final String PROPS_IS_MSK_ENABLED = "PROPS_IS_MSK_ENABLED";
	
	private static final String PREFS_ADMIN_STATE = "PREFS_ADMIN_STATE";
	private static final String PREFS_ADMIN_APISOURCE = "PREFS_ADMIN_APISOURCE";
	private static final String PREFS_ADMIN_APIDEVICE = "PREFS_ADMIN_APIDEVICE";
	private static final String PREFS_ADADMIN_DEBUG_FIELD = "PREFS_ADADMIN_DEBUG_FIELD";
	private static final String PREFS_ADADMIN_DOUBLECLICK_TEST = "PREFS_ADADMIN_DOUBLECLICK_TEST"; 
	
	private static final String LOCALIZATION_LAST_MODIFIED_DATE = "LOCALIZATION_LAST_MODIFIED_DATE";
	/**
	 * Prefix joined with a rights id to make a per-right key; rights id 77 gives the key
	 * STREAM_ID_FOR_RIGRHTS=77.
	 */
	private static final String STREAM_ID_FOR_RIGRHTS = "STREAM_ID_FOR_RIGRHTS=";
	private static final String DOWNLOAD_ID_FOR_RIGRHTS = "DOWNLOAD_ID_FOR_RIGRHTS=";
	/**
	 * These flags and URLs are changed by their setters, each of which also commits the value
	 * under the matching PREFS_ or PROPS_ key.
	 */
	private static boolean isMskEnabled;
	private static String mskUserPromoUrl;
	private static String mskAnonPromoUrl;
	private static String mskTooltipUrl;
	private static boolean hasMskPromptShown;
	private static boolean hasAcceptedTos;
	private static boolean hasMigratedToRights;
	
	/**
	 * Holds two ids joined by the literal separator ZZZZ; null means no pending error, and the
	 * getters split the text back into its parts.
	 */
	private static String streamDeleteErrorState;
	private static String streamStopErrorState;
	
	/**
	 * Loaded in onCreate, with a default of 2 when nothing is stored.
	 */
	public static int sCachePolicy;
	public static int sMovieRatingType;
	public static int sDistanceType = 0;
	public static int sLocationServiceOption;
	public static int sLocationPolicy;
	
	public static int sDartAdTest = 0;  //debug
	/**
	 * Created in onCreate once the cache policy has been loaded.
	 */
	public static ElrorixCacheManager sElrorixCacheManager;
	private static SharedPreferences sSettings;
	private static SharedPreferences sDownloads;
	
	/**
	 * One editor is shared by every writer in this class. A commit writes all pending puts, so a
	 * put left uncommitted, such as the device hash in onCreate or setFacebookUsername, is saved
	 * by whichever commit comes next.
	 */
	private static SharedPreferences.Editor sEditor;
	private static SharedPreferences.Editor sDownloadsEditor;
	/**
	 * Shared geocoder used by the getCurrentZip, getCurrentState, getCurrentCity and
	 * getCurrentLocationDisplay lookups.
	 */
	public static Geocoder mGeocoder;
	private static ElrorixVideoDeepLinkData sDeepLinkData;
	/**
	 * Lazy copy of the stored user country; getCountryCode fills it from sSettings with XX as the
	 * fallback, and setUserCountry replaces it.
	 */
	private static String sCountryCode = null;
	private static String sClientCountryCode = null;
	/**
	 * Built once in onCreate from the version name, OS release, locale and device model.
	 */
	private static String sUserAgent = null;
	private static String sClientLanguageCode = null; ///< Client's language from native phone
	private static PackageInfo sElrorixInfo = null;
	private static String sVersionName = null;
	private static int sVersionCode = 0;
	private static String sFacebookId;
	private static String sTicketEmail = null;
	private static String sFavoriteTheaterString;
	/**
	 * Set of favorite theater ids, built on first use from the comma-separated
	 * sFavoriteTheaterString; every value is true and only the keys matter.
	 */
	private static HashMap<String, Boolean> sFavoriteTheaterHash;
	public static float sRelativePixel;
	/**
	 * Stays unknown until setCurrentDimensions is called with an activity.
	 */
	private static String sCurrentDimensions = "unknown";
	private static CastControl sCastControl;
	/**
	 * Obtained in onCreate when F.API_LEVEL is above 8; removeFailedDownloads does nothing while
	 * it is null.
	 */
	private static DownloadManager dm;
		
	public static final double KMPM = 1.609;
	private static String userLocation;
	private static String userZip;
	private static String userCity;
	private static double userLatitude;
	private static double userLongitude;
	private static String elrorixSessionKey;
	private static String elrorixUsername;
	
	public static boolean sUseLocationServiceFlag;

	private static String configJSONString;
	private static ElrorixConfig elrorixConfig;
	private static String unsupportedJSONString;
	private static UnsupportedModels unsupportedModels;
	/**
	 * Cached storage choice; null means not yet read, and getDownloadStorageType fills it on first
	 * call.
	 */
	private static DownloadHelper.StorageType downloadStorageType;
	
	/**
	 * sToday is the time onCreate ran and sDay its day of the year, 1 to 366 from
	 * Calendar.DAY_OF_YEAR.
	 */
	public static Date sToday;
	public static int sDay;
	private static Date sShowtimesDate;
	public static long sInstallMsPosixTime;
	private static String sLastTab;
	private static long sLastSessionIndex;
	private static long sSessionIndex;
	private static long sFirstSessionIndex;
	private static long sThisSessionIndex;
	/**
	 * Cached under PREFS_FLX_HASH_512, so the hash is computed at most once per install unless
	 * setDeviceHash replaces it.
	 */
	private static String deviceHash;
	private static String deviceID;
	/**
	 * While this is null the latitude and longitude getters return 0 and the geocoder getters
	 * return their last cached values.
	 */
	private static Location sLocation;
	private static Context sApplicationContext;
	private static Facebook sFacebook;
	private static String sLocalServerSite;
	private static ContentLocker currentContent;
	private static AbstractVideoAssetContent currentTrailerPlaybackContent;
	private static ContentLocker currentPlayableContent;
	private static String sHashedUid;
	
	private static String sCastLastRoute;
	private static String sCastLastSession;
	/**
	 * sCastClingShown is persisted under PREFS_CAST_CLINGSHOWN and restored in onCreate, while
	 * sCastGaTagFired lives only in memory and resets with each process.
	 */
	private static boolean sCastClingShown;
	private static boolean sCastGaTagFired;
	
	private static ConnectivityManager connectivityManager;
	private static TelephonyManager telephonyManager;
	
	/**
	 * Ticketing login data is held only in memory; nothing here writes it to preferences.
	 */
	private static String flixTicketPlatform;
	private static String flixTicketPlatformId;
	private static String flixTicketUserId;
	private static boolean bEnableShowtimeAndTickets;
	
	// V1: Netflix Integration
	private static String sNetflixOAuthToken = null;
	private static String sNetflixOAuthTokenSecret = null;
	private static String sNetflixUserId = null;
	private static String sNetflixEtag = null;
	public static boolean sNetflixStartupValidate = false;
	private static boolean isUVSyncInProgress = false;
	public static boolean sNetflixListIsDirty[] = {
		true,true,true,true,true	};

	//Handling the UI Threads of Downloading State
	private static boolean downloadDeleteShown = false;
	/**
	 * Copy-on-write list: the monitor thread iterates a snapshot in notifyListeners, so
	 * registering or removing listeners from another thread never breaks that iteration.
	 */
	private static List<ProgressMonitorListener> progressMonitorListeners = new CopyOnWriteArrayList<ProgressMonitorListener>();
	/**
	 * Maps a rights id to its DownloadManager id. onCreate replaces this empty map with the
	 * entries of the download file, and each add or delete below changes both the map and that
	 * file.
	 */
	private static Map<String,Long> downloadingFilms = new HashMap<String,Long>();
	/**
	 * Single-thread scheduler created by startProgressMonitor. It is shut down when the last
	 * download leaves the map, and addDownloadingFilm creates a new one when it is null or already
	 * shut down.
	 */
	private static ScheduledExecutorService progressMonitor;
	public static boolean isLoggedInDialogShown = false;
	public static boolean isNetworkErrorDiaologShown = false;
	private static boolean elrorixIsRunning = false;
	private static boolean resetTab = false;
	private static boolean languageIsChanged = false;
	private static boolean webviewReload = false;
	
	/**
	 * UNDEFINITED means not yet resolved; getAppEnvironment replaces it on first call and
	 * setAppEnvironment overwrites it.
	 */
	private static APP_ENVIRONMENT_MODE appEnvMode = APP_ENVIRONMENT_MODE.UNDEFINITED;
	private static String sAdAdminDoubleclickTest;
	private static int sAdAdminDebugField = 0;
	private static int sAdminState = 0;
    private static int sAdminApiSource = 0;
    private static int sAdminApiDevice = 0;
    /**
     * Starts true in every process; enableDiagnosticMode sets it again and records the day in
     * preferences.
     */
    private static boolean isDiagnosticMode = true;
    /**
     * Zero means not loaded yet; getNumberOfColumnsInGrid fills it from preferences or from the
     * fragment default.
     */
    private static int numberOfColumnsInGrid = 0;
    /**
     * Zero means not read yet; getScreenDensity caches the first density it reads.
     */
    private static float deviceScreenDensity = 0.0f; 

	// Facebook app ids, indexed by the admin api source
	private static String[] sAdminBaseFbIdArray = {"FB_APP_ID_1", "FB_APP_ID_2", "FB_APP_ID_3", "FB_APP_ID_4",
			"FB_APP_ID_5", "FB_APP_ID_6", "FB_APP_ID_6"};

	/**
	 * Indexed by the value of TelephonyManager.getNetworkType; the 16 entries cover 0 to 15, so 13
	 * gives LTE, and getNetworkType checks the bound before indexing.
	 */
	public static String[] sNetworkName = {"Unknown", "GPRS", "Edge", "UMTS",
        "CDMA", "EVDO_0", "EVDO_A", "1xRTT", "HSDPA", "HSUPA", "HSPA", "IDEN", "EVDO_B",
        "LTE", "EHRPD", "HSPAP" };
	/**
	 * Returned by getTheaterDistance when no distance has been stored.
	 */
	private static final int THEATER_DISTANCE_DEFAULT = 25;
	
	private static int sNukeMask = 0;
	private static Locale locale;
	
	/**
	 * Geocoded values and their refresh flags. Each flag starts true so the first lookup geocodes;
	 * after one success the flag turns false and the cached value is returned, and no method here
	 * sets these flags back to true.
	 */
	private static String sCurrentState = null;
	private static boolean sCurrentStateRefresh = true;
	private static boolean sCurrentCityRefresh = true;
	private static boolean sCurrentZipRefresh = true;
	private static boolean sCurrentLocationRefresh = true;
	private static String sCurrentCity;	
	private static String sCurrentZip;	
	private static String sCurrentLocation;	

	// Debug signing x509 subject distinguished name
	private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");

	// Debug cert was found in package
	private static boolean debugCertExists = false;

	// RC signing cert serial number
	private static final long RC_CERT_SERIAL_NUMBER = 1378243080;

	// RC cert was found in package
	private static boolean rcCertExists = false;

	/**
	 * Order matters: the certificate check must come first because the Crashlytics decision reads
	 * its result, and sSettings must be open before any later step reads or writes preferences.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		// isDebugBuild and isRcBuild only return flags set by this call, so both read false if it
		// has not run.
		checkSigningCert(getApplicationContext());
		
		if (!isDebugBuild()) {
			// Crashlytics is started here only when the debug certificate was not found.
			Fabric.with(this, new Crashlytics());
		}
		
		if (isDebugBuild()) {
		    ElrorixLogger.d("FlxMain", "This is a debug build");
		} else if (isRcBuild()) {
		    ElrorixLogger.d("FlxMain", "This is a RC build");
		}

		ElrorixLogger.d("FlxMain", "ElrorixApplication.onCreate");
		// Marks the process as running; setElrorixIsRunning can change it later.
		elrorixIsRunning = true;
		
		// ### ID DEVICE TABLET / GOOGLE TV / HANDSET
		Properties.instance().identifyDevice(this);
		
		// If getPackageInfo below throws, every later step in this block is skipped, leaving the
		// version fields, editors, cache manager, cast control and others unset; sSettings and the
		// geocoder are already set by then.
		try {
			// Opened first because every following step that reads preferences goes through
			// sSettings.
			sSettings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			mGeocoder = new Geocoder(this);
			sApplicationContext = getApplicationContext();
			// getDimension returns the resource value already converted to pixels for this screen.
			sRelativePixel = getResources().getDimension(R.dimen.relative_pixel);
			
			// ** DATES **
			sToday = new Date();
			// Day of year from the default calendar, later used to build the per-day diagnostic
			// key.
			sDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			// ** DATES **
			
			// ** VERSION INFORMATION **
			sElrorixInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			
			// ** LOCALIZATION. locale will become default localization if
			// textmap ( json from server) haven't loaded textt map
			setLocalization();
			
			// ** VERSION NAME / CODE **
			sVersionName = sElrorixInfo.versionName;
			// This version code is compared with the stored store version below.
			sVersionCode = sElrorixInfo.versionCode;
			
			// ** Downloads file to store manual downloads **
			sDownloads = getSharedPreferences(DOWNLOAD_PREFS_NAME, Context.MODE_PRIVATE);
			
			// ** EDITORS **
			sEditor = sSettings.edit();
			// The download file is then read whole with getAll; its entries are written by putLong
			// in addDownloadingFilm, so each value is expected to be a Long when cast into
			// downloadingFilms.
			sDownloadsEditor = sDownloads.edit();
			
			// ** DOWNLOADING says savedDownloads Hashtable
			downloadingFilms = (HashMap<String, Long>) sDownloads.getAll();
			
			// ** CACHING POLICY settings and Caching Manager **
			sCachePolicy = sSettings.getInt(PREFS_CACHEPOLICY, 2);
			// Needs this context and the cache policy read just above.
			sElrorixCacheManager = new ElrorixCacheManager(this);
			
			// ** LAST TAB / RESET **
			sLastTab = sSettings.getString(PREFS_LAST_TAB, "collections");
			
			// The stored code is 0 on the first run. When the running code is higher, rating
			// prompts are reset and the stored code raised, so this happens once per upgrade:
			// stored 120 and running 125 reset and store 125, and the next launch sees 125 > 125
			// as false.
			int storeVersionCode = getStoreVersionCode();
			if (sVersionCode > storeVersionCode) {
				// clear the rate stickers for new updated app!
				AppRate.with(this).clearSettingsParam();
				// Resets the custom five-star dialog along with the AppRate settings.
				FiveStarsDialog.reset(sApplicationContext);
				// reset the sticker for new version
				setStoreVersionCode(sVersionCode);
			} 
			
			// ** DEVICE IDENTIFICATION **
			deviceID = Settings.System.getString(super.getContentResolver(), Settings.Secure.ANDROID_ID);
			
			// Null here means no hash has been saved yet.
			deviceHash = sSettings.getString(PREFS_FLX_HASH_512, null);
			
			// The hash below reads the device id through the telephony manager.
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// The hash is computed from the telephony manager and content resolver only when none
			// is saved; the put below is not committed here and is written by the next commit on
			// sEditor.
			if (deviceHash == null) {
				ContentResolver cr = getContentResolver();
				deviceHash = VersionedUidHelper.getDeviceHash(telephonyManager, cr);
				sEditor.putString(PREFS_FLX_HASH_512, deviceHash);
			}
			
			// isConnected, isWifi, getNetworkType and getConnectionType read this field, so they
			// rely on onCreate having reached this line.
			connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
			
			// ** CAST **
			sCastControl = new CastControl(this);
			// The cast control is set up before the last route and session are restored from
			// preferences.
			sCastControl.init();
			sCastLastRoute = sSettings.getString(PREFS_CAST_LASTROUTE, null);
			sCastLastSession = sSettings.getString(PREFS_CAST_LASTSESSION, null);
			sCastClingShown = sSettings.getBoolean(PREFS_CAST_CLINGSHOWN, false);


			ImageWrapper.setContext(this);
			// Created from the fb_app_id string resource, independent of the admin-selected id
			// that getFbAppId returns.
			sFacebook = new Facebook(getResources().getString(R.string.fb_app_id));
			// Must follow setLocalization because it embeds locale; the result has the form
			// Android/versionName (Linux; U; Android release; locale; model).
			sUserAgent = "Android/" + sVersionName + " (Linux; U; Android " + Build.VERSION.RELEASE + "; " + locale + "; "
					+ Build.MODEL + ")";

			// TODO: SPLIT INTO VERSIONING EVENT
			ElrorixLogger.d("FlxMain", "Build.VERSION.SDK:" + getAndroidBuildInt() + "  Build.VERSION.RELEASE:" + Build.VERSION.RELEASE);
			ElrorixLogger.d("FlxMain", "ElrorixApplication.onCreate sUserAgent:" + sUserAgent);
			ElrorixLogger.d("FlxMain", "ElrorixApplication.onCreate deviceId:" + deviceID);

			// ** DISPLAY SIZE **
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			// Pixels divided by density give dp, so 1080 pixels at density 3.0 give 360 dp; these
			// values are only logged.
			float widthInDp = displayMetrics.widthPixels / displayMetrics.density;
			float heightInDp = displayMetrics.heightPixels / displayMetrics.density;
			
			ElrorixLogger.d("FlxMain", "ElrorixApplication.onCreate width=" + widthInDp +"dp");
			ElrorixLogger.d("FlxMain", "ElrorixApplication.onCreate height=" + heightInDp +"dp");
			
			PicassoTrustAll.initiateBadUrlHash();
			// ** ERROR HANDLING **
			ErrorHandler.instance().setDefaultUncaughtExceptionHandler(getApplicationContext());
			
			
		} catch (PackageManager.NameNotFoundException e) {
			// Only getPackageInfo throws this checked exception, so reaching here means the rest
			// of the try block did not run.
			ElrorixLogger.e("FlxMain", "Package name not found", e);
		}
		
		// ** IF DOWNLOAD MANAGER IS AVAILABLE / USEFUL
		if (F.API_LEVEL > 8) {
			// The loop below reconciles each saved download with the system DownloadManager before
			// anything is monitored.
			dm = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
			
			// ** LEGACY DOWNLOAD STORE
			Iterator<Map.Entry<String, Long>> dlItr = downloadingFilms.entrySet().iterator();
			// For each saved entry: a successful download is dropped; a failed one is dropped only
			// when its file, named by the rights id, could be deleted; an id DownloadManager no
			// longer knows is dropped; any other status keeps the entry. Removal goes through the
			// iterator so the loop can continue.
			while (dlItr.hasNext()) {
				Map.Entry<String, Long> entry = dlItr.next();
				// The stored value is the DownloadManager id that addDownloadingFilm saved for
				// this rights id.
				DownloadManager.Query q = new DownloadManager.Query().setFilterById(entry.getValue());
				Cursor c = dm.query(q);
				
				// A null cursor or no first row means DownloadManager has no record of this id,
				// which the else branch handles.
				if (c != null && c.moveToFirst()) {
					int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
					// retrieve the actual status of download
					if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
						// directly remove it from downloadings
						dlItr.remove();
						// Each removal is committed at once, so the file matches the map even if
						// startup stops midway.
						sDownloadsEditor.remove(entry.getKey());
						sDownloadsEditor.commit();
					} else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)
							&& ExternalStorage.deleteFileByName(entry.getKey())) {
						dlItr.remove();
						sDownloadsEditor.remove(entry.getKey());
						sDownloadsEditor.commit();
					}
				} else {
					// hashfilmname is not found in download manager so remove
					dlItr.remove();
					sDownloadsEditor.remove(entry.getKey());
					sDownloadsEditor.commit();
				}
				
				// Closed on every path, including when the cursor was empty.
				if (c != null && !c.isClosed()) {
					c.close();
				}
			} // end of while
		} // end of if (F.API_LEVEL > 8)
		
		// The monitor runs only when downloads survived the reconciliation; otherwise
		// addDownloadingFilm starts it later.
		if (!downloadingFilms.isEmpty()) {
			// start the progress monitor
			startProgressMonitor();
		}
		
		// DRM managers are started after download state is known; logout terminates them.
		Drm.initDrmManagers();
		
		// ** TRACKING **
		String userId = getUserID();
		// use this method to initialize 3rd party such as Crashlytics
		initAnalytics();
		// Runs after initAnalytics, which sets up Crashlytics and Krux first.
		ComScoreAnaytics.initialize();
		// The Crashlytics user identifier is the stored user id encrypted with Crypt; an
		// encryption failure is logged and startup continues.
		if (userId != null){
	        try {
				Crashlytics.setUserIdentifier(Crypt.encrypt("CRYPT_KEY_PLACEHOLDER",
				        userId));
	        } catch (Exception e) {
				ExceptionHandler.logException(e, BootstrapActivity.class);
	        }
	    }
	}

	/**
	 * Set once initAnalytics finishes; later calls return at once, so Crashlytics and Krux are
	 * initialized at most once through that method.
	 */
	static boolean isAnalyticInitialized = false;
	
	/**
	 * Needs getContext to be set, which onCreate does before calling this; Krux is initialized
	 * after Crashlytics, passing null.
	 */
	public static void initAnalytics() {
		// very lazy way to control 3rd party analytic initialization
		if (isAnalyticInitialized){
			return;
		}
		
		Fabric.with(
                ElrorixApplication.getContext(),
                new Crashlytics());
		
		// initialize Krux after Crashlytics
		KruxAnalytics.initialize(null);
		isAnalyticInitialized = true;
	}

	/**
	 * Each of these helpers commits synchronously at once, and because sEditor is shared the
	 * commit also saves any other puts still pending on it.
	 */
	private static void setSharedPrefs(String key, String val) {
		sEditor.putString(key, val);
		sEditor.commit();
	}
	
	private static void setSharedPrefs(String key, boolean val) {
		sEditor.putBoolean(key, val);
		sEditor.commit();
	}
	
	private static void setSharedPrefs(String key, int val) {
		sEditor.putInt(key, val);
		sEditor.commit();
	}
	
	private static void removeSharedPrefs(String key) {
		sEditor.remove(key);
		sEditor.commit();
	}

	/**
	 * All keys are removed in one commit; a null array only commits.
	 */
	private static void removeSharedPrefs(String... keys) {
		for (int i = 0; keys != null && i < keys.length; i++) {
			sEditor.remove(keys[i]);
		}
		sEditor.commit();
	}
	
	/**
	 * Reloads text only when none is loaded yet or the language flag is set. The system locale is
	 * tried first; if Localizer cannot initialize it, locale falls back to US, so an unsupported
	 * system language ends as Locale.US.
	 */
	public static void setLocalization() {
		if (!Localizer.isTextloaded() || isLanguageIsChanged()) {
			locale = Resources.getSystem().getConfiguration().locale;
			
			// load localization for specific languages.
			if (!Localizer.initDefaultLocalization(locale)) {
				locale = Locale.US;
				Localizer.initDefaultLocalization(Locale.US);
			}
		}
	}
	
	/**
	 * Only replaces the field; localization text is not reloaded.
	 */
	public static void setLocale(Locale l) {
		locale = l;
	}

  /**
	 * Removes failed downloads whose partial files could be deleted.
	 */
	public static void removeFailedDownloads() {
		// Does nothing until onCreate has obtained dm. Only FAILED entries are touched, and only
		// when the file could be deleted; the file name is the rights id with each colon turned
		// into an underscore, so abc:1 becomes abc_1.
		if (F.API_LEVEL > 8 && dm != null) {
			// handle the corner case.. like the download is failed but the file still there
			// remove the downloadings if the film is failed caused by corrupted files
			
			Iterator<Map.Entry<String, Long>> downloadingItr = downloadingFilms.entrySet().iterator();
			while (downloadingItr.hasNext()) {
				Map.Entry<String, Long> e = downloadingItr.next();
				DownloadManager.Query q = new DownloadManager.Query().setFilterById(e.getValue().longValue());
				Cursor c = dm.query(q);
				// An empty cursor leaves the entry in place.
				if (c.moveToFirst()) {
					int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
					// retrieve the actual status of download
					if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
						// if there is partial downloaded file its corrupted
						// so right now remove all failed..caused by rights expired
						if (ExternalStorage.deleteFileByName(e.getKey().replace(":", "_"))) {
							downloadingItr.remove();
							sDownloadsEditor.remove(e.getKey());
							sDownloadsEditor.commit();
						}
					}
				}
				
				// Closed whether or not a row was found.
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}
		}
	}
	
	/**
	 * Looks up the local DRM download record for the rights id, closing the data source before the
	 * network call, then asks the server to delete that download id with the given lasp. Nothing
	 * happens for an empty rights id or a record without a download id, and the outcome is only
	 * logged.
	 */
	public static void removeDownloadingMarkFromServer(String rightsId, String lasp){
		if (!StringHelper.isEmpty(rightsId)) {
			DrmDownloadInfoDataSource drmDownloadDS = new DrmDownloadInfoDataSource(getContext());
			drmDownloadDS.open();
			DrmDownloadInfo info = drmDownloadDS.getDrmDownloadInfo(rightsId);
			drmDownloadDS.close();
			if (info != null && (!StringHelper.isEmpty(info.getDownloadId()))) {
				// UV Integration
				DownloadDAO.downloadDelete(info.getDownloadId(), lasp, new ResultListener<Boolean>() {
					@Override
					public void onResult(Boolean result) {
						ElrorixLogger.d("FlxApi", "deleting download from server " + result.toString());
					}

					@Override
					public <E extends Exception> void onException(E e) {
						ElrorixLogger.e("FlxApi", "deleting download from server error", e);
					}
				});
			   
			}
		}
	}
	
	/**
	 * False when there is no active network or it is not connected.
	 */
	public static boolean isConnected() {
		// boolean to track if network is available.
		boolean connected = false;
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			connected = true;
		}
		return connected;
	}
	
	/**
	 * A null or empty token from getAuthToken counts as logged out; any other value counts as
	 * logged in, whatever its content.
	 */
	public static boolean isLoggedin() {
		String token = getAuthToken();
		if ("".equals(token) || token == null) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Kept only in memory, so it is false again in every new process.
	 */
	private static boolean isForceUVRelinkRequired = false;

    public static boolean getForceUVRelinkRequired(){
        return isForceUVRelinkRequired;
    }
    public static void setForceUVRelinkRequired(boolean required){
        isForceUVRelinkRequired = required;
    }
    
    /**
     * Guarded by synchronizing on the list itself in add, remove and notify.
     */
    private static final List<LoginStatusListener> loginStatusListeners = new ArrayList<LoginStatusListener>();
	
	/**
	 * Checks only the type of the active network, not whether it is connected.
	 */
	public static boolean isWifi() {
		boolean wifi = false;
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			wifi = true;
		}
		
		ElrorixLogger.d("FlxMain", "ElrorixApplication.isWifi: " + wifi);
		return wifi;
	}
	
	/**
	 * Returns WIFI for an active Wi-Fi network; otherwise the telephony network type picks the
	 * entry in sNetworkName, so 13 gives LTE, and a value of 16 or more gives Unknown(too new).
	 */
	public static String getNetworkType() {

		// for network state
		boolean iswifi = false;
		String type = "WIFI";
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			iswifi = true;
		}

		if (iswifi) {
			type = "WIFI";
		} else {
			// 2G EDGE, 3G
			final int netType = telephonyManager.getNetworkType();
			// need to check for out-of-bounds to prevent crash
			if (netType < sNetworkName.length) {
				type = sNetworkName[netType];
			} else {
				type = "Unknown(too new)";
			}
		}
		return type;
	}
	
	/**
	 * The platform's type name of the active network, or Unknown when there is none.
	 */
	public static String getConnectionType() {
		String type = "Unknown";
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null) {
			type = info.getTypeName();
		}
		return type;
	}
	
	/**
	 * Returns the cached set itself; changing it directly is not saved, since only
	 * addFavoriteTheater and removeFavoriteTheater persist.
	 */
	public static HashMap<String, Boolean> getFavoriteTheatersList() {
		loadFavoriteTheaterHash();
		return sFavoriteTheaterHash;
	}
	
	
	/**
	 * True when no favorite ids are loaded, including when the stored string is null or empty.
	 */
	public static boolean favoriteTheatersEmptyFlag() {
		loadFavoriteTheaterHash();
		return sFavoriteTheaterHash.isEmpty();
	}

	public static boolean favoriteTheaterFlag(String theaterId) {
		loadFavoriteTheaterHash();
		return sFavoriteTheaterHash.containsKey(theaterId);
	}

	/**
	 * Adding an id already present changes nothing. Otherwise the keys are joined with commas in
	 * HashMap order and saved, so the stored order need not match the order of adding.
	 */
	public static void addFavoriteTheater(String theaterId) {
		loadFavoriteTheaterHash();
		if (!sFavoriteTheaterHash.containsKey(theaterId)) {
			sFavoriteTheaterHash.put(theaterId, true);
			Set<String> theaterSet = sFavoriteTheaterHash.keySet();
			String favString = TextUtils.join(",", theaterSet);
			setFavoriteTheaterString(favString);
		}
	}
	
	/**
	 * The string is rebuilt and saved even when the id was absent.
	 */
	public static void removeFavoriteTheater(String theaterId) {
		loadFavoriteTheaterHash();
		if (sFavoriteTheaterHash.containsKey(theaterId)) {
			sFavoriteTheaterHash.remove(theaterId);
		}
		Set<String> theaterSet = sFavoriteTheaterHash.keySet();
		String favString = TextUtils.join(",", theaterSet);
		ElrorixLogger.d("FlxMain", "ElrorixApplication.removeFavoriteTheaterHash() favString:" + favString);
		setFavoriteTheaterString(favString);
	}
	
	// V1: Netflix Integration
	public static String getNetflixOAuthToken() {
		return sNetflixOAuthToken;
	}
	
	/**
	 * Field and preference are updated together, and the token is also written to the debug log.
	 */
	public static void setNetflixOAuthToken(String token) {
		ElrorixLogger.d("FlxMain", "ElrorixApplication.setNetflixOAuthToken() token:" + token);
		sNetflixOAuthToken = token;
		setSharedPrefs(PREFS_NETFLIX_OAUTH_TOKEN, sNetflixOAuthToken);
	}


	public static String getNetflixUserId() {
		return sNetflixUserId;
	}
	
	public static void setNetflixUserId(String userId) {
		ElrorixLogger.d("FlxMain", "ElrorixApplication.setNetflixUserId() sNetflixUserId:" + userId);
		sNetflixUserId = userId;
		setSharedPrefs(PREFS_NETFLIX_USER_ID, sNetflixUserId);
	}
	
	/**
	 * Stored with putLong since the value is a long, then committed.
	 */
	public static void setPosixInstallTime(long posixInstallTime) {
		ElrorixLogger.d("FlxMain", "ElrorixApplication.setPosixInstallTime() posixInstallTime:" + posixInstallTime);
		sInstallMsPosixTime = posixInstallTime;
		sEditor.putLong(PREFS_INSTALLMSPOSIXTIME, sInstallMsPosixTime);
		sEditor.commit();
	}
	
	public static void setIsUpgradeIgnored(boolean bIgnored) {
		setSharedPrefs(PREFS_IGNORE_UPGRADE, bIgnored);
	}
	
	public static String getNetflixOAuthTokenSecret() {
		return sNetflixOAuthTokenSecret;
	}
	
	public static void setNetflixOAuthTokenSecret(String token) {
		ElrorixLogger.d("FlxMain", "ElrorixApplication.setNetflixOAuthTokenSecret() sNetflixOAuthTokenSecret:" + token);
		sNetflixOAuthTokenSecret = token;
		setSharedPrefs(PREFS_NETFLIX_OAUTH_TOKEN_SECRET, sNetflixOAuthTokenSecret);
	}
	
	public static String getNetflixEtag(){
		return sNetflixEtag;
	}
	
	public static void setNetflixEtag(String etag){
		sNetflixEtag = etag;
	}
	
	public static String getTicketEmail() {
		return sTicketEmail;
	}

	public static void setTicketEmail(String email) {
		sTicketEmail = email;
		setSharedPrefs(PREFS_TICKET_EMAIL, sTicketEmail);
	}

	/**
	 * Builds the set only once per process, from the in-memory string rather than preferences,
	 * treating null as empty. A value of a,b gives keys a and b, and a,,b also adds an empty key.
	 */
	private static void loadFavoriteTheaterHash() {
		if (sFavoriteTheaterHash == null) {
			sFavoriteTheaterHash = new HashMap<String, Boolean>();
			String favString = getFavoriteTheaterString();
			if (favString == null) {
				favString = new String();
			}
			if (favString.length() > 0) {
				String[] favoriteTheatersStringArray = favString.split(",");
				for (String s : favoriteTheatersStringArray) {
					sFavoriteTheaterHash.put(s, true);
				}
			}
		}
	}
	
	/**
	 * Caption state lives in CaptionPreferences; these two methods only delegate.
	 */
	public static boolean getCaptionsEnabled() {
		return CaptionPreferences.instance().getCaptionsEnabled();
	}
	
	public static void setCaptionsEnabled(boolean enabled) {
		CaptionPreferences.instance().setCaptionsEnabled(enabled);
	}
	
	public static int getAdminApiSource() {
		return sAdminApiSource;
	}
	
	public static int getAdminApiDevice() {
		return sAdminApiDevice;
	}

	public static int getAdAdminDebugField() {
		return sAdAdminDebugField;
	}

	public static String getAdAdminDoubleClickTest() {
		return sAdAdminDoubleclickTest;
	}
	
	public static int getAdminState() {
		return sAdminState;
	}

	/**
	 * Only state 1 counts as enabled; any other stored value reads as disabled.
	 */
	public static boolean isAdminEnabled() {
		return sAdminState == 1;
	}

	public static boolean isDiagnosticMode() {
		return isDiagnosticMode;
	}
	
	/**
	 * Saves true under a key ending in today's day of year.
	 */
	public static void enableDiagnosticMode() {
		isDiagnosticMode = true;
		setSharedPrefs(PREFS_DIAGNOSTIC_MODE + sDay, true);
	}
	
	/**
	 * Produces width x height, two underscores and the value of getOrientation, for example
	 * 1080x1920__0.
	 */
	public static void setCurrentDimensions(Activity activity) {
		Display d = activity.getWindowManager().getDefaultDisplay(); 
		sCurrentDimensions = String.valueOf(d.getWidth()) + "x" + String.valueOf(d.getHeight())
				 + "__" + d.getOrientation();
	}
	
	/**
	 * Landscape only when width exceeds height; a square display counts as not landscape.
	 */
	public static boolean isLandscape(Activity activity) {
		Display d = activity.getWindowManager().getDefaultDisplay(); 
		int width = d.getWidth();
		int height = d.getHeight();
		return (height < width);
	}
	
	public static String getCurrentDimensions() {
		return sCurrentDimensions;
	}
	
	public static String getFacebookId() {
		return sFacebookId;
	}
	
	public static void setFacebookUsername(String username) {
		// Nothing is committed here; the value is saved with the next commit through sEditor.
		sEditor.putString(PREFS_FB_USERNAME, username);
	}
	
	public static String getFacebookUsername() {
		return sSettings.getString(PREFS_FB_USERNAME, null);
	}
	
	public static Facebook getFacebook() {
		return sFacebook;
	}
	
	public static String getElrorixSessionKey() {
		return elrorixSessionKey;
	}

	public static String getElrorixUsername() {
		return elrorixUsername;
	}

	/**
	 * Returns the field set through setFavoriteTheaterString and logs it; it does not read
	 * preferences.
	 */
	public static String getFavoriteTheaterString() {
		ElrorixLogger.d("FlxMain", "ElrorixMovieService.getFavoriteTheaterString() sFavoriteTheaterString:" + sFavoriteTheaterString );
		return sFavoriteTheaterString;
	}
	
	public static long getGaFirstSession() {
		return sFirstSessionIndex;
	}

	public static long getGaLastSession() {
		return sLastSessionIndex;
	}

	public static long getGaSessionCount() {
		return sSessionIndex;
	}

	public static long getGaThisSession() {
		return sThisSessionIndex;
	}
	
	public static Location getCurrentLocation() {
		return sLocation;
	}

	/**
	 * Zero when no location is known, which callers cannot tell apart from a real 0.
	 */
	public static double getCurrentLatitude() {
		return sLocation != null ? sLocation.getLatitude() : 0d;
	}

	public static double getCurrentLongitude() {
		return sLocation != null ? sLocation.getLongitude() : 0d;
	}
	
    /**
     * Resolves once: a stored name goes through envFromString, and when nothing is stored, or
     * preferences are not open yet, PRODUCTION_MODE is chosen and cached.
     */
    public static APP_ENVIRONMENT_MODE getAppEnvironment(){
    	if( appEnvMode == APP_ENVIRONMENT_MODE.UNDEFINITED ){
    		if( sSettings != null && sSettings.contains(PREFS_APP_ENV_MODE) ){
    			String env = sSettings.getString(PREFS_APP_ENV_MODE, null);
    			appEnvMode = APP_ENVIRONMENT_MODE.envFromString(env);
    		}else{
    			appEnvMode = APP_ENVIRONMENT_MODE.PRODUCTION_MODE;
    		}
    	}    	
    	return appEnvMode;
    }

    /**
     * Returns true only when a mode was already resolved and the new one differs; switching
     * PRODUCTION_MODE to DEV_MODE gives true, while a first set from UNDEFINITED gives false. The
     * mode is saved and the analytics id refreshed either way.
     */
    public static boolean setAppEnvironment(String envStr){
    	APP_ENVIRONMENT_MODE env = APP_ENVIRONMENT_MODE.envFromString(envStr);
    	boolean retValue = appEnvMode != APP_ENVIRONMENT_MODE.UNDEFINITED && appEnvMode != env ? true : false;
    	appEnvMode = env;
		setSharedPrefs(PREFS_APP_ENV_MODE, env.toString() );
		GAnalytics.refreshAnalyticID();
		return retValue;
    }
    
    /**
     * Saved as type.toString(); getDownloadStorageType reads it back with valueOf, which expects
     * the enum constant's name.
     */
    public static void setDownloadStorageType(DownloadHelper.StorageType type) {
    	setSharedPrefs(PREFS_DOWNLOAD_STORAGE_TYPE, type.toString());
    	downloadStorageType = type;
    }

    /**
     * With a stored choice, INTERNAL is returned without caching while removable storage is
     * unavailable, so the check repeats on the next call; with storage present the stored value is
     * cached. With nothing stored, INTERNAL is saved and returned.
     */
    public static DownloadHelper.StorageType getDownloadStorageType() {
    	if (downloadStorageType == null) {
	    	if (sSettings != null && sSettings.contains(PREFS_DOWNLOAD_STORAGE_TYPE)) {
	    		if (!RemovableStorage.isAvailable()) {
                    return DownloadHelper.StorageType.INTERNAL;
                } else {
	    			downloadStorageType = DownloadHelper.StorageType.valueOf(sSettings.getString(PREFS_DOWNLOAD_STORAGE_TYPE, null));
                }
	    	} else {
	    		setDownloadStorageType(DownloadHelper.StorageType.INTERNAL);
	    	}
    	}
    	return downloadStorageType;
    }
    /**
     * One count is stored whatever the orientation argument; widening for landscape tablets
     * happens in the getter.
     */
    public static void setNumberOfColumnsInGrid(boolean isPortrait, int columns){
    	setSharedPrefs(PREFS_NUMBER_OF_COLUMN_GRID, columns);
    	numberOfColumnsInGrid = columns;
    }
    /**
     * Loads the stored count once, or saves the fragment's portrait default when none is stored.
     * Landscape on a tablet adds 2, so a stored 3 gives 5 columns.
     */
    public static int getNumberOfColumnsInGrid(boolean isPortrait){
    	if( numberOfColumnsInGrid == 0 ){
    		if( sSettings != null && sSettings.contains(PREFS_NUMBER_OF_COLUMN_GRID) ){    
    			int DEFAULT_COLUMNS_NUMBER = 2; 
    			numberOfColumnsInGrid = sSettings.getInt(PREFS_NUMBER_OF_COLUMN_GRID, DEFAULT_COLUMNS_NUMBER);
    		}else{
    			setNumberOfColumnsInGrid(isPortrait, ContentsGridViewFragment.getDefaultNumberOfColumns(true));
    		}
    	}
    	//if in landscape on a tablet then add 2 to the stored number of columns
    	return (!isPortrait && TabletUtils.isTablet()) ? numberOfColumnsInGrid+2 : numberOfColumnsInGrid;
    }

    /**
     * Forces the environment to be resolved and cached now.
     */
    public static void loadDefaultEnvironment(){
    	appEnvMode = getAppEnvironment();
    }
    
    /**
     * Geocodes up to 5 addresses and takes the postal code of the first one with an admin area.
     * Any exception is swallowed and the previous value kept. The geocoder lookup can block while
     * it resolves.
     */
    public static String getCurrentZip() {
		if (sLocation != null) {
			try {
				if (sCurrentZip == null || sCurrentZipRefresh) {
					List<Address> addresses = mGeocoder.getFromLocation(sLocation.getLatitude(), sLocation.getLongitude(), 5);
					if ((addresses != null) && !addresses.isEmpty()) {
						for (Address address : addresses) {
							if (address.getAdminArea() != null) {
								sCurrentZip = address.getPostalCode();
								sCurrentZipRefresh = false;
								break;
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}

		return sCurrentZip;
	}

	/**
	 * Same lookup as getCurrentZip, taking the admin area itself as the state.
	 */
	public static String getCurrentState() {
		if (sLocation != null) {
			try {
				if (sCurrentState == null || sCurrentStateRefresh) {
					List<Address> addresses = mGeocoder.getFromLocation(sLocation.getLatitude(), sLocation.getLongitude(), 5);
					if ((addresses != null) && !addresses.isEmpty()) {
						for (Address address : addresses) {
							if (address.getAdminArea() != null) {
								sCurrentState = address.getAdminArea();
								sCurrentStateRefresh = false;
								break;
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}

		return sCurrentState;
	}

	/**
	 * Same lookup again, taking the locality of the first address that has an admin area; a null
	 * locality leaves the cache empty, so the next call geocodes again.
	 */
	public static String getCurrentCity() {
		if (sLocation != null) {
			try {
				if (sCurrentCity == null || sCurrentCityRefresh) {
					List<Address> addresses = mGeocoder.getFromLocation(sLocation.getLatitude(), sLocation.getLongitude(), 5);
					if ((addresses != null) && !addresses.isEmpty()) {
						for (Address address : addresses) {
							if (address.getAdminArea() != null) {
								sCurrentCity = address.getLocality();
								sCurrentCityRefresh = false;
								break;
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}

		return sCurrentCity;
	}
	

	
	/**
	 * With location service on, the geocoded zip or the unknown label; otherwise the manual zip,
	 * then the manual city, then the unknown label, so no zip and city X gives X.
	 */
	public static String getCurrentShortLocationString(Context context) {
		
		String result;
		
		if (ElrorixApplication.getUseLocationServiceFlag()) {
			String zip = ElrorixApplication.getCurrentZip();
			if(zip == null || "".equals(zip)){
				result = context.getResources().getString(R.string.unknown);
			} else{
				result = zip;
			}
		} else {
			String zip = ElrorixApplication.getUserZip();
			if(zip == null || "".equals(zip)){
				String city = ElrorixApplication.getUserCity();
				if(city == null || "".equals(city)){
					result = context.getResources().getString(R.string.unknown);
				} else{
					result = city;
				}
			} else{
				result = zip;
			}			
		}
		
		return result;
	}
	
	
	/**
	 * Joins address lines from the geocoder, skipping empty lines and the exact texts UK, USA and
	 * CAN; the first address that yields any line wins. The result is cached only when lines were
	 * found and the coordinates are not both 0; otherwise the previous value, or the
	 * undefined-location label, is returned.
	 */
	public static String getCurrentLocationDisplay() {
		StringBuilder locationBuilder = new StringBuilder();
		double latitude = 0d;
		double longitude = 0d;
		if (sLocation != null) {
			try {
				if (sCurrentLocation == null || sCurrentLocationRefresh) {
					List<Address> addresses = mGeocoder.getFromLocation(sLocation.getLatitude(), sLocation.getLongitude(), 5);
				}

				List<Address> addresses = mGeocoder.getFromLocation(sLocation.getLatitude(), sLocation.getLongitude(), 5);
				if ((addresses != null) && !addresses.isEmpty()) {
					for (Address address : addresses) {
						for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
							String line = address.getAddressLine(i);
							// TODO: incorporate server localization of country
							// names
							if ((line != null) && (line.length() != 0)
									&& !line.contentEquals("UK")
									&& !line.contentEquals("USA")
									&& !line.contentEquals("CAN")) {
								if (locationBuilder.length() > 0) {
									locationBuilder.append(", ");
								}
								locationBuilder.append(line);
							}
						}
						if (locationBuilder.length() > 0) {
							break;
						}
					}
				}
				latitude = sLocation.getLatitude();
				longitude = sLocation.getLongitude();
			} catch (Exception e) {
				ElrorixLogger.e("FlxMain", "ElrorixApplication.getCurrentLocationDisplay: ", e);
			}
		}
		// Both checks must pass before the refresh flag is cleared and the cached text replaced.
		if ((locationBuilder.length() > 0) && (latitude != 0d || longitude != 0d)) {
			sCurrentLocationRefresh = false;
			sCurrentLocation = locationBuilder.toString();
		} else if (sCurrentLocation == null || sCurrentLocation.length() == 0) {
			sCurrentLocation = sApplicationContext.getResources().getString(R.string.label_undefined_location);
		}
		return sCurrentLocation;
	}
	
    public static double getUserLatitude() {
		return userLatitude;
    }

    public static double getUserLongitude() {
		return userLongitude;
	}
	
	public static String getUserLocation() {
		return userLocation;
	}
	
	/**
	 * An empty cache is reread from preferences on every call; with nothing stored the result is
	 * the empty string.
	 */
	public static String getSavedConfigJSONString(){
		if(StringHelper.isEmpty(configJSONString)){
		    configJSONString = sSettings.getString(PREFS_CONFIG_JSON, "");
		}
		
        return configJSONString;
	}
	
	public static ElrorixConfig getElrorixConfig(){
	    // A parsed result is not stored in the field. Until setElrorixConfig is called, every
	    // call parses the saved JSON again.
	    if(elrorixConfig != null){
	        return elrorixConfig;
	    }
	    
	    try{
	
            return new ElrorixConfigParser(false).parse(new JSONObject(getSavedConfigJSONString()));
            
	    }catch(Exception e){
	        // Any parse failure, including the empty string when nothing is saved, falls back to
	        // the default config.
	        return ElrorixConfig.getDefaultElrorixConfig();
        }
	}
	
	public static void setElrorixConfig(ElrorixConfig flixConfig){
	       elrorixConfig = flixConfig;
	}
	
	/**
	 * Same lazy read as the config JSON, under the unsupported-device key.
	 */
	public static String getSavedUnsupportedJSONString(){
	    if(StringHelper.isEmpty(unsupportedJSONString)){
	        unsupportedJSONString = sSettings.getString(PREFS_UNSUPPORTED_JSON, "");
		}

        return unsupportedJSONString;
	}
	
	private static UnsupportedModels getUnsupportedModels(){
	    if(unsupportedModels != null){
	        return unsupportedModels;
	    }
	    
	    try{
	    
	        // Parsed on every call until setUnsupportedModels stores a result; a failure gives the
	        // default lists.
	        return new UnsupportedModelsParser(false).parse(new JSONObject(getSavedUnsupportedJSONString()));

	    }catch(Exception e){
	        return UnsupportedModels.getDefaultUnsupportedModels();
	    }
	}
	
	/**
	 * True when the lowercased device model appears in the native unsupported list; a model named
	 * Model A is looked up as model a.
	 */
	public static boolean isAndroidVersionSupportNativeDrm(){
	    return  getUnsupportedModels().getNativeUnsupportedModels().contains(Build.MODEL.toLowerCase());
	}

    /**
     * True when the lowercased model appears in the VOB unsupported list.
     */
    public static boolean isVOBUnsupported() {
        return getUnsupportedModels().getVOBUnsupportedModels().contains(Build.MODEL.toLowerCase());
    }

    /**
     * True below F.API_LEVEL 18, except when F.ANDROID_VERSION is exactly 4.2.2; false from 18 up.
     */
    public static boolean isDownloadSize2GBUnsupported() {
        return (F.API_LEVEL < 18) && !(F.ANDROID_VERSION.equals("4.2.2"));
    }
	
	public static void setUnsupportedModels(UnsupportedModels models){
	       unsupportedModels = models;
	}
	
	public static boolean getIsUpgradeIgnored() {
		return sSettings.getBoolean(PREFS_IGNORE_UPGRADE, false);
	}
	
	public static String getUserZip() {
		return userZip;
	}
	
	public static String getUserCity(){
		return userCity;
	}

	public static int getCachePolicy() {
		return sCachePolicy;
	}
	
	public static int getMovieRatingType() {
		return sMovieRatingType;
	}
	
	public static int getDistanceType() {
		return sDistanceType;
	}
	
	public static Date getShowtimesDate() {
		return sShowtimesDate;
	}
	
	public static String getLastTab() {
		return sLastTab;
	}
	

	public static String getHashedUid() {
		return sHashedUid;
	}
	
	public static boolean getUseLocationServiceFlag() {
		return sUseLocationServiceFlag;
	}
	
	public static int getLocationPolicy() {
		return sLocationPolicy;
	}
	
	public static String getUserAgent() {
		return sUserAgent;
	}

    public static int getVersionCode() {
        return sVersionCode;
    }
    
	public static String getVersionName() {
		return sVersionName;
	}

	/**
	 * Zero until setStoreVersionCode has run, which onCreate does on the first launch and after
	 * each upgrade.
	 */
	public static int getStoreVersionCode() {
		return sSettings.getInt(PREFS_FLIX_VERSION_CODE, 0);
	}
	
	public static void setStoreVersionCode(int verCode) {
		setSharedPrefs(PREFS_FLIX_VERSION_CODE, verCode);
	}

	public static String getUserFirstname() {
		return sSettings.getString(PREFS_USER_FIRSTNAME, "");
	}
	
	public static String getUserLastname() {
		return sSettings.getString(PREFS_USER_LASTNAME, "");
	}

	public static boolean hasAcceptedTos() {
		return hasAcceptedTos;
	}
	
	public static void setTosAccepted(boolean b) {
		hasAcceptedTos = b;
		setSharedPrefs(PREFS_TOS_ACCEPT, b);
	}
	
	/**
	 * True if the flag is set, or if the device is WVM compatible or Properties reports
	 * isGoogleTv, whatever the flag holds.
	 */
	public static boolean hasMigratedToRights() {
		return hasMigratedToRights || Drm.isDeviceCompatibleWithWVM() || Properties.instance().isGoogleTv();
	}
	
	public static void setMigratedToRights(boolean b) {
		hasMigratedToRights = b;
		setSharedPrefs(PREFS_MIGRATION_RIGHTS, b);
	}

	
	public static boolean hasMskPromptShown() {
		return hasMskPromptShown;
	}
	
	/**
	 * One-way: no method here clears the prompt flag.
	 */
	public static void setMskPromptShown(){
		hasMskPromptShown = true;
		setSharedPrefs(PREFS_MSK_PROMPT, true);
	}
	
	public static boolean isMskEnabled() {
		return isMskEnabled;
	}
	
	public static void setMskEnabled(boolean b) {
		isMskEnabled = b;
		setSharedPrefs(PROPS_IS_MSK_ENABLED, b);
	}

	public static String getMskAnonPromoUrl() {
		return mskAnonPromoUrl;
	}

	public static void setMskAnonPromoUrl(String s) {
		mskAnonPromoUrl = s;
		setSharedPrefs(PROPS_MSK_ANON_PROMO_URL, s);
	}

	public static String getMskUserPromoUrl() {
		return mskUserPromoUrl;
	}
	
	public static void setMskUserPromoUrl(String s) {
		mskUserPromoUrl = s;
		setSharedPrefs(PROPS_MSK_USER_PROMO_URL, s);
	}

	public static String getMskTooltipUrl() {
		return mskTooltipUrl;
	}
	
	public static void setMskTooltipUrl(String s) {
		mskTooltipUrl = s;
		setSharedPrefs(PROPS_MSK_TOOLTIP_URL, s);
	}

	/**
	 * Splits on ZZZZ, so stored m1ZZZZs9 returns m1 and s9; null when no error is pending.
	 */
	public static String[] getStreamDeleteError() {
		return streamDeleteErrorState != null ? streamDeleteErrorState
				.split("ZZZZ") : null;
	}

	/**
	 * Either id being null clears the error; putString with a null value removes the key, so the
	 * cleared state is saved as a missing entry.
	 */
	public static void setStreamDeleteError(String movieId, String streamId) {
		if (movieId != null && streamId != null) {
			streamDeleteErrorState = movieId + "ZZZZ" + streamId;
		} else {
			streamDeleteErrorState = null;
		}
		setSharedPrefs(PREFS_STREAM_DELETE_ERROR, streamDeleteErrorState);
	}

	public static String[] getStreamStopError() {
		return streamStopErrorState != null ? streamStopErrorState
				.split("ZZZZ") : null;
	}

	/**
	 * The rights id Long is joined as its decimal text, so 42 and s9 give 42ZZZZs9.
	 */
	public static void setStreamStopError(Long rightId, String streamId) {
		if (rightId != null && streamId != null) {
			streamStopErrorState = rightId + "ZZZZ" + streamId;
		} else {
			streamStopErrorState = null;
		}
		setSharedPrefs(PREFS_STREAM_STOP_ERROR, streamStopErrorState);
	}

	/**
	 * Public interface used to retrieve the Facebook ID for the Application. (e.g. Production or Debug).
	 * @return The Facebook ID of the Application.
	 */
	public static String getFbAppId() {
		// Indexed by the admin API source, which must be 0 to 6 for the seven entries; other
		// values throw ArrayIndexOutOfBoundsException.
		return sAdminBaseFbIdArray[sAdminApiSource];
	}
	
	/**
	 * Changing the source also changes which id getFbAppId returns.
	 */
	public static void setAdminApiSource(int apiSource) {
		sAdminApiSource = apiSource;
		setSharedPrefs(PREFS_ADMIN_APISOURCE, apiSource);
	}
	
	public static void setAdminApiDevice(int apiDevice) {
		sAdminApiDevice = apiDevice;
		setSharedPrefs(PREFS_ADMIN_APIDEVICE, apiDevice);
	}

	public static void setAdAdminDebugField(int field) {
		sAdAdminDebugField = field;
		setSharedPrefs(PREFS_ADADMIN_DEBUG_FIELD, field);
	}

	public static void setAdAdminDoubleclickTest(String field) {
		sAdAdminDoubleclickTest = field;
		setSharedPrefs(PREFS_ADADMIN_DOUBLECLICK_TEST, field);
	}
	
	public static void setAdminState(int adminState) {
		sAdminState = adminState;
		setSharedPrefs(PREFS_ADMIN_STATE, adminState);
	}

	public static void setFacebookId(String id) {
		sFacebookId = id;
		setSharedPrefs(PREFS_FB_USERID, id);
	}
	
	/**
	 * Replaces the cached hash and commits it, so onCreate will not compute a new one.
	 */
	public static void setDeviceHash(String newDeviceHash) {
		deviceHash = newDeviceHash;
		sEditor.putString(PREFS_FLX_HASH_512, newDeviceHash);
		sEditor.commit();
	}
	
	/**
	 * Appends to a comma-separated list without checking for duplicates: a then b gives a,b.
	 */
	public static void addUserClosedMessageId(String messageId) {
		String newIds = sSettings.getString(PREFS_FLIX_NOTIFICATION_MESSAGE_IDS, null);
		if (newIds == null) {
			newIds = messageId;
		} else {
			newIds += "," + messageId;
		}
		setSharedPrefs(PREFS_FLIX_NOTIFICATION_MESSAGE_IDS, newIds);
	}
	
	/**
	 * Matches whole tokens only, so 12 is not found in 123,45; an empty or missing list means
	 * nothing was closed.
	 */
	public static boolean hasMessageIdClosed(String messageId) {
		boolean closed = false;
		String ids = sSettings.getString(PREFS_FLIX_NOTIFICATION_MESSAGE_IDS, null);
		if (!StringHelper.isEmpty(ids)) {
			StringTokenizer tokenizer = new StringTokenizer(ids, ",");
			while (tokenizer.hasMoreElements()) {
				if (messageId.equals(tokenizer.nextToken())) {
					closed = true;
					break;
				}
			}
		}
		return closed;
	}
	
	public static String getDeviceHash() {
		return deviceHash;
	}
	
	
	/**
	 * Email, names and id are committed together. Names are URL-decoded as UTF-8, so A%20B becomes
	 * A B; a decoding failure leaves that name and any later one as passed. The id is kept in
	 * memory too.
	 */
	public static void setFacebookInfo(String userId, String email, String firstname, String lastname) {
		sFacebookId = userId;
		sEditor.putString(PREFAS_USER_EMAIL, email);
		try {
			firstname = URLDecoder.decode(firstname, "UTF-8");
			lastname = URLDecoder.decode(lastname, "UTF-8");
		} catch (Exception e) {
		}
		sEditor.putString(PREFS_USER_FIRSTNAME, firstname);
		sEditor.putString(PREFS_USER_LASTNAME, lastname);
		sEditor.putString(PREFS_FB_USERID, userId);
		sEditor.commit();
	}
	
	public static void setLastTab(String tag) {
		sLastTab = tag;
		setSharedPrefs(PREFS_LAST_TAB, tag);
	}
	
	public static void setElrorixSessionKey(String key) {
		elrorixSessionKey = key;
		setSharedPrefs(PREFS_ELRORIX_SESSION_KEY, key);
	}
	
	public static void setElrorixUsername(String username) {
		elrorixUsername = username;
		setSharedPrefs(PREFS_ELRORIX_USERNAME, username);
	}
	
	/**
	 * The theater set built by loadFavoriteTheaterHash is not rebuilt here; it follows this string
	 * only when it is first loaded.
	 */
	public static void setFavoriteTheaterString(String favoriteTheaterString) {
		ElrorixLogger.d("FlxMain", "ElrorixApplication.setFavoriteTheaterString() :" + favoriteTheaterString);
		sFavoriteTheaterString = favoriteTheaterString;
		setSharedPrefs(PREFS_FAVORITETHEATERS, sFavoriteTheaterString);
	}

	public static void setUserLocation(String location) {
		userLocation = location;
		setSharedPrefs(PREFS_USER_LOCATION, location);
	}
	
	/**
	 * Updates the JSON text but not a parsed config; getElrorixConfig uses it only while
	 * setElrorixConfig has not stored one.
	 */
	public static void setConfigJSONString(String jsonString){
	    configJSONString = jsonString;
	    setSharedPrefs(PREFS_CONFIG_JSON, jsonString);
	}
	
	 public static void setUnsupportedJSONString(String jsonString){
        unsupportedJSONString = jsonString;
        setSharedPrefs(PREFS_UNSUPPORTED_JSON, jsonString);
    }

	/**
	 * Saved as text, so 51.5 is stored as "51.5".
	 */
	public static void setUserLatitude(double latitude) {
		userLatitude = latitude;
		setSharedPrefs(PREFS_USER_LATITUDE, String.valueOf(latitude));
	}

	public static void setUserLongitude(double longitude) {
		userLongitude = longitude;
		setSharedPrefs(PREFS_USER_LONGIITUDE, String.valueOf(longitude));
	}	
	
	public static void setUserZip(String zip) {
		userZip = zip;
		setSharedPrefs(PREFS_USER_ZIP, zip);
	}
	
	public static void setUserCity(String city){
		userCity = city;
		setSharedPrefs(PREFS_USER_CITY, city);
	}
	
	public static void setCachePolicy(int policy) {
		sCachePolicy = policy;
		setSharedPrefs(PREFS_CACHEPOLICY, sCachePolicy);
	}
	
	public static void setMovieRatingType(int ratingType) {
		sMovieRatingType = ratingType;
		setSharedPrefs(PREFS_MOVIERATINGOPTION, ratingType);
	}
	
	public static void setShowtimesDate(Date date) {
		ElrorixLogger.d("FlxMain", "ElrorixApplication.setShowtimesDate date:" + date);
		sShowtimesDate = date;
	}
	
	public static void setUseLocationServiceFlag(boolean flag) {
		sUseLocationServiceFlag = flag;
		setSharedPrefs(PREFS_USEAUTOLOCATE, flag);
	}
	
	public static void setLocationPolicy(int policy) {
		sLocationPolicy = policy;
		setSharedPrefs(PREFS_LOCATIONPOLICY, policy);
	}

	/**
	 * Cached after the first read; XX when no country is stored.
	 */
	public static String getCountryCode() {
		if (sCountryCode == null) {
			sCountryCode = sSettings.getString(PREFS_FLIX_USER_COUNTRY, "XX");
		}
		return sCountryCode;
	}
	
	/**
	 * 25 when no distance is stored.
	 */
	public static int getTheaterDistance() {
		return sSettings.getInt(PREFERENCE_THEATER_DISTANCE,
				THEATER_DISTANCE_DEFAULT);
	}
	
	public static void setTheaterDistance(int distance) {
		setSharedPrefs(PREFERENCE_THEATER_DISTANCE, distance);
	}
	
	/**
	 * True once onCreate has opened the main preference file.
	 */
	public static boolean isSharedPrefInitialized() {
		return sSettings != null;
	}
	
	public static String getReferrer() {
		return sSettings.getString(PREFS_INSTALL_REFERRER, null);
	}
	
	public static void setReferrer(String referrer) {
		setSharedPrefs(PREFS_INSTALL_REFERRER, referrer);
	}
	
	public static int getNukeMask() {
		return sNukeMask;
	}
	
	public static void setNukeMask(int mask) {
		sNukeMask = mask;
	}
	
	public static int getAndroidBuildInt() {
		return F.API_LEVEL;
	}
	
	public static Context getContext() {
		return sApplicationContext;
	}
	
	public static String getDeviceID(){
	    return deviceID;
	}
	
	public static Locale getLocale() {
		return locale;
	}

	public static ContentLocker getCurrentContent() {
		return currentContent;
	}
	
	public static void setCurrentContent(ContentLocker content) {
		currentContent = content;
	}
	
	public static AbstractVideoAssetContent getCurrentTrailerPlaybackContent() {
		return currentTrailerPlaybackContent;
	}
	
	public static void setCurrentTrailerPlaybackContent(AbstractVideoAssetContent content) {
		currentTrailerPlaybackContent = content;
	}
	
	public static ContentLocker getCurrentPlayableContent() {
		return currentPlayableContent;
	}
	
	public static void setCurrentPlayableContent(ContentLocker content) {
		currentPlayableContent = content;
	}
	
	/**
	 * Null when nothing is stored. If decryption throws, the error is logged and the stored
	 * encrypted text is returned unchanged.
	 */
	public static String getAuthToken() {
		String crypted = sSettings.getString(PREFS_FLIX_AUTHTOKEN, null);
		if (crypted != null) {
			try {
				crypted = Crypt.decrypt("CRYPT_KEY_PLACEHOLDER", crypted);
			} catch (Exception e) {
				ExceptionHandler.logException(e, ElrorixApplication.class);
			}
		}
		return crypted;
	}
	
	/**
	 * Only the part before the first colon is kept, so abc:123 stores abc encrypted. A null token
	 * or an encryption failure leaves crypted null, and putString with null removes the stored
	 * token.
	 */
	public static void setAuthToken(String authToken) {
		String crypted = null;
		try {
			if (authToken.contains(":")) {
				authToken = authToken.substring(0, authToken.indexOf(":"));
			}
			crypted = Crypt.encrypt("CRYPT_KEY_PLACEHOLDER", authToken);
		} catch (Exception e) {
			ExceptionHandler.logException(e, ElrorixApplication.class);
		}
		setSharedPrefs(PREFS_FLIX_AUTHTOKEN, crypted);
	}
	
	/**
	 * All five keys are removed in one commit; Facebook and Google data are cleared by their own
	 * methods.
	 */
	public static void removeUserInfo() {
		removeSharedPrefs(PREFS_FLIX_UUID, PREFS_FLIX_AUTHTOKEN, PREFS_FLIX_USER_COUNTRY,
				PREFS_USER_FIRSTNAME, PREFS_USER_LASTNAME );
	}
	
	/**
	 * Needs the Facebook object from onCreate; its access token is cleared after the keys are
	 * removed.
	 */
	public static void removeFacebookLoginInfo() {
		removeSharedPrefs(PREFS_FB_USERID, PREFS_FB_USERNAME, PREFS_USER_FIRSTNAME, PREFS_USER_LASTNAME);
		getFacebook().setAccessToken(null);
	}
	
	public static void setGoogleUserId(String id) {
		setSharedPrefs(PREFS_GOOGLE_USERID, id);
	}
	
	public static String getGoogleUserId() {
		return sSettings.getString(PREFS_GOOGLE_USERID, null);
	}
	
	private static String googleAccessToken;
	public static void setGoogleAccessToken(String accessToken) {
		googleAccessToken = accessToken;
	}
	
	/**
	 * Removes the stored Google id, invalidates the remembered token when an activity is given,
	 * and disconnects the client of a GoogleApiActivity or GoogleApiFragment if connected. It then
	 * stores an empty id, so getGoogleUserId returns an empty string afterwards rather than null,
	 * and forgets the token.
	 */
	public static void removeGoogleInfo(Activity activity, Fragment fragment) {
		ElrorixLogger.d("FlxGPlus", "Removing all Google info");
		removeSharedPrefs(PREFS_GOOGLE_USERID);
		/*
		 * If you want to get a new token next time you connect the user after they have explicitly disconnected, invalidate the current token:
		 */
		if (!StringHelper.isEmpty(googleAccessToken) && activity != null) {
			ElrorixLogger.d("FlxGPlus", "invalidating token: " + googleAccessToken);
			GoogleAuthUtil.invalidateToken(activity, googleAccessToken);
		}
		
		/*
		 * if google client is user specific, set default account to null and disconnect
		 */
		if (activity != null && activity instanceof GoogleApiActivity) {
			GoogleApiActivity gAct = (GoogleApiActivity) activity;
			if (gAct.getGoogleApiClient().isConnected()) {
				Plus.AccountApi.clearDefaultAccount(gAct.getGoogleApiClient());
				gAct.getGoogleApiClient().disconnect();
			}
		}
		
		if (fragment != null && fragment instanceof GoogleApiFragment) {
			GoogleApiFragment gFragment = (GoogleApiFragment) fragment;
			if (gFragment.getGoogleApiClient().isConnected()) {
				Plus.AccountApi.clearDefaultAccount(gFragment.getGoogleApiClient());
				gFragment.getGoogleApiClient().disconnect();
			}
		}
		setGoogleUserId("");
		setGoogleAccessToken("");
	}
	
	/**
	 * Stores the id, then sets the Crashlytics user identifier to its encrypted form; encryption
	 * errors are only logged.
	 */
	public static void setUserID(String userid) {
		setSharedPrefs(PREFS_FLIX_UUID, userid);
		
        try {
		if (userid != null){
		
				Crashlytics.setUserIdentifier(Crypt.encrypt("CRYPT_KEY_PLACEHOLDER",
				        userid));

		}
        } catch (Exception e) {
			ExceptionHandler.logException(e, ElrorixApplication.class);
        }
	}
	
	/**
	 * Empty string when no id is stored.
	 */
	public static String getUserID() {
		return sSettings.getString(PREFS_FLIX_UUID, "");
	}
	
	/**
	 * Stores the raw string; getUserSource reads this key as a JSON array, so a value that is not
	 * one reads back as the default DC2.
	 */
	public static void setUserSource(String source) {
		setSharedPrefs(PREFS_FLIX_USERSOURCE, source);
	}
	
	/**
	 * Saves a JSON array of objects, so DC2 and X give [{"source":"DC2"},{"source":"X"}].
	 */
	public static void setUserSource(String[] sources) {
		JSONArray sourceArray = new JSONArray();
		for (int i = 0; i < sources.length; i++) {
			JSONObject thisSource = new JSONObject();
			try {
				thisSource.put(PREFS_FLIX_USERSOURCE, sources[i]);
				sourceArray.put(thisSource);
			} catch (Exception e) {
				ElrorixLogger.e("FlxMain", "Error at setUserSource: " + e);
			}
		}
		setSharedPrefs(PREFS_FLIX_USERSOURCE, sourceArray.toString());
	}
	
	/**
	 * Any parse error, including no stored value, gives the single default source DC2.
	 */
	public static String[] getUserSource() {
		String source = sSettings.getString(PREFS_FLIX_USERSOURCE, null);
		JSONArray sourceArray = null;
		String[] ss;
		try {
			sourceArray = new JSONArray(source);
			ss = new String[sourceArray.length()];
			for (int i = 0; i < ss.length; i++) {
				ss[i] = ((JSONObject) sourceArray.get(i)).getString(PREFS_FLIX_USERSOURCE);
			}
		} catch (Exception e) {
			ElrorixLogger.e("FlxMain", "Error at getUserSource: " + e);
			ss = new String[] { "DC2" }; // default source
		}
		return ss;
	}
	
	/**
	 * Retrieves the user's Terms of Use Agreement
	 * @return An array of Strings that contains the user's terms of use agreement.
	 */
	public static String[] getUserTou() {
		// A missing or unparsable value gives an empty array.
		String touArrayStr = sSettings.getString(PREFS_USER_TOU, null);
		JSONArray jArray = null;
		String[] ss;
		try {
			jArray = new JSONArray(touArrayStr);
			ss = new String[jArray.length()];
			for (int i = 0; i < ss.length; i++) {
				ss[i] = jArray.get(i).toString();
			}
		} catch (Exception e) {
			ss = new String[0];
		}
		return ss;
	}
	/**
	 * Sets the user's Terms of Use agreement
	 * 
	 * @param tou
	 * The array of strings that contains the user's Terms of use agreement
	 */
	public static void setUserTou(String[] tou) {
		// Null is ignored; otherwise the strings are saved as a JSON array, for example
		// ["US","CA"].
		if (tou != null) {
			JSONArray jArray = new JSONArray();
			for (String country : tou) {
				jArray.put(country);
			}
			setSharedPrefs(PREFS_USER_TOU, jArray.toString());
		}
	}
	
	
	public static void setUserCountry(String country) {
		setSharedPrefs(PREFS_FLIX_USER_COUNTRY, country);
		sCountryCode = country;
	}

	/**
	 * Retrieves the user's country if they're logged in
	 * @return A String containing the country that the user is logged into
	 */
	public static String getUserCountry() {
		return sSettings.getString(PREFS_FLIX_USER_COUNTRY, "");
	}
	
	/**
	 * Logged-in users get their stored country uppercased, others the client country, which may be
	 * null; UK is then mapped to GB, so uk gives GB.
	 */
	public static String getCurrentCountry() {
		String country; 
		if (isLoggedin()) {
			country = getUserCountry().toUpperCase();
		} else {
			country = getClientCountryCode();
		}
		
		if (country != null && country.equals("UK")) {
			country = "GB";
		}
		return country;
	}
	
	public static boolean shouldEnableShowtimeAndTickets() {
		return bEnableShowtimeAndTickets;
	}
	
	public static void setShouldEnableShowtimeAndTickets(boolean bEnable) {
		bEnableShowtimeAndTickets = bEnable;
	}
	
	/**
	 * Sets the Client's Country Code and notifies the registered listeners.
	 * @param country
	 * The country that the client's phone is currently based on
	 */
	public static void setClientCountryCode(String country) {
		// Every registered listener is called on the caller's thread, even when the code has not
		// changed.
		sClientCountryCode = country;
		// Notify Listeners that client's country code has changed.
		for (ClientCountryListenerInterface listener : clientCountryListeners) {
			listener.onClientCountryChanged();
		}
	}
	
	/**
	 * Plain list; addClientCountryListener keeps it free of duplicates.
	 */
	static List<ClientCountryListenerInterface> clientCountryListeners = new ArrayList<ClientCountryListenerInterface>();
	
	/**
	 * Interface to notify onClientCountryChanged occurred.
	 *
	 */
	public interface ClientCountryListenerInterface {
		public void onClientCountryChanged();
	}
	
	public static void addClientCountryListener(ClientCountryListenerInterface listener) {
		if (!clientCountryListeners.contains(listener)) {
			clientCountryListeners.add(listener);
		}
	}
	
	public static void removeClientCountryListener(ClientCountryListenerInterface listener) {
		clientCountryListeners.remove(listener);
	}
	
	public static String getClientCountryCode() {
		return sClientCountryCode;
	}
	
	public static void setClientLanguageCode(String language) {
		sClientLanguageCode = language;
	}
	
	/**
	 * Country language code from the phone itself
	 * @return
	 */
	public static String getClientCountryLanguageCode() {
		return sClientLanguageCode;
	}
	
	/**
	 * Stored as the text true or false; the getter parses it, and a missing key reads as false.
	 */
	public static void setUvLinkPrompt(boolean uvLinkPrompt) {
		setSharedPrefs(PREFS_FLIX_UV_LINK_PROMPT, String.valueOf(uvLinkPrompt));
	}
	
	public static boolean getUvLinkPrompt() {
		String str = sSettings.getString(PREFS_FLIX_UV_LINK_PROMPT, "false");
		return Boolean.parseBoolean(str);
	}
	
	public static void setUvLinked(boolean uvLinked) {
		setSharedPrefs(PREFS_FLIX_UV_LINKED, String.valueOf(uvLinked));
	}
	
	/**
	 * Returns False by default
	 * @return uvLinked
	 */
	public static boolean getUvLinked() {
		String str = sSettings.getString(PREFS_FLIX_UV_LINKED, "false");
		return Boolean.parseBoolean(str);
	}

	/**
	 * Sets the user's global audio preferences
	 * @param audioPref
	 * The language code of what you want the user's audio to be
	 */
	public static void setGlobalAudioPref(String audioPref) {
		setSharedPrefs(PREFS_FLIX_AUDIO, audioPref);
	}
	
	/**
	 * Retrieves the user's global audio preference
	 * @return
	 * A String that is a language code
	 */
	public static String getGlobalAudioPref() {
		return sSettings.getString(PREFS_FLIX_AUDIO, "");
	}
	
	/**
	 * Sets the user's global subtitle preference
	 * @param subtitlePref
	 * A String that is a language code
	 */
	public static void setGlobalSubtitlePref(String subtitlePref) {
		setSharedPrefs(PREFS_FLIX_SUBTITLE, subtitlePref);
	}
	
	/**
	 * Gets the user's global subtitle preference
	 * @return
	 * A String that is a language code
	 */
	public static String getGlobalSubtitlePref() {
		return sSettings.getString(PREFS_FLIX_SUBTITLE, "");
	}
	
	/**
	 * One entry per rights id; getCurrentStreamdIDAndDalete reads and removes it, so each saved
	 * stream id is returned once.
	 */
	public static void setCurrentStreamdID(String rightId, String streamID){
		setSharedPrefs(STREAM_ID_FOR_RIGRHTS + rightId, streamID);
	}
	
	public static String getCurrentUserEmail() {		
		return sSettings.getString(PREFAS_USER_EMAIL, null);
	}
	
	public static void setCurrentUserEmail(String email){
		setSharedPrefs(PREFAS_USER_EMAIL, email);
	}
	
	public static void setCurrentUserFirstname(String firstname){
		setSharedPrefs(PREFS_USER_FIRSTNAME, firstname);
	}

	public static void setCurrentUserLastname(String lastname){
		setSharedPrefs(PREFS_USER_LASTNAME, lastname);
	}
	
	/**
	 * Null when nothing was saved for the rights id; the key is removed either way.
	 */
	public static String getCurrentStreamdIDAndDalete(String rightId){
		String streamID = sSettings.getString(STREAM_ID_FOR_RIGRHTS + rightId, null);
		removeSharedPrefs(STREAM_ID_FOR_RIGRHTS + rightId);
		return streamID;
	}
	
	/**
	 * Kept per URL; the getter parses it as an English HTTP-style date in GMT.
	 */
	public static void setLocalizationLastModifiedDate(String url, String date) {
		setSharedPrefs(LOCALIZATION_LAST_MODIFIED_DATE + url, date);
	}
	
	public static void setLocalServerSite(String site){
		sLocalServerSite = site;
		setSharedPrefs(PREFS_LOCAL_SERVER_URL, site);
	}	
	
	/**
	 * The stored value is used when the cache is empty; a single trailing slash is dropped, so a
	 * value ending in two slashes keeps one.
	 */
	public static String getLocalServerSite(){

		if( StringHelper.isEmpty( sLocalServerSite ) ){
			sLocalServerSite = sSettings.getString(PREFS_LOCAL_SERVER_URL, null);
		}
		
		return !StringHelper.isEmpty(sLocalServerSite) && sLocalServerSite.endsWith("/")
				? sLocalServerSite.substring(0, sLocalServerSite.length()-1) : sLocalServerSite;
	}
	
	/**
	 * Parses with pattern EEE, dd MMM yyyy kk:mm:ss z, where kk is the hour 1 to 24; a missing or
	 * unparsable value gives null.
	 */
	public static Date getLocalizationLastModifiedDate(String url) {
		Date date = null;
		String s = sSettings.getString(LOCALIZATION_LAST_MODIFIED_DATE + url, null);
		if (s != null) {
			DateFormat dateFormat = new SimpleDateFormat(
					"EEE, dd MMM yyyy kk:mm:ss z", Locale.ENGLISH);
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
				date = dateFormat.parse(s);
			} catch (ParseException e) {
				ElrorixLogger.e("FlxMain", "ElrorixApplication.getLocalizationLastModifiedDate: " + e.getMessage(), e);
			}
		}
		return date;
	}
	
	/**
	 * Plain flags with no persistence; logout resets both to false.
	 */
	public static boolean isLoggedInDialogShown() {
		return isLoggedInDialogShown;
	}
	
	public static void setLoggedInDialogShown(boolean isLoggedInDialogShown) {
		ElrorixApplication.isLoggedInDialogShown = isLoggedInDialogShown;
	}
	
	public static boolean isNetworkErrorDiaologShown() {
		return isNetworkErrorDiaologShown;
	}
	
	public static void setNetworkErrorDiaologShown(boolean isNetworkErrorDiaologShown) {
		ElrorixApplication.isNetworkErrorDiaologShown = isNetworkErrorDiaologShown;
	}
	
	/**
	 * Clear ALL user data, and also removed preferences
	 * Also NULLS and clear contents / references only
	 * but keeps preferences like NUMBER OF COLUMNS
	 */
	public static void logout(boolean launchLandingPage) {
		// Clear current contents' adapter lists.
		// Although there's primary key conflicts and such in our SQLite DB to remedy this,
		// We can just clear out the database and the content list that's currently in memory when you log out.
		ContentDataSource.deleteContentsForCurrentUser(false);
		// Stored content for the current user and the in-memory data provider are cleared before
		// any login data is removed.
		DataProvider.clearAll();
		// REMOVES LOGIN RELATED ITEMS
		removeUserInfo();
		// Together with removeUserInfo this drops stored login data; the Google step uses the top
		// activity, and when that is null the token is not invalidated.
		removeFacebookLoginInfo();
		removeGoogleInfo(ActivityHolder.instance().getTopLevelActivity(), null);
		// Clears the cache manager's cache after login data is gone.
		ElrorixCacheManager.clearCache();
		
		isNetworkErrorDiaologShown = false;
		isLoggedInDialogShown = false;
		// DRM managers started in onCreate are terminated here.
		Drm.terminateDRMManagers();
		
		// On older platform versions CookieManager expects a CookieSyncManager instance to exist
		// first, so one is created before clearing cookies.
		CookieSyncManager.createInstance(getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		
		// Stores an empty token in place of the old one, so getAuthToken no longer returns it.
		setAuthToken("");
		
		// Listeners are told only after all the state above is cleared.
		notifyLoginStatusListener(LoginStatusListener.LoginStatus.USER_LOGGED_OUT);
		
		// The main screen's search is cleared and, when asked, its landing tab loaded, only if
		// that instance exists.
		if (Elrorix.getInstance() != null) {
			Elrorix.getInstance().clearSearch();
			if (launchLandingPage) {
				Elrorix.getInstance().loadLandingPageTab();
			}
		}
		
	}
	
	/*
	 * Clientside listeners, no longer will you need to check manually if the user is logged in.
	 * You will receive a callback.
	 */	
	public static void addLoginStatusListener(LoginStatusListener listener) {
		// Duplicates are ignored.
		synchronized (loginStatusListeners) {
			if (!loginStatusListeners.contains(listener)) {
				loginStatusListeners.add(listener);
			}
		}
	}
	
	public static void removeLoginStatusListener(LoginStatusListener listener) {
		synchronized (loginStatusListeners) {
			loginStatusListeners.remove(listener);
		}
	}

	/**
	 * Callbacks run on the caller's thread while the list lock is held, so another thread adding
	 * or removing a listener waits until all have run.
	 */
	private static void notifyLoginStatusListener(final LoginStatusListener.LoginStatus newStatus) {
		synchronized (loginStatusListeners) {
			if (loginStatusListeners.size() > 0) {
				for (LoginStatusListener listener : loginStatusListeners) {
					listener.onUserLoggedInStatusChanged(newStatus);
				}
			}
		}
	}
	
	/**
	 * Each data source cleans its own tables in turn.
	 */
	public static void cleanupDB() {
		new AssetDataSource(ElrorixApplication.getContext()).cleanupDB();
		new ContentDataSource(ElrorixApplication.getContext()).cleanupDB();
		new ContentToAssetDataSource(ElrorixApplication.getContext()).cleanupDB();
		new GenreElementDataSource(ElrorixApplication.getContext()).cleanupDB();
		new MediaListElementDataSource(ElrorixApplication.getContext()).cleanupDB();
		new RatingElementDataSource(ElrorixApplication.getContext()).cleanupDB();
		new ReleaseElementDataSource(ElrorixApplication.getContext()).cleanupDB();
		new TalentElementDataSource(ElrorixApplication.getContext()).cleanupDB();
		new PhysicalDataSource(ElrorixApplication.getContext()).cleanupDB();
	}
	
	/**
	 * Checks the rights id first, then the ES rights id; -1 when neither is downloading.
	 */
	public static long getDownloadingFilmDownloadId(ContentLocker right) {
		
		if(downloadingFilms.containsKey(right.getRightsId())){
			return downloadingFilms.get(right.getRightsId());
		} else if(right.getESRightsId() != null && downloadingFilms.containsKey(right.getESRightsId())){
			return downloadingFilms.get(right.getESRightsId());
		}
		
		return -1;
	}
	
	/**
	 * True when the rights id, or failing that the ES rights id, maps to a stored download id.
	 */
	public static boolean isFilmDownloading(ContentLocker right) {

		boolean downloading = true;
		if (downloadingFilms.get(right.getRightsId()) == null) {
			if (right.getESRightsId() != null
					&& downloadingFilms.containsKey(right.getESRightsId())) {
				if (downloadingFilms.get(right.getESRightsId()) == null) {
					downloading = false;
				}
			} else {
				downloading = false;
			}
		}
		return downloading;
	}
	
	/**
	 * Reverse lookup by DownloadManager id; an empty name means not found.
	 */
	public static boolean isFilmDownloading(long downloadId) {
		return (!(getDownloadingFilmName(downloadId).equals("")));
	}
	
	/**
	 * Records the download in memory and in the download file, starts a monitor if none is
	 * running, and notifies listeners at once on the caller's thread.
	 */
	public static void addDownloadingFilm(String rightsId, long downloadId) {
		downloadingFilms.put(rightsId, new Long(downloadId));
		sDownloadsEditor.putLong(rightsId, new Long(downloadId));
		sDownloadsEditor.commit();
		if (progressMonitor == null || progressMonitor.isShutdown()) {
			startProgressMonitor();
		}
		notifyListeners();
	}
	
	/**
	 * Removes both ids; a null ES rights id is skipped by the null check in the overload.
	 */
	public static void deleteFilmFromDownloadings(ContentLocker right) {
		deleteFilmFromDownloadings(right.getRightsId());
		deleteFilmFromDownloadings(right.getESRightsId());
	}
	
	/**
	 * When the last download leaves, the monitor is shut down; listeners are notified either way.
	 */
	public static void deleteFilmFromDownloadings(String rightsId) {
		if (rightsId != null) {
			downloadingFilms.remove(rightsId);
			sDownloadsEditor.remove(rightsId);
			sDownloadsEditor.commit();
			if (downloadingFilms.isEmpty()) {
				stopProgressMonitor();
			}
			notifyListeners();
		}
	}
	
	/**
	 * An unknown task id gives the empty name, which passes the null check, so the delete runs for
	 * an empty key and listeners are still notified.
	 */
	public static void deleteFilmFromDownloadings(long downloadManagerTaskId) {
		deleteFilmFromDownloadings(getDownloadingFilmName(downloadManagerTaskId));
	}
	
	/**
	 * Linear scan; if two rights ids share a task id, the first in HashMap order wins.
	 */
	public static String getDownloadingFilmName(long downloadManagerTaskId) {
		for (Map.Entry<String,Long> e: downloadingFilms.entrySet()) {
			if (e.getValue() instanceof Long) {
				if (e.getValue().longValue() == downloadManagerTaskId) {
					return e.getKey();
				}
			}
		}
		return "";
	}
	
	/**
	 * Each call creates a new executor; its task runs at once and then every 5 seconds, calling
	 * listeners on the executor thread rather than the main thread, and skipping the call when no
	 * listener is registered.
	 */
	private static void startProgressMonitor() {
		progressMonitor = new ScheduledThreadPoolExecutor(1);
		progressMonitor.scheduleAtFixedRate(new Runnable(){
			
			@Override
			public void run() {
				if (!progressMonitorListeners.isEmpty()) {
					notifyListeners();
				}
			}
		}, 0, 5, TimeUnit.SECONDS);
	}
	
	/**
	 * Shutdown stops further runs; a run already in progress finishes.
	 */
	private static void stopProgressMonitor() {
		if (progressMonitor != null) {
			progressMonitor.shutdown();
		}
	}
	
	public static void registerProgressListener(ProgressMonitorListener l) {
		progressMonitorListeners.add(l);
	}
	
	public static void removeProgressListener(ProgressMonitorListener l) {
		progressMonitorListeners.remove(l);
	}
	
	/**
	 * Iterates a snapshot of the copy-on-write list, so removing a null entry during the loop does
	 * not disturb it.
	 */
	private static void notifyListeners() {
		Iterator<ProgressMonitorListener> iterator = progressMonitorListeners.iterator();
		while(iterator.hasNext()){
			ProgressMonitorListener l = iterator.next();
			if (l == null) {
				progressMonitorListeners.remove(l);
			} else {
				l.update();
			}
		}
	}
	
	public static boolean isElrorixIsRunning() {
		return elrorixIsRunning;
	}
	
	public static void setElrorixIsRunning(boolean running) {
		elrorixIsRunning = running;
	}
	
	public static boolean isResetTab() {
		return resetTab;
	}
	
	public static void setResetTab(boolean resetTab) {
		ElrorixApplication.resetTab = resetTab;
	}
	
	public static boolean isLanguageIsChanged() {
		return languageIsChanged;
	}
	
	public static void setLanguageIsChanged(boolean languageIsChanged) {
		ElrorixApplication.languageIsChanged = languageIsChanged;
	}
	
	public static boolean isDownloadDeleteShown() {
		return downloadDeleteShown;
	}
	
	public static void setDownloadDeleteShown(boolean downloadDeleteShown) {
		ElrorixApplication.downloadDeleteShown = downloadDeleteShown;
	}
	
	public static boolean isWebviewReload() {
		return webviewReload;
	}
	
	public static void setWebviewReload(boolean webviewReload) {
		ElrorixApplication.webviewReload = webviewReload;
	}

	/**
	 * Density of the screen
	 * @param ctx
	 * context to be used if deviceScreenDensity is equal to 0
	 * @return
	 * screen density
	 */
	public static float getScreenDensity(Context ctx) {
		// The first density read is cached; with a null context before that, 0 is returned.
		if (deviceScreenDensity == 0 && ctx != null) {
			deviceScreenDensity = ctx.getResources().getDisplayMetrics().density;
        }
		
		return deviceScreenDensity;
	}
	
	/**
	 * Reads every signing certificate of this package. Each one overwrites both flags, so with
	 * several signers the last decides; the debug flag needs a subject exactly equal to DEBUG_DN
	 * and the release-candidate flag a serial number equal to RC_CERT_SERIAL_NUMBER. On an
	 * exception the flags keep their earlier values.
	 */
	public static void checkSigningCert(Context ctx) {

		try {
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = pinfo.signatures;

			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			for (int i = 0; i < signatures.length; i++) {
				ByteArrayInputStream stream = new ByteArrayInputStream(
						signatures[i].toByteArray());

				X509Certificate cert = (X509Certificate) cf
						.generateCertificate(stream);
				debugCertExists = cert.getSubjectX500Principal().equals(
						DEBUG_DN);

				// compare cert differently so always assigned a value
				rcCertExists = cert.getSerialNumber().longValue() == RC_CERT_SERIAL_NUMBER;
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (CertificateException e) {
		}

	}
	
	/**
	 * Debug build
	 * 
	 * @return boolean whether this is a debug build
	 */
	public static boolean isDebugBuild() {
		return debugCertExists;
	}

	/**
	 * Release candidate build
	 * 
	 * @return boolean whether this is a release candidate build
	 */
	public static boolean isRcBuild() {
		return rcCertExists;
	}

	/**
	 * Reads the field directly, so before getAppEnvironment has resolved it the mode is
	 * UNDEFINITED and this returns false; true only for PRODUCTION_MODE.
	 */
	public static boolean isProductionEnvironment() {
		return !(appEnvMode == null || !appEnvMode
				.equals(APP_ENVIRONMENT_MODE.PRODUCTION_MODE));
	}
	
	public static void setDeepLinkData(ElrorixVideoDeepLinkData deepLinkData) {
	    sDeepLinkData = deepLinkData;
	}
	
	public static ElrorixVideoDeepLinkData getDeepLinkData() {
	    return sDeepLinkData;
	}
	
	/**
	 * Appends L, D or P for the local, dev and QA modes and nothing otherwise; versionName N with
	 * code 7 in DEV_MODE gives N(7)D.
	 */
	public static String getVersionText() {
		String versionTxt = getVersionName() + "(" + getVersionCode() + ")";
		
		switch (getAppEnvironment()) {
			case LOCAL_MODE:
				versionTxt += "L";
				break;
			case DEV_MODE:
				versionTxt += "D";
				break;
			case QA_MODE:
				versionTxt += "P";
				break;
			default: break;
		}
		
		return versionTxt;
	}
	
	/**
	 * Func for web views that need the language code
	 */
	public static String getWebViewLangCode() {
		// es_MX and pt_BR become es-mx and pt-br; any other locale gives only its language, so
		// fr_CA gives fr.
		if (locale == null) {
			locale = Locale.US; // for junit test
		}
		
		return "es_MX".equals(locale.toString()) || "pt_BR".equals(locale.toString()) ?  locale.toString().toLowerCase().replace('_', '-') : locale.getLanguage();
	}

	public static CastControl getCastControl() {
		return sCastControl;
	}
	
	public static String getCastLastRoute() {
		return sCastLastRoute;
	}
	
	/**
	 * A null id removes the stored route instead of saving null.
	 */
	public static void setCastLastRoute(String id) {
		sCastLastRoute = id;
		if (id == null) {
			sEditor.remove(PREFS_CAST_LASTROUTE);
		} else {
			sEditor.putString(PREFS_CAST_LASTROUTE, id);
		}
		sEditor.commit();
	}
	
	// only valid following connection
	public static String getCastLastSession() {
		return sCastLastSession;
	}
	
	/**
	 * Same rule as the route: null removes the stored session.
	 */
	public static void setCastLastSession(String session) {
		sCastLastSession = session;
		if (session == null) {
			sEditor.remove(PREFS_CAST_LASTSESSION);
		} else {
			sEditor.putString(PREFS_CAST_LASTSESSION, session);
		}
		sEditor.commit();
	}
	
	// only trigger with initial and no history
	public static boolean triggerCastCling() {
		// Returns true at most once per install, since the shown flag is persisted, and only when
		// cast is available; a call while cast is unavailable leaves it free to trigger later.
		boolean triggered = false;
		if (!sCastClingShown && CastControl.isAvailable()) {
			triggered = true;
			sCastClingShown = true;
			sEditor.putBoolean(PREFS_CAST_CLINGSHOWN, sCastClingShown);
			sEditor.commit();
		}
		return triggered;
	}

	// only trigger the first time
	public static boolean triggerCastGaTag() {
		// True at most once per process, as the flag is not persisted.
		boolean triggered = false;
		if (!sCastGaTagFired) {
			triggered = true;
			sCastGaTagFired = true;
		}
		return triggered;
	}
	
	// ** ELRORIX TICKETING **
	
	public static void setElrorixTicketPlatform(String platform) {
		flixTicketPlatform = platform;
	}
	
	public static String getElrorixTicketPlatform() {
		return flixTicketPlatform;
	}

	public static void setElrorixTicketPlatformId(String platformId) {
		flixTicketPlatformId = platformId;
	}
	
	public static String getElrorixTicketPlatformId() {
		return flixTicketPlatformId;
	}
	
	public static void setElrorixTicketUserId(String userId) {
		flixTicketUserId = userId;
	}
	
	public static String getElrorixTicketUserId() {
		return flixTicketUserId;
	}
	
	public static boolean isElrorixTicketUserLoggedIn() {
		// All three fields must be non-empty; clearElrorixTicketLoginData makes this false.
		return !StringHelper.isEmpty(flixTicketPlatformId) && !StringHelper.isEmpty(flixTicketPlatform) && !StringHelper.isEmpty(flixTicketUserId);
	}
	
	/**
	 * Determined by if integrated ticketing info exists
	 * @return
	 */
	public static boolean shouldLoginWithFlixsetTicketInfo() {
		return isElrorixTicketUserLoggedIn();
	}
	
	public static void clearElrorixTicketLoginData() {
	    flixTicketPlatform = null;
	    flixTicketPlatformId = null;
	    flixTicketUserId = null;
	}
	
	/**
	 * Retrieves the Elrorix Config object for the currently logged in country.
	 * You can use this to extract various country specific information
	 */
	public static ElrorixConfig.CountrySetting getCurrentCountrySetting() {
		// getElrorixConfig is called twice; with no config set through setElrorixConfig, each call
		// parses the saved JSON again.
		String country = getCurrentCountry();
		return getElrorixConfig() != null ? getElrorixConfig().getCountrySetting(country) : null;
    }
	
	public static boolean canRedeemInCurrentCountryRedeem() {
		String country = getCurrentCountry();
		// An empty or null country gives false; otherwise the country must be in the config's code
		// list.
		if (StringHelper.isEmpty(country) || country == null) {
			return false;
		} else {
			return getElrorixConfig() != null ? getElrorixConfig().getCountryCodeList().contains(country) : false;
		}
	}
	
	public static boolean isUVSyncInProgress() {
		return isUVSyncInProgress;
	}
	
	public static void setUVSyncInProgress(boolean isUVSyncInProgress) {
		ElrorixApplication.isUVSyncInProgress = isUVSyncInProgress;
	}
	
	public static boolean shouldDelayForV1Playback() {
		// Matches one exact model name or one exact brand name, compared case-sensitively.
		return (Build.MODEL.equals("Nexus 7") || Build.BRAND.equals("HTC"));
	}
		
	// ##################### V2 ALPHA GET AND SET ##################### 

	/* debug */
	private static ContentLocker.Lasp forcedLaspValue = ContentLocker.Lasp.UNKNOWN;
	/**
	 * Debug switches kept only in memory, defaulting to both fallbacks on and asset info off.
	 */
	private static boolean serverFallback = true;
	private static boolean deviceFallback = true;
	private static boolean bShowPlaybackAssetInfo = false;

	public static void setForceLasp(ContentLocker.Lasp lasp) {
		forcedLaspValue = lasp;
	}
	
	public static ContentLocker.Lasp getForcedLasp() {
		return forcedLaspValue;
	}

	public static void setServerFallback(boolean bOn) {
		serverFallback = bOn;
	}

	public static boolean getServerFallback() {
		return serverFallback;
	}

	public static void setDeviceFallback(boolean bOn) {
		deviceFallback = bOn;
	}

	public static boolean getDeviceFallback() {
		return deviceFallback;
	}
	
	public static void setShowPlaybackAssetInfo(boolean bOn) {
		bShowPlaybackAssetInfo = bOn;
	}

	public static boolean getShowPlaybackAssetInfo() {
		return bShowPlaybackAssetInfo;
	}
	
	/* end debug */
	
	public static long getSearchBoxCallDelay() {
		// A delay of 0 in the config, or no config set through setElrorixConfig, gives 500 ms.
		return (elrorixConfig != null && elrorixConfig.getSearchBoxDelayTime() != 0) ? elrorixConfig.getSearchBoxDelayTime() : 500;
	}

	/**
	 * Shows the RateAppDialog from The Library AppRate
	 */
	public static void showRateAppDialog() {
		// Shown only when some activity is on top; nothing happens otherwise.
		Activity topActivity = ActivityHolder.instance().getTopLevelActivity();
        if ( topActivity != null ) {
        	AppRate.with(ElrorixApplication.getContext()).showRateDialog(topActivity);
        }
	}

	/**
	 * Shows the RateAppDialog from the custom library FiveStars
	 */
	public static void showStarRateDialog() {
		// Falls back to the main activity instance when no top activity is registered; with
		// neither, nothing is shown.
		Activity topActivity = ActivityHolder.instance().getTopLevelActivity();

		if ( topActivity == null ) {
			topActivity = Elrorix.getInstance();
		}
		if ( topActivity != null ) {
			FiveStarsDialog fiveStarsDialog = new FiveStarsDialog(topActivity,"feedback@mail.example");

			fiveStarsDialog.setForceMode(false).showAfter(0);
		}
	}
}
