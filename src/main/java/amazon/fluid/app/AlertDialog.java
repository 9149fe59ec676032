/*
 * Builds a dialog with an optional title, an optional message and up to three buttons. Builder
 * collects the title, message, button texts and listeners and a cancel listener; create() copies
 * them into a new AlertDialog, and show() also shows it. When the dialog is first created,
 * onCreate fills the layout and hides each text view or button whose text is null or empty. A
 * shown button calls its listener, if any, with the matching DialogInterface button constant, and
 * then dismisses the dialog.
 */
package amazon.fluid.app;

import amazon.fluid.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * A dialog with a title, a message and up to three buttons, built with {@link Builder}.
 */
public class AlertDialog extends Dialog {

    /**
     * Set only by Builder.create() and read only in onCreate, so a value must be in place before
     * the dialog is first shown.
     */
    private CharSequence mTitle;
    private CharSequence mMessage;

    /** Texts and listeners of the positive, negative and neutral buttons, in that order. */
    private final CharSequence[] mButtonTexts = new CharSequence[3];
    /**
     * A null listener still leaves its button shown when its text is non-empty; such a button only
     * dismisses the dialog.
     */
    private final DialogInterface.OnClickListener[] mButtonListeners = new DialogInterface.OnClickListener[3];

    /**
     * Starts with no title, message or buttons; Builder.create() assigns the fields afterwards,
     * before onCreate reads them.
     */
    protected AlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; the title is shown in the
        // layout's own view instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.f_alert_dialog);

        final TextView title = (TextView) findViewById(R.id.f_alertTitle);
        title.setText(mTitle);
        // GONE rather than INVISIBLE, so a missing title or message takes no space.
        title.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
        final TextView message = (TextView) findViewById(R.id.f_message);
        message.setText(mMessage);
        message.setVisibility(TextUtils.isEmpty(mMessage) ? View.GONE : View.VISIBLE);

        // The index selects the stored text and listener, while the last argument is the constant
        // passed back to the listener, so one listener shared by several buttons can tell them
        // apart.
        setUpButton((Button) findViewById(R.id.f_button1), 0, DialogInterface.BUTTON_POSITIVE);
        setUpButton((Button) findViewById(R.id.f_button2), 1, DialogInterface.BUTTON_NEGATIVE);
        setUpButton((Button) findViewById(R.id.f_button3), 2, DialogInterface.BUTTON_NEUTRAL);
    }

    private void setUpButton(Button button, int index, final int which) {
        // Null or empty text hides the button, whatever its listener.
        if (TextUtils.isEmpty(mButtonTexts[index])) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(mButtonTexts[index]);
        // Captured once, so the click handler uses the listener that was copied in by create().
        final DialogInterface.OnClickListener listener = mButtonListeners[index];
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(AlertDialog.this, which);
                }
                // Runs after the listener, so the dialog closes with or without one; if the
                // listener throws, this line is not reached.
                dismiss();
            }
        });
    }

    /**
     * Builds an {@link AlertDialog}.
     */
    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        /**
         * Same index order as the dialog's arrays; setButton writes both entries, so calling a
         * button setter again replaces its text and listener together.
         */
        private final CharSequence[] mButtonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] mButtonListeners = new DialogInterface.OnClickListener[3];
        /**
         * Passed to the dialog even when null.
         */
        private DialogInterface.OnCancelListener mOnCancelListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(0, text, listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(1, text, listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(2, text, listener);
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            mOnCancelListener = onCancelListener;
            return this;
        }

        public AlertDialog create() {
            // Each call makes a new, separate dialog.
            final AlertDialog dialog = new AlertDialog(mContext);
            dialog.mTitle = mTitle;
            dialog.mMessage = mMessage;
            // Copied into the dialog's own arrays, so later Builder calls don't change a dialog
            // already created; the text and listener objects themselves are shared.
            System.arraycopy(mButtonTexts, 0, dialog.mButtonTexts, 0, mButtonTexts.length);
            System.arraycopy(mButtonListeners, 0, dialog.mButtonListeners, 0, mButtonListeners.length);
            dialog.setOnCancelListener(mOnCancelListener);
            return dialog;
        }

        /**
         * Creates the dialog and shows it.
         */
        public AlertDialog show() {
            final AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        private Builder setButton(int index, CharSequence text, DialogInterface.OnClickListener listener) {
            mButtonTexts[index] = text;
            mButtonListeners[index] = listener;
            return this;
        }
    }
}
