/*
 * Wraps ActivityOptions for custom enter and exit animations so callers get one type on every API
 * level: from API 16 the factory returns a subclass holding the platform options, and below that a
 * plain instance.
 */
package com.selrotor.booster;

import android.app.ActivityOptions;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

public class ActivityOptionsCompat {
    protected ActivityOptionsCompat() {
    }

    public static ActivityOptionsCompat makeCustomAnimation(Context context, int enterResId, int exitResId) {
        if (Build.VERSION.SDK_INT >= 16) {
            return new ActivityOptionsCompatApi16(ActivityOptions.makeCustomAnimation(context, enterResId, exitResId));
        }
        return new ActivityOptionsCompat();
    }

    /**
     * Base case for API levels below 16, where a null bundle stands for no options at all.
     */
    public Bundle toBundle() {
        return null;
    }

    static class ActivityOptionsCompatApi16 extends ActivityOptionsCompat {
        private final ActivityOptions options;

        ActivityOptionsCompatApi16(ActivityOptions options) {
            this.options = options;
        }

        @Override
        public Bundle toBundle() {
            return this.options.toBundle();
        }
    }
}
