package com.selrotor.booster;

/**
 * The promotions the "UninstallAlert" placement may show beside the reminder about the files an
 * uninstalled app left (work process).
 */
public class ResidualJunkPlacement extends ContentRuleRegistry {
    private static final ResidualJunkPlacement INSTANCE = new ResidualJunkPlacement();

    public static ResidualJunkPlacement getInstance() {
        return INSTANCE;
    }
}
