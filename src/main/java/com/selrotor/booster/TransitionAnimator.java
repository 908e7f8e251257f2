package com.selrotor.booster;

import android.support.transition.Transition;
import android.view.ViewGroup;

/**
 * Contract for a transition helper: which property names it uses, how it captures their values,
 * and which duration to use for a given pair of start and end values.
 */
public abstract class TransitionAnimator {

    /**
     * Captures the values this object works with into the given holder.
     */
    public abstract void captureValues(TransitionValuesHolder transitionValues);

    /**
     * Returns a duration for the given transition between the start and end values.
     */
    public abstract long getAnimationDuration(ViewGroup sceneRoot, Transition transition,
                                              TransitionValuesHolder startValues, TransitionValuesHolder endValues);

    /**
     * Returns the names of the properties this object uses.
     */
    public abstract String[] getTransitionProperties();
}
