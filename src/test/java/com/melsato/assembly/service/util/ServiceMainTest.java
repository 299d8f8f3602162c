/*
 * Runs ServiceMain windows on a real display and drives the project panel by posting its action
 * commands, then fills the file choosers and dialogs those commands open. It polls the results
 * tree, status label and progress files until the expected state appears. Swing state is read
 * through get or invokeAndWait on the event thread, while actions that open modal dialogs are
 * posted with invokeLater so the test thread stays free to answer them. Uncaught exceptions from
 * any thread are collected, and every app is kept so tearDown can close its project and dispose
 * all windows.
 */
package com.melsato.assembly.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeFalse;

import com.melsato.assembly.AppAction;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives ServiceMain's buttons and dialogs on temp projects, with the stand-in tools from stubs/.
 */
public class ServiceMainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<Throwable> uncaught = new CopyOnWriteArrayList<>();
    private final List<ServiceMain> apps = new ArrayList<>();
    private Thread.UncaughtExceptionHandler oldHandler;

    @Before
    public void setUp() {
        // The old handler is saved before the headless assumption, because @After still runs when
        // the assumption skips the test and restores this value.
        oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        assumeFalse(GraphicsEnvironment.isHeadless());
        // Collects exceptions from the event thread and worker threads so the tests can assert
        // there were none.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(oldHandler);
        // Stops the flowgram thread and closes each app's project, then disposes every window on
        // the event thread.
        for (ServiceMain app : apps) {
            if (app.project != null) {
                app.project.stopContigAlignFlowgramThread();
                app.project.close();
            }
        }
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test
    public void createAddRunRunAndOpenShowTheProject() throws Exception {
        ServiceMain app = newApp();
        File project = newProject(app, "asm", "Assembly");
        // The name label shows the project folder path, then '-' and the project name.
        assertEquals(project.getPath() + "-asm", get(() -> app.projectVP.statusP.projectName.getText()));
        assertEquals("Assembler", get(() -> app.projectVP.statusP.projectType.getText()));

        button(app, "ADDRUN");
        choose(readsFile());
        // The run is added asynchronously, so the tree is polled until the file appears under GS.
        waitFor("the read file under GS", () -> children(app, "GS").size() == 1);
        assertTrue(children(app, "GS").get(0).contains("reads.fna"));

        button(app, "RUN");
        // The metrics file appears under Results and the status returns to Ready once the run has
        // ended.
        waitFor("the run's results", () -> children(app, "Results").contains("454NewblerMetrics.txt")
                && status(app).startsWith("Ready"));
        // The progress file's last line records the run's outcome.
        assertTrue(lastProgressLine(project, "assembly").startsWith("Assembly computation succeeded"));

        // A second window opens the project from its 454Project.xml.
        ServiceMain viewer = newApp();
        // The second app opens the project from disk, so it sees only what the first one wrote
        // there.
        SwingUtilities.invokeLater(() -> viewer.getAction(AppAction.OpenProject).actionPerformed(null));
        choose(new File(project, "454Project.xml"));
        waitFor("the opened project", () -> status(viewer).startsWith("Ready"));
        assertEquals("Assembler", get(() -> viewer.projectVP.statusP.projectType.getText()));
        assertEquals(1, children(viewer, "GS").size());
        assertTrue(children(viewer, "Results").contains("454NewblerMetrics.txt"));
        assertTrue(uncaught.toString(), uncaught.isEmpty());
    }

    @Test
    public void stopRunEndsTheRunAndTheProjectIsReadyAgain() throws Exception {
        ServiceMain app = newApp();
        File project = newProject(app, "asm", "Assembly");
        button(app, "ADDRUN");
        choose(readsFile());
        waitFor("the read file under GS", () -> children(app, "GS").size() == 1);

        button(app, "RUN");
        File progress = new File(project, "assembly/454NewblerProgress.txt");
        // STOPRUN is sent only after the progress file shows the run has started, so there is a
        // run to stop.
        waitFor("the run to start", () -> progress.exists() && new String(Files.readAllBytes(progress.toPath())).contains("starting at"));
        button(app, "STOPRUN");
        waitFor("the stopped run", () -> lastProgressLine(project, "assembly").startsWith("stopRun called")
                && status(app).startsWith("Ready"));
        assertTrue(uncaught.toString(), uncaught.isEmpty());
    }

    @Test
    public void openPicksTheMappingViewAndCancelCreatesNothing() throws Exception {
        ServiceMain app = newApp();
        File project = newProject(app, "map", "Mapping");
        assertEquals("Mapper", get(() -> app.projectVP.statusP.projectType.getText()));

        ServiceMain viewer = newApp();
        SwingUtilities.invokeLater(() -> viewer.getAction(AppAction.OpenProject).actionPerformed(null));
        choose(new File(project, "454Project.xml"));
        // Polls until the opened project's type is shown; the tree of a mapping project must have
        // References, SFF Files, Regions and Results.
        waitFor("the opened mapping project", () -> get(() -> viewer.projectVP.statusP.projectType.getText()).equals("Mapper"));
        assertEquals("[References, SFF Files, Regions, Results]", get(() -> {
            TreeModel model = viewer.projectVP.resultsTree.getModel();
            List<Object> names = new ArrayList<>();
            for (int i = 0; i < model.getChildCount(model.getRoot()); i++) {
                names.add(model.getChild(model.getRoot(), i));
            }
            return names.toString();
        }));

        // Cancel leaves the dialog's input empty: no project and no error.
        String[] before = tmp.getRoot().list();
        SwingUtilities.invokeLater(() -> viewer.getAction(AppAction.NewProject).actionPerformed(null));
        NewProjectDialog dialog = (NewProjectDialog) waitForWindow(w -> w instanceof NewProjectDialog);
        SwingUtilities.invokeAndWait(() -> find(dialog, AbstractButton.class, b -> "Cancel".equals(b.getText())).doClick());
        // An empty task queued after the click runs only after the events the click posted, so the
        // checks below see their effects.
        SwingUtilities.invokeAndWait(() -> { });
        // The same number of entries in the temp folder as before Cancel shows that no project
        // folder was made.
        assertEquals(before.length, tmp.getRoot().list().length);
        assertEquals(project.getPath() + "-map", get(() -> viewer.projectVP.statusP.projectName.getText()));
        assertTrue(uncaught.toString(), uncaught.isEmpty());
    }

    @Test
    public void addRunRegionAddsOneRunOfTheRegionFilesThatARunMaps() throws Exception {
        ServiceMain app = newApp();
        File project = newProject(app, "map", "Mapping");
        File reads = readsFile();
        List<String> lines = Files.readAllLines(reads.toPath());
        // The reference is the genome that readsFile just built, so the reads map to it; readsFile
        // must run first because it fills genome.
        File ref = new File(tmp.getRoot(), "ref.fna");
        Files.write(ref.toPath(), Arrays.asList(">ref", genome.toString()));
        // a run folder: the region files 1.wells and 2.wells in D, their reads in reads/
        File run = tmp.newFolder("run");
        // D holds empty 1.wells and 2.wells, and reads/ holds 1.fna with the first 20 lines (10
        // reads) and 2.fna with the rest (34 reads).
        File wells = new File(run, "D");
        File regionReads = new File(run, "reads");
        assertTrue(wells.mkdir() && regionReads.mkdir());
        for (int region = 1; region <= 2; region++) {
            assertTrue(new File(wells, region + ".wells").createNewFile());
            Files.write(new File(regionReads, region + ".fna").toPath(),
                    lines.subList(region == 1 ? 0 : 20, region == 1 ? 20 : lines.size()));
        }

        button(app, "SETREF");
        choose(ref);
        waitFor("the reference", () -> children(app, "References").size() == 1);
        // Cancel with a ticked row adds no run.
        button(app, "ADDRUNREG");
        choose(wells);
        AddRunRegionDialog cancelled = (AddRunRegionDialog) waitForWindow(w -> w instanceof AddRunRegionDialog);
        SwingUtilities.invokeAndWait(() -> {
            // Ticks the first row before Cancel, so the check shows that Cancel ignores the
            // selection.
            find(cancelled, JTable.class, t -> true).setValueAt(Boolean.TRUE, 0, 0);
            find(cancelled, AbstractButton.class, b -> "Cancel".equals(b.getText())).doClick();
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(get(() -> app.project.getReadFiles().hasNext()));

        button(app, "ADDRUNREG");
        choose(wells);
        AddRunRegionDialog dialog = (AddRunRegionDialog) waitForWindow(w -> w instanceof AddRunRegionDialog);
        SwingUtilities.invokeAndWait(() -> {
            JTable files = find(dialog, JTable.class, t -> true);
            // Ticks every region row, then accepts.
            for (int i = 0; i < files.getRowCount(); i++) {
                files.setValueAt(Boolean.TRUE, i, 0);
            }
            find(dialog, AbstractButton.class, b -> "Accept".equals(b.getText())).doClick();
        });
        waitFor("the region run", () -> children(app, "SFF Files").size() == 1);
        // The regions form one run whose name ends in the chosen region numbers.
        assertTrue(children(app, "SFF Files").get(0).endsWith(":Regions:1,2"));

        button(app, "RUN");
        waitFor("the run's results", () -> children(app, "Results").contains("454NewblerMetrics.txt")
                && status(app).startsWith("Ready"));
        String metrics = new String(Files.readAllBytes(new File(project, "mapping/454NewblerMetrics.txt").toPath()));
        // readsFile writes 44 reads in 88 lines, so lines.size() / 2 = 44 expects every read of
        // both regions to be mapped.
        assertTrue(metrics, metrics.contains("numMappedReads = " + lines.size() / 2 + ","));
        assertTrue(uncaught.toString(), uncaught.isEmpty());
    }

    @Test
    public void runAndStopRunWithoutAProjectThrowNothing() throws Exception {
        // No project is open yet.
        ServiceMain app = newApp();
        // With no project open, RUN and STOPRUN must not throw.
        button(app, "RUN");
        button(app, "STOPRUN");
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(uncaught.toString(), uncaught.isEmpty());
    }

    private ServiceMain newApp() throws Exception {
        // ServiceMain is built and initialised on the event thread.
        ServiceMain app = get(() -> {
            ServiceMain s = new ServiceMain(null);
            s.init();
            return s;
        });
        apps.add(app);
        return app;
    }

    /** New project through the dialog: the parent folder is the temp folder. */
    private File newProject(ServiceMain app, String name, String type) throws Exception {
        // Posted with invokeLater because the action shows the modal dialog and would not return
        // until the dialog closes.
        SwingUtilities.invokeLater(() -> app.getAction(AppAction.NewProject).actionPerformed(null));
        NewProjectDialog dialog = (NewProjectDialog) waitForWindow(w -> w instanceof NewProjectDialog);
        SwingUtilities.invokeAndWait(() -> {
            NewProjectPanel panel = find(dialog, NewProjectPanel.class, p -> true);
            // The project folder becomes tmp/name. Accept creates it, and the name label changes
            // once the project is open.
            panel.projectLocation.setText(tmp.getRoot().getPath());
            panel.projectName.setText(name);
            panel.projectType.setSelectedItem(type);
            find(dialog, AbstractButton.class, b -> "Accept".equals(b.getText())).doClick();
        });
        File project = new File(tmp.getRoot(), name);
        waitFor("the new project", () -> get(() -> app.projectVP.statusP.projectName.getText()).equals(project.getPath() + "-" + name));
        return project;
    }

    /**
     * Filled by readsFile, where each call appends another 1500 bases; each test calls it at most
     * once.
     */
    private final StringBuilder genome = new StringBuilder();

    private File readsFile() throws Exception {
        Random random = new Random(7);
        for (int i = 0; i < 1500; i++) {
            genome.append("ACGT".charAt(random.nextInt(4)));
        }
        File reads = new File(tmp.getRoot(), "reads.fna");
        try (PrintWriter out = new PrintWriter(reads)) {
            // 200-base reads every 30 bases: starts 0 to 1290 give 44 reads of two lines each.
            for (int s = 0; s + 200 <= genome.length(); s += 30) {
                out.println(">r" + s);
                out.println(genome.substring(s, s + 200));
            }
        }
        return reads;
    }

    private static void button(ServiceMain app, String command) {
        // Sends the command to the project panel as if its button were pressed, queued so that any
        // dialog it opens does not block the test.
        SwingUtilities.invokeLater(() -> app.projectVP.actionPerformed(new ActionEvent(app.projectVP, 0, command)));
    }

    private void choose(File file) throws Exception {
        // Waits for a showing window that contains a JFileChooser, then selects and approves the
        // file on the event thread.
        Window dialog = waitForWindow(w -> find(w, JFileChooser.class, c -> true) != null);
        SwingUtilities.invokeAndWait(() -> {
            JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    private static String status(ServiceMain app) throws Exception {
        return get(() -> app.projectVP.statusP.projectStatus.getText());
    }

    /** The names of the children of the tree node with the given text. */
    private static List<String> children(ServiceMain app, String node) throws Exception {
        // Root children are matched by their text; if several match, their children are
        // concatenated.
        return get(() -> {
            List<String> names = new ArrayList<>();
            TreeModel model = app.projectVP.resultsTree.getModel();
            Object root = model.getRoot();
            for (int i = 0; i < model.getChildCount(root); i++) {
                Object child = model.getChild(root, i);
                if (child.toString().equals(node)) {
                    for (int j = 0; j < model.getChildCount(child); j++) {
                        names.add(model.getChild(child, j).toString());
                    }
                }
            }
            return names;
        });
    }

    private static String lastProgressLine(File project, String sub) throws Exception {
        List<String> lines = Files.readAllLines(new File(project, sub + "/454NewblerProgress.txt").toPath());
        // An empty progress file gives an empty string.
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }

    /**
     * Runs the callable on the event thread and returns its result. An exception it throws comes
     * back from task.get wrapped in ExecutionException.
     */
    private static <T> T get(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    private static void waitFor(String what, Condition condition) throws Exception {
        // Polls every 50 ms for up to 30 seconds on the test thread and fails with the description
        // when time runs out.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            if (condition.holds()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    private interface Match<T> {
        boolean test(T t);
    }

    private static Window waitForWindow(Match<Window> match) throws Exception {
        Window[] found = new Window[1];
        // Each pass scans all windows on the event thread, and the last showing match is kept.
        waitFor("a dialog", () -> get(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && match.test(w)) {
                    found[0] = w;
                }
            }
            return found[0] != null;
        }));
        assertNotNull(found[0]);
        return found[0];
    }

    /**
     * Searches the component tree depth-first, starting with c itself, and returns the first
     * component of the type that matches, or null.
     */
    private static <T> T find(Component c, Class<T> type, Match<T> match) {
        if (type.isInstance(c) && match.test(type.cast(c))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T t = find(child, type, match);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
