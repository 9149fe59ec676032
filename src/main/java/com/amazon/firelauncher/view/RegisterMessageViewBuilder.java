/*
 * Inflates the register layout and makes its register button start the account registration flow
 * with UI for the activity given at construction. The activity is held through a weak reference,
 * so this builder alone does not keep it alive. createView must run before bindView, because
 * bindView uses the button found there.
 */
package com.amazon.firelauncher.view;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.account.AccountUtils;
import com.amazon.firelauncher.R;

import java.lang.ref.WeakReference;

/**
 * {@link FixedViewAdapter.ViewBuilder} that creates a message notifying the user
 * that they are currently logged out.
 */
public class RegisterMessageViewBuilder implements FixedViewAdapter.ViewBuilder {
    private static final String TAG = FireLog.getTag(RegisterMessageViewBuilder.class);
    private View registerButton;
    private WeakReference<Activity> weakActivity;

    public RegisterMessageViewBuilder(final Activity activity) {
        this.weakActivity = new WeakReference<>(activity);
    }

    @Override
    public View createView(final ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.register_layout, parent, false);
        registerButton = view.findViewById(R.id.registerButton);
        return view;
    }

    @Override
    public void bindView(final View view) {
        // If the activity has been collected, no listener is bound and the button does nothing
        // when tapped.
        final Activity activity = weakActivity.get();
        if (activity == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, String.format("Activity reference is null, no onclick listener bound"));
            }
            return;
        }
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Uses the activity resolved at bind time, both to get the account access object
                // and as the host for the registration UI.
                AccountUtils.getMapAccess(activity).registerAccountWithUI(activity);
            }
        });
    }
}
