package com.melsato.converter;

import com.jgoodies.binding.value.AbstractConverter;
import com.jgoodies.binding.value.ValueModel;

/**
 * Converter that only presents the subject's value: subclasses implement
 * {@link #convertFromSubject(Object)}, and setting a value is refused.
 */
public abstract class ReadOnlyAbstractConverter extends AbstractConverter
{
    protected ReadOnlyAbstractConverter(ValueModel subject) {
        super(subject);
    }

    /**
     * @throws UnsupportedOperationException always: the converter is read-only
     */
    public void setValue(Object newValue) {
        throw new UnsupportedOperationException("Read-only converter");
    }
}
