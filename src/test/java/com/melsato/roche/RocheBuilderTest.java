/*
 * Tests RocheBuilder, whose get builds a panel from getLayoutSpecs and populate, caches it, and
 * returns the cache afterwards, while set replaces what get returns. The first test counts
 * populate calls and checks the FormLayout column count, one converted unit and the single added
 * label. The second expects get to throw BuilderException with a non-empty message, both for a
 * subclass that overrides nothing and for one whose spec has an unknown unit.
 */
package com.melsato.roche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melsato.ui.builder.BuilderException;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

public class RocheBuilderTest
{
    @Test
    public void buildsOnceFromSpecsAndPopulate() throws BuilderException {
        // A one-element array lets the anonymous subclass count populate calls, because a local
        // int could not be changed from inside it.
        final int[] builds = {0};
        RocheBuilder view = new RocheBuilder()
        {
            @Override
            protected String[] getLayoutSpecs() {
                // The first string gives the columns and the second the rows.
                // RocheMeasures.convert turns BRU into 4dlu and (B/2)RU into 2dlu, so the columns
                // are 4dlu, pref, 4dlu.
                return new String[] {"BRU, pref, BRU", "(B/2)RU, pref"};
            }

            @Override
            protected PanelBuilder populate(PanelBuilder builder, CellConstraints cc) {
                builds[0]++;
                builder.add(new JLabel("x"), cc.xy(2, 2));
                return builder;
            }
        };
        Component panel = view.get();
        // The second get returns the cached panel, and the count below shows that populate ran
        // only once.
        assertSame(panel, view.get());
        assertEquals(1, builds[0]);
        FormLayout layout = (FormLayout) ((JPanel) panel).getLayout();
        assertEquals(3, layout.getColumnCount());
        // FormLayout column indexes start at 1. encode may write a horizontal dialog unit as dluX,
        // so that suffix is folded back before comparing with the 4dlu that BRU converts to.
        assertEquals("4dlu", layout.getColumnSpec(1).encode().replace("dluX", "dlu"));
        assertEquals(1, ((JPanel) panel).getComponentCount());

        JLabel replacement = new JLabel();
        // set replaces what get returns, even with a component that was not built from specs.
        view.set(replacement);
        assertSame(replacement, view.get());
    }

    @Test
    public void failsWithBuilderExceptionWithoutValidSpecs() {
        RocheBuilder noSpecs = new RocheBuilder()
        {
        };
        RocheBuilder badSpecs = new RocheBuilder()
        {
            @Override
            protected String[] getLayoutSpecs() {
                // 5qq is not a unit that FormLayout decodes, so building must fail.
                return new String[] {"pref, 5qq", "pref"};
            }
        };
        for (RocheBuilder view : new RocheBuilder[] {noSpecs, badSpecs}) {
            try {
                view.get();
                fail("no panel without valid layout specs");
            }
            catch (BuilderException expected) {
                assertTrue(expected.getMessage().length() > 0);
            }
        }
    }
}
