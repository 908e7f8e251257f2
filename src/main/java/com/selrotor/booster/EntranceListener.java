/*
 * Two callbacks the entrance view raises: the primary action and the content action.
 */
package com.selrotor.booster;

public interface EntranceListener {
    void onPrimaryAction();
    void onContentAction();
}
