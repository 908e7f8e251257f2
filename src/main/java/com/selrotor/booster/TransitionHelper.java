/*
 * Runs a delayed transition on a view group. beginDelayedTransition marks the root as pending and
 * makes the preparation calls on the root's earlier transitions and on the new one. It exits and
 * clears the current scene, then registers one listener for the next pre-draw or a detach. On
 * pre-draw the new transition joins the root's list in a per-thread, weakly held map, is removed
 * again by its end callback, and earlier transitions receive hT. runningScenes is one static list
 * shared by every thread.
 */
package com.selrotor.booster;

import android.support.transition.AutoTransition;
import android.support.transition.Transition;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TransitionHelper {
    /**
     * Used when a caller passes null; it is shared by all calls, so the object actually played is
     * the one mp returns.
     */
    private static Transition defaultTransition = new AutoTransition();
    /**
     * Each thread keeps its own map, held only weakly, and getTransitionsMap rebuilds it when it
     * is missing or collected.
     */
    private static ThreadLocal<WeakReference<SceneTransitionMap<ViewGroup, ArrayList<Transition>>>> sceneTransitions =
            new ThreadLocal<WeakReference<SceneTransitionMap<ViewGroup, ArrayList<Transition>>>>();
    /**
     * Holds roots that are between a begin call and their pre-draw or detach; while a root is
     * listed, further begin calls on it return early.
     */
    static ArrayList<ViewGroup> runningScenes = new ArrayList<ViewGroup>();

    /**
     * Returns this thread's map, creating and storing a new empty one when none was set or the
     * weak reference was cleared.
     */
    static SceneTransitionMap<ViewGroup, ArrayList<Transition>> getTransitionsMap() {
        SceneTransitionMap<ViewGroup, ArrayList<Transition>> transitions;

        WeakReference<SceneTransitionMap<ViewGroup, ArrayList<Transition>>> transitionsRef =
                sceneTransitions.get();
        if (transitionsRef != null) {
            transitions = transitionsRef.get();
            if (transitions != null) {
                return transitions;
            }
        }
        transitions = new SceneTransitionMap<>();
        transitionsRef = new WeakReference<SceneTransitionMap<ViewGroup, ArrayList<Transition>>>(transitions);
        sceneTransitions.set(transitionsRef);
        return transitions;
    }

    private static void attachListeners(final ViewGroup sceneRoot, Transition transition) {
        // Null arguments leave no listeners registered.
        if (transition == null || sceneRoot == null) {
            return;
        }
        // One object serves as both the attach-state and pre-draw listener, and whichever callback
        // fires first removes both.
        PreDrawAttachListener preDrawAttachListener = new PreDrawAttachListener(transition, sceneRoot);
        sceneRoot.addOnAttachStateChangeListener(preDrawAttachListener);
        ViewTreeObserver treeObserver = sceneRoot.getViewTreeObserver();
        treeObserver.addOnPreDrawListener(preDrawAttachListener);
    }

    private static void playTransition(ViewGroup sceneRoot, Transition transition) {
        ArrayList<Transition> thisSceneTransitions = getTransitionsMap().get(sceneRoot);
        // Each transition already recorded for this root gets a9 before the new one gets its call.
        if (thisSceneTransitions != null && thisSceneTransitions.size() > 0) {
            for (Transition aThisSceneTransition : thisSceneTransitions) {
                aThisSceneTransition.a9(sceneRoot);
            }
        }

        if (transition != null) {
            transition.YP(sceneRoot, true);
        }

        SceneState currScene = SceneState.getCurrentScene(sceneRoot);
        // The root's current scene, if any, exits after the transition calls.
        if (currScene != null) {
            currScene.exit();
        }
    }

    public static void beginDelayedTransition(final ViewGroup sceneRoot, Transition transition) {
        // Returns without effect when the root is already pending or ViewCompat.isLaidOut reports
        // no layout since it was attached; in either case no listeners are added.
        if (runningScenes.contains(sceneRoot) || !ViewCompat.isLaidOut(sceneRoot)) {
            return;
        }
        runningScenes.add(sceneRoot);

        if (transition == null) {
            transition = defaultTransition;
        }
        Transition transitionClone = transition.mp();
        playTransition(sceneRoot, transitionClone);

        // Clears the current scene only after playTransition has exited it.
        SceneState.setCurrentScene(sceneRoot, null);
        attachListeners(sceneRoot, transitionClone);

    }

    static class PreDrawAttachListener implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
        Transition transition;
        ViewGroup sceneRoot;

        PreDrawAttachListener(Transition transition, ViewGroup sceneRoot) {
            this.transition = transition;
            this.sceneRoot = sceneRoot;
        }

        private void removeListeners() {
            ViewTreeObserver treeObserver = sceneRoot.getViewTreeObserver();
            treeObserver.removeOnPreDrawListener(this);
            sceneRoot.removeOnAttachStateChangeListener(this);
        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // On detach the listeners and pending entry are dropped, every transition recorded for
            // the root gets hT, and the new one gets GA(true), because no pre-draw will follow.
            removeListeners();
            runningScenes.remove(sceneRoot);
            ArrayList<Transition> runningTransitions = getTransitionsMap().get(sceneRoot);
            if (runningTransitions != null && runningTransitions.size() > 0) {
                for (Transition aRunningTransition : runningTransitions) {
                    aRunningTransition.hT(sceneRoot);
                }
            }
            transition.GA(true);
        }

        @Override
        public boolean onPreDraw() {
            // Removing the listeners first makes this run once per begin call.
            removeListeners();
            // Works only if the root was still pending; remove returns false once a detach has
            // already cleared it.
            if (runningScenes.remove(sceneRoot)) {
                final SceneTransitionMap<ViewGroup, ArrayList<Transition>> transitionsMap = getTransitionsMap();
                ArrayList<Transition> runningTransitions = transitionsMap.get(sceneRoot);
                ArrayList<Transition> outgoingTransitions = null;
                if (runningTransitions == null) {
                    runningTransitions = new ArrayList<Transition>();
                    transitionsMap.put(sceneRoot, runningTransitions);
                } else if (runningTransitions.size() > 0) {
                    // Takes a snapshot of the earlier transitions before the new one is added, so
                    // the loop below reaches only those and is unaffected by later list changes.
                    outgoingTransitions = new ArrayList<Transition>(runningTransitions);
                }
                runningTransitions.add(transition);
                transition.YP(new EmptyTransitionListener() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        // The map was captured when the listener was made, so the end callback
                        // removes the transition from the same root list it was added to.
                        ArrayList<Transition> currentTransitions = transitionsMap.get(PreDrawAttachListener.this.sceneRoot);
                        currentTransitions.remove(transition);
                    }
                });

                transition.YP(sceneRoot, false);

                if (outgoingTransitions != null) {
                    for (Transition aOutgoingTransition : outgoingTransitions) {
                        aOutgoingTransition.hT(sceneRoot);
                    }
                }
                transition.YP(sceneRoot);
            }
            // Returning true lets the current frame draw.
            return true;
        }
    }
}
