package com.melsato;

import com.jgoodies.binding.beans.Model;

/**
 * Base of the bound beans whose setters go through {@link #changer}: a setter calls
 * changer.change(constant, value), which assigns the field named by the constant's bean name and
 * fires the bean property change of that name.
 *
 * @param <E> enum of the bean's properties
 */
public abstract class ChangeModel<E extends Enum<E>> extends Model
{
    /**
     * Sets fields of this bean and fires their property changes.
     */
    protected final BeanPropertyChanger changer = new BeanPropertyChanger(this) {
        @Override
        protected void fire(Enum propertyEnum, String property, Object oldValue, Object newValue) {
            firePropertyChange(property, oldValue, newValue);
        }
    };
}
