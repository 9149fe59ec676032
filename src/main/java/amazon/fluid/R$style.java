package amazon.fluid;

/**
 * One style ID, inlined by callers as a static final int.
 */
public final class R$style {
    public static final int Widget_Fluid_CoverStateContainer = 2131756291;

    private R$style() {}
}
