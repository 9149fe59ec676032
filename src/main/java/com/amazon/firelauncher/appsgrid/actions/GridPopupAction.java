package com.amazon.firelauncher.appsgrid.actions;

/** Base class for all actions that are launched from a popup menu shown on a long press of a grid item. */
public abstract class GridPopupAction {
    private final int nameResId;
    private final int textColorResId;
    /**
     * Only one naming form is meaningful per action. The ID constructor leaves this empty, and the
     * string constructor leaves the ID at 0.
     */
    private final String nameRes;

    protected GridPopupAction(int nameResId, int textColorResId) {
        this.nameResId = nameResId;
        this.textColorResId = textColorResId;
        this.nameRes = "";
    }

    protected GridPopupAction(String nameRes, int textColorResId) {
        this.nameResId = 0;
        this.nameRes = nameRes;
        this.textColorResId = textColorResId;
    }

    /** Returns the name of the action as a raw string resource ID. */
    public int getNameResId() {
        return nameResId;
    }

    /** Returns the color ID for this action's name. */
    public int getTextColorResId() {
        return textColorResId;
    }

    /** Returns the name of the action as a string. */
    public String getNameRes() {
        return nameRes;
    }

}
