/*
 * Declares an abstract surface over fragment management for support-library Fragments, with no
 * implementation here. It covers listing, finding, saving and restoring fragments, starting
 * transactions, popping the back stack, dumping state and running pending transactions. It also
 * defines a completion listener and a callback base class. Every lifecycle hook in that base class
 * defaults to doing nothing, so a subclass overrides only the events it cares about.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;

public abstract class FragmentManagerFacade {

    /**
     * No-argument callback type; this class declares it, but none of its abstract methods takes
     * one.
     */
    public interface OnCompleteListener {
        void onComplete();
    }

    public abstract List<Fragment> getFragments();

    public abstract boolean isStateSaved();

    public abstract Fragment.SavedState saveFragmentState(Fragment fragment);

    public abstract Fragment restoreFragment(Bundle bundle, String key);

    public abstract Fragment findFragmentByTag(String tag);

    public abstract FragmentTransaction beginTransaction();

    public abstract void popBackStackWithFlags(int flag, int i);

    public abstract void putFragment(Bundle bundle, String str, Fragment f);

    public abstract void dumpState(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

    public abstract boolean isDestroyed();

    public abstract boolean executePendingTransactions();

    /**
     * Each hook receives this facade and the fragment involved. The onPreAttached and onPreCreated
     * hooks are separate methods from onAttached and onCreated, so overriding one does not cover
     * the other.
     */
    public static abstract class FragmentLifecycleCallbacks {
        public void onAttached(FragmentManagerFacade fm, Fragment f, Context context) {}
        public void onPreAttached(FragmentManagerFacade fm, Fragment f, Context context) {}

        public void onCreated(FragmentManagerFacade fm, Fragment f, Bundle bundle) {}
        public void onPreCreated(FragmentManagerFacade fm, Fragment f, Bundle bundle) {}
        public void onActivityCreated(FragmentManagerFacade fm, Fragment f, Bundle bundle) {}
        public void onViewCreated(FragmentManagerFacade fm, Fragment f, View v, Bundle bundle) {}

        public void onStarted(FragmentManagerFacade fm, Fragment f) {}
        public void onResumed(FragmentManagerFacade fm, Fragment f) {}
        public void onPaused(FragmentManagerFacade fm, Fragment f) {}
        public void onStopped(FragmentManagerFacade fm, Fragment f) {}

        public void onSaveInstanceState(FragmentManagerFacade fm, Fragment f, Bundle bundle) {}

        public void onViewDestroyed(FragmentManagerFacade fm, Fragment f) {}
        public void onDestroyed(FragmentManagerFacade fm, Fragment f) {}
        public void onDetached(FragmentManagerFacade fm, Fragment f) {}
    }

}
