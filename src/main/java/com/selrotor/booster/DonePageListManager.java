/*
 * Holds one process-wide map from producer name to DonePageItemProducer. getItemList reads the
 * ordered card names for an entrance from RemoteConfig, asks each registered producer for a card
 * and keeps the valid ones. It then inserts ad cards from the "Ad" producer. The ad entries in the
 * name list only set how many ads there are and where the first goes.
 */
package com.selrotor.booster;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DonePageListManager {
    private HashMap<String, DonePageItemProducer> producers = new HashMap<>();
    private volatile static DonePageListManager instance;

    private DonePageListManager() {
    }

    /**
     * Double-checked locking; volatile makes the instance built inside the lock visible to threads
     * that skip it.
     */
    public static DonePageListManager getInstance() {
        if (instance == null) {
            synchronized (DonePageListManager.class) {
                if (instance == null) {
                    instance = new DonePageListManager();
                }
            }
        }
        return instance;
    }

    public void registerProducer(final DonePageItemProducer producer) {
        if (producer == null) {
            return;
        }
        // Null producers and repeated names are ignored, so the first producer registered under a
        // name wins.
        if (!producers.containsKey(producer.getName())) {
            producers.put(producer.getName(), producer);
            Logger3.log("DONE_PAGE_LIST_MGR", "registerDonePageListItemProducer(), class = "
                    + producer.getClass().getSimpleName());
        }
    }

    public List<DonePageCard<BaseCardViewHolder>> getItemList(String entrance) {
        List<String> itemNames = new ArrayList<>();
            // Any exception, including a non-String entry, stops reading and keeps the names
            // gathered so far, possibly none.
            try {
                for (Object item : (List) RemoteConfig.getList(
                        "Application", "Modules", "Promote", "CardStringList", "EntranceString",
                        entrance
                )) {
                    itemNames.add((String) item);
                }
            } catch (Exception e) {
            }
        List<DonePageCard<BaseCardViewHolder>> items = new ArrayList<>();
        int adItemCount = 0;
        int nextAdIndex = -1;
        for (String itemName : itemNames) {
            DonePageItemProducer producer = producers.get(itemName);
            // Names with no registered producer are skipped, so "Ad" entries count only when an Ad
            // producer is registered.
            if (producer == null) {
                Logger3.log("DONE_PAGE_LIST_MGR", "getDonePageListItemList(), item no register, itemName = " + itemName);
                continue;
            }
            if (TextUtils.equals(itemName, "Ad")) {
                ++adItemCount;
                if (nextAdIndex == -1) {
                    // The first ad slot is the number of non-ad cards kept before the first "Ad"
                    // entry.
                    nextAdIndex = items.size();
                }
                Logger3.log("DONE_PAGE_LIST_MGR", "getDonePageListItemList(), item ad, adItemCount = " + adItemCount);
                continue;
            }

            DonePageCard item = producer.getItem(entrance);
            if (item == null) {
                Logger3.log("DONE_PAGE_LIST_MGR", "getDonePageListItemList(), item is null, itemName = " + itemName);
                continue;
            }
            if (!item.isValid()) {
                Logger3.log("DONE_PAGE_LIST_MGR", "getDonePageListItemList(), item is not valid, itemName = " + itemName);
                continue;
            }
            items.add(item);
        }


        // ad cards start at the first ad's slot and are spaced three positions apart
        DonePageItemProducer adProducer = producers.get("Ad");
        if (adProducer != null) {
            // Worked case: names A, Ad, B, C, Ad, D give cards [A, B, C, D], two ads and slot 1;
            // ads go to index 1, then 4, giving [A, Ad, B, C, Ad, D]. An invalid ad uses up one of
            // the count without moving the slot, and the loop ends once the slot passes the list's
            // end.
            for (int i = 0; i < adItemCount && nextAdIndex <= items.size(); i++) {
                DonePageCard adItem = adProducer.getItem(entrance);
                if (adItem == null) {
                    Logger3.log("DONE_PAGE_LIST_MGR", "getDonePageListItemList(), ad item is null");
                    // A null ad ends all further ad insertion.
                    break;
                }
                if (!adItem.isValid()) {
                    Logger3.log("DONE_PAGE_LIST_MGR", "getDonePageListItemList(), ad item is not valid");
                } else {
                    items.add(nextAdIndex, adItem);
                    nextAdIndex += 3;
                }
            }
        }

        for (DonePageCard item : items) {
            Logger3.log("DONE_PAGE_LIST_MGR", "getDonePageListItemList(), show item, itemName = " + item.getName());
        }
        return items;
    }
}
