package com.amazon.firelauncher.restrictions;

import amazon.os.AmazonUserManager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Initialized;
import com.amazon.firecard.utility.PhoenixModules;
import com.amazon.firelauncher.CustomUserManager;
import com.amazon.firelauncher.utils.Utils;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This class manages the mature content restrictions for FireLauncher.
 * The restriction is determined by one or more of the conditions listed below:
 *    1. Parental controls is enabled
 *    2. Content filter flag in Settings is set
 *    3. At least one child profile is registered
 *
 *    The current state of the restriction is long-lived. Hence it is persisted to a shared preference
 *    which can be used as an interim state until the restriction is initialized
 *
 *    The boolean responsible for maintaining this state is "restrictionEnabled" which is used to
 *    notify all registered listeners if changed
 */
public class MatureContentRestrictionManager implements Initialized<MatureContentRestrictionManager>
{

    private static final String TAG = FireLog.getTag(MatureContentRestrictionManager.class);

    //set to "true" if Parental controls is enabled , "Content filter" flag is enabled or if a child profile is registered
    //initial state is "false"
    private volatile boolean restrictionEnabled = false;

    //Listeners of this class
    Set<Listener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Both of the following fields will be initialized in method {@code init}
     * The Listener will listen to changes from a {@code ParentalControlsRestrictionProvider},
     * The ContentObserver will be listening to changes on the "CONTENT_FILTER" Settings value
     */
    RestrictionChangeListener restrictionChangeListener;
    ContentObserver contentObserver;

    private final Initialized.InitializationHandler<MatureContentRestrictionManager> initHandler = Initialized.InitializationHandler.create(this);
    private ParentalControlsRestrictionProvider parentalControlsRestrictionProvider;
    private final SharedPreferences sharedPreferences;
    private final UserManager userManager;
    private Context context;

    public MatureContentRestrictionManager(final ParentalControlsRestrictionProvider parentalControlsRestrictionProvider,
                                           final SharedPreferences sharedPreferences, final UserManager userManager,
                                           final Context context)
    {
        this.parentalControlsRestrictionProvider = parentalControlsRestrictionProvider;
        this.sharedPreferences = sharedPreferences;
        this.userManager = userManager;
        this.context = context;
    }

    /**
     * Only this factory runs init. The constructor alone leaves the manager with no thread,
     * observers or listeners, and it never becomes initialized.
     */
    public static MatureContentRestrictionManager create(final ParentalControlsRestrictionProvider parentalControlsRestrictionProvider, final SharedPreferences sharedPreferences,
                                                         final UserManager userManager, final Context context)
    {
        MatureContentRestrictionManager manager = new MatureContentRestrictionManager(parentalControlsRestrictionProvider, sharedPreferences, userManager, context);
        manager.init();
        return manager;
    }

    @Override
    public boolean isInitialized()
    {
        return this.initHandler.isInitialized();
    }

    @Override
    public void addInitializationListener(final InitializationListener<MatureContentRestrictionManager> initializationListener)
    {
        this.initHandler.addInitializationListener(initializationListener);
    }

    @Override
    public void removeInitializationListener(final InitializationListener<MatureContentRestrictionManager> initializationListener)
    {
        this.initHandler.removeInitializationListener(initializationListener);
    }

