package com.melsato.assembly.view.projectdata;

import javax.swing.Action;

/**
 * A project data view exposes the actions that add and remove its entries.
 */
public interface IProjectDataView {
    /**
     * gets add action
     */
    Action getAddAction();

    /**
     * gets remove action
     */
    Action getRemoveAction();

}
