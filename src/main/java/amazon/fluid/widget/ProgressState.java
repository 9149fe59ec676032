package amazon.fluid.widget;

/**
 * A state carrying a progress value out of a maximum.
 */
public class ProgressState extends State {

    private int mMax = 100;

    private int mProgress;

    public ProgressState(int stateId) {
        super(stateId);
    }

    public int getMax() {
        return mMax;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * @return This state, for chaining.
     */
    public ProgressState setMax(int max) {
        mMax = max;
        invalidate();
        return this;
    }

    /**
     * @return This state, for chaining.
     */
    public ProgressState setProgress(int progress) {
        mProgress = progress;
        invalidate();
        return this;
    }

    /**
     * @return The progress as a whole percentage of the maximum, for example "30" for 30 of 100.
     * A maximum of 0 or less gives "0".
     */
    public String getProgressAsText() {
        final int percent = mMax > 0 ? (int) (mProgress * 100L / mMax) : 0;
        return Integer.toString(percent);
    }
}
