/*
 * Collects the Swing component for each Property; initialize then marks the components of
 * validated properties as mandatory and attaches a validation message key of the form
 * Project.<property> to each. Components must be put before initialize is called, since later ones
 * are not annotated.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.model.Property;
import com.jgoodies.validation.view.ValidationComponentUtils;

import java.util.EnumMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class ComponentAnnotations
  {
    /**
     * EnumMap keeps one component per property and iterates in enum order; putting a property
     * again replaces its component.
     */
    private final Map<Property, JComponent> components;

    public ComponentAnnotations()
      {
        components = new EnumMap<Property, JComponent>(Property.class);
      }

    public void initialize()
      {
        for (Property property : components.keySet())
          {
            initialize(property);
          }
      }

    private void initialize(Property property)
      {
        if (property.isValidated())
          {
            initialize(property, components.get(property));
          }
      }

    private void initialize(Property property, JComponent validatedComponent)
      {
        // Set the component mandatory
        ValidationComponentUtils.setMandatory(validatedComponent, true);
        if (validatedComponent instanceof JTextComponent)
          {
            ValidationComponentUtils.setMandatoryBackground((JTextComponent) validatedComponent);
          }

        // Existing message keys are kept and the new key is appended last, so calling initialize
        // twice appends the same key again.
        Object[] messageKeys = ValidationComponentUtils.getMessageKeys(validatedComponent);
        if (messageKeys != null)
          {
            Object[] nmk = new Object[messageKeys.length + 1];
            System.arraycopy(messageKeys, 0, nmk, 0, messageKeys.length);
            nmk[nmk.length - 1] = createKey(property);
            ValidationComponentUtils.setMessageKeys(validatedComponent, nmk);
          }
        else
          {
            ValidationComponentUtils.setMessageKey(validatedComponent, createKey(property));
          }
      }

    private static String createKey(Property property)
      {
        // The key uses the property's toString, so it reads Project. followed by that text.
        return "Project." + property;
      }

    public void put(Property property, JComponent component)
      {
        components.put(property, component);
      }
  }
