package com.selrotor.booster;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The contents that may take the turn after a clean (work process), such as the charging report:
 * asked in the order added, the first that shows something ends the turn.
 */
public class ChargingContentRegistry {
    private static final ChargingContentRegistry INSTANCE = new ChargingContentRegistry();

    private final List<CleanPlacement> contents = new CopyOnWriteArrayList<>();

    public static ChargingContentRegistry getInstance() {
        return INSTANCE;
    }

    public void addContent(CleanPlacement content) {
        contents.add(content);
    }

    /** True when a content showed something. */
    public boolean processCleanContent() {
        for (CleanPlacement content : contents) {
            if (RuleRegistry.getInstance().isAvailable(content.getName()) && content.processCleanContent()) {
                return true;
            }
        }
        return false;
    }
}
