/*
 * Abstract page container that reports whether it has content and looks up views by id. By
 * default, createFragment builds a fragment from a class name and arguments through
 * Fragment.instantiate.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class PageHost {
    public abstract boolean hasContent();
    public abstract View findView(int id);
    public Fragment createFragment(Context context, String className, Bundle args) {
        return Fragment.instantiate(context, className, args);
    }
}
