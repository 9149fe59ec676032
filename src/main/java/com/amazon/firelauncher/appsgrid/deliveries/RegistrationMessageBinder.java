/*
 * Supplies the apps grid header that asks the user to register the device when no account is
 * present. The registered state and the message visibility are static, so all instances share
 * them, and init and evaluate derive both from whether the account cache returns an account id.
 * View holders are inflated and measured in createViewHolder, tracked while bound, and given a
 * click handler that starts account registration through the activity. Edit mode start and end
 * disable or re-enable the tracked holders and show or hide their scrim.
 */
package com.amazon.firelauncher.appsgrid.deliveries;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.account.AccountUtils;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.ui.HeaderBinder;
import com.amazon.firelauncher.metrics.ImpressionMetricsHandler;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.view.TouchControlledRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class RegistrationMessageBinder implements SwappableHeaderBinder {
    private static final String TAG = FireLog.getTag(RegistrationMessageBinder.class);
    /**
     * A fixed view type value derived from the log tag string.
     */
    private static final int VIEW_TYPE = TAG.hashCode();

    /**
     * Backed by a WeakHashMap, so tracking a bound holder does not keep it reachable; edit mode
     * changes are applied to each holder in this set.
     */
    private final Set<RegistrationViewHolder> registrationViewHolders = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Held weakly so the binder does not keep the activity reachable; a click after the activity
     * is gone only logs a warning.
     */
    private final WeakReference<Activity> activityRef;

    /**
     * Natural height of the last inflated layout, set in createViewHolder; it stays zero until a
     * holder has been created.
     */
    private int registerSectionHeight;
    private final int marginBottom;
    private final int spacerTop;
    private MapCache mapCache;

    // Visibility of the register button and message
    //  View.GONE - register button and message are not visible
    // View.VISIBLE - register button and message are visible
    private static int registrationVisibility = View.GONE;

    // Device registration status
    private static boolean isRegistered = false;


    public RegistrationMessageBinder(final Activity activity) {
        spacerTop = activity.getResources().getDimensionPixelSize(R.dimen.magazine_header_height);
        marginBottom = activity.getResources().getDimensionPixelSize(R.dimen.appsgrid_deliveries_margin_bottom);
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Must run before evaluate, which reads the stored cache. A non-null account id counts as
     * registered, which hides the message.
     */
    public void init(final MapCache mapCache) {
        this.mapCache = mapCache;
        String accountId = mapCache.getAccountId();
        isRegistered = accountId != null;
        registrationVisibility = isRegistered ? View.GONE : View.VISIBLE;
    }

    // HeaderBinder interface implementation

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.register_home_layout, parent, false);
        // Measuring at exactly the parent width with unbounded height yields the height the layout
        // needs, which getHeight uses before any layout pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        registerSectionHeight = view.getMeasuredHeight();
        RegistrationViewHolder holder = new RegistrationViewHolder(view);
        // The shared visibility is applied at creation so a new holder matches the current
        // registration state.
        holder.setVisibility(registrationVisibility);
        return holder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder vh) {
        // An unknown holder type goes to warnOrDie, and the method returns here in case that call
        // does not throw.
        if (!isSupportedView(vh)) {
            RuntimeUtils.warnOrDie(TAG, "Asked to bind an unrecognized viewHolder type: "
                + vh.getClass().getSimpleName());
            return;
        }
        RegistrationViewHolder holder = (RegistrationViewHolder) vh;

        // Tracked from bind onward so edit mode changes reach this holder while it is bound.
        registrationViewHolders.add(holder);
        holder.registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = activityRef.get();
                if (activity == null) {
                    if (FireLog.isLoggable(TAG, Log.WARN)) {
                        FireLog.w(TAG, String.format("Activity reference is null, no onclick listener bound"));
                    }
                    return;
                }
                // Starts account registration with UI from the still-live activity.
                AccountUtils.getMapAccess(activity).registerAccountWithUI(activity);
            }
        });
        // Visibility is reapplied on every bind because a recycled holder may carry the state from
        // before a registration change.
        holder.setVisibility(registrationVisibility);
    }

    @Override
    public void unbindViewHolder(RecyclerView.ViewHolder vh) {
        if (!isSupportedView(vh)) {
            RuntimeUtils.warnOrDie(TAG, "Asked to unbind an unrecognized viewHolder type: " + vh);
            return;
        }
        RegistrationViewHolder holder = (RegistrationViewHolder) vh;
        // Clearing the listener stops an unbound holder's button from starting registration.
        holder.registerButton.setOnClickListener(null);

        registrationViewHolders.remove(holder);
        holder.setVisibility(registrationVisibility);
    }

    @Override
    public void registerBoundsChangedListener(HeaderBinder.BoundsChangedListener lis) {
    }

    @Override
    public void unregisterBoundsChangedListener(HeaderBinder.BoundsChangedListener lis) {
    }

    @Override
    public int getHeaderVisibility() {
        return registrationVisibility;
    }

    @Override
    public int getHeight() {
        // Only the spacer is reserved when hidden; for example with spacerTop 100, marginBottom 20
        // and a measured section of 60, the header is 100 when hidden and 180 when visible.
        return registrationVisibility == View.GONE ? spacerTop :
            spacerTop + marginBottom + registerSectionHeight;
    }

    @Override
    public boolean isEnabled() {
        // Enabled exactly while the device has no account.
        return !isRegistered;
    }

    @Override
    public boolean isSupportedView(RecyclerView.ViewHolder vh) {
        return vh instanceof RegistrationViewHolder;
    }

    @Override
    public boolean evaluate() {
        // Compares the cached state with the account presence now; for example if isRegistered is
        // false and the cache now has an id, the state flips to registered, the message becomes
        // GONE and true is returned. Holders already bound are not touched here; they take the new
        // visibility when next bound or unbound.
        boolean registrationUpdated = isRegistered != (mapCache.getAccountId() != null);
        if (registrationUpdated) {
            isRegistered = mapCache.getAccountId() != null;
            registrationVisibility = isRegistered ? View.GONE : View.VISIBLE;
        }
        return registrationUpdated;
    }

    // LifecycleCallbacks interface implementation

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Drops the tracked holders and the activity reference, so edit mode changes no longer
        // reach old holders and clicks no longer start registration.
        registrationViewHolders.clear();
        activityRef.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void setImpressionHandler(final ImpressionMetricsHandler handler) {

    }

    @Override
    public void onEditModeStart() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Handling edit mode start");
        }
        // Only currently bound holders are affected; each has its button disabled, is hidden from
        // accessibility along with its children, intercepts touches when its root layout supports
        // that, and shows the scrim.
        for (RegistrationViewHolder vh : registrationViewHolders) {
            vh.registerButton.setEnabled(false);
            vh.itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            if (vh.itemView instanceof TouchControlledRelativeLayout) {
                ((TouchControlledRelativeLayout) vh.itemView).enableInterceptTouchEvents();
            }
            vh.displayScrim();
        }
    }

    @Override
    public void onEditModeEnd() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Handling edit mode end");
        }
        // Reverses each step of edit mode start for the bound holders.
        for (RegistrationViewHolder vh : registrationViewHolders) {
            vh.registerButton.setEnabled(true);
            vh.itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            if (vh.itemView instanceof TouchControlledRelativeLayout) {
                ((TouchControlledRelativeLayout) vh.itemView).disableInterceptTouchEvents();
            }
            vh.hideScrim();
        }
    }
}
