package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A pair of toggle buttons, "All" and "Downloaded", of which exactly one is checked.
 */
public class DownloadedToggle extends LinearLayout {

    /** Id of the "All" button. */
    public static final int ALL_BUTTON_ID = R.id.f_downloaded_toggle_all;

    /** Id of the "Downloaded" button. */
    public static final int DOWNLOADED_BUTTON_ID = R.id.f_downloaded_toggle_downloaded;

    /**
     * Told when the checked button changes.
     */
    public interface OnToggleListener {
        /**
         * @param view The toggle.
         * @param isAllChecked True when "All" is now checked, false when "Downloaded" is.
         */
        void onToggle(DownloadedToggle view, boolean isAllChecked);
    }

    private final CompoundButton mAllButton;
    private final CompoundButton mDownloadedButton;

    private int mCheckedId = ALL_BUTTON_ID;

    private OnToggleListener mOnToggleListener;

    public DownloadedToggle(Context context) {
        this(context, null);
    }

    public DownloadedToggle(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.f_downloadedToggleStyle);
    }

    public DownloadedToggle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.f_DownloadedToggle, defStyleAttr, 0);
        final boolean enabled = a.getBoolean(R.styleable.f_DownloadedToggle_android_enabled, true);
        final int allLayout = a.getResourceId(R.styleable.f_DownloadedToggle_f_layoutAllToggleButton,
                R.layout.f_downloaded_toggle_all);
        final int downloadedLayout = a.getResourceId(R.styleable.f_DownloadedToggle_f_layoutDownloadedToggleButton,
                R.layout.f_downloaded_toggle_downloaded);
        a.recycle();

        final LayoutInflater inflater = LayoutInflater.from(context);
        mAllButton = (CompoundButton) inflater.inflate(allLayout, this, false);
        mDownloadedButton = (CompoundButton) inflater.inflate(downloadedLayout, this, false);
        mAllButton.setId(ALL_BUTTON_ID);
        mDownloadedButton.setId(DOWNLOADED_BUTTON_ID);
        addView(mAllButton);
        addView(mDownloadedButton);

        final OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                check(v.getId());
            }
        };
        mAllButton.setOnClickListener(clickListener);
        mDownloadedButton.setOnClickListener(clickListener);

        applyChecked();
        setEnabled(enabled);
    }

    /**
     * Checks the button of the given id and unchecks the other. The listener is told when the
     * checked button changes.
     *
     * @param buttonId {@link #ALL_BUTTON_ID} or {@link #DOWNLOADED_BUTTON_ID}.
     */
    public void check(int buttonId) {
        if (buttonId != ALL_BUTTON_ID && buttonId != DOWNLOADED_BUTTON_ID) {
            throw new IllegalArgumentException("Not a toggle button id: " + buttonId);
        }
        final boolean changed = buttonId != mCheckedId;
        mCheckedId = buttonId;
        // Applied even when unchanged: a tap on the checked button has just toggled it off.
        applyChecked();
        if (changed && mOnToggleListener != null) {
            mOnToggleListener.onToggle(this, buttonId == ALL_BUTTON_ID);
        }
    }

    /**
     * @return {@link #ALL_BUTTON_ID} or {@link #DOWNLOADED_BUTTON_ID}.
     */
    public int getCheckedToggleButtonId() {
        return mCheckedId;
    }

    public void setOnToggleListener(OnToggleListener listener) {
        mOnToggleListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mAllButton.setEnabled(enabled);
        mDownloadedButton.setEnabled(enabled);
    }

    private void applyChecked() {
        mAllButton.setChecked(mCheckedId == ALL_BUTTON_ID);
        mDownloadedButton.setChecked(mCheckedId == DOWNLOADED_BUTTON_ID);
    }
}
