/*
 * Tab descriptor that supplies the fixed label "Memory".
 */
package com.selrotor.booster;

public class MemoryTabInfo implements TabInfo {
    @Override
    public String getLabel() {
        return "Memory";
    }

}
