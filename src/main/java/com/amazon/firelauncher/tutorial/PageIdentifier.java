package com.amazon.firelauncher.tutorial;

/** Enumeration that identifies a page within a tutorial. */
enum PageIdentifier {
    /**
     * NewPages uses PAGE1 to PAGE4 and OtaPages uses PAGE1 to PAGE5.
     */
    PAGE1,
    PAGE2,
    PAGE3,
    PAGE4,
    PAGE5,
    PAGE6,
    PAGE7,
    PAGE8,
    PAGE9,
    INTRO_PAGE,
    TOU_PAGE,
    CONFIRMATION_PAGE,
    TRY_NOW_PAGE,
    TIPS_PAGE
}
