package com.amazon.firecard.view.actions;

import amazon.fluid.widget.State;
import amazon.fluid.widget.StateContainer;

import android.content.Context;
import android.os.Trace;
import android.view.View;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.view.R;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

/**
 * Runs a template Action for a clicked view in three steps. onExecute may replace or cancel the
 * action, doExecute launches it, and onPostExecute runs afterwards.
 */
public abstract class ActionExecutor {

  // Re-usable instance to avoid allocating a new object per binding
  private static final View.OnClickListener SHARED_CLICK_LISTENER =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Reads the four tags set by bindClickListener. The click does nothing unless each tag
          // that is set is a Reference whose target is still alive and of the expected type. An
          // unset template or item tag stands for a null template or item.
          Object executorRef = v.getTag(R.id.view_tag_click_executor);
          Object actionRef = v.getTag(R.id.view_tag_click_action);
          Object templateRef = v.getTag(R.id.view_tag_click_template);
          Object itemRef = v.getTag(R.id.view_tag_click_item);
          if (executorRef instanceof Reference &&
              actionRef instanceof Reference &&
              (templateRef == null || templateRef instanceof Reference) &&
              (itemRef == null || itemRef instanceof Reference)) {
            Object executor = ((Reference) executorRef).get();
            Object action = ((Reference) actionRef).get();
            Object template = templateRef == null ? null : ((Reference) templateRef).get();
            Object item = itemRef == null ? null : ((Reference) itemRef).get();
            if (executor instanceof ActionExecutor &&
                action instanceof Action &&
                (templateRef == null || template instanceof Template) &&
                (itemRef == null || item instanceof Item)) {
              performClick(v, (ActionExecutor) executor, (Action) action, (Template) template, (Item) item);
            }
          }
        }
      };
  /**
   * Called when the executor should be torn down, and any resources it used
   * should be freed.
   */
  public void tearDown() {}

  /**
   * Called immediately before an Action is executed.
   *
   * @param view the view upon which the Action is being executed.
   * @param action the Action represented by the view receiving the
   *            event.
   * @param template the current presented template.
   * @param item the item in the template associated with the view receiving the
   *        event. Maybe {@code null}.
   * @return an action to override the provided one
   *
   */
  public Action onExecute(View view, Action action, Template template, Item item) {
    // Returns the action unchanged. Overriders may return null to skip both doExecute and
    // onPostExecute.
    return action;
  }

  /**
   * Called to launch the Action associated with a view's click event.
   *
   * @param context the context of the view receiving the event.
   * @param action the Action represented by the view receiving the
   *                event, or a modified action returned from onExecute.
   * @param template the current presented template.
   * @param item the item in the template associated with the view receiving the
   *        event. Maybe {@code null}.
   */
  public abstract void doExecute(Context context, Action action, Template template, Item item);

  /**
   * Called immediately after the Action has been executed.
   *
   * @param view the view upon which the Action is being executed.
   *
   * @param action the Action represented by the view receiving the
   *            event.
   * @param template the current presented template.
   * @param item the item in the template associated with the view receiving the
   *        event. Maybe {@code null}.
   */
  public void onPostExecute(View view, Action action, Template template, Item item) {}

  /**
   * Executes the given Action in the specified template context.
   *
   * @param contentView the root view to which any modifications are made.
   * @param action the {@link Action} to activate.
   * @param template the {@link Template} in which the {@link Action} exists.
   * @param item the {@link Item} associated with the {@link Action} or
   *    {@code null}.
   */
    public final void execute(View contentView, Action action, Template template, Item item) {
      // Allow the executor to override the Action
      Action resolved = onExecute(contentView, action, template, item);
      // A null from onExecute cancels the click, and onPostExecute is not called.
      if (resolved != null) {
        doExecute(contentView.getContext(), resolved, template, item);
        // Allow the executor to do something with the View after the Action has been run
        onPostExecute(contentView, resolved, template, item);
      }
    }

  /**
   * Returns null when executor or action is null. Unlike bindClickListener, the returned listener
   * holds strong references to all four arguments.
   */
  public static View.OnClickListener createClickListener(
      ActionExecutor executor,
      Action action,
      Template template,
      Item item) {
    if (executor == null || action == null) {
      return null;
    }

    return new View.OnClickListener() {
      @Override
      public void onClick(View contentView) {
        performClick(contentView, executor, action, template, item);
      }
    };
  }

  /**
   * @param item May be {@code null}.
   */
  public static void bindClickListener(
      View itemView,
      ActionExecutor executor,
      Action action,
      Template template,
      Item item) {
    if (executor == null || action == null) {
      // Clears every tag and the listener, so a reused view does not keep firing a previous
      // binding's action.
      itemView.setTag(R.id.view_tag_click_executor, null);
      itemView.setTag(R.id.view_tag_click_action, null);
      itemView.setTag(R.id.view_tag_click_template, null);
      itemView.setTag(R.id.view_tag_click_item, null);

      itemView.setOnClickListener(null);

      return;
    }

    // Soft references keep the view's tags from holding these objects alive. If any of them is
    // collected, later clicks are dropped.
    itemView.setTag(R.id.view_tag_click_executor, new SoftReference<>(executor));
    itemView.setTag(R.id.view_tag_click_action, new SoftReference<>(action));
    itemView.setTag(R.id.view_tag_click_template,
        template == null ? null : new SoftReference<>(template));
    itemView.setTag(R.id.view_tag_click_item, item == null ? null : new SoftReference<>(item));

    // One listener instance serves every view; the per-binding data lives only in the tags.
    itemView.setOnClickListener(SHARED_CLICK_LISTENER);
  }

  private static void performClick(
      View contentView,
      ActionExecutor executor,
      Action action,
      Template template,
      Item item) {
    // The section is ended in finally, so it closes even if execute throws.
    Trace.beginSection("ActionExecutor::onClick");
    try {
      if (contentView instanceof StateContainer) {
        // apply the scrim state
        final StateContainer sc = (StateContainer) contentView;
        final State scrim = sc.getStateFactory().getState(R.id.scrim_state);

        // The scrim is applied before the action runs. The delayed removal after 5000 ms clears it
        // if nothing else does.
        sc.applyState(scrim);
        // remove the scrim if any lingering
        // to prevent the scrim from covering views without removing it
        contentView.postDelayed(
            new Runnable() {
              @Override
              public void run() {
                sc.removeState(scrim);
              }
            },
            5000);
      }
      executor.execute(contentView, action, template, item);
    } finally {
      Trace.endSection();
    }
  }

  public static void removeScrim(View contentView) {
    if (!(contentView instanceof StateContainer)) {
      return;
    }
    final StateContainer sc = (StateContainer) contentView;
    final State scrim = sc.getStateFactory().getState(R.id.scrim_state);
    sc.removeState(scrim);
    // Removed immediately, then again once the view's already-queued messages have run.
    contentView.post(
        new Runnable() {
          @Override
          public void run() {
            sc.removeState(scrim);
          }
        });
  }
}
