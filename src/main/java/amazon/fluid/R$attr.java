package amazon.fluid;

/**
 * Attribute resource IDs. Several reappear as entries of R$styleable arrays. For example,
 * f_alertDialogStyle 2130968880 is listed in f_Theme. Because these are static final ints, callers
 * compile them in, so a changed value reaches a caller only after it is recompiled.
 */
public final class R$attr {
    public static final int f_alertDialogStyle = 2130968880;
    public static final int f_alertPresentationStyle = 2130968881;
    /**
     * This ID, f_contentProgressDrawable 2130968900 and f_readableAndContentProgressDrawable
     * 2130968998 are, in that order, the three entries of R$styleable.f_ContentProgress.
     */
    public static final int f_audibleAndContentProgressDrawable = 2130968883;
    public static final int f_audiblePresentationStyle = 2130968884;
    public static final int f_cancelPresentationStyle = 2130968893;
    public static final int f_contentProgressDrawable = 2130968900;
    public static final int f_contentProgressPresentationStyle = 2130968901;
    public static final int f_countPresentationStyle = 2130968902;
    public static final int f_coverStateContainerCornerRoundingMode = 2130968903;
    public static final int f_coverStateContainerRoundedCornerRadius = 2130968904;
    public static final int f_coverStateContainerStyle = 2130968905;
    public static final int f_coverStateContainerUseRoundedCorners = 2130968906;
    public static final int f_dialogTheme = 2130968912;
    public static final int f_downloadedPresentationStyle = 2130968915;
    public static final int f_downloadedToggleStyle = 2130968918;
    public static final int f_floatingActionButtonRippleDarken = 2130968936;
    public static final int f_floatingActionButtonRippleLighten = 2130968937;
    public static final int f_floatingActionButtonStyle = 2130968938;
    public static final int f_hdPresentationStyle = 2130968946;
    public static final int f_immersionPresentationStyle = 2130968952;
    /**
     * The four market IDs are consecutive, from 2130968965 to 2130968968. The same four numbers,
     * in this order, form R$styleable.f_MarketPlace, so a change here has to be repeated there.
     */
    public static final int f_marketDefault = 2130968965;
    public static final int f_marketFrance = 2130968966;
    public static final int f_marketJapan = 2130968967;
    public static final int f_marketSpain = 2130968968;
    public static final int f_playPresentationStyle = 2130968986;
    public static final int f_primePresentationStyle = 2130968991;
    public static final int f_progressPresentationStyle = 2130968994;
    public static final int f_publishedDatePresentationStyle = 2130968995;
    public static final int f_readableAndContentProgressDrawable = 2130968998;
    public static final int f_readablePresentationStyle = 2130968999;
    public static final int f_readyNowPresentationIconStyle = 2130969000;
    public static final int f_readyNowPresentationStyle = 2130969001;
    public static final int f_readyNowPresentationTextStyle = 2130969002;
    public static final int f_readyToUsePresentationStyle = 2130969003;
    public static final int f_retryPresentationStyle = 2130969008;
    public static final int f_rowStateContainerStyle = 2130969010;
    public static final int f_sashPresentationStyle = 2130969011;
    public static final int f_sashTextPresentationStyle = 2130969012;
    public static final int f_scrim_color = 2130969013;
    public static final int f_scrim_drawable = 2130969014;
    public static final int f_selectableGridItemBackground = 2130969019;
    public static final int f_selectedPresentationStyle = 2130969020;
    public static final int f_smallCoverStateContainerStyle = 2130969022;
    public static final int f_switchPreferenceStyle = 2130969039;
    public static final int f_tabBarStyle = 2130969041;
    public static final int f_tabHorizontalScrollViewStyle = 2130969042;
    public static final int f_tabStripStyle = 2130969048;
    /**
     * The last entry of R$styleable.f_Theme is this same number, 2130969061.
     */
    public static final int f_volumeButtonStyle = 2130969061;

    /**
     * Constants only, so the constructor is private to block instances.
     */
    private R$attr() {}
}
