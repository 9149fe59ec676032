package amazon.fluid;

/**
 * Color resource IDs, not colors. As static final ints they are inlined into callers at compile
 * time.
 */
public final class R$color {
    public static final int f_fab_focus_outline = 2131099851;
    public static final int f_fab_hover_darken = 2131099852;
    public static final int f_fab_hover_lighten = 2131099853;
    public static final int f_fab_pressed_darken = 2131099854;
    public static final int f_fab_pressed_lighten = 2131099855;
    public static final int f_fab_shadow_end_color = 2131099856;
    public static final int f_fab_shadow_start_color = 2131099857;
    public static final int f_orange_dark_500 = 2131099903;

    private R$color() {}
}
