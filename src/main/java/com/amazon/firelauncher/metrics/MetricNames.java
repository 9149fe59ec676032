/*
 * Holds the string constants used as metric names, plus a nested holder for apps-grid names; it
 * has no methods and no state. Most values are used as they stand. Some are String.format patterns
 * that need arguments of the matching type. A few are only a prefix or a suffix, to be joined to
 * other text. The value, not the field name, is the text other code receives. Renaming a field
 * leaves that text unchanged, but editing a value changes the metric name.
 */
package com.amazon.firelauncher.metrics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Each field is a static final String set from a literal, so it is a compile-time constant. javac
 * copies its value into every class that reads it, so a changed value reaches those classes only
 * once they are recompiled too.
 */
public class MetricNames {
  /**
   * Unlike the fields below, this value names the whole program, not one event or measurement.
   */
  public static final String PROGRAM = "Launcher";

  /**
   * Lowercase snake_case values sit next to uppercase ones in this class, so keep each value's
   * exact casing, because a string that differs only in case is a different name.
   */
  public static final String CARD_COUNT = "card_count";
  public static final String SECTION_COUNT = "section_count";
  public static final String EMPTY_CHANNEL = "empty_channel";
  public static final String ERROR_LOADING_APP_INFO = "err_loading_app_info";
  public static final String ERROR_NO_APP_INFO = "err_no_app_info";
  public static final String ERROR_NOT_INSTALLED = "err_not_installed";
  public static final String ERROR_RETRIEVING_LIBRARY_SECTIONS = "err_retrieving_sections";

  /**
   * Every value in this group starts with "TrgErr_", which sets them apart from the other error
   * names; keep that prefix for any new name added here.
   */
  public static final String ERROR_NOT_FOUND_IN_CLIENT = "TrgErr_not_in_client";
  public static final String ERROR_NULL_TRIGGER = "TrgErr_null_trigger";
  public static final String ERROR_TRIGGER_EXECUTION_EXCEPTION = "TrgErr_cannot_execute";
  public static final String ERROR_TRIGGER_ILLEGAL_EXCEPTION = "TrgErr_illegal";
  public static final String ERROR_TRIGGER_INTERRUPTED_EXCEPTION = "TrgErr_interrupted";
  public static final String ERROR_UNINITIALIZED = "TrgErr_uninit";
  public static final String ERROR_UNKNOWN_WEBLAB = "TrgErr_unknown_weblab";
  public static final String ERROR_WEBLAB_INACTIVE = "TrgErr_inactive";
  /**
   * These two start with "Update_" even though their field names begin with ERROR_ like the group
   * above.
   */
  public static final String ERROR_NULL_OR_EMPTY_PFM = "Update_empty_pfm";
  public static final String ERROR_NULL_OR_EMPTY_SESSION = "Update_empty_session";

  public static final String ENTRY = "ENTRY";
  public static final String EXIT_BACKGROUNDED = "EXIT_BACKGROUNDED";
  public static final String ENTRY_FOREGROUNDED = "ENTRY_FOREGROUNDED";
  public static final String SUSPICIOUS_ENTRY_FOREGROUNDED = "SUSPICIOUS_ENTRY_FOREGROUNDED";
  public static final String HOME_PRESSED = "HOME_PRESSED";
  public static final String OPEN = "OPEN";
  public static final String ENTRY_SWIPE = "ENTRY_SWIPE";
  public static final String SCROLL_TO_BOTTOM = "SCROLL_TO_BOTTOM";
  /**
   * A format pattern with one %s: String.format(SCROLL_TO_BOTTOM_LIBRARY, "Books") gives
   * "SCROLL_TO_BOTTOM_Books". Used without String.format, the literal "%s" stays in the text.
   */
  public static final String SCROLL_TO_BOTTOM_LIBRARY = "SCROLL_TO_BOTTOM_%s";
  public static final String REFRESH_ADS = "REFRESH_ADS";
  public static final String RENDER_TIME = "RENDER_TIME";
  /**
   * The value is "load_time" in lowercase, while AppsGrid.LOAD_TIME is "LOAD_TIME". String
   * comparison is case-sensitive, so these two values never compare equal.
   */
  public static final String PRODUCER_LOAD_TIME = "load_time";
  /**
   * The value is only a prefix ending in an underscore, and a full name is built by appending to
   * it. For example, DOWNLOAD_TOGGLE + "ON" gives "TOGGLE_ON".
   */
  public static final String DOWNLOAD_TOGGLE = "TOGGLE_";
  public static final String UNKNOWN_AIV_ACTION = "UNKNOWN_AIV_ACTION";
  /**
   * The value matches the name of the MetricsComponent constant of the same name, but that
   * constant's toString label is "UnservedAdUntrackableLostImpressions", a different string.
   */
  public static final String UNSERVED_AD_UNTRACKABLE_LOST_IMPRESSIONS = "UNSERVED_AD_UNTRACKABLE_LOST_IMPRESSIONS";

