/*
 * Runs a staggered fade animation over six placeholder boxes. The constructor inflates the layout,
 * collects the boxes and builds one AnimatorSet from a sequence for each box. startAnimation and
 * stopAnimation then drive that single set.
 */
package com.amazon.firelauncher.view

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.amazon.firelauncher.R

class LoadingSkeleton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.loadingSkeletonStyle,
    defStyleRes: Int = R.style.LoadingSkeletonStyle
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * The order sets the stagger, because the delays below are assigned by position.
     */
    private val boxIds = listOf<Int>(
        R.id.loading_box1,
        R.id.loading_box2,
        R.id.loading_box3,
        R.id.loading_box4,
        R.id.loading_box5,
        R.id.loading_box6
    )

    private val animators = mutableListOf<Animator>()
    private lateinit var finalSet: AnimatorSet

    init {
        LayoutInflater.from(context).inflate(R.layout.loading_skeleton, this, true)
        val listBox = mutableListOf<View>()

        // rootView is this view while it has no parent, as during construction, so the boxes come
        // from the inflated layout.
        boxIds.forEach { id ->
            listBox.add(rootView.findViewById(id))
        }
        createAnimatorSet(listBox)
    }

    /**
     * Each box fades in, waits for delayLength, then runs the loop animation, one after another.
     */
    private fun createAnimator(view: View, delayLength: Long): Animator {
        val fadeIn = AnimatorInflater.loadAnimator(view.context, R.animator.skeleton_item_fade_in) as Animator
        val fadeLoop = AnimatorInflater.loadAnimator(view.context, R.animator.skeleton_item_fade_loop) as Animator

        fadeIn.setTarget(view)
        fadeLoop.setTarget(view)

        val delayAnimator = getDelayAnimator(delayLength)
        val animator = AnimatorSet()
        animator.playSequentially(fadeIn, delayAnimator, fadeLoop)

        return animator
    }

    private fun getDelayAnimator(delay: Long): Animator {
        // A value animator with no listeners, used only to take up time between the two fades.
        return ValueAnimator.ofFloat(0f, 1f).apply {
            duration = delay
        }
    }

    private fun createAnimatorSet(viewList: MutableList<View>) {
        // The delay rises by 200 ms and restarts at 333 ms after passing 800 ms, so the six boxes
        // get 333, 533, 733, 933, 333 and 533 ms.
        var totalDelay = 333L
        viewList.forEach {
            animators.add(createAnimator(it, totalDelay))
            // Once the delay passes 800ms, start the staggering over
            if (totalDelay > 800L) {
                totalDelay = 333L
            } else {
                totalDelay += 200L
            }
        }

        finalSet = AnimatorSet().apply {
            // All box sequences start together, and the differing delays alone produce the
            // stagger.
            playTogether(animators)
        }
    }

    fun startAnimation() {
        // Skips start while the set is already started, so repeated calls don't restart it.
        if (!finalSet.isStarted) {
            finalSet.start()
        }
    }

    fun stopAnimation() {
        finalSet.cancel()
    }
}
