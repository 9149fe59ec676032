/*
 * Lists the arrow directions that ArrowAnimator can play; NONE has no layout there.
 */
package com.amazon.firelauncher.tutorial;

public enum ArrowPattern {
    RTL,
    LTR,
    UP,
    DOWN,
    NONE
}
