/*
 * Maps each piece of user-facing text the app refers to onto the string key under which that text
 * is stored, with one enum constant per key. Each constant keeps its key in the public final value
 * field, which the constructor sets once when the enum class initializes. Two static lookups turn
 * strings back into constants. keyFromName matches a constant's name and keyFromValue matches its
 * key; both ignore case, scan values() in declaration order and return null when nothing matches.
 * Several constants share one key, so declaration order decides which constant keyFromValue
 * returns, and toString yields the constant name rather than the key.
 */
package net.elrorix.android.localization.constants;

/**
 * The order of the constants below is the order values() returns them, and both lookups stop at
 * the first hit. Moving a constant above another that has the same key string changes what
 * keyFromValue returns for that key.
 */
public enum KEYS {

    /**
     * The identifier on the left is what keyFromName matches. The string in parentheses is what
     * keyFromValue matches and what callers read through the value field. The two need not follow
     * the same wording, as VERSION_UPGRADE_TITLE and "version-upgrade-updateAvailable" show.
     */
    VERSION_UPGRADE_TITLE("version-upgrade-updateAvailable"),

    VERSION_UPGRADE_TEXT("version-upgrade-pleaseUpdate"),

    VERSION_UPGRADE_OK("version-upgrade-OK"),

    VERSION_UPGRADE_IGNORE("version-upgrade-ignore"),

    HEADER_LOGOUT("header-logout"),

    /**
     * The key prefix here differs from the constant prefix: HEADER_PROFILE maps to
     * "profile-title", not to a "header-" key. Grouping constants by name prefix therefore says
     * nothing about which key group they read from.
     */
    HEADER_PROFILE("profile-title"),
    /**
     * Redeem
     */
    HEADER_REDEEM("header-redeem"),

    /**
     * Help
     */
    HEADER_HELP("header-help"),

    /**
     * Home
     */
    HEADER_HOME("header-home"),

    /**
     * Collection
     */
    HEADER_COLLECTION("header-collection"),

    /*
     * Language
     */
    HEADER_LANGUAGE("header-language"),

    /**
     * Login
     */
    HEADER_LOGIN("header-login"),

    /**
     * Welcome
     */
    HEADER_WELCOME("header-welcome"),

    /**
     * Register
     */
    HEADER_REGISTER("header-register"),

    /**
     * Showtime & tickets
     */
    HEADER_SHOWTIMES_TICKETS("header-showtimes-tickets"),

    /**
     * Showtimes
     */
    HEADER_SHOWTIMES("header-showtimes"),

    /**
     * HEADER_TICKETS
     */
    HEADER_TICKETS("header-tickets"),

    /**
     * APP
     */
    HEADER_APP("header-app"),

    /**
     * Launch Elrorix to watch
     */
    LAUNCH_ELRORIX_TEXT("titleDetail-launchElrorix"),

    /**
     * LAUNCH_ELRORIX_TEXT and LAUNCH_ELRORIX_TITLE use distinct keys that differ only by the
     * "Title" suffix. keyFromValue("titleDetail-launchElrorix") returns only the text constant,
     * because the match is on the whole key.
     */
    LAUNCH_ELRORIX_TITLE("titleDetail-launchElrorixTitle"),

    /**
     * My Collection
     */
    MYCOLLECTION_FILTERALL("myCollection-filterAll"),

    /**
     * Collections - empty
     */
    EMPTY_COLLECTION_TEXT("titleDetail-empty"),

    /**
     * Keys in the Hint-error group start with a capital H. Because keyFromValue compares with
     * equalsIgnoreCase, "hint-error-genericerrormessage" still resolves to
     * HINT_ERROR_GENERICERRORMESSAGE.
     */
    HINT_ERROR_GENERICERRORMESSAGE("Hint-error-genericErrorMessage"),

    HINT_ERROR_GENERICERRORMESSAGELINK("Hint-error-genericErrorMessageLink"),

    HINT_ERROR_OVER2GB_NOT_SUPPORTED("Hint-error-over2GBDownloadFile"),

    /**
     * Android
     */
    ANDROID_DOWNLOAD_CONFIRM_MSG("android-download_confirm_msg"),

