/*
 * Plays a four-arrow swipe hint on the tutorial by fading one of several arrow layouts in and out.
 * AnimateArrows shows the chosen layout's container and staggers the fade-ins of its arrows, and
 * the first and last of these drive JitTutorial. After the last arrow appears, every arrow fades
 * out. An RTL cycle then restarts the sequence, first as RTL and then as LTR, while any other
 * pattern ends by showing the tutorial buttons. timesRtlShown carries the RTL count across these
 * callback-driven cycles.
 */
package com.amazon.firelauncher.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class ArrowAnimator {
    /**
     * Each pattern is mapped to its layout, and NONE gets no entry.
     */
    private final HashMap<ArrowPattern, ArrowLayout> arrowPatterns;
    private final JitTutorial jitTutorial;
    /**
     * Holds the container last made visible by AnimateArrows and stays null until the first call,
     * which hideArrows checks for.
     */
    private View currentArrows;
    private ArrayList<View> arrows;
    /**
     * Counts the finished RTL cycles since the last reset, which decides whether the next cycle
     * repeats RTL (while below 2) or switches to LTR.
     */
    private int timesRtlShown;

    ArrowAnimator(final JitTutorial jitTutorial, final ArrowLayout arrowsRtl, final ArrowLayout arrowsLtr, final ArrowLayout arrowsUp, final ArrowLayout arrowsDown) {

        this.jitTutorial = jitTutorial;

        this.arrowPatterns = new HashMap<>();
        this.arrowPatterns.put(ArrowPattern.RTL, arrowsRtl);
        this.arrowPatterns.put(ArrowPattern.UP, arrowsUp);
        this.arrowPatterns.put(ArrowPattern.DOWN, arrowsDown);
        this.arrowPatterns.put(ArrowPattern.LTR, arrowsLtr);

        // Every container starts hidden, so only the one that AnimateArrows picks becomes visible.
        for (ArrowLayout arrowLayout : arrowPatterns.values()) {
            arrowLayout.getArrowView().setAlpha(0f);
        }
    }

    /**
     * Displays and animates the arrows depending on the enum type given.
     *
     * @param arrowPattern the enum type of arrow pattern.
     * @param delay the animation delay to start animating arrows.
     * @param firstRtlSwipe If the animation has just started.
     */
    void AnimateArrows(final ArrowPattern arrowPattern, long delay, final boolean firstRtlSwipe) {
        if (firstRtlSwipe) {
            timesRtlShown = 0;
        }

        final ArrowLayout arrowLayout = arrowPatterns.get(arrowPattern);
        arrows = new ArrayList<>();
        arrows.add(arrowLayout.getArrow1());
        arrows.add(arrowLayout.getArrow2());
        arrows.add(arrowLayout.getArrow3());
        arrows.add(arrowLayout.getArrow4());

        // Each arrow is zeroed before its container is shown, so no alpha left over from an
        // earlier cycle flashes on screen.
        for (View arrow : arrows) {
            arrow.setAlpha(0f);
        }

        currentArrows = arrowLayout.getArrowView();
        currentArrows.setAlpha(1f);

        // The stagger gives the four arrows start delays of delay, +83, +166 and +249 ms and
        // target alphas of 1, 0.75, 0.5 and 0.25.
        float alpha = 1f;
        for (View arrow : arrows) {
            fadeIn(arrow, delay, alpha, arrowPattern);
            delay += 83;
            alpha -= 0.25;
        }
    }

    private void fadeIn(final View arrow, long delay, final float alpha, final ArrowPattern arrowPattern) {
        // The target alpha identifies the arrow's position. Quarter steps are exact in float, so
        // these equality tests hold.
        final boolean fadingFirstArrow = alpha == 1f;
        final boolean fadingLastArrow = alpha == 0.25f;

        arrow.animate()
                .alpha(alpha)
                .setDuration(166)
                .setStartDelay(delay)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The page change fires once per cycle, when the first arrow starts fading
                        // in.
                        if (fadingFirstArrow) {
                            if (arrowPattern == ArrowPattern.LTR) {
                                jitTutorial.changePage(ArrowPattern.LTR);
                            } else {
                                jitTutorial.changePage();
                            }
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only the fourth arrow triggers the fade-out, and its fade-in ends 249 +
                        // 166 = 415 ms after the starting delay.
                        if (fadingLastArrow) {
                            // Each finished RTL cycle is counted, and its fourth fade-out asks for
                            // another animation.
                            if (arrowPattern == ArrowPattern.RTL) {
                                timesRtlShown += 1;

                                int index = 0;
                                // The arrows field is read when this callback runs, not when the
                                // fade-in was scheduled.
                                for (View arrow : arrows) {
                                    fadeOut(arrow, false, index == 3);
                                    index += 1;
                                }
                            } else {
                                int index = 0;
                                for (View arrow : arrows) {
                                    final boolean showButtons;
                                    // Only the fourth arrow's fade-out shows the buttons, so
                                    // showButtons runs once per non-RTL cycle.
                                    if (index == 3) {
                                        showButtons = true;
                                    } else {
                                        showButtons = false;
                                    }
                                    fadeOut(arrow, showButtons, false);
                                    index += 1;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Each arrow waits 250 ms and then fades to 0 over 334 ms. Only a flagged arrow acts when its
     * fade ends.
     */
    private void fadeOut(View arrow, final boolean showButtons, final boolean showAnotherAnimation) {
        arrow.animate()
                .alpha(0f)
                .setDuration(334)
                .setStartDelay(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (showButtons) {
                            jitTutorial.showButtons();
                        } else if (showAnotherAnimation) {
                            // For example, the counter is 0 after a reset. The first cycle makes
                            // it 1 and RTL repeats, and the second makes it 2 and LTR plays. That
                            // LTR cycle then ends by showing the buttons.
                            if (timesRtlShown < 2) {
                                AnimateArrows(ArrowPattern.RTL, 250, false);
                            } else {
                                AnimateArrows(ArrowPattern.LTR, 250, false);
                            }
                        }
                    }
                });
    }

    /**
     * Only the container is hidden, and each arrow keeps its own alpha.
     */
    void hideArrows() {
        if (currentArrows != null) {
            currentArrows.setAlpha(0f);
        }
    }


}
