package com.melsato.ui;

import com.jgoodies.validation.util.PropertyValidationSupport;

/**
 * A {@link PropertyValidationSupport} that can be subclassed or used as is: it collects the
 * property messages of one validation target and role.
 */
public class PropertyValidationSupportExtendable extends PropertyValidationSupport
{
    /**
     * @param target the object validated
     * @param role the role (message key prefix) of the messages
     */
    public PropertyValidationSupportExtendable(Object target, String role) {
        super(target, role);
    }
}
