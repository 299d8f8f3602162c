/*
 * Shows a 2000-line result file through the ProjectResults view of a Mapper project, then finds
 * the view's JTable on the event thread. The test points the project at the file, polls until the
 * table counts 2000 rows, and reads a distant row and a near row on the event thread. It then
 * rewrites the file with 10 lines and expects a row past that new end to read as an empty string.
 */
package com.melsato.assembly.view;

import static org.junit.Assert.assertEquals;

import com.melsato.assembly.AppConfiguration;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.service.ProjectType;
import com.melsato.observer.EventHubAdapter;
import com.melsato.ui.action.ActionInfoMap;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Result Files tab: the chosen result file is shown line by line, from a window of it that is
 * read again as rows outside it are painted.
 */
public class ProjectResultsTest {

    /**
     * A fresh folder for each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void chosenResultFileIsShownAndARowPastTheEndOfAShrunkFileIsEmpty() throws Exception {
        File result = tmp.newFile("454NewblerMetrics.txt");
        write(result, 2000);
        // user.home points at an empty temporary folder only while AppConfiguration.validate runs,
        // and is restored right after.
        String home = System.getProperty("user.home");
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        AppConfiguration.validate();
        System.setProperty("user.home", home);
        Project project = new Project(new EventHubAdapter(), ProjectType.Mapper);
        project.initialize();
        ProjectResults view = new ProjectResults(null, new ProjectPresentationModel(new ActionInfoMap(10), project));
        view.setShowFileList(false);
        // One-element arrays let the lambdas run on the event thread hand back their results.
        JTable[] table = new JTable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                table[0] = find((Container) view.get());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        project.setResultContentFile(result.getPath());
        // Waits up to 100 polls of 100 ms; running out does not fail here, but the row count
        // assertion below does.
        for (int i = 0; i < 100 && table[0].getRowCount() != 2000; i++) {
            Thread.sleep(100);
        }
        Object[] cells = new Object[3];
        SwingUtilities.invokeAndWait(() -> {
            // Row 1500 and row 3 lie far apart, so both must be read from the file; row i holds
            // "line i" because write counts from 0.
            cells[0] = table[0].getValueAt(1500, 0);
            cells[1] = table[0].getValueAt(3, 0);
        });
        assertEquals(2000, table[0].getRowCount());
        assertEquals("line 1500", cells[0]);
        assertEquals("line 3", cells[1]);
        // the file is written again, shorter, while the table still counts its old lines
        write(result, 10);
        // Row 1600 is past the 10 lines now in the file, though still inside the old row count.
        SwingUtilities.invokeAndWait(() -> cells[2] = table[0].getValueAt(1600, 0));
        assertEquals("", cells[2]);
    }

    private static void write(File file, int lines) throws Exception {
        try (PrintWriter out = new PrintWriter(file)) {
            for (int i = 0; i < lines; i++) {
                out.println("line " + i);
            }
        }
    }

    /**
     * Depth-first search in component order; returns the first JTable found, or null if there is
     * none.
     */
    private static JTable find(Container container) {
        for (Component c : container.getComponents()) {
            JTable found = c instanceof JTable ? (JTable) c : c instanceof Container ? find((Container) c) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
