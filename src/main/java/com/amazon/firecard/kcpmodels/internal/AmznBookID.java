package com.amazon.firecard.kcpmodels.internal;

import com.amazon.firecard.kcpmodels.BookType;
import com.amazon.firecard.kcpmodels.IBookID;

/**
 * Identifies a book by ASIN plus BookType. Both are expected non-null, because equals, hashCode
 * and getSerializedForm dereference them.
 */
public class AmznBookID implements IBookID {
    // <editor-fold desc="Private variables">

    private final String mAsin;
    private final BookType mType;

    // </editor-fold>

    /**
     * Creates a new AmznBookID, with the specified ID and type.
     *
     * @param asin the ASIN part of this ID.
     * @param type the type of book that this ID represents.
     */
    public AmznBookID(String asin, BookType type) {
        super();

        mAsin = asin;
        mType = type;
    }

    // <editor-fold desc="Getters">

    public String getAsin() {
        return mAsin;
    }

    public BookType getType() {
        return mType;
    }

    // </editor-fold>

    /**
     * Returns this book ID in its serialized form.
     */
    @Override
    public String getSerializedForm() {
        // Example: asin "B00X" with a type whose value is 2 gives "AMZNID0/B00X/2/". parse() reads
        // this format back.
        return "AMZNID0/" + mAsin + "/" + Integer.toString(mType.getValue()) + "/";
    }

    // <editor-fold desc="Object overrides">

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof AmznBookID)) {
            return false;
        }

        AmznBookID otherRID = (AmznBookID) other;

        // The ASIN and type together decide equality. Equal IDs have the same serialized form, so
        // hashCode stays consistent with this.
        return mAsin.equals(otherRID.mAsin) && mType == otherRID.mType;
    }

    @Override
    public int hashCode() {
        // Hashing the serialized string keeps the hash in step with equals without hashing each
        // field separately.
        return getSerializedForm().hashCode();
    }

    @Override
    public String toString() {
        return getSerializedForm();
    }

    // </editor-fold>

    // <editor-fold desc="Static methods">

    /**
     * Parses an Amazon book ID from a serialized representation.
     *
     * @param serializedValue the serialized representation.
     * @return an instance of this class, representing the ID, or null if the serialized form is not recognized.
     * @throws NumberFormatException if the type part of the serialized form is not a number.
     */
    static public AmznBookID parse(String serializedValue) {

        AmznBookID result = null;

        if (serializedValue != null && serializedValue.length() != 0 && serializedValue.startsWith("AMZNID0")) {
            // split drops the trailing empty string, so "AMZNID0/B00X/2/" gives three parts:
            // prefix, ASIN and type number.
            String[] array = serializedValue.split("/");
            // Any other part count, such as an ASIN containing '/', yields null.
            if (array.length == 3) {
                String typeStr = array[2];
                try {
                    int typeInt = Integer.parseInt(typeStr);
                    // A type number that matches no BookType leaves result null.
                    for (BookType type : BookType.values()) {
                        if (typeInt == type.getValue()) {
                            result = new AmznBookID(array[1], type);
                            break;
                        }
                    }

                }
                catch (NumberFormatException e) {

                    // A non-numeric type part propagates to the caller, as the Javadoc above says.
                    throw e;
                }
            }
        }

        // Null for null, empty or unrecognized input.
        return result;
    }

    // </editor-fold>
}