    /**
     * The ANDROID_DOWNLOAD_* constants are spread across several places in this enum rather than
     * kept together, for example ANDROID_DOWNLOAD_CONFIRM_MSG_MOBILE1 further down. Their order
     * matters only where keys repeat.
     */
    ANDROID_DOWNLOAD_TOAST("android-download_toast"),

    ANDROID_EXIT("android-exit"),

    ANDROID_BUFFERING("android-buffering"),

    ANDROID_LOADING("android-loading"),

    ANDROID_INITIALIZING("android-initializing"),

    PARATURE_CONTACT_YES("parature-contact-yes"),

    PARATURE_CONTACT_NO("parature-contact-no"),

    /**
     * Contact Us
     */
    PARATURE_CONTACT_US("parature-contact-contactUs"),

    PARATURE_CONTACT_OTHER("parature-contact-other"),

    ANDROID_DOWNLOAD_CONFIRM_MSG_MOBILE1("android-download_confirm_msg_mobile1"),

    ANDROID_DOWNLOAD_CONFIRM_MSG_MOBILE2("android-download_confirm_msg_mobile2"),

    /**
     * REGISTRATION_FORM_CANCEL and FORM_BUTTON_CANCEL both carry "registration-form-cancel". This
     * one is declared first, so keyFromValue("registration-form-cancel") returns
     * REGISTRATION_FORM_CANCEL and never FORM_BUTTON_CANCEL.
     */
    REGISTRATION_FORM_CANCEL("registration-form-cancel"),

    REGISTRATION_TERMS("registration-mobile-terms"),

    ANDROID_DOWNLOAD_CANCEL_MSG("android-download_cancel_msg"),

    ANDROID_DOWNLOAD_DELETE_TITLE("android-download_delete_title"),

    ANDROID_DOWNLOAD_DELETE_MSG("android-download_delete_msg"),

    ANDROID_DOWNLOAD_EXCEEDED_SPACE_TITLE("android-download_exceeded_space_title"),

    ANDROID_DOWNLOAD_EXCEEDED_SPACE_MSG("android-download_exceeded_space_msg"),

    ANDROID_DOWNLOAD_EXCEEDED_LIMIT_TITLE("android-download_exceeded_limit_title"),

    /**
     * ANDROID_DOWNLOAD_NOT_ENOUGH_SPACE reads the generic "download-exceededSpace" key, not one
     * from the android- group. It stays separate from ANDROID_DOWNLOAD_EXCEEDED_SPACE_MSG, whose
     * key is different.
     */
    ANDROID_DOWNLOAD_NOT_ENOUGH_SPACE("download-exceededSpace"),

    ANDROID_DOWNLOAD_LICENSE_REFETCH_NEEDED("android-download_license_refetch_needed_msg"),

    ANDROID_DOWNLOAD_STORAGE_MSG("android-download_storage_msg"),

    ANDROID_DOWNLOAD_STORAGE_TITLE("android-download_storage_title"),

    ANDROID_DOWNLOAD_DISABLED("android-download_disabled"),

    ANDROID_PLAYBACK_PROBLEM("android-playback_problem"),

    ANDROID_WATCH_NOW_CONFIRM("android-watchnow_confirm_msg"),

    ANDROID_BACK_EXIT_MSG("android-back_exit_msg"),

    /**
     * Download
     */
    DOWNLOAD_CONFIRM("download-confirm"),

    DOWNLOAD_S5_SD_WARNING("download-SDCardWarning"),

    DOWNLOAD_FILESIZE("titleDetail-downloadFileSize"),

    DOWNLOAD_MIGRATION_IN_PROGRESS("titleDetail-pleaseWaitDownloadMigration"),

    /**
     * Connect to facebook
     */
    FACEBOOK_CONNECT("facebook-connect"),

    FACEBOOK_CONNECTED("facebook-accountLinkedShort"),

    FACEBOOK_CONNECT_SHORT_1("facebook-connect1Short"),

    FACEBOOK_CONNECT_SHORT_2("facebook-connect2Short"),

    /**
     * Global Form Button
     */
    FORM_BUTTON_CANCEL("registration-form-cancel"),

    /**
     * FORM_BUTTON_SUBMIT reuses a key from the parature-contact group, so it shares that key with
     * the contact screen's submit text.
     */
    FORM_BUTTON_SUBMIT("parature-contact-submit"),

    BUTTON_CLOSE("uv-btn-close"),

