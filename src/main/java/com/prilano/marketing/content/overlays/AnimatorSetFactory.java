/*
 * Supplies a fresh, empty AnimatorSet on each call of createAnimatorSet.
 */
package com.prilano.marketing.content.overlays;

import android.animation.AnimatorSet;

public class AnimatorSetFactory {
    public AnimatorSet createAnimatorSet() {
        return new AnimatorSet();
    }
}
