package com.selrotor.booster;

public class OrganizerCardFactory implements DonePageItemProducer {
    @Override
    public DonePageCard getItem(String id) {
        // Compact layout gets the FlexibleCardHolder-based lite variant. Both variants report the name
        // "Organizer".
        if (CardLayoutConfig.isCompactLayout()) {
            return new OrganizerCardLite();
        }
        return new OrganizerCard();
    }

    @Override
    public String getName() {
        return "Organizer";
    }
}