    /**
     * Registers restriction change listener on Parental controls parent provider.
     * Registers Observer on "CONTENT_FILTER" Settings flag.
     * Evaluation is done on a dedicated background-priority HandlerThread named after this class
     */
    private void init()
    {
        // Switches to the application context, so the receiver and observer registered below are
        // tied to the application rather than the caller's context.
        this.context = this.context.getApplicationContext();
        // One handler thread runs every evaluation in order, so the three flags and
        // restrictionEnabled are only written from that thread.
        final MatureContentFlagsHandler handler = getMatureContentFlagsHandler();
        restrictionChangeListener = new RestrictionChangeListener()
        {
            @Override
            public void onRestrictionChanged()
            {
                // The callback only posts a command, and the evaluation itself runs on the handler
                // thread.
                handler.postPCRestrictionEvaluateCmd();
            }
        };
        parentalControlsRestrictionProvider.registerListener(restrictionChangeListener);

        // Built with the handler, so onChange is delivered on the handler thread.
        contentObserver = new ContentObserver(handler)
        {
            @Override
            public void onChange(final boolean selfChange, final Uri uri)
            {
                super.onChange(selfChange, uri);

                if (FireLog.isLoggable(TAG, Log.INFO))
                {
                    FireLog.i(TAG, String.format("Settings changed, Uri : %s", uri));
                }

                // A null uri makes this comparison false, so such a change is ignored.
                if (Settings.Global.getUriFor("CONTENT_FILTER").equals(uri))
                {
                    handler.postContentFilterEvaluateCmd();
                }
            }
        };

        // Without the user manager module no receiver is registered. The child profile flag is
        // then only read at init.
        if (PhoenixModules.USER_MANAGER.isEnabled(this.context))
        {
            // Passing the handler makes onReceive run on the handler thread, in order with the
            // other commands.
            context.registerReceiver(new BroadcastReceiver()
            {
                                         @Override
                                         public void onReceive(final Context context, final Intent intent)
                                         {
                                             if (FireLog.isLoggable(TAG, Log.INFO))
                                             {
                                                 FireLog.i(TAG, String.format("onReceive: " + intent));
                                             }

                                             if ("amazon.intent.action.USER_SORTED_LIST_CHANGED".equals(intent.getAction()))
                                             {
                                                 handler.postChildProfileEvaluateCmd();
                                             }
                                         }
                                     }, new IntentFilter("amazon.intent.action.USER_SORTED_LIST_CHANGED"), null,
                    handler);
        }
        // Observers are registered before the init command is posted. A change arriving in between
        // is either queued ahead of init or picked up by init's full re-read.
        registerObservers();
        // Initialization finishes asynchronously. isInitialized stays false until the handler has
        // processed command 0.
        handler.postEvaluateOnInitializationCmd();
    }

    private MatureContentFlagsHandler getMatureContentFlagsHandler()
    {
        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        return new MatureContentFlagsHandler(thread.getLooper(), this, this.context);
    }

    private void registerObservers()
    {
        this.context.getContentResolver().registerContentObserver(Settings.Global.getUriFor("CONTENT_FILTER"),
                false, contentObserver);
    }

    private boolean isAnyChildProfileRegistered()
    {
        return userManager.doChildrenExist(true);
    }

