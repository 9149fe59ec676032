package amazon.fluid;

/**
 * Dimension resource IDs, inlined into callers as compile-time constants.
 */
public final class R$dimen {
    public static final int abc_config_prefDialogWidth = 2131165216;
    public static final int f_alert_dialog_button_panel_padding_sides = 2131165627;
    public static final int f_cover_state_container_corner_radius = 2131165651;
    public static final int f_fab_focus_stroke_width = 2131165673;

    private R$dimen() {}
}