    /**
     * Login screen
     */
    LOGIN_EMAIL("login-email"),

    LOGIN_PASSWD("login-passwd"),

    /**
     * LOGIN_LOGINBTN has the same key as HEADER_LOGIN ("header-login"). Since HEADER_LOGIN is
     * declared earlier, keyFromValue("header-login") returns HEADER_LOGIN.
     */
    LOGIN_LOGINBTN("header-login"),

    REGISTRATION_FORM_SIGNUP("registration-form-signUp"),

    LOGIN_FORGOTPASSWD("login-forgotPasswd"),

    LOGIN_FORGOTPASSWD_MSG1("forgotPasswd-infoMsg1"),

    LOGIN_FORGOTPASSWD_MSG2("forgotPasswd-infoMsg2"),

    LOGIN_FORGOT_PASSWORD_RECOVER_BTN("forgotPasswd-remindMeBtn"),

    EMAIL_ADDRESS("registration-form-email"),

    PROFILE_INFO_CURUSREMAIL("profile-info-curUsrEmail"),

    /**
     * User Profile
     */
    PROFILE_INFO_DOB("registration-form-dob"),

    /**
     * The PROFILE_INFO_* date, country and name constants use registration-form keys, so the
     * profile and registration screens share one key for each of these labels.
     */
    PROFILE_INFO_YEAR("registration-form-year"),

    PROFILE_INFO_MONTH("registration-form-monthSelect-month"),

    PROFILE_INFO_DAY("registration-form-day"),

    PROFILE_INFO_COUNTRY("registration-form-country"),

    PROFILE_INFO_FIRSTNAME("registration-form-fname"),

    PROFILE_INFO_LASTNAME("registration-form-lname"),

    PROFILE_INFO_CHANGENAME("ios-changeName"),

    PROFILE_INFO_EDIT("profile-edit"),

    PROFILE_INFO_UV_MANAGE("profile-uv-btn-mobile-manage"),
    
    /**
     * The three password-change keys are separate entries, so each field label can be changed on
     * its own.
     */
    PROFILE_INFO_CHANGE_PASSWORD("profile-changePassword"),

    PROFILE_INFO_OLD_PASSWORD("profile-currentPassword"),

    PROFILE_INFO_NEW_PASSWORD("profile-newPassword"),

    PROFILE_INFO_CONFIRM_PASSWORD("profile-newPasswordConfirm"),

    /**
     * Profile.In-app Feedback
     */
    PROFILE_SEND_FEEDBACK("profile-sendFeedback"),

    PROFILE_REPORT_PROBLEM("profile-reportProblem"),

    FORGOT_PASSWORD_THANKYOU1("forgotPasswd-recoverThankYou1"),

    FORGOT_PASSWORD_THANKYOU2("forgotPasswd-recoverThankYou2"),

    /**
     * User Name/Password is incorrect
     */
    USER_PASS_INCORRECT_DC_100("Hint_error-DC_100"),

    /**
     * This title is not available.
     */
    UNAVALABLE_DC_404("Hint-error_DC_404"),

    /**
     * The LABEL_* constants read keys from the profile- group even though their names carry no
     * PROFILE prefix.
     */
    LABEL_AUDIO_SUBTITLE("profile-audioAndSubtitles"),

    LABEL_SELECT_AUDIO("profile-selectAudio"),

    LABEL_SELECT_SUBTITLE("profile-selectSubtitles"),

    LABEL_NONE("profile-none"),

    /**
     * TITLEDETAIL_DOWNLOADED, TITLEDETAIL_DOWNLOAD and TITLEDETAIL_DOWNLOADINGBTN are distinct
     * keys. A lookup by value has to use the exact key, apart from letter case, because only a
     * full-string match counts.
     */
    TITLEDETAIL_DOWNLOADED("titleDetail-downloaded"),

    TITLEDETAIL_DOWNLOAD("titleDetail-download"),

    TITLEDETAIL_DOWNLOADINGBTN("titleDetail-downloadingBtn"),

    TITLEDETAIL_WATCHBTN("titleDetail-watchBtn"),

    TITLEDETAIL_RATING("titleDetail-infoLabel-rating"),

    TITLEDETAIL_RUNTIME("titleDetail-infoLabel-runtime"),

