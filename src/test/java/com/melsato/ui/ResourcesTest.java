package com.melsato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.melsato.ui.testbundle.deep.Probe;

import org.junit.Test;

/**
 * Lookup of strings and images through the class bundle, its package and the parent packages.
 */
public class ResourcesTest
{
    @Test
    public void stringsComeFromTheNearestBundle() {
        Resources r = ResourceFactory.get(Probe.class);
        assertEquals("class", r.getString("override"));
        assertEquals("p", r.getString("parentOnly"));
        assertEquals("\u00a9 Melsato", r.getString("copyright"));
        assertEquals("!no.such.key.here!", r.getString("no.such.key.here"));
        assertSame(r, ResourceFactory.get(Probe.class));

        // A nested class reads the bundle named after its top-level class.
        assertEquals("class", ResourceFactory.get(Probe.Inner.class).getString("override"));
    }

    @Test
    public void imagesAreFoundInParentFolders() {
        Resources r = ResourceFactory.get(Probe.class);
        assertEquals(2, r.getIcon("dot").getIconWidth());
        assertEquals(1, r.getImage("dot").getHeight(null));
        assertNull(r.getIcon("nosuchimage"));
        assertNull(r.getImage("nosuchimage"));

        // Other files resolve like Class.getResource: relative to the package, or absolute.
        assertNotNull(r.getResource("Probe.properties"));
        assertNull(r.getResource("dot.png"));
        assertNotNull(r.getResource("/com/melsato/ui/testbundle/dot.png"));
    }
}
