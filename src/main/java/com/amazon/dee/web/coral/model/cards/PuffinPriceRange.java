/*
 * Pairs a price-range String with a symbol String as a mutable bean, used as the type of Puffin's
 * priceRangeWithSymbol field. hashCode and equals cover both fields through Helper, seeded with
 * classNameHashCode.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class PuffinPriceRange {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.PuffinPriceRange");
    private String priceRange;
    private String symbol;

    public String getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(final String priceRange) {
        this.priceRange = priceRange;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(final String symbol) {
        this.symbol = symbol;
    }

    @Override
    public int hashCode() {
        return Helper.hash(classNameHashCode,
                priceRange,
                symbol);
    }

    @Override
    public boolean equals(final Object o) {
        // A null argument, or any object that is neither a PuffinPriceRange nor a subclass of it,
        // returns false before any field is read.
        if (!(o instanceof PuffinPriceRange)) return false;
        PuffinPriceRange that = (PuffinPriceRange) o;
        return true
                && Helper.equals(priceRange, that.priceRange)
                && Helper.equals(symbol, that.symbol);
    }
}