  public static final String NO_META_DATA = "no_meta_data";
  public static final String NO_APP_ATTRIBUTES = "no_app_attributes";

  public static final String LAUNCHER_CREATED = "LAUNCHER_CREATED";
  public static final String READ_ATTRIBUTE = "read_attribute";
  public static final String SEARCH_ERROR = "search_err";
  public static final String SEARCH_NATIVE_WIDGET = "search_native_widget";
  public static final String SEARCH_HOST_WIDGET = "search_host_widget";

  public static final String SYNC_ATTEMPT = "SYNC_ATTEMPT";
  public static final String SYNC_FAILED = "SYNC_FAILED";
  public static final String PRODUCER_FAILED_TO_SYNC = "sync_fail";
  public static final String PRODUCER_LOADED = "loaded";
  public static final String FULLY_DRAWN = "FullyDrawn";
  public static final String FTUE_FIRST_CARD = "FTUE_FIRST_CARD";
  public static final String FTUE_SECOND_CARD = "FTUE_SECOND_CARD";
  public static final String FTUE_THIRD_CARD = "FTUE_THIRD_CARD";

  public static final String VISIBLE_REFRESH = "VISIBLE_REFRESH";

  public static final String RECENCY = "recency";
  public static final String RECENCY_INVALID_APP = "recency_invalid_app";
  public static final String WEBLAB_CONFLICT_COMPONENT = "METRIC_CONFLICT";
  public static final String APPSTORE_CDP_SUPPORTED = "appstore_cdp_supported";
  public static final String APPSTORE_LAUNCH_SDCARD = "APPSTORE_LAUNCH_SDCARD";
  public static final String DB_FAILURES = "DbFailures";

  public static final String RECENT_APP_COUNT = "RECENT_APP_COUNT";
  public static final String RECENT_CONTENT_COUNT = "RECENT_CONTENT_COUNT";
  public static final String LAUNCHER_VIEW_COUNT = "LAUNCHER_VIEW_COUNT";
  public static final String CACHE_TRIM = "cache_trim";
  public static final String CACHE_TRIM_LOW_STORAGE = "trim_low_storage";
  public static final String CACHE_TRIM_OVERFLOW = "trim_overflow";

  public static final String TEMPLATE_DESERIALIZATION_FAILED = "TEMPLATE_DESERIALIZATION_FAILED";
  /**
   * A prefix ending in an underscore, with no full name on its own. A caller appends a code to it,
   * e.g. SICS_ERROR_PREFIX + "42" gives "SICS_E_42".
   */
  public static final String SICS_ERROR_PREFIX = "SICS_E_";
  public static final String UP_NEXT_ENABLED = "UP_NEXT_ENABLED";
  public static final String UP_NEXT_DISABLED = "UP_NEXT_DISABLED";
  public static final String RECOMMENDATIONS_ENABLED = "RECOMMENDATIONS_ENABLED";
  public static final String RECOMMENDATIONS_DISABLED = "RECOMMENDATIONS_DISABLED";
  public static final String DELIVERIES_ENABLED = "DELIVERIES_ENABLED";
  public static final String DELIVERIES_DISABLED = "DELIVERIES_DISABLED";
  public static final String RECOMMENDATIONS_ACTION_EXECUTED = "RECOMMENDATIONS_ACTION_EXECUTED";
  public static final String PARENTAL_CONTROLS_ACTION_EXECUTED = "PARENTAL_CONTROLS_ACTION_EXECUTED";
  public static final String TIME_ON_PAGE = "TIME_ON_PAGE";
  public static final String TUTORIAL_DISABLED_EXTERNAL = "TUTORIAL_DISABLED_EXTERNAL";
  public static final String SECTION_REARRANGE_LAUNCHED = "SECTION_REARRANGE_LAUNCHED";
  public static final String SECTION_REARRANGE_CANCELLED = "SECTION_REARRANGE_CANCELLED";
  public static final String SECTION_REARRANGE_SAVED = "SECTION_REARRANGE_SAVED";
  public static final String SECTION_REARRANGE_DURATION = "SECTION_REARRANGE_DURATION";

