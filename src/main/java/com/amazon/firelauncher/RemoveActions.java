package com.amazon.firelauncher;

public final class RemoveActions {

    public static final String ITEM_ID_EXTRA_KEY = "ITEM_ID";

    private RemoveActions() {
        // Utility Class
    }

    public enum RemoveType {
        FROM_HOME, FROM_DEVICE,
    }

    /**
     * @return returns the remove action based on the remove type and item id
     */
    public static String getAction(RemoveType type, String itemId) {
        // The enum prints as its name, so (FROM_HOME, "42") gives
        // "com.amazon.firecard.action.remove.FROM_HOME.42".
        return String.format("com.amazon.firecard.action.remove.%s.%s", type, itemId);
    }

}
