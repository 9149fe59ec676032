package com.amazon.mas.platform.api.data;

/**
 * Kind of app-store content an entitlement is for; ALL asks for every kind.
 */
public enum ContentType {
    GAME, VIDEO, MUSIC, PERIODICAL, OTHER, ALL
}
