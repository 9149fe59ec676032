package com.amazon.fireappscardproducer;

public final class R$dimen {
    /**
     * Dimension resource ID for the icon size; CardAppIconInventory reads it in pixels to scale
     * saved icons.
     */
    public static final int apps_lib_icon_size = 2131165382;
    private R$dimen() {
    }
}
