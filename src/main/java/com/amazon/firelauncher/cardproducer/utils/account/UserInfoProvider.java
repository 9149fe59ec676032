package com.amazon.firelauncher.cardproducer.utils.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.account.AccountUtils;
import com.amazon.firecard.utility.account.MapAccess;
import com.amazon.firelauncher.cardproducer.utils.PreferenceUtils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Provider of {@link UserInfo}.
 *
 * <p>It holds the current user, computed from the current account, and the
 * previous user, persisted in shared preferences. When the current user has
 * been changed, caller must explicitly invalidate the current user.
 *
 * <p>Use of multiple accounts is not supported. The code make the
 * assumption of one effective account.
 */
public class UserInfoProvider {

    private static final String TAG = FireLog.getTag(UserInfoProvider.class);

    private final AtomicReference<UserInfo> user;
    private final AtomicReference<UserInfo> prevUser;

    private final MapAccess mapAccess;

    /**
     * The account is read right away, so the current user reflects the account as it is when the
     * provider is made.
     */
    private UserInfoProvider(Context context) {
        this(context, AccountUtils.getMapAccess(context));
    }

    /**
     * Constructor.
     * @param context application context
     * @param mapAccess the account acccess
     */
    UserInfoProvider(Context context, MapAccess mapAccess) {
        this.mapAccess = mapAccess;
        // Both references are filled before the constructor returns, so getUser and
        // getPreviousUser never return null.
        user = new AtomicReference<UserInfo>(newUserInfo());
        prevUser = new AtomicReference<UserInfo>(loadUserInfo(context));
    }

    /**
     * Create a provider instance.
     * @param context the application context
     * @return the new instance
     */
    public static UserInfoProvider createInstance(final Context context) {
        return new UserInfoProvider(context);
    }

    /**
     * Retrieves the user corresponding to the current account.
     *
     * @return user corresponding to the current account
     */
    public UserInfo getUser() {
        return user.get();
    }

    /**
     * Retrieves the user when account was removed.
     *
     * @return user corresponding to the previous account
     */
    public UserInfo getPreviousUser() {
        return prevUser.get();
    }

    /**
     * Invalidate the current user. The current user is saved as the previous
     * user and the user attributes are recomputed using the current account (if any).
     *
     * @param context used when user is no longer valid
     */
    public void invalidate(final Context context) {
        // The lock makes concurrent invalidate calls run one at a time. Readers are not locked, so
        // between the two sets a reader can see the same user as both previous and current.
        synchronized(this) {
            UserInfo curUser = user.get();
            // Persisted before the in-memory swap so that a restart loads this user as the
            // previous one.
            saveUserInfo(context, curUser);
            prevUser.set(curUser);
            user.set(newUserInfo());
        }
    }

    /**
     * Creates a UserInfo object based on the existing account.
     *
     * @return new UserInfo object
     */
    private UserInfo newUserInfo() {
        // Reads the account again on every call. When there is no account, the UserInfo has a null
        // directed id and is unregistered.
        String account = mapAccess.getAccount();
        String pfm = getCustomerAttribute(account, "PFM");
        String cor = getCustomerAttribute(account, "COR");
        return new UserInfo(pfm, cor, account);
    }

    /**
     * The keys must match those written in saveUserInfo. A missing key yields null, so empty
     * preferences give an unregistered previous user.
     */
    private UserInfo loadUserInfo(Context context) {
        SharedPreferences userInfoPreferences =
                context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return new UserInfo(
                userInfoPreferences.getString("pfm", null),
                userInfoPreferences.getString("cor", null),
                userInfoPreferences.getString("directed_id", null));
    }

    private void saveUserInfo(Context context, UserInfo info) {
        SharedPreferences userInfoPreferences =
                context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        PreferenceUtils.commit(userInfoPreferences.edit()
                .putString("cor", info.getCor())
                .putString("pfm", info.getPfm())
                .putString("directed_id", info.getDirectedId())
        );
    }

    /**
     * Retrieves an {@code attribute} associated with an account. On error, it returns null.
     *
     * @param customerId the account the attribute belongs to.
     * @param attribute that has to be retrieved.
     * @return Null on error else the string value for key.
     */
    @SuppressWarnings("Duplicates")
    private String getCustomerAttribute(String customerId, String attribute) {
        try {
            // Blocks the calling thread until the attribute future completes. Any failure below
            // ends in a null return.
            return mapAccess.getAttribute(customerId, attribute).get();
        } catch (ExecutionException ex) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, String.format("Error retrieving attribute %s: %s",
                        attribute, ex.getCause()));
            }
        } catch (InterruptedException ex) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, String.format("Interrupted retrieving attribute %s",
                        attribute));
            }
        }
        return null;
    }
}
