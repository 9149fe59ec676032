package amazon.fluid;

/**
 * Holds one compile-time constant, inlined by callers when compiled.
 */
public final class R$array {
    public static final int f_badgeZOrder = 2130903047;

    private R$array() {}
}
