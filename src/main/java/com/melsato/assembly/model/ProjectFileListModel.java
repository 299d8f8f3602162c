/*
 * Adapts one of a project's lists to a Swing list model, with subclasses supplying the list and
 * the event category that identifies it. The constructor registers a listener on the project's
 * event hub. That listener turns addition and removal events of the matching category into one-row
 * interval notifications until release unregisters it.
 */
package com.melsato.assembly.model;

import com.melsato.observer.AdditionEvent;
import com.melsato.observer.ModelListenerAdapter;
import com.melsato.observer.RemovalEvent;

import java.util.List;

import javax.swing.AbstractListModel;

/**
 * List model for one of the project-specific file lists.
 */
public abstract class ProjectFileListModel extends AbstractListModel {
    private final Project project;
    private final Property eventCategory;
    private final ProjectFileModelListener projectFileModelListener;

    protected ProjectFileListModel(Project project, Property eventCategory) {
        this.project = project;
        this.eventCategory = eventCategory;

        projectFileModelListener = new ProjectFileModelListener();
        project.getEventHub().addListener(projectFileModelListener);
    }

    public void release() {
        project.getEventHub().removeListener(projectFileModelListener);
    }


    abstract List<Object> getList();

    /**
     * The flag is ignored; each call returns the same list as getList().
     */
    public List getList(boolean filterResults) {
        return getList();
    }

    public int getSize() {
        return getList().size();
    }

    public Object getElementAt(int index) {
        return getList().get(index);
    }

    /**
     * Listens for modifications to the project and reacts to changes in the
     * list of this model's event category.
     */
    private class ProjectFileModelListener extends ModelListenerAdapter {

        public void receiveAddition(AdditionEvent event) {
            if (event.getListCategory() == eventCategory) {
                // Uses the added object as the notification source and the final position as both
                // ends of the interval.
                fireIntervalAdded(event.getAddedObject(), event.getFinalPosition(), event.getFinalPosition());
            }
        }

        public void receiveRemoval(RemovalEvent event) {
            if (event.getListCategory() == eventCategory) {
                // Reports the row by its position before removal.
                fireIntervalRemoved(event.getSource(), event.getInitialPosition(), event.getInitialPosition());
            }
        }
    }

}
