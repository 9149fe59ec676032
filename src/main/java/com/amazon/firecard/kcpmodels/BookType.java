/*
 * Enumerates book kinds, each pairing a numeric value from 0 to 5 with a four-letter name;
 * BT_UNKNOWN alone carries -1 and an empty name.
 */
package com.amazon.firecard.kcpmodels;

public enum BookType {
    BT_UNKNOWN(-1, ""),
    BT_EBOOK(0, "EBOK"),
    BT_EBOOK_SAMPLE(1, "EBSP"),
    BT_EBOOK_MAGAZINE(2, "MAGZ"),
    BT_EBOOK_NEWSPAPER(3, "NWPR"),
    BT_EBOOK_PDOC(4, "PDOC"),
    BT_EBOOK_PSNL(5, "PSNL");

    private int mValue;
    private String mName;

    BookType(int value, String name) {
        mValue = value;
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public int getValue() {
        return mValue;
    }
}
