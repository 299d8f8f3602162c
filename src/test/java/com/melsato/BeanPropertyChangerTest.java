/*
 * Checks that a ChangeModel subclass's changer writes the field named after each enum constant,
 * with its first letter in lower case, and fires a bean property change carrying the old and new
 * value. It also checks that Utilities.getProperty maps such a name back to its constant.
 */
package com.melsato;

import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BeanPropertyChangerTest
{
    private enum Prop
    {
        Count, SelectedName
    }

    private static class Base extends ChangeModel<Prop>
    {
        private int count;

        /**
         * The field is written only through changer.change, so the assertions on the fields below
         * show that the changer reached it.
         */
        void setCount(int count) {
            changer.change(Prop.Count, count);
        }
    }

    private static class Derived extends Base
    {
        private String selectedName = "a";

        void setSelectedName(String name) {
            changer.change(Prop.SelectedName, name);
        }
    }

    @Test
    public void changeSetsTheFieldAndFiresTheBeanProperty() {
        Derived bean = new Derived();
        final List<String> events = new ArrayList<String>();
        bean.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                events.add(evt.getPropertyName() + ":" + evt.getOldValue() + "->" + evt.getNewValue());
            }
        });
        bean.setCount(5);
        bean.setSelectedName("b");
        // Setting the same value twice must fire only once, since the expected event list holds a
        // single selectedName entry.
        bean.setSelectedName("b");
        // The cast is needed because count is private to Base, and private fields are not members
        // of Derived.
        assertEquals(5, ((Base) bean).count);
        assertEquals("b", bean.selectedName);
        // The int field starts at 0 and the name at "a", which gives the old values 0 and a.
        assertEquals("[count:0->5, selectedName:a->b]", events.toString());
        assertEquals(Prop.SelectedName, Utilities.getProperty(Prop.class, "selectedName"));
        assertEquals(null, Utilities.getProperty(Prop.class, "other"));
    }
}
