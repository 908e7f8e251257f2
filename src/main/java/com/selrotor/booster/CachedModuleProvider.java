/*
 * Lazily builds one module per provider with double-checked locking; the volatile field lets later
 * calls skip the lock. Only the context of the first successful call is used, and later contexts
 * are ignored.
 */
package com.selrotor.booster;

import android.content.Context;

public abstract class CachedModuleProvider<M extends BoostModule> implements ModuleFactory<M> {
    private volatile M instance;

    public abstract M createInstance(Context context);

    @Override
    public final M getModule(Context context) {
        if (instance != null) {
            return instance; // 高速路径，大多数调用不会进入同步块中了。
        }
        synchronized (this) {
            if (instance == null) { // 保证并发下只执行一次初始化
                instance = createInstance(context);
                // 可能会抛出异常，下次调用时继续尝试
            }
            return instance;
        }
    }
}