    TITLEDETAIL_DIRECTEDBY("titleDetail-infoLabel-directedBy"),

    TITLEDETAIL_GENRES("titleDetail-infoLabel-genres"),

    TITLEDETAIL_CAST("titleDetail-infoLabel-cast"),

    TITLEDETAIL_INTHEATERS("titleDetail-infoLabel-inTheaters"),

    TITLEDETAIL_AIRDATE("titleDetail-infoLabel-airDate"),

    TITLEDETAIL_WRITTENBY("titleDetail-infoLabel-writtenBy"),

    TITLEDETAIL_DVDRELEASEDATE("titleDetail-infoLabel-releaseDate"),

    TITLEDETAIL_SYNOPSIS("titleDetail-synopsis"),

    TITLEDETAIL_PLAYERNOTFOUND_CANCEL("titleDetail-playerNotFound-cancel"),

    TITLEDETAIL_STUDIO("titleDetail-studio"),

    TITLEDETAIL_WATCHOFFLINE("titleDetail-watchOffline"),

    TITLEDETAIL_YOUHAVE("titleDetail-youHave"),

    TITLEDETAIL_REMAININGDOWNLOADS("titleDetail-remainingDownloads"),

    /**
     * Singular and plural forms each get their own key (hour/hours, minute/minutes). Choosing
     * between them is left to the code that reads these constants.
     */
    TITLEDETAIL_HOUR("titleDetail-hour"),

    TITLEDETAIL_HOURS("titleDetail-hours"),

    TITLEDETAIL_MINUTE("titleDetail-minute"),

    TITLEDETAIL_MINUTES("titleDetail-minutes"),

    TITLEDETAIL_MORE("titleDetail-more"),

    TITLEDETAIL_WATCH_TRAILER("titleDetail-watchTrailer"),

    TITLEDETAIL_LANGUAGE("titleDetail-language"),

    TITLEDETAIL_LANGUAGE_ALERT("titleDetail-languageAlert"),

    TITLEDETAIL_LANGUAGE_ALERT_AUDIO("titleDetail-languageAlertAudio"),

    TITLEDETAIL_LANGUAGE_ALERT_SUBTITLE("titleDetail-languageAlertSubtitles"),

    TITLEDETAIL_CHANGE("titleDetail-change"),

    TITLEDETAIL_DATA_ALERT("titleDetail-dataAlert"),

    TITLEDETAIL_SELECT_QUALITY("titleDetail-selectQuality"),

    TITLEDETAIL_QUALITY_AUTO_ADJUST("titleDetail-qualityAutoAdjust"),

    TITLEDETAIL_EPISODES_TAB_TEXT("titleDetail-episodesTabText"),

    TITLEDETAIL_EC_TAB_TEXT("titleDetail-ecTabText"),

    /**
     * The key starts with "Hint-casting", so keyFromValue matches it in any letter case, the same
     * as the other Hint- keys.
     */
    CHROMECAST_PLAYBACK_NOT_AVAILABLE("Hint-casting-playback-not-available"),

    MYCOLLECTION_WATCHBTN("myCollection-watchBtn"),

    MYCOLLECTION_DOWNLOADBTN("myCollection-downloadBtn"),

    /**
     * MYCOLLECTION_ADDED1 and REDEEM_COMPLETE_ADDED share "myCollection-added1". This constant
     * comes first, so keyFromValue("myCollection-added1") returns MYCOLLECTION_ADDED1.
     */
    MYCOLLECTION_ADDED1("myCollection-added1"),

    MYCOLLECTION_ADDED2("myCollection-added2"),

    MYCOLLECTION_IOWN("myCollection-moviesIOwn"),

    MYCOLLECTION_RENTAL("myCollection-rentals"),

    /**
     * REDEEM_COMPLETE_CONGRATZ, declared later, carries the same "myCollection-newRegister" key.
     * keyFromValue for that key therefore always returns MYCOLLECTION_NEWREGISTER.
     */
    MYCOLLECTION_NEWREGISTER("myCollection-newRegister"),

    MYCOLLECTION_AVAILABLE_SOON("myCollection-availableSoon"),

    MYCOLLECTION_SEARCH_RESULT("myCollection-searchResult"),

    MYCOLLECTION_SEARCH_NO_RESULT("myCollection-searchNoMatch"),

