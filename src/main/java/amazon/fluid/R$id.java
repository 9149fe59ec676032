package amazon.fluid;

/**
 * View IDs, each value unique within this class. The entries without the f_ prefix are backdrop,
 * datePicker, timePicker and volume_vertical_seekbar. They sit in the same numbering as the
 * prefixed ones.
 */
public final class R$id {
    public static final int backdrop = 2131296499;
    public static final int datePicker = 2131296695;
    public static final int f_alertTitle = 2131296790;
    public static final int f_button1 = 2131296793;
    public static final int f_button2 = 2131296794;
    public static final int f_button3 = 2131296795;
    public static final int f_buttonPanel = 2131296796;
    public static final int f_buttonPanelVertical = 2131296797;
    public static final int f_contentPanel = 2131296798;
    public static final int f_customPanel = 2131296799;
    public static final int f_custom_layout = 2131296800;
    /**
     * This view ID shares its name with R$layout.f_downloaded_toggle_all but not its value:
     * 2131296802 here against 2131493018 there. The two can't stand in for each other.
     */
    public static final int f_downloaded_toggle_all = 2131296802;
    public static final int f_downloaded_toggle_downloaded = 2131296803;
    public static final int f_icon = 2131296823;
    public static final int f_message = 2131296839;
    public static final int f_parentPanel = 2131296847;
    public static final int f_preference_switch = 2131296852;
    public static final int f_primary_badge_container = 2131296854;
    public static final int f_row_image = 2131296861;
    public static final int f_scrollView = 2131296863;
    public static final int f_secondary_badge_container = 2131296864;
    public static final int f_select_dialog_text1 = 2131296868;
    /**
     * The f_state_ IDs run without gaps from 2131296872 to 2131296893, one for each of the 22
     * states.
     */
    public static final int f_state_action_progress = 2131296872;
    public static final int f_state_alert = 2131296873;
    public static final int f_state_audible = 2131296874;
    public static final int f_state_cancel = 2131296875;
    public static final int f_state_content_progress = 2131296876;
    public static final int f_state_count = 2131296877;
    public static final int f_state_downloaded = 2131296878;
    public static final int f_state_hd = 2131296879;
    public static final int f_state_keep = 2131296880;
    public static final int f_state_new = 2131296881;
    public static final int f_state_play = 2131296882;
    public static final int f_state_prime = 2131296883;
    public static final int f_state_published_date = 2131296884;
    public static final int f_state_queued = 2131296885;
    public static final int f_state_read = 2131296886;
    public static final int f_state_readable = 2131296887;
    public static final int f_state_ready_now = 2131296888;
    public static final int f_state_ready_to_use = 2131296889;
    public static final int f_state_retry = 2131296890;
    public static final int f_state_sample = 2131296891;
    public static final int f_state_saved = 2131296892;
    public static final int f_state_selected = 2131296893;
    public static final int f_tab_bar = 2131296905;
    public static final int f_tab_horizontal_scroll_view = 2131296906;
    public static final int f_tab_strip = 2131296907;
    public static final int f_tertiary_badge_container = 2131296910;
    public static final int f_textSpacerNoButtons = 2131296912;
    public static final int f_title_template = 2131296918;
    public static final int f_topPanel = 2131296920;
    public static final int f_verticalButton1 = 2131296921;
    public static final int f_verticalButton2 = 2131296922;
    public static final int f_verticalButton3 = 2131296923;
    public static final int f_volume_max_indicator = 2131296926;
    public static final int f_volume_mute_indicator = 2131296927;
    public static final int timePicker = 2131297516;
    public static final int volume_vertical_seekbar = 2131297570;

    private R$id() {}
}
