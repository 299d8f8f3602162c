package com.melsato.converter;

import com.jgoodies.binding.value.AbstractWrappedValueModel;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

/**
 * Wraps a value model whose changes may be fired from any thread and re-fires them on the event
 * dispatch thread, so that components bound to this model are only updated there. Reading and
 * writing the value go straight to the wrapped model.
 */
public class InvokeLaterValueModel extends AbstractWrappedValueModel
{
    public InvokeLaterValueModel(ValueModel wrappee) {
        super(wrappee);
    }

    public Object getValue() {
        return getWrappee().getValue();
    }

    public void setValue(Object newValue) {
        getWrappee().setValue(newValue);
    }

    /**
     * Creates the handler that passes each change of the wrapped model on, later, on the event
     * dispatch thread.
     */
    protected PropertyChangeListener createValueChangeHandler() {
        return new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fireValueChange(evt.getOldValue(), evt.getNewValue());
                    }
                });
            }
        };
    }
}
