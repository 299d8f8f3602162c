package com.melsato;

import java.lang.reflect.Field;

import org.apache.commons.logging.Log;

/**
 * Sets a bean's field reflectively and announces the change. The field is named by the
 * {@link Utilities#beanName bean name} of an enum constant and may be private and declared in any
 * superclass of the bean. Subclasses decide how the change is announced by implementing
 * {@link #fire}.
 */
public abstract class BeanPropertyChanger
{
    private final Object bean;

    public BeanPropertyChanger(Object bean) {
        this.bean = bean;
    }

    /**
     * Sets the field of the property to value and then fires the change with the old value.
     *
     * @throws IllegalArgumentException if the bean has no such field or value does not fit it
     */
    public void change(Enum propertyEnum, Object value) {
        String property = Utilities.beanName(propertyEnum);
        Field field = findField(property);
        Object oldValue;
        try {
            oldValue = field.get(bean);
            field.set(bean, value);
        }
        catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot set " + property + " of " + bean.getClass().getName(), e);
        }
        fire(propertyEnum, property, oldValue, value);
    }

    /**
     * Like {@link #change(Enum, Object)}, and also logs the change on log.
     */
    public void change(Enum propertyEnum, Object value, Log log) {
        log.info("change " + Utilities.beanName(propertyEnum) + " to " + value);
        change(propertyEnum, value);
    }

    /**
     * Announces that the field of propertyEnum, whose bean name is property, changed from
     * oldValue to newValue.
     */
    protected abstract void fire(Enum propertyEnum, String property, Object oldValue, Object newValue);

    private Field findField(String name) {
        for (Class<?> type = bean.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            }
            catch (NoSuchFieldException e) {
                // Look in the superclass.
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + bean.getClass().getName());
    }
}
