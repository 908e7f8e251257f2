/*
 * Supplies a BoostModule for a context; ModuleRegistry stores these under call names.
 */
package com.selrotor.booster;

import android.content.Context;

public interface ModuleFactory<T extends BoostModule> {
    T getModule(Context context);
}
