package com.selrotor.booster;

import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public class TransitionCompat {
    /**
     * API 21 and above uses TransitionApi21. Older versions fall back to a ghost view added to
     * viewGroup. The matrix is used only on the first path.
     */
    public static AdContainer createTransition(View view, ViewGroup viewGroup, Matrix matrix) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return TransitionApi21.createTransition(view, viewGroup, matrix);
        }
        return GhostView.addGhost(view, viewGroup);
    }

    /**
     * Must take the same API branch as createTransition, so it undoes what that call added.
     */
    public static void clearTransition(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionApi21.clearTransition(view);
        } else {
            GhostView.removeGhost(view);
        }
    }
}
