/*
 * Declares the tab lookup and selection operations a tab bar relies on.
 */
package amazon.fluid.widget;

import android.view.View;

/* package */ interface TabContainer {
    void setSelectedTab(int position);
    View getTab(int position);
    int getTabCount();
    int getSelectedTabPosition();
}
