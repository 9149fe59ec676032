package amazon.fluid;

/**
 * Drawable resource IDs, inlined wherever referenced as compile-time constants.
 */
public final class R$drawable {
    public static final int f_fab_background_darken_dark = 2131230988;
    public static final int f_fab_background_lighten_dark = 2131230990;

    private R$drawable() {}
}