    /**
     * Searching...
     */
    MYCOLLECTION_SEARCHING("myCollection-searching"),

    MYCOLLECTION_UV_LEARN_MORE("myCollection-uv-learnMore"),

    MYCOLLECTION_UV_TOUT_GET_STARTED("myCollection-uv-tout-btn-getStarted"),

    MYCOLLECTION_UV_TOUT_HEADER("myCollection-uv-tout-header"),

    MYCOLLECTION_UV_TOUT_INFO1("myCollection-uv-tout-info1"),

    MYCOLLECTION_UV_TOUT_INFO2("myCollection-uv-tout-info2"),

    MYCOLLECTION_UV_UNAVAILABLE("myCollection-uv-unavailable"),

    MYCOLLECTION_UV_UNAVAILABLE_INFO1("myCollection-uv-unavailableInfo1"),

    MYCOLLECTION_UV_UNAVAILABLE_INFO2("myCollection-uv-unavailableInfo2"),

    MYCOLLECTION_PLAYBACK_UNAVAILABLE("myCollection-playback-unavailable"),

    MYCOLLECTION_SYNCING_TEXT("myCollection-syncing"),

    /*
     * Expires date and time display.
     */
    EXPIRE_LESS_THAN_A_MINUTE("expire-less-than-a-minute"),

    /**
     * Each expiry range has its own key. Some of the constant names contain X, but nothing in this
     * enum fills in a number; it only supplies the key.
     */
    EXPIRE_IN_ONE_MINUTE("expire-in-one-minute"),

    EXPIRE_IN_X_MINUTES("expire-in-x-minutes"),

    EXPIRE_IN_ABOUT_ONE_HOUR("expire-in-about-one-hour"),

    EXPIRE_IN_ABOUT_X_HOURS("expire-in-about-x-hours"),

    EXPIRE_IN_ONE_DAY("expire-in-one-day"),

    EXPIRE_IN_X_DAYS("expire-in-x-days"),

    EXPIRE_IN_ABOUT_ONE_MONTH("expire-in-about-one-month"),

    EXPIRE_IN_ABOUT_TWO_MONTHS("expire-in-about-two-months"),

    EXPIRE_IN_X_MONTHS("expire-in-x-months"),

    EXPIRE_IN_ABOUT_ONE_YEAR("expire-in-about-one-year"),

    EXPIRE_IN_OVER_ONE_YEAR("expire-in-over-one-year"),

    EXPIRE_IN_ALMOST_TWO_YEARS("expire-in-almost-two-years"),

    EXPIRE_IN_ABOUT_X_YEARS("expire-in-about-x-years"),

    /**
     * DISCOVER SORT
     */
    DISCOVER_SEARCH("selection-search"),

    SORT_HEADER("selection-sort"),

    SORT_MOST_RECENT("selection-recent"),

    /**
     * SORT_RELEASE_DATE reads a titleDetail key rather than a selection- key, unlike its SORT_*
     * neighbours.
     */
    SORT_RELEASE_DATE("titleDetail-dvdReleaseDate"),

    SORT_OLDEST("selection-oldest"),

    SORT_DATE_ADDED("selection-date-added"),

    SORT_A_Z("selection-sortfield-az"),

    SORT_Z_A("selection-sortfield-za"),

    SORT_FAN_SCORE("selection-audience-score"),

    SORT_TOMATOMETER("selection-tomatometer"),

    DISCOVER_SELECT_MOVIE("discover-select-movie"),

    /**
     * Filter Coming Soon.
     */
    FILTER_COMING_SOON("selection-coming"),

    /**
     * Filter Available Now.
     */
    FILTER_AVAILABLE_NOW("selection-available"),

    /**
     * MOVIES
     */
    FILTER_MOVIES("selection-movies"),

    /**
     * TV SHOWS
     */
    FILTER_TVSHOWS("selection-tvshows"),

    /**
     * Rating Popup critics rating
     */
    RATING_ROTTEN_TOMATO_SCORE_TITLE("rating-rottenTomato-score"),

    /**
     * Rating Popup users rating
     */
    RATING_ELRORIX_FANS_SCORE_TITLE("rating-elrorixUser-score"),

    /**
     * Redeem screen
     */
    REDEEEM_HEADER("redeem-header"),

    REDEEM_SUBHEADER("redeem-subheader"),

