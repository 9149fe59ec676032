/*
 * Extends ImageReference with an icon string and adds its own seed and the icon on top of the
 * parent's hash and equality.
 */
package com.amazon.dee.web.coral.model.cards;

public class IconImageReference extends ImageReference {

    public IconImageReference() {

    }

    private String icon;

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.cards.IconImageReference");
    public int hashCode() {
        // The result starts from super.hashCode(), so fallbackIcon affects it as well as icon.
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(super.hashCode(), IconImageReference.classNameHashCode, this.icon);
    }

    public boolean equals(Object object) {
        if (!(object instanceof IconImageReference)) { return false; }

        IconImageReference other = (IconImageReference)object;
        // super.equals runs first and compares fallbackIcon. icon is compared only if that check
        // passes.
        return super.equals(object) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.icon, other.icon) 
            ;
    }

}
