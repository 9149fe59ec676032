package com.amazon.firecard.utility.weblab;

/**
 * An experiment: its name, the gate that must be open for it to apply, the treatment used when no
 * other is known, and how many treatments it has.
 */
public interface Weblab {

    /**
     * The treatments of a weblab: control C, then T1 and T2.
     */
    enum Treatment {
        C,
        T1,
        T2
    }

    String getName();

    String getGate();

    Treatment getDefaultTreatment();

    int getTreatmentCount();

    String getDescription();
}
