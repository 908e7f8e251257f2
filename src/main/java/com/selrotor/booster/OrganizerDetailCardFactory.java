package com.selrotor.booster;

/**
 * Puts the organizer's summary card (how many notifications it holds, from which apps) on the
 * done pages.
 */
public class OrganizerDetailCardFactory implements DonePageItemProducer {
    @Override
    public DonePageCard getItem(String id) {
        return new OrganizerDetailCard2();
    }

    @Override
    public String getName() {
        return "OrganizerDetail";
    }
}
