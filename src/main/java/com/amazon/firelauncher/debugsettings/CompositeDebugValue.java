package com.amazon.firelauncher.debugsettings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A DebugValue which brings up an EditorFragment dialog to edit multiple values at once.
 *
 * If you extend this class, you must also extend EditorFragment and implement
 * the methods to render/apply those values.
 *
 * @see EditorFragment
 */
public abstract class CompositeDebugValue extends DebugValue<Void> {
    /**
     * Dialog fragment for editing multiple values.
     *
     * Must be subclassed by CompositeDebugValue.
     */
    protected static abstract class EditorFragment extends DialogFragment {
        /**
         * The view is built once and captured, so apply reads the same widgets the user edited.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final View view = initializeView(getActivity());
            return new AlertDialog.Builder(getActivity())
                    .setView(view)
                    .setPositiveButton("apply", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            apply(view);
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // cancel
                        }
                    })
                    .create();
        }

        /**
         * Render the UI for the fields in this value.
         *
         * @param context base context to render the settings UI
         * @return a view containing the UI
         */
        protected abstract View initializeView(Context context);

        /**
         * Update values from the given editing view.
         *
         * @param view the view containing UI for updating the fields
         */
        protected abstract void apply(View view);
    }

    public CompositeDebugValue() {
        // The key is non-null, so load and save in the base class still reach the no-op hooks
        // below.
        super(null, "", Void.class);
    }

    public void openEditor(FragmentActivity activity) {
        EditorFragment fragment = createEditorFragment();
        // The tag is the subclass's simple name, so each composite value shows under its own
        // fragment tag.
        fragment.show(activity.getSupportFragmentManager(), getClass().getSimpleName());
    }

    /**
     * Instantiate the editor dialog.
     * @return the editor dialog for this value.
     */
    protected abstract EditorFragment createEditorFragment();

    @Override
    protected Void getValueFromBundle(Bundle bundle, String key) {
        // A composite value holds nothing itself. Its fields are edited through the dialog
        // instead.
        return null;
    }

    @Override
    protected void putValueInBundle(Bundle bundle, String key) {
        /* noop */
    }

    @Override
    protected void loadValue(SharedPreferences prefs, String key) {
        /* noop */
    }

    @Override
    protected void saveValue(SharedPreferences.Editor editor, String key) {
        /* noop */
    }
}
