/*
 * Immutable pair of COR and PFM strings, either of which may be null, compared by value so that
 * only a real change counts as different.
 */
package com.amazon.firelauncher.services;

import com.amazon.firecard.utility.RuntimeUtils;

class CorPfm {
    private final String cor;
    private final String pfm;

    public CorPfm(final String cor, final String pfm) {
        this.cor = cor;
        this.pfm = pfm;
    }

    public String getCor() {
        return cor;
    }

    public String getPfm() {
        return pfm;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Exact class match, so an instance of a subclass never equals a CorPfm.
        if (o == null || CorPfm.class != o.getClass()) {
            return false;
        }

        final CorPfm corPfm = (CorPfm) o;

        // Null-safe per field: (null, "p") equals (null, "p"), but it does not equal ("c", "p").
        if (cor != null ? !cor.equals(corPfm.cor) : corPfm.cor != null) {
            return false;
        }
        return pfm != null ? pfm.equals(corPfm.pfm) : corPfm.pfm == null;

    }

    @Override
    public int hashCode() {
        int result = cor != null ? cor.hashCode() : 0;
        // Standard 31-multiplier hash that uses 0 for null fields, consistent with equals.
        result = 31 * result + (pfm != null ? pfm.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Both fields pass through RuntimeUtils.obscure, so logs print the obscured form of each
        // one.
        return "{" +
                "cor='" + RuntimeUtils.obscure(cor) + '\'' +
                ", pfm='" + RuntimeUtils.obscure(pfm) + '\'' +
                '}';
    }
}
