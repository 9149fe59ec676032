/*
 * Shows one voice hint at a time from a MultiTextTemplate, cross-fading the outgoing and incoming
 * hint texts, and turns a tap on the hint area into a reflective startServiceAsUser call plus a
 * launch action. A static initializer looks up the method and the owner handle on a background
 * thread. onBindView stores the template, hints and executor, draws the current hint and starts a
 * hint updater whose timer runs animateHints to advance a static index and replay the animation.
 * onVisibilityChanged starts or stops that timer, but only after a successful bind has set the
 * updater and hints.
 */
package com.amazon.firecard.view;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.action.SimpleAction;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.MultiTextTemplate;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.PrioritizedThread;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ThemeUtils;
import com.amazon.firecard.view.utils.TimeUpdater;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.utils.ViewUtils;
import com.amazon.firecard.view.widget.VisibilityChangeResponder;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * ViewBuilder for Template 95.
 */
public class Template95ViewBuilder extends ViewBuilder implements VisibilityChangeResponder {
    private static final String TAG = FireLog.getTag(Template95ViewBuilder.class);
    /**
     * Static, so the hint index is shared by every instance and kept across binds; it is wrapped
     * into the current list's range before each use.
     */
    private static int current = 0;
    /**
     * A test hook: while it is set, a successful click marks the voice UI as launched.
     */
    private static AlexaVoiceUiLauncherMock alexaVoiceUiLauncherMock = null;
    /**
     * Volatile because these two fields are written by the background lookup thread and read in
     * the click listener. They stay null until that thread finishes, or for good if a lookup
     * fails.
     */
    private static volatile Method startServiceAsUserMethod;
    private static volatile UserHandle owner;

