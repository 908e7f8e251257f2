package com.selrotor.booster;

/**
 * The recommendations the work process's service may offer (work process).
 */
public class ServiceContentRegistry extends ContentRuleRegistry {
    private static final ServiceContentRegistry INSTANCE = new ServiceContentRegistry();

    public static ServiceContentRegistry getInstance() {
        return INSTANCE;
    }
}
