/*
 * Forwards fragment work to a FragmentHost: tag lookup, attaching a fragment, view inflation,
 * state save and restore, lifecycle and window-mode dispatch, menu events and running pending
 * actions. It keeps no state besides the delegate, and every call reaches the same fragment
 * manager. The owning component therefore drives its fragments by calling the dispatch methods in
 * step with its own lifecycle. Instances come only from create, because the constructor is
 * private.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class FragmentHostWrapper {

    private final FragmentHost<?> fragmentDelegate;

    public static FragmentHostWrapper create(FragmentHost<?> delegate) {
        return new FragmentHostWrapper(delegate);
    }

    private FragmentHostWrapper(FragmentHost<?> delegate) {
        fragmentDelegate = delegate;
    }

    /**
     * Obtains the manager through the host's getter, while every other method reads the host's
     * fragmentManager field directly.
     */
    public FragmentManagerFacade getSupportFragmentManager() {
        return fragmentDelegate.getFragmentManager();
    }

    public Fragment findFragmentByTag(String tag) {
        return fragmentDelegate.fragmentManager.findFragmentByTag(tag);
    }

    public void addFragment(Fragment fragment) {
        // The same delegate object is passed as both of the first two arguments, with the fragment
        // to attach last.
        fragmentDelegate.fragmentManager.attachHost(fragmentDelegate, fragmentDelegate, fragment);
    }

    public View onCreateView(View container, String name, Context context, AttributeSet attrs) {
        return fragmentDelegate.fragmentManager.onCreateView(container, name, context, attrs);
    }

    public void noteStateNotSaved() {
        fragmentDelegate.fragmentManager.noteStateNotSaved();
    }

    /**
     * restoreAllState takes back the same Parcelable type that this returns, together with the
     * FragmentStateHolder type that retainNonConfigurationState returns, so both are kept across
     * recreation and handed back together.
     */
    public Parcelable saveAllState() {
        return fragmentDelegate.fragmentManager.saveAllState();
    }

    public void restoreAllState(Parcelable savedState, FragmentStateHolder nonConfig) {
        fragmentDelegate.fragmentManager.restoreAllState(savedState, nonConfig);
    }

    public FragmentStateHolder retainNonConfigurationState() {
        return fragmentDelegate.fragmentManager.retainNonConfig();
    }

    public void dispatchActivityCreated() {
        fragmentDelegate.fragmentManager.dispatchActivityCreated();
    }

    public void dispatchStart() {
        fragmentDelegate.fragmentManager.dispatchStart();
    }

    /**
     * Each dispatch method passes straight through with no checks of its own, so the order in
     * which callers invoke start, resume, pause, stop and destroy is the order the manager sees.
     */
    public void  dispatchResume() {
        fragmentDelegate.fragmentManager.dispatchResume();
    }

    public void dispatchPause() {
        fragmentDelegate.fragmentManager.dispatchPause();
    }

    public void dispatchStop() {
        fragmentDelegate.fragmentManager.dispatchStop();
    }

    public void dispatchDestroyView() {
        fragmentDelegate.fragmentManager.dispatchDestroyView();
    }

    public void dispatchDestroy() {
        fragmentDelegate.fragmentManager.dispatchDestroy();
    }

    public void dispatchMultiWindowModeChanged(boolean isInMultiWindowMode) {
        fragmentDelegate.fragmentManager.dispatchMultiWindowModeChanged(isInMultiWindowMode);
    }

    public void dispatchPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        fragmentDelegate.fragmentManager.dispatchPictureInPictureModeChanged(isInPictureInPictureMode);
    }

    public void dispatchConfigurationChanged(Configuration newConfig) {
        fragmentDelegate.fragmentManager.dispatchConfigurationChanged(newConfig);
    }

    public void dispatchLowMemory() {
        fragmentDelegate.fragmentManager.dispatchLowMemory();
    }

    /**
     * The menu methods return the manager's boolean result unchanged, so the caller can decide
     * from it whether to fall back to its own handling.
     */
    public boolean onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        return fragmentDelegate.fragmentManager.dispatchCreateOptionsMenu(menu, inflater);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return fragmentDelegate.fragmentManager.dispatchPrepareOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return fragmentDelegate.fragmentManager.dispatchOptionsItemSelected(item);
    }

    public boolean onContextItemSelected(MenuItem item) {
        return fragmentDelegate.fragmentManager.dispatchContextItemSelected(item);
    }

    public void dispatchOptionsMenuClosed(Menu menu) {
        fragmentDelegate.fragmentManager.dispatchOptionsMenuClosed(menu);
    }

    /**
     * Runs whatever transactions the manager has queued and returns the manager's result as is.
     */
    public boolean execPendingActions() {
        return fragmentDelegate.fragmentManager.execPendingActions();
    }
}