    /**
     * Persists restriction state of this class to shared preference under the key "MATURE_CONTENT_RESTRICTION_STATE"
     * @param state - current value of {@code restrictionEnabled}
     */
    private void persistRestrictionState(final boolean state)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("MATURE_CONTENT_RESTRICTION_STATE", state);
        if (FireLog.isLoggable(TAG, Log.INFO))
        {
            FireLog.i(TAG, "Persisting Mature Content restriction state: " + state);
        }
        Utils.commitPreferenceEdit(editor);
    }

    private boolean getPersistedRestrictionState()
    {
        // Defaults to false when nothing has been persisted yet.
        boolean state = sharedPreferences.getBoolean("MATURE_CONTENT_RESTRICTION_STATE", false);
        if (FireLog.isLoggable(TAG, Log.INFO))
        {
            FireLog.i(TAG, String.format("Getting persisted Mature Content restriction state:%s", state));
        }
        return state;
    }

    /**
     * Gets the parental controls restriction state from {@code ParentalControlsRestrictionProvider}
     * @return true if {@code parentalControlsRestrictionProvider} isRestricted
     */
    private boolean isPCRestrictionEnabled()
    {
        return this.parentalControlsRestrictionProvider.isRestricted();
    }

    /**
     *
     * @return true if Parental controls is enabled OR "CONTENT_FILTER" flag in Settings is set
     * OR if any child profile is registered
     */
    public boolean isRestricted()
    {
        // Returns false until the init command loads the persisted state, even if true was
        // persisted. After that it only changes on the handler thread.
        return this.restrictionEnabled;
    }

    /**
     *  Handler class to which the initialization and message posting is delegated
     */
    static class MatureContentFlagsHandler extends Handler
    {
        //Instance of the "MatureContentRestrictionManager"
        private final MatureContentRestrictionManager matureContentRestrictionManager;

        //application Context
        private final Context appContext;

        //status of Parental controls restriction ,"true" if enabled and "false" if disabled
        private volatile boolean isPcEnabled = false;

        //status of "CONTENT_FILTER" settings flag. "true" if enabled "false" if not
        private volatile boolean isContentFilterActive = false;

        //status only true if at least one child profile is registered
        private volatile boolean isChildProfileRegistered = false;

        MatureContentFlagsHandler(final Looper looper,
                                  final MatureContentRestrictionManager manager,
                                  final Context context)
        {
            super(looper);
            this.matureContentRestrictionManager = manager;
            this.appContext = context.getApplicationContext();
        }

        // command codes: 0 = initialization, 1 = parental controls change,
        // 2 = content filter change, 3 = child profile change
        public void postEvaluateOnInitializationCmd()
        {
            sendEmptyMessage(0);
        }

        public void postPCRestrictionEvaluateCmd()
        {
            sendEmptyMessage(1);
        }

        public void postContentFilterEvaluateCmd()
        {
            sendEmptyMessage(2);
        }

        public void postChildProfileEvaluateCmd()
        {
            sendEmptyMessage(3);
        }

        @Override
        public void handleMessage(final Message msg)
        {
            int command = msg.what;
            if (FireLog.isLoggable(TAG, Log.INFO))
            {
                FireLog.i(TAG, "Handling mature content flag for command " + command);
            }
            switch (command)
            {
                case 0:
                    evaluateMatureContentRestrictionOnInit();
                    break;
                case 1:
                    evaluatePCRestrictionChange();
                    break;
                case 2:
                    evaluateContentRestrictionState();
                    break;
                case 3:
                    evaluateChildProfilePresence();
                    break;
                // Unknown command codes are only logged and change no state.
                default:
                    if (FireLog.isLoggable(TAG, Log.WARN))
                    {
                        FireLog.w(TAG, String.format("Command %s not supported handling default", command));
                    }
                    break;
            }
        }

        /**
         * Initializes {@code restrictionEnabled} with the value persisted in SharedPreference.
         * Queries restriction state using {@code isPCRestrictionEnabled}, the "CONTENT_FILTER"
         * Settings value and {@code isAnyChildProfileRegistered}
         */
        private void evaluateMatureContentRestrictionOnInit()
        {
            if (FireLog.isLoggable(TAG, Log.INFO))
            {
                FireLog.i(TAG, "Evaluating mature content restriction on init ");
            }

            // Seeding with the persisted value makes the first comparison run against the last
            // known state. For example, if true was persisted and all three flags now read false,
            // listeners get false and false is persisted. If nothing differs, no one is notified.
            matureContentRestrictionManager.restrictionEnabled = matureContentRestrictionManager.getPersistedRestrictionState();
            this.isPcEnabled = matureContentRestrictionManager.isPCRestrictionEnabled();
            // A missing setting reads as 0, meaning inactive. Any nonzero value means active.
            this.isContentFilterActive = (Settings.Global.getInt(this.appContext.getContentResolver(), "CONTENT_FILTER", 0)) != 0;
            this.isChildProfileRegistered = matureContentRestrictionManager.isAnyChildProfileRegistered();

            updateAndNotifyIfNeeded();
            // Marked initialized only after the first evaluation, so initialization listeners see
            // the evaluated state.
            matureContentRestrictionManager.initHandler.setInitialized();
        }

        /**
         * Re-reads the current Parental controls restriction value
         */
        private void evaluatePCRestrictionChange()
        {
            if (FireLog.isLoggable(TAG, Log.INFO))
            {
                FireLog.i(TAG, "Evaluating PC restriction change ");
            }
            this.isPcEnabled = matureContentRestrictionManager.isPCRestrictionEnabled();
            updateAndNotifyIfNeeded();

        }

        /**
         * Retrieves the status of the content filter from Settings in case of an observed change.
         */
        private void evaluateContentRestrictionState()
        {
            if (FireLog.isLoggable(TAG, Log.INFO))
            {
                FireLog.i(TAG, "Evaluating content filter change");
            }
            // Uses the same rule as at init: missing means 0, and any nonzero value is active.
            this.isContentFilterActive = (Settings.Global.getInt(this.appContext.getApplicationContext().getContentResolver(), "CONTENT_FILTER", 0)) != 0;
            updateAndNotifyIfNeeded();
        }

        /**
         * Retrieves the presence/absence of child profiles from the user manager.
         */
        private void evaluateChildProfilePresence()
        {
            if (FireLog.isLoggable(TAG, Log.INFO))
            {
                FireLog.i(TAG, "Evaluating child profile presence change");
            }
            this.isChildProfileRegistered = matureContentRestrictionManager.isAnyChildProfileRegistered();
            updateAndNotifyIfNeeded();
        }

        /**
         * Private method verifies the state of restriction from
         * {@code isPcEnabled}, {@code isContentFilterActive} and {@code isChildProfileRegistered}
         * @return {@code true} if any of the three conditions listed above evaluate to {@code true}
         */
        private boolean isRestrictionEnabled()
        {
            // The flags are combined with OR, so any one condition is enough to restrict.
            return (this.isPcEnabled || this.isContentFilterActive || this.isChildProfileRegistered);
        }

        /**
         * Updates {@code restrictionEnabled} of the manager if the evaluated state differs from it,
         * then notifies all registered listeners and persists the new state.
         */
        private void updateAndNotifyIfNeeded()
        {
            if (FireLog.isLoggable(TAG, Log.INFO))
            {
                FireLog.i(TAG, String.format("updateAndNotifyIfNeeded: parentalControls=%s, matureFilter=%s, childPresence=%s", this.isPcEnabled, this.isContentFilterActive, this.isChildProfileRegistered));
            }
            boolean newValue = this.isRestrictionEnabled();

            if (!Objects.equals(newValue, matureContentRestrictionManager.restrictionEnabled))
            {
                if (FireLog.isLoggable(TAG, Log.INFO))
                {
                    FireLog.i(TAG, "Mature Content restriction state changed to " + newValue);
                }
                // The field is written before listeners run, so isRestricted() called inside a
                // callback returns the new value.
                matureContentRestrictionManager.restrictionEnabled = newValue;

                //Notify all registered listeners of the new state
                for (final Listener listener : matureContentRestrictionManager.listeners)
                {
                    // Listeners are called on the handler thread, not the thread that registered
                    // them.
                    listener.onRestrictionChanged(newValue);
                }
                // Persisted only when the state changes, so unchanged evaluations cause no write.
                matureContentRestrictionManager.persistRestrictionState(newValue);
            }
        }
    }

    /**
     * Adds a Listener of type {@code MatureContentRestrictionManager.Listener} to the current instance of {@code MatureContentRestrictionManager}.
     * @param listener provided as a param
     */
    public void registerRestrictionListener(final Listener listener)
    {
        // A null listener is only logged. A listener already registered is not added twice,
        // because the set ignores duplicates.
        if (listener != null)
        {
            this.listeners.add(listener);
        }
        else
        {
            if (FireLog.isLoggable(TAG, Log.WARN))
            {
                FireLog.w(TAG, "Attempting to register a null listener");
            }
        }
    }

    /**
     * @param listener provided as a parameter
     * Removes the listener of type {@code MatureContentRestrictionManager.Listener} from the current instance of {@code MatureContentRestrictionManager}
     */
    public void unregisterRestrictionListener(final Listener listener)
    {
        // Removing a null or unknown listener only logs a warning.
        if (listener == null || !(this.listeners.contains(listener)))
        {
            if (FireLog.isLoggable(TAG, Log.WARN))
            {
                FireLog.w(TAG, "Attempting to de-register a null or unregistered listener");
            }
        }
        else
        {
            this.listeners.remove(listener);
        }
    }

    /**
     * Listener Interface of the class {@code MatureContentRestrictionManager}
     * All listeners of type {@code MatureContentRestrictionManager.Listener} implement
     * {@code onRestrictionChanged} which receives the new value of {@code MatureContentRestrictionManager.isRestricted()}
     *
     */
    public interface Listener
    {
        void onRestrictionChanged(boolean value);
    }

    /**
     * Method for testing purposes, calls {@code parentalControlsRestrictionProvider#useMockRestrictionsProvider}
     */
    public void useMockRestrictions(boolean enable)
    {
        this.parentalControlsRestrictionProvider.useMockRestrictionsProvider(enable);
    }

    /**
     * Class encapsulating UserManager to check if Child profiles are present
     * If Child profiles are present , doChildrenExist returns true
     * This class can be overridden using {@code setOverride} with an implementation of the {@code CustomUserManager} Interface
     */
    public static class UserManager implements CustomUserManager
    {
        private final Context appContext;
        private static CustomUserManager userManagerOverride;

        public UserManager(final Context context)
        {
            this.appContext = context;
        }

        @Override
        @SuppressLint("ServiceCast")
        public boolean doChildrenExist(final boolean skipDyingChildren)
        {
            // A set override always wins, even when the user manager module is disabled. Without
            // an override, a disabled module gives false and the system service is never queried.
            return userManagerOverride != null ? userManagerOverride.doChildrenExist(skipDyingChildren) : PhoenixModules.USER_MANAGER.isEnabled(this.appContext) && ((AmazonUserManager) this.appContext.getSystemService(Context.USER_SERVICE)).doChildrenExist(skipDyingChildren);
        }

        /**
         * Method to set the instance of a custom user manager to be used instead of the actual user manager system service
         */
        public static void setOverride(final CustomUserManager override)
        {
            // Static, so this applies to every UserManager instance. Passing null goes back to the
            // system service.
            userManagerOverride = override;
        }
    }

}
