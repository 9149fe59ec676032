package amazon.fluid;

/**
 * These are resource IDs, not the alpha value or the slide duration themselves.
 */
public final class R$integer {
    public static final int f_fab_disabled_alpha = 2131361923;
    public static final int f_tabstrip_slide_duration = 2131361933;

    private R$integer() {}
}
