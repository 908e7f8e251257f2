package com.selrotor.booster;

/**
 * The features whose recommendation cards the work process may show.
 */
public class CardRegistry extends ContentRuleRegistry {
    private static final CardRegistry INSTANCE = new CardRegistry();

    public static CardRegistry getInstance() {
        return INSTANCE;
    }
}