  public static final String FOR_YOU_TUTORIAL_COMPLETED = "FOR_YOU_COMPLETED";
  public static final String FOR_YOU_TUTORIAL_CS_APP = "CS_APP_LAUNCHED_FOR_YOU_TTL";
  public static final String FOR_YOU_TUTORIAL_REPLAYED = "FOR_YOU_REPLAYED";
  public static final String FOR_YOU_TUTORIAL_EXIT = "FOR_YOU_EXIT_PAGE";
  /**
   * The ALEXA_ and FOR_YOU_ variants carry their tutorial's name, but these JIT values do not. The
   * text "COMPLETED" or "REPLAYED" alone does not say which tutorial it came from.
   */
  public static final String JIT_TUTORIAL_COMPLETED = "COMPLETED";
  public static final String JIT_TUTORIAL_CS_APP = "CS_APP_LAUNCHED_JIT_TTL";
  public static final String JIT_TUTORIAL_REPLAYED = "REPLAYED";
  /**
   * A format pattern that needs one integral argument: String.format(JIT_TUTORIAL_EXIT, 3) gives
   * "EXIT_PAGE_3". Passing a String instead throws IllegalFormatConversionException.
   */
  public static final String JIT_TUTORIAL_EXIT = "EXIT_PAGE_%d";
  public static final String ALEXA_TUTORIAL_COMPLETED = "ALEXA_COMPLETED";
  public static final String ALEXA_OPT_IN = "ALEXA_OPT_IN";
  public static final String ALEXA_OPT_OUT_CONFIRMED = "ALEXA_OPT_OUT_CONFIRMED";
  public static final String ALEXA_OPT_OUT_UNCONFIRMED = "ALEXA_OPT_OUT_UNCONFIRMED";
  public static final String ALEXA_OPT_OUT_UNDO = "ALEXA_OPT_OUT_UNDO";
  public static final String ALEXA_TUTORIAL_CS_APP = "CS_APP_LAUNCHED_ALEXA_TTL";
  public static final String ALEXA_TUTORIAL_REPLAYED = "ALEXA_REPLAYED";
  /**
   * Same pattern as JIT_TUTORIAL_EXIT with an "ALEXA_" prefix: a page index of 2 gives
   * "ALEXA_EXIT_PAGE_2".
   */
  public static final String ALEXA_TUTORIAL_EXIT = "ALEXA_EXIT_PAGE_%d";
  public static final String GESTURE_TUTORIAL_CS_APP = "CS_APP_LAUNCHED_GESTURE_TTL";
  public static final String GESTURE_TUTORIAL_COMPLETED = "GESTURE_TUTORIAL_COMPLETED";
  public static final String BADGING_PERMISSION_TUTORIAL_CS_APP = "CS_APP_LAUNCHED_BADGING_PERMISSION_TTL";
  public static final String BADGING_PERMISSION_TUTORIAL_COMPLETED = "BADGING_PERMISSION_TUTORIAL_COMPLETED";
  public static final String FYL_TUTORIAL_CS_APP = "CS_APP_LAUNCHED_FYL_TTL";
  public static final String FYL_TUTORIAL_COMPLETED = "FYL_COMPLETED";
  public static final String ORIENTATION_CHANGED = "ORIENTATION_CHANGED";
  public static final String FIRST_FRAME_DRAWN = "FirstFrameDrawn";
  public static final String SHOWING_FY_DALI = "SHOWING_FY_DALI";
  public static final String SHOWING_FY_PABLO = "SHOWING_FY_PABLO";

  /**
   * Needs four arguments in order, an integral one for %d and three for the %s slots. For example,
   * String.format(MITIGATION_METRIC, 2, true, false, true) gives
   * "MITIGATION_2_ALERT_true_REG_false_WIFI_true". Too few arguments throws
   * MissingFormatArgumentException.
   */
  public static final String MITIGATION_METRIC = "MITIGATION_%d_ALERT_%s_REG_%s_WIFI_%s";
  public static final String MITIGATION_NOT_PERFORMED_MODIFIED_APPS_GRID = "MITIGATION_NOT_PERFORMED_MODIFIED_APPS_GRID";
  public static final String ENTRY_NAV_MENU = "ENTRY_NAV_MENU";
  public static final String SEARCH = "SEARCH";
  public static final String TAB_FILTER_CATEGORY_DIAGNOSTIC = "FilterCategoryDiagnostic";
  public static final String RECEIVED_TAB_FILTER_CATEGORY_NUMBER = "ReceivedFilterCategoryNum";
  public static final String DISPLAYED_TAB_FILTER_CATEGORY_NUMBER = "DisplayedFilterCategoryNum";
  public static final String FEATURE_ROTATOR_COLLAPSE = "FEATURE_ROTATOR_COLLAPSE";
  public static final String CLEAR_ALL_TAB_FILTER_BUTTON_CLICK = "CLEAR_ALL_TAB_FILTER_BUTTON_CLICK";

  public static final String COROUTINE_LEAK = "COROUTINE_LEAK";

