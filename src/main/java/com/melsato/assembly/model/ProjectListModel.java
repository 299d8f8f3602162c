/*
 * Adapts one of a project's lists to a Swing list model, with subclasses supplying the list and
 * the event category that names it. A listener registered on the project's event hub at
 * construction forwards addition and removal events of that category as single-row interval
 * notifications, until release unregisters it.
 */
package com.melsato.assembly.model;

import com.melsato.observer.AdditionEvent;
import com.melsato.observer.ModelListenerAdapter;
import com.melsato.observer.RemovalEvent;

import java.util.List;

import javax.swing.AbstractListModel;

/**
 * List model for one of the project-specific lists.
 */
public abstract class ProjectListModel extends AbstractListModel {
    private final Project project;
    private final Property eventCategory;
    private final ProjectModelListener projectModelListener;

    protected ProjectListModel(Project project, Property eventCategory) {
        this.project = project;
        this.eventCategory = eventCategory;

        projectModelListener = new ProjectModelListener();
        project.getEventHub().addListener(projectModelListener);
    }

    public void release() {
        project.getEventHub().removeListener(projectModelListener);
    }


    abstract List getList();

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
    private class ProjectModelListener extends ModelListenerAdapter {

        public void receiveAddition(final AdditionEvent event) {
            // Categories are compared by identity, so only events tagged with this model's exact
            // category are forwarded.
            if (event.getListCategory() == eventCategory) {
                fireIntervalAdded(event.getAddedObject(), event.getFinalPosition(), event.getFinalPosition());
            }
        }

        public void receiveRemoval(RemovalEvent event) {
            if (event.getListCategory() == eventCategory) {
                // The removed row is given by its position before removal, and the event's own
                // source is passed on as the notification source.
                fireIntervalRemoved(event.getSource(), event.getInitialPosition(), event.getInitialPosition());
            }
        }

    }
}
