package com.melsato.ui;

import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.Validator;

/**
 * Validator of one property value. {@link #validate(Object)} stores the value in
 * {@link #value}, where the subclass's {@link #validate()} reads it.
 *
 * @param <T> the type of the value
 */
public abstract class PropertyValidator<T> implements Validator<T>
{
    /** The value being validated, set by {@link #validate(Object)}. */
    protected T value;

    /**
     * Validates a value.
     *
     * @param v the value
     * @return the result of {@link #validate()} for it
     */
    public ValidationResult validate(T v) {
        this.value = v;
        return validate();
    }

    /**
     * Validates {@link #value}.
     *
     * @return the messages found, empty when the value is valid
     */
    public abstract ValidationResult validate();
}