  /**
   * A static final nested class, so its names are read as MetricNames.AppsGrid.X without any
   * instance. It cannot be subclassed.
   */
  public static final class AppsGrid {
    public static final String APPS_GRID_MODIFIED = "APPS_GRID_MODIFIED";
    public static final String APPS_GRID_REARRANGED = "APPS_GRID_REARRANGED";
    public static final String APPS_GRID_REARRANGED_SAME_PLACEMENT = "APPS_GRID_REARRANGED_SAME_PLACEMENT";
    public static final String APPS_COUNT = "APPS_COUNT";
    public static final String DEFAULT_APPS_GRID_STATE = "DEFAULT_APPS_GRID_STATE";
    public static final String LOAD_TIME = "LOAD_TIME";
    public static final String LOAD_TIME_DATABASE = "LOAD_TIME_DB";
    public static final String DELIVERY = "DELIVERY";
    public static final String DELIVERY_COUNT = "DELIVERY_COUNT";
    public static final String SHOW_APP_UNAVAILABLE_DIALOG = "SHOW_APP_UNAVAILABLE_DIALOG";
    public static final String APP_ICON_BLANK_TIME = "APP_ICON_BLANK_TIME";
    public static final String APP_ICON_MISSING = "APP_ICON_MISSING";
    public static final String UNINSTALL_CLICKED = "UNINSTALL_CLICKED";
    public static final String APPINFO_POPUP_ACTION = "APPINFO_POPUP_ACTION";
    public static final String SHOP_AMAZON = "SHOP_AMAZON";
    public static final String UNINSTALL_POPUP_ACTION = "UNINSTALL_POPUP_ACTION";
    public static final String APPS_IN_FOLDER = "APPS_IN_FOLDER";
    public static final String FOLDER_COUNT = "FOLDER_COUNT";
    public static final String ITEM_MOVED_TO_DIFFERENT_FOLDER = "ITEM_MOVED_TO_DIFFERENT_FOLDER";
    public static final String SYSTEM_FOLDER_CREATED = "SYSTEM_FOLDER_CREATED";
    public static final String UTILITY_FOLDER_CREATED = "UTILITY_FOLDER_CREATED";
    public static final String AMAZON_APPS_FOLDER_CREATED = "AMAZON_APPS_FOLDER_CREATED";
    public static final String AMAZON_APPS_FOLDER_CREATION_FAILED = "AMAZON_APPS_FOLDER_CREATION_FAILED";
    public static final String UTILITY_FOLDER_CREATION_FAILED = "UTILITY_FOLDER_CREATION_FAILED";
    public static final String ORDER_CHANGE_RESET = "ORDER_CHANGE_RESET";
    public static final String FOLDER_CREATED = "FOLDER_CREATED";
    public static final String EDIT_MODE_STARTED = "EDIT_MODE_STARTED";
    public static final String CORRUPTED_DB_BACKUP = "CORRUPTED_DB_BACKUP";
    /**
     * A suffix that already begins with its underscore, so callers add none:
     * AppsGrid.FOLDER_CREATED + EDIT_MODE_SUFFIX gives "FOLDER_CREATED_EDIT_MODE".
     */
    public static final String EDIT_MODE_SUFFIX = "_EDIT_MODE";
    public static final String SHORTCUT_LAUNCHED = "SHORTCUT_LAUNCHED";
    /**
     * These two values use mixed case, unlike the uppercase names around them, so match them
     * exactly.
     */
    public static final String SHORTCUT_ADD_TO_HOME = "Shortcut_Add_To_Home";
    public static final String SHORTCUT_REMOVE_FROM_HOME = "Shortcut_Remove_From_Home";
    public static final String REMOVE_POPUP_ACTION = "REMOVE_POPUP_ACTION";
    public static final String EDIT_MODE_EDUCATION_POPUP_DISPLAYED = "EDIT_MODE_EDUCATION_POPUP_DISPLAYED";
    public static final String EDIT_MODE_POPUP_ACTION = "EDIT_MODE_POPUP_ACTION";
    public static final String POPUP_DISPLAYED = "POPUP_DISPLAYED";

    public static final String QIA_TOTAL = "QIA_TOTAL";
    public static final String QIA_SUCCESS = "QIA_SUCCESS";
    public static final String QIA_FAILED = "QIA_FAILED";
    public static final String QIA_RETRY_NUM = "QIA_RETRY_NUM";
    public static final String QIA_RETRY_SUCCESS = "QIA_RETRY_SUCCESS";

    /**
     * With RetentionPolicy.SOURCE the compiler discards this annotation, so nothing about it can
     * be read by reflection at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface GridPopupAction {
    }

  }
}