    static {
        // Running the lookups on their own started thread lets the static initializer return
        // without waiting for them; 9 is passed as that thread's priority argument.
        PrioritizedThread startServiceAsUserMethodThread = new PrioritizedThread(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        startServiceAsUserMethod =
                            Context.class.getMethod("startServiceAsUser", new Class<?>[]{ Intent.class, UserHandle.class });
                        // OWNER is read as a static field, hence get(null); setAccessible allows
                        // reading it even if it is not public.
                        Field ownerField = UserHandle.class.getDeclaredField("OWNER");
                        ownerField.setAccessible(true);
                        owner = (UserHandle) ownerField.get(null);
                    } catch (NoSuchMethodException | IllegalAccessException | NoSuchFieldException e) {
                        RuntimeUtils.warnOrDie(TAG, "Reflection failed getting method or field.", e);
                    }
                }
            }, 9
        );
        startServiceAsUserMethodThread.start();
    }

    private final ViewHelper helper;
    private final View root;
    private final View hintsView;
    private final View divider;
    private final TextView fadeoutView;
    private final TextView fadeinView;
    private final AnimatorSet animatorSet;
    /**
     * The updater holds this runnable only through a WeakReference, so this field keeps it alive
     * as long as the builder is.
     */
    private final Runnable animateHints = new Runnable() {
        @Override
        public void run() {
            animateHints();
        }
    };
    private SimpleAction clickAction;
    private List<TextItem> hints;
    private ActionExecutor executor;
    private MultiTextTemplate template;
    /**
     * Replaced on every successful bind, after the previous updater has been stopped.
     */
    AlexaHintUpdater alexaHintUpdater;

    /**
     * A static setter, so the mock applies to every instance.
     */
    public static void setAlexaVoiceUiLauncherMock(AlexaVoiceUiLauncherMock alexaVoiceUiLauncherMock) {
        Template95ViewBuilder.alexaVoiceUiLauncherMock = alexaVoiceUiLauncherMock;
    }

    public Template95ViewBuilder(final ViewGroup parent) {
        helper = new ViewHelper(TAG);
        root = LayoutInflater.from(parent.getContext())
                .inflate(ThemeUtils.getLayout(parent.getContext(), R.attr.template95Layout, R.layout.template_95_magazine), parent, false);
        hintsView = root.findViewById(R.id.hints_view);
        divider = root.findViewById(R.id.top_divider);
        fadeoutView = root.findViewById(R.id.fadeout_hint);
        fadeinView = root.findViewById(R.id.fadein_hint);
        // The fade-in animation targets the incoming text view and the fade-out the outgoing one,
        // and playTogether runs both at once.
        AnimatorSet fadein = (AnimatorSet) AnimatorInflater.loadAnimator(root.getContext(), R.animator.alexa_hint_fadein_animations);
        fadein.setTarget(fadeinView);
        AnimatorSet fadeout = (AnimatorSet) AnimatorInflater.loadAnimator(root.getContext(), R.animator.alexa_hint_fadeout_animations);
        fadeout.setTarget(fadeoutView);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(fadein, fadeout);
        try {
            // Built once per builder; if validation fails it stays null, and clicks then skip
            // executor.execute.
            clickAction = new SimpleAction.Builder("LAUNCH").withActionType("LAUNCH").build();
        } catch (ValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Building clickAction for alexa hints card fails: " + e.toString());
        }
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(final Template t,
                           final ImageLoader imageLoader,
                           final TextColorProvider textColorProvider,
                           final TextColorProvider subTextColorProvider,
                           final ActionExecutor executor,
                           final DownloadDataProvider downloadDataProvider,
                           final ActivityBadgeCountProvider activityBadgeCountProvider,
                           final String titleTypeface,
                           final boolean blurScreenOnLaunchAction,
                           final String colorTheme,
                           final boolean isAccessibilityEnabled,
                           final ReportableSnapshot reportableSnapshot) {
        // Binding requires a MultiTextTemplate with at least one text item; anything else takes
        // the error branch.
        if (t != null && t instanceof MultiTextTemplate && !((MultiTextTemplate) t).getTextItems().isEmpty()) {
            // The old updater is stopped before being replaced, so two timers never drive the same
            // runnable.
            if (alexaHintUpdater != null) {
                alexaHintUpdater.stop();
            }
            template = (MultiTextTemplate) t;
            hints = template.getTextItems();
            this.executor = executor;
            hintsView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            // The hint is drawn before the timer starts; the updater skips its first onTimeChanged
            // call, so that call does not replace this hint.
            setUpCurrentHintView();
            alexaHintUpdater = getAlexaHintUpdater();
            alexaHintUpdater.start();
            helper.setUpTopDivider(divider);
        } else {
            // Hides the card and stops the timer, then throws in debuggable builds or logs
            // otherwise. The template, hints and executor keep their previous values.
            hintsView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            if (alexaHintUpdater != null) {
                alexaHintUpdater.stop();
            }
            if (RuntimeUtils.isDebuggable()) {
                throw new RuntimeException("Wrong template type or empty hints, cannot build View");
            } else {
                Log.wtf(TAG, "Empty hints, not binding view.");
            }
        }
    }

    /**
     * Intentionally empty: this card has no image items to set up.
     */
    @Override
    protected void setUpItem(final int itemPosition,
                             final ImageItem item,
                             final DownloadDataProvider downloadDataProvider,
                             final ActivityBadgeCountProvider activityBadgeCountProvider,
                             final String titleTypeface,
                             final String colorTheme,
                             final ReportableSnapshot reportableSnapshot) {
    }

    /**
     * Starts or stops the hint rotation depending on visibility.
     * @param wasShown Whether view is shown to the user.
     */
    @Override
    public void onVisibilityChanged(boolean wasShown) {
        // The current hint is redrawn before restarting, because another instance may have moved
        // the shared static index meanwhile.
        if (alexaHintUpdater != null && hints != null && !hints.isEmpty()) {
            if (wasShown) {
                setUpCurrentHintView();
                alexaHintUpdater.start();
            } else {
                alexaHintUpdater.stop();
            }
        } else {
            if (alexaHintUpdater != null) {
                alexaHintUpdater.stop();
            }
        }
    }

    /**
     * With 3 hints and current 2, the outgoing view shows hint 2, current becomes 0 and the
     * incoming view shows hint 0, and then both fades run.
     */
    private void animateHints() {
        int originalCurrent = current % hints.size();
        current = (current + 1) % hints.size();
        setUpCurrentHintView();
        // Only the first line of each TextItem is used, so every hint must have at least one line.
        fadeoutView.setText(hints.get(originalCurrent).lines().get(0));
        animatorSet.start();
    }

    private void setUpCurrentHintView() {
        // Wraps the shared index into this list's range; index 5 with 3 hints becomes 2.
        Template95ViewBuilder.current %= hints.size();
        TextItem current = hints.get(Template95ViewBuilder.current);
        String hintText = current.lines().get(0);
        // The matched characters are stripped only from the spoken description, while the visible
        // text keeps them.
        String hintTextUnquoted = hintText.replaceAll("[\u201e\u201c]", "");
        String descriptionFormat = root.getContext().getString(R.string.acc_alexa_hint_description);
        fadeinView.setText(hintText);
        ViewUtils.setupSecondaryActions(fadeinView, template, current, executor);
        // The format receives the unquoted text, a 1-based position and the total, so index 0 of 3
        // hints is announced as 1 of 3.
        hintsView.setContentDescription(String.format(descriptionFormat, hintTextUnquoted, Template95ViewBuilder.current + 1, hints.size()));
        // A new listener is installed on each redraw, capturing the hint that is current at that
        // moment.
        hintsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If the reflection thread failed or has not finished, the tap only records an
                    // event metric and returns without launching anything.
                    if (startServiceAsUserMethod == null || owner == null) {
                        try {
                            MetricReporterProvider.getMetricReporter(root.getContext()).record(
                                new EventMetric("HINTS_COMPONENT", "REFLECTION_INIT_FAILED"));
                        } catch (MetricsValidationException e) {
                            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
                        }
                        return;
                    }
                    // The service is started through the clicked view's context, with the owner
                    // handle as the target user.
                    startServiceAsUserMethod.invoke(v.getContext(), getInvokeAlexaIntent(), owner);
                    // The launch action is sent with the captured hint through the executor stored
                    // at the last bind.
                    if (clickAction != null) {
                        executor.execute(v, clickAction, template, current);
                    }
                    if (alexaVoiceUiLauncherMock != null) {
                        alexaVoiceUiLauncherMock.setAlexaVoiceUiLaunched(true);
                    }
                } catch (IllegalAccessException | InvocationTargetException | ValidationException e) {
                    RuntimeUtils.warnOrDie(TAG, "Starting service as user failed invoking", e);
                }
            }
        });
    }

    /**
     * Builds an explicit intent by component class name, with an action and a requester extra.
     */
    private Intent getInvokeAlexaIntent() throws ValidationException {
        Intent invokeAlexaIntent = new Intent();
        invokeAlexaIntent.setClassName("amazon.speech.sim", "amazon.speech.sim.service.SpeechInteractionService");
        invokeAlexaIntent.setAction("amazon.speech.intent.action.LISTEN_PRIVATE");
        invokeAlexaIntent.putExtra("requester", "AlexaOnTabletHandler");
        return invokeAlexaIntent;
    }

    /**
     * Non-private, so a subclass can override it to supply a different updater.
     */
    AlexaHintUpdater getAlexaHintUpdater() {
        return new AlexaHintUpdater(root, animateHints);
    }

    /**
     * A TimeUpdater with a fixed delay that skips the first onTimeChanged after each start and
     * then runs the weakly held action on every later tick.
     */
    public static class AlexaHintUpdater extends TimeUpdater<View> {
        private final int displayTimeMillis;
        private final WeakReference<Runnable> timeChangeActionRef;
        // Flag if we want to start a new animation at the first time triggered.
        private boolean startNewAnimation;

        /**
         * The display period is read from an integer resource through the view's context.
         */
        AlexaHintUpdater(final View viewToUpdate, final Runnable timeChangeAction) {
            this(viewToUpdate,
                 viewToUpdate.getContext().getResources().getInteger(R.integer.alexa_hint_display_time_millis),
                 new WeakReference<>(timeChangeAction));
        }

        public AlexaHintUpdater(final View viewToUpdate, final int displayTimeMillis, final WeakReference<Runnable> timeChangeAction) {
            super(FireLog.getTag(AlexaHintUpdater.class), viewToUpdate);
            this.displayTimeMillis = displayTimeMillis;
            this.timeChangeActionRef = timeChangeAction;
            startNewAnimation = true;
        }

        /**
         * Resetting the flag on each start means every restart skips one tick again, so a redrawn
         * hint is not replaced by that first tick.
         */
        @Override
        public void start() {
            startNewAnimation = true;
            super.start();
        }

        @Override
        public void onTimeChanged(final View viewToUpdate) {
            // Skip the first time triggered event by flag.
            if (startNewAnimation) {
                startNewAnimation = false;
                return;
            }
            // Relies on the runnable still being reachable; the builder's animateHints field holds
            // it.
            timeChangeActionRef.get().run();
        }

        @Override
        protected long calculateNextUpdateDelay() {
            // A constant delay, so the action runs once every displayTimeMillis after the skipped
            // tick.
            return displayTimeMillis;
        }
    }

    /**
     * A test hook interface, reported to only after a successful service start.
     */
    public interface AlexaVoiceUiLauncherMock {
        void setAlexaVoiceUiLaunched(boolean alexaVoiceUiLaunched);
    }
}