    REDEEM_GETTINGSTART("redeem-gettingStarted"),

    REDEEM_INFO("redeem-info"),

    REDEEM_ENTERCODE("redeem-enterCode"),

    /**
     * Redeem
     */
    REDEEM_REDEEMBTN("redeem-redeemBtn"),

    /**
     * REDEEM_SELECTMOVIE maps to "selection-next", so its key shares the selection- group with the
     * sort and filter constants.
     */
    REDEEM_SELECTMOVIE("selection-next"),

    REDEEM_INORDERTOCONTINUE("redeem-inordertocontinue"),

    REDEEM_SIGNUP_LOGIN("redeem-stepTwo"),

    REDEEM_YOUVE_SELECTED("redeem-youve-selected"),

    REDEEM_CHECK_BACK_LATER("redeem-checkBackLater"),

    REDEEM_MORE_INFO("redeem-offerMoreInfo"),

    REDEEM_CREATEACCOUNT("registration-newToElrorix"),

    REDEEM_LOGIN("redeem-loginHeader"),

    /**
     * REDEEM_WATCH uses a myCollection hover key, which is distinct from "myCollection-watchBtn"
     * used by MYCOLLECTION_WATCHBTN.
     */
    REDEEM_WATCH("myCollection-hover-watchBtn"),

    REDEEM_UV_REQUIRED("redeem-uv-required"),

    UV_REQUIRED_REDEEM_TEXT("uv-required-redeem-text"),

    UV_REQUIRED_TEXT1("uv-required-text1"),

    UV_REQUIRED_TEXT2("uv-required-text2"),

    UV_REQUIRED_TITLE("uv-required-title"),

    UV_REQUIRED_BUTTON_TEXT("uv-required-button-text"),

    /**
     * FOOTER
     */
    FOOTER_ABOUT("footer-about"),

    FOOTER_FACEBOOK_GOOGLE("footer-facebook-google"),

    FOOTER_SOCIAL_TERMS("footer-social-terms"),

    /**
     * FOOTER_TERMS, FOOTER_AND and FOOTER_PRIVACY map to registration-form-terms2, terms3 and
     * terms4. The footer and registration wording therefore share these keys.
     */
    FOOTER_TERMS("registration-form-terms2"),

    FOOTER_PRIVACY("registration-form-terms4"),

    FOOTER_AND("registration-form-terms3"),

    FOOTER_LINCESE("footer-elrorixLicenseAgreement"),

    /**
     * Redeem Confirm
     */
    REDEEM_CONFIRM_TITLE("redeem-confirmSubHeader"),

    REDEEM_CONFIRM_TEXT_LOGGEDIN("redeem-confirmContentLoggedIn"),

    REDEEM_CONFIRM_TEXT_LOGGEDIN2("redeem-confirmContentLoggedIn2"),

    REDEEM_HELPREDEEM("redeem-helpRedeem"),

    REDEEM_CONTINUEBTN("redeem-continueBtn"),

    REDEEM_CODE_HELP("redeem-codehelp"),

    REDEEM_CONFIRM_CONTENT_NOTLOGGEDIN("redeem-confirmContent"),
    REDEEM_CONFIRM_CONTENT_NOTLOGGEDIN2("redeem-confirmContent2"),

    /**
     * Title added for redeem
     */
    REDEEM_COMPLETE_CONGRATZ("myCollection-newRegister"),

    /**
     * A key in the myCollection- group is mapped under the REDEEM_COMPLETE_ prefix. A lookup by
     * name needs "REDEEM_COMPLETE_FLIXSTERID" in any case, while a lookup by value needs
     * "myCollection-yourElrorixId".
     */
    REDEEM_COMPLETE_FLIXSTERID("myCollection-yourElrorixId"),

    REDEEM_COMPLETE_ADDED("myCollection-added1"),

    REDEEM_CAPTCHA_REQUIRED("redeem-captchaMessage"),

    /**
     * error messages Redeem When code is consumed
     */
    urn_wbads_tms_errorcode_TokenConsumed("Hint-error-urn_wbads_tms_errorcode_TokenConsumed"),

    /*
     * country select
     */
    COUNTRY_GATE_WHERE_TEXT("country_gate_title_text"),

