package com.selrotor.booster;

/**
 * Makes the done page's "GameBooster" card, which suggests the game boost folder.
 */
public class DonePageItemFactory implements DonePageItemProducer {

    @Override
    public String getName() {
        return "GameBooster";
    }

    @Override
    public DonePageCard getItem(String entrance) {
        return new CardListProvider();
    }
}
