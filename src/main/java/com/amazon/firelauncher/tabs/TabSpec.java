/*
 * Description of one tab: name, label resource, content targets, position, default flag and
 * display properties.
 */
package com.amazon.firelauncher.tabs;

import com.amazon.firelauncher.content.TabTargetInfo;
import com.amazon.firelauncher.ui.ContentDisplayProperties;

public interface TabSpec {
    String getName();
    int getLabelResId();
    TabTargetInfo getTargetInfo();
    int getPosition();
    boolean isDefault();
    ContentDisplayProperties getContentDisplayProperties();
}