    /**
     * The country-gate keys use underscores instead of hyphens. keyFromValue ignores only case,
     * not punctuation, so "country-gate-sub-text" would return null.
     */
    COUNTRY_GATE_SUB_TEXT("country_gate_sub_text"),

    COUNTRY_GATE_CHOOSE_TEXT("country_gate_choose_text"),

    /**
     * Buttons | Icons
     */
    MENU_REFRESH("menu-refresh"),

    MENU_FILTER("menu-filter"),

    MENU_BACK("menu-back"),

    MENU_FORWARD("menu-forward"),

    MENU_CHROMECAST("menu-chromecast"),

    /**
     * Closed Caption
     */
    HEADER_CLOSED_CAPTIONS("header-closed-captions"),

    /**
     * The caption keys also use underscores throughout, so callers must pass them with underscores
     * for keyFromValue to match.
     */
    CAPTION_EXAMPLE_TEXT("caption_example_text"),

    CAPTION_BUTTON_TEXT("caption_button_text"),

    CAPTION_BUTTON_DEFAULTS("caption_button_defaults"),

    CAPTION_FONT_HEADER("caption_font_header"),

    CAPTION_SIZE_HEADER("caption_size_header"),

    CAPTION_SIZE_SMALL("caption_size_small"),

    CAPTION_SIZE_MEDIUM("caption_size_medium"),

    CAPTION_SIZE_LARGE("caption_size_large"),

    CAPTION_SIZE_HUGE("caption_size_huge"),

    CAPTION_STYLE_HEADER("caption_style_header"),

    CAPTION_EDGE_HEADER("caption_edge_header"),

    CAPTION_TEXT_COLOR_HEADER("caption_text_color_header"),

    CAPTION_BG_COLOR_HEADER("caption_bg_color_header"),

    CAPTION_TEXT_OPACITY_HEADER("caption_text_opacity_header"),

    CAPTION_BG_OPACITY_HEADER("caption_bg_opacity_header"),

    CAPTION_ON_TEXT("caption_on_text"),

    CAPTION_OFF_TEXT("caption_off_text"),

    /**
     * User choose internal/removable storage for download.
     */
    DOWNLOAD_CHOOSE_STORAGE_INTERNAL("download_choose_storage_internal"),

    DOWNLOAD_CHOOSE_STORAGE_REMOVABLE("download_choose_storage_removable"),

    DOWNLOAD_CHOOSE_STORAGE_TITLE("download_choose_storage_title"),

    DOWNLOAD_STORAGE_INTERNAL("download_storage_internal"),

    DOWNLOAD_STORAGE_REMOVABLE("download_storage_removable"),

    /**
     * Change Password
     */
    HINT_FORM_PASSWORD("Hint-form-password"),

    /**
     * HINT_FORM_PASSWORD_TOO_SHORT reads the registration-form password info key, not a Hint- key,
     * so it shares text with the registration form.
     */
    HINT_FORM_PASSWORD_TOO_SHORT("registration-form-passwdInfo"),

    HINT_FORM_PASSWORD_NOT_MATCH("Hint-form-passwordMatch"),

    HINT_FORM_LOADING("Hint-form-loading"),

    HINT_INVALID_PASSWORD("Hint-error-UV_40004"),

    HINT_FORM_NAMES("Hint-form-invalidNameCharacter"),

    WARNING_EDIT_PROFILE("registration-subHeader"),

    /**
     * WARNING_EDIT_EMAIL reads a Hint-error key even though its name has no HINT prefix.
     */
    WARNING_EDIT_EMAIL("Hint-error-DC_102"),

    /**
     * Provider Opt-in
     */
    UNIVERSAL_OPTIN("provider-optIn-UNIVERSAL-0"),

    OPTIN_HEADER("provider-optIn-header"),

    GENERAL_OR("general-or"),

    USER_DOESNOT_HAVE_CONTENT("download-loginMsg2"),

    /**
     * Settings
     */
    GENERAL_SETTINGS("general-settings"),

    /**
     * SETTINGS_HELP_SUPPORT_CENTER and HELP_FAQ both draw on the parature-contact group rather
     * than on settings- keys.
     */
    SETTINGS_HELP_SUPPORT_CENTER("parature-contact-help"),

    SETTINGS_COLLECTION_VIEW("settings-collection-view"),

