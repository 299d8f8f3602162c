/*
 * A tabbed pane addressed by ProjectPaneTabs values, each found by looking up its title with
 * indexOfTab. Operations on a tab that is not present are logged and ignored. Disabling the
 * selected tab first moves the selection to a fallback tab.
 */
package com.melsato.assembly.view;

import java.awt.Component;

import javax.swing.JTabbedPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LabeledTabbedPane extends JTabbedPane {
    private final Log log = LogFactory.getLog(getClass());

    //Tab selected instead when the currently selected tab gets disabled
    private ProjectPaneTabs safeTab;

    LabeledTabbedPane(ProjectPaneTabs tab) {
        safeTab = tab;
    }

    /**
     * Sets the component's name to a style tag, then adds the tab under the tab's title.
     */
    public Component add(ProjectPaneTabs tab, Component comp) {
        comp.setName("style:RocheWorkingAreaStyle");
        return add(tab.getTabTitle(), comp);
    }

    public void setSafeTab(ProjectPaneTabs safeTab) {
        this.safeTab = safeTab;
    }

    public ProjectPaneTabs getSafeTab() {
        return safeTab;
    }

    /**
     * Returns -1 when no tab has this title; when titles repeat, the first matching tab wins.
     */
    private int getTabIndex(ProjectPaneTabs tab) {
        return indexOfTab(tab.getTabTitle());
    }

    public void setToolTipTextTab(ProjectPaneTabs tab, String toolTip) {
        if (isUnSafe(tab)) { return; }
        setToolTipTextAt(getTabIndex(tab), toolTip);
    }

    public void setSelectedTab(ProjectPaneTabs tab) {
        if (isUnSafe(tab)) { return; }
        setSelectedIndex(getTabIndex(tab));
    }

    public boolean isSelectedTab(ProjectPaneTabs tab) {
        final int currentIndex = getSelectedIndex();
        final int currentTabIndex = getTabIndex(tab);
        // Both indexes are checked against -1 so that a missing tab does not count as selected
        // when nothing is selected.
        return currentIndex != -1 && currentTabIndex != -1 && currentIndex == currentTabIndex;
    }

    public void setEnabledAtTab(ProjectPaneTabs tab, boolean enabled) {
        if (isUnSafe(tab)) { return; }
        // The selection moves before the tab is disabled, so it is not left on a disabled tab; if
        // safeTab is the tab being disabled, that tab stays selected.
        if (!enabled && isSelectedTab(tab) && safeTab != null) {
            setSelectedTab(safeTab);
        }
        setEnabledAt(getTabIndex(tab), enabled);
        // The tooltip switches between the tab's active and inactive texts.
        setToolTipTextTab(tab, enabled ? tab.getActiveToolTip() : tab.getInactiveToolTip());
    }

    public boolean isEnabledAtTab(ProjectPaneTabs tab) {
        if (isUnSafe(tab)) { return false; }
        return isEnabledAt(getTabIndex(tab));
    }

    /**
     * Returns true, after logging, when the tab is missing; the message names isEnabledAt
     * whichever method called it.
     */
    private boolean isUnSafe(ProjectPaneTabs tab) {
        final int tabIndex = getTabIndex(tab);
        if (tabIndex == -1) {
            log.error("Attempted to isEnabledAt on non-existent tab '" + tab.getTabTitle() + "'");
            return true;
        }
        return false;
    }
}
