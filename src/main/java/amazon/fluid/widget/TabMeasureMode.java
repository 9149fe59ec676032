package amazon.fluid.widget;

/**
 * Enum used to determine the behavior of tab measurement.
 */
public enum TabMeasureMode {
    /**
     * Passed through TabBar and TabHorizontalScrollView to the TabStrip.
     */
    AUTO,

    WRAP,

    FILL,
};
