package com.selrotor.booster;

/**
 * The app's layout for a native ad shown in an express ad's place: the layout resource and the
 * ids of its title, body, icon, call-to-action and ad-choices views (0 for a view it lacks).
 */
public class AdCustomLayout {
    private final int layoutId;
    private int titleId;
    private int bodyId;
    private int iconId;
    private int actionId;
    private int choiceId;

    public AdCustomLayout(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setTitleId(int id) {
        titleId = id;
    }

    public void setTitleViewId(int id) {
        titleId = id;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setBodyId(int id) {
        bodyId = id;
    }

    public void setBodyViewId(int id) {
        bodyId = id;
    }

    public int getBodyId() {
        return bodyId;
    }

    public void setIconId(int id) {
        iconId = id;
    }

    public void setIconViewId(int id) {
        iconId = id;
    }

    public int getIconId() {
        return iconId;
    }

    public void setCallToActionId(int id) {
        actionId = id;
    }

    public void setActionViewId(int id) {
        actionId = id;
    }

    public int getActionId() {
        return actionId;
    }

    public void setAdChoiceId(int id) {
        choiceId = id;
    }

    public void setChoiceViewId(int id) {
        choiceId = id;
    }

    public int getChoiceId() {
        return choiceId;
    }
}
