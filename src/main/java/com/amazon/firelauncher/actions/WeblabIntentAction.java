/*
 * Runs a wrapped IntentAction unchanged and lets callers attach a weblab ID and treatment as
 * intent extras. setWeblabInfo writes into the same intent that execute sends, so values set
 * beforehand go out with it, and a later call overwrites them.
 */
package com.amazon.firelauncher.actions;

public final class WeblabIntentAction extends DecoratedAction implements WeblabAction {

    private final IntentAction baseAction;

    public WeblabIntentAction(final IntentAction rootIntentAction) {
        super(rootIntentAction);
        baseAction = rootIntentAction;
    }

    @Override
    public void setWeblabInfo(String activeWeblabId, String activeWeblabTreatment) {
        baseAction.intent.putExtra("weblab_id", activeWeblabId);
        baseAction.intent.putExtra("weblab_treatment", activeWeblabTreatment);
    }
}
