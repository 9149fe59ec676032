package com.amazon.dee.web.coral.model.templates;

import java.util.List;

/**
 * One row of a LocalSearchListTemplate1: three text cells and a list of MessageContainer actions.
 * It is not a Template subtype, so no inherited state takes part in equals.
 */
public class LocalSearchListTemplate1Texts {

    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.templates.LocalSearchListTemplate1Texts");
    /**
     * The three text cells are stored as given, with no checks for null or empty.
     */
    private String rightPrimaryTextField;
    private String leftTextField;
    private String rightSecondaryTextField;
    /**
     * Held by reference, not copied. It may be null or empty.
     */
    private List<MessageContainer> onClickAction;


    /**
     * Gets the rightPrimaryTextField.
     *
     * @return a rightPrimaryTextField
     */
    public String getRightPrimaryTextField() {
        return this.rightPrimaryTextField;
    }


    /**
     * Sets the rightPrimaryTextField.
     *
     * @param rightPrimaryTextField the rightPrimaryTextField to set
     */
    public void setRightPrimaryTextField(String rightPrimaryTextField) {
        this.rightPrimaryTextField = rightPrimaryTextField;
    }


    /**
     * Gets the leftTextField.
     *
     * @return a leftTextField
     */
    public String getLeftTextField() {
        return this.leftTextField;
    }


    /**
     * Sets the leftTextField.
     *
     * @param leftTextField the leftTextField to set
     */
    public void setLeftTextField(String leftTextField) {
        this.leftTextField = leftTextField;
    }


    /**
     * Gets the rightSecondaryTextField.
     *
     * @return a rightSecondaryTextField
     */
    public String getRightSecondaryTextField() {
        return this.rightSecondaryTextField;
    }


    /**
     * Sets the rightSecondaryTextField.
     *
     * @param rightSecondaryTextField the rightSecondaryTextField to set
     */
    public void setRightSecondaryTextField(String rightSecondaryTextField) {
        this.rightSecondaryTextField = rightSecondaryTextField;
    }


    /**
     * Gets the onClickAction.
     *
     * @return a onClickAction
     */

    public List<MessageContainer> getOnClickAction() {
        return this.onClickAction;
    }


    /**
     * Sets the onClickAction.
     *
     * @param onClickAction  the onClickAction to set
     */
    public void setOnClickAction(List<MessageContainer> onClickAction) {
        this.onClickAction = onClickAction;
    }

    @Override
    public int hashCode() {
        // There is no super hash because the class extends Object directly. Object's per-instance
        // hash would keep equal rows from hashing alike.
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(LocalSearchListTemplate1Texts.classNameHashCode, this.rightPrimaryTextField, this.leftTextField, this.rightSecondaryTextField, this.onClickAction);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        // A null argument or any other type returns false.
        if (!(obj instanceof LocalSearchListTemplate1Texts)) {
            return result;
        }
        LocalSearchListTemplate1Texts toCheck = ((LocalSearchListTemplate1Texts)obj);
        result =  (com.amazon.CoralAndroidClient.ClientBase.Helper.equals(rightPrimaryTextField, toCheck.rightPrimaryTextField)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(leftTextField, toCheck.leftTextField)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(rightSecondaryTextField, toCheck.rightSecondaryTextField)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(onClickAction, toCheck.onClickAction)
        );
        return result;
    }

}