    SETTINGS_NUM_COLUMNS("settings-num-columns"),

    SETTINGS_PREFERENCES("settings-preferences"),

    SETTINGS_ABOUT_ELRORIX_VIDEO("settings-about-elrorix-video"),

    /**
     * FAQs
     */
    HELP_FAQ("parature-contact-faqs"),

    /**
     * About
     */
    ABOUT_VERSION_FORMAT("version-upgrade-versionLabelFormat"),

    /**
     * Connection
     */
    CONNECTION_UNAVAILABLE("footer-offlineNotice"),

    /**
     * The two connection-required messages have separate keys, one for streaming and one for
     * download.
     */
    CONNECTION_REQUIRED_FOR_STREAMING("Hint-error-ConnReqStream"),

    CONNECTION_REQUIRED_FOR_DOWNLOAD("Hint-error-ConnReqDownload"),

    /**
     * Rating dialog
     */
    APP_RATE_DIALOG_MSG("app-rate-message"),

    /**
     * The app-rate keys are all distinct up to APP_RATE_WRITE_REVIEW. The constant after it reuses
     * APP_RATE_WRITE_REVIEW's key, so keyFromValue for that key returns APP_RATE_WRITE_REVIEW.
     */
    APP_RATE_NEVER_BTN_TXT("app-rate-never-button-text"),

    APP_RATE_NOTNOW_BTN_TXT("app-rate-not-now-button-text"),

    APP_RATE_NEGATIVE_TITLE("app-rate-negative-dialog-title"),

    APP_RATE_NEGATIVE_MSG("app-rate-negative-dialog-message"),

    APP_RATE_POSITIVE_TITLE("app-rate-positive-dialog-title-android"),

    APP_RATE_POSITIVE_MSG("app-rate-positive-dialog-message"),

    APP_RATE_RATE_IT_NOW("app-rate-now-button-text"),

    APP_RATE_WRITE_REVIEW("app-rate-write-review-button-text"),

    APP_RATE_DIALOG_TITLE("app-rate-write-review-button-text"),
    
    /**
     * Chromecast
     */
    CAST_DISCONNECT("cast-disconnect");

    /**
     * Holds the lookup key for each constant. It is final and assigned only in the constructor, so
     * it never changes after class initialization. Callers that need the key must read this field,
     * because toString does not return it.
     */
    public final String value;

    @Override
    public String toString() {
        return name();
    }

    /**
     * Walks values() in declaration order and returns the first constant whose name equals the
     * argument, ignoring case. For example, "header_home" and "HEADER_HOME" both give HEADER_HOME,
     * and a mixed-case constant such as urn_wbads_tms_errorcode_TokenConsumed matches in any
     * casing. A name with no match gives null.
     */
    public static KEYS keyFromName(String name) {
        for (KEYS key : KEYS.values()) {
            // Calling toString on a String returns the same String. This call only makes a null
            // argument fail with NullPointerException on the first comparison, instead of
            // returning null.
            if (key.name().equalsIgnoreCase(name.toString())) {
                return key;
            }
        }
        // Reached only after every constant has been compared without a match, so callers must
        // handle null.
        return null;
    }

    /**
     * Walks values() in declaration order and returns the first constant whose value equals the
     * argument, ignoring case. When keys repeat, the earlier constant always wins; for example,
     * "header-login" gives HEADER_LOGIN and never LOGIN_LOGINBTN. An unknown key gives null, and a
     * null argument throws NullPointerException.
     */
    public static KEYS keyFromValue(String value) {
        for (KEYS key : KEYS.values()) {
            // Comparing with equalsIgnoreCase means "HINT-ERROR-CONNREQSTREAM" and
            // "Hint-error-ConnReqStream" both resolve to CONNECTION_REQUIRED_FOR_STREAMING.
            if (key.value.equalsIgnoreCase(value.toString())) {
                return key;
            }
        }
        // A key that no constant carries falls through to null, even if it differs from a real key
        // only by punctuation.
        return null;
    }

    /**
     * Enum constructors are implicitly private. This one runs exactly once per constant, in
     * declaration order, while the enum class initializes.
     */
    private KEYS(String value) {
	// This is the only assignment to value. Every constant passes a literal here, so no constant
	// has a null value, and key.value in keyFromValue cannot throw.
	this.value = value;
    }
}
