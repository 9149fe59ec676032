package amazon.fluid;

/**
 * Layout resource IDs. The f_downloaded_toggle_ names repeat view IDs in R$id, but with different
 * numbers.
 */
public final class R$layout {
    public static final int f_alert_dialog = 2131493015;
    public static final int f_downloaded_toggle_all = 2131493018;
    public static final int f_downloaded_toggle_downloaded = 2131493020;
    public static final int f_preference = 2131493256;
    public static final int f_select_dialog = 2131493266;
    public static final int f_select_dialog_item = 2131493267;
    public static final int f_select_dialog_multichoice = 2131493268;
    public static final int f_select_dialog_singlechoice = 2131493269;
    public static final int f_volume_slider_popup = 2131493281;

    private R$layout() {}
}
