/*
 * Drives the real main window through Swing as a user would. Each test points user.home at an
 * empty temporary folder, builds the window with AppPresenter on the event thread, then clicks
 * buttons, follows introduction links and waits for dialogs and popups. Clicks and link events go
 * through invokeLater, and results are polled with await from the test thread, so a modal dialog
 * opened by a click cannot block the test. One test first builds and runs a mapping project with
 * the command-line tool; another builds AppFrame directly to check saved window bounds.
 */
package com.melsato.assembly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.melsato.assembly.model.Assembler;
import com.melsato.assembly.model.AssemblerPresentationModel;
import com.melsato.assembly.service.MappingResultsTest;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.view.AppFrame;
import com.melsato.assembly.view.ContentPane;
import com.melsato.assembly.view.results.HcRearrangementTableModel;
import com.melsato.help.UrlPropertyBrowse;
import com.melsato.observer.EventHubAdapter;
import com.melsato.ui.HyperlinkPanel;
import com.melsato.ui.TailingList;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AbstractDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window as a user first meets it: built by the program's own classes in a fresh home
 * folder, then its buttons and introduction links. Needs a display; every window opened is closed.
 */
public class AppPresenterTest
{
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * Holds user.home as it was before the test, or null when the display check stopped firstStart
     * before saving it.
     */
    private String savedHome;
    private JFrame frame;

    @Before
    public void firstStart() throws Exception {
        // Skips every test when there is no display; the assumption throws before savedHome is
        // set.
        assumeFalse(GraphicsEnvironment.isHeadless());
        savedHome = System.getProperty("user.home");
        // Redirected before validate, so the configuration is set up under the temporary folder,
        // as the first test's check for .assembler/assembler.properties shows.
        System.setProperty("user.home", home.getRoot().getPath());
        AppConfiguration.validate();
    }

    @After
    public void closeAll() throws Exception {
        // JUnit still runs @After when @Before fails an assumption, and setting a property to null
        // throws, so only a saved value is restored.
        if (savedHome != null) {
            System.setProperty("user.home", savedHome);
        }
        // Disposes every window, whether left by a passing or a failing test, on the event thread.
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    private JFrame start(ProjectType type) throws Exception {
        // The presenter and frame are built on the event thread while the test waits. The lambda
        // cannot throw checked exceptions, so they are wrapped, and invokeAndWait passes the
        // failure on to the test.
        EventQueue.invokeAndWait(() -> {
            try {
                AppPresenter presenter = new AppPresenter(type);
                presenter.initialize();
                // Kept in a field because the lambda cannot assign a local variable.
                frame = (JFrame) presenter.createWindow();
                frame.setVisible(true);
            }
            catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return frame;
    }

    /**
     * Depth-first search of every descendant of root, but not root itself, in component order, so
     * get(0) is the first match met.
     */
    private static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    /**
     * Returns the first button whose text equals text exactly, or null, so a later call on a
     * missing button fails the test.
     */
    private static AbstractButton button(Container root, String text) {
        for (AbstractButton b : find(root, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        return null;
    }

    /** Waits up to five seconds for a showing dialog other than the main frame and {@code other}. */
    private JDialog awaitDialog(Window other) throws Exception {
        return await(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && w != other) {
                    return (JDialog) w;
                }
            }
            return null;
        });
    }

    /**
     * Polls up to 100 times at 50 ms intervals, about five seconds, on the caller's thread, and
     * returns the first non-null value.
     */
    private static <T> T await(Callable<T> probe) throws Exception {
        for (int i = 0; i < 100; i++) {
            T value = probe.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing appeared");
    }

    private void clickLater(AbstractButton b) {
        // invokeLater rather than invokeAndWait, because a click that opens a modal dialog returns
        // only when the dialog closes, which would block the test.
        EventQueue.invokeLater(b::doClick);
    }

    /**
     * Uses the first hyperlink panel found in the content pane.
     */
    private void followLink(String href) {
        HyperlinkPanel page = find(frame.getContentPane(), HyperlinkPanel.class).get(0);
        // The link target goes in the event's description, and its URL is null.
        EventQueue.invokeLater(() -> page.fireHyperlinkUpdate(
                new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, null, href)));
    }

    @Test
    public void firstStartShowsIntroToolbarMessagesAndStatus() throws Exception {
        start(ProjectType.Mapper);
        // The file is created under the redirected home during the first start.
        assertTrue(new File(home.getRoot(), ".assembler/assembler.properties").isFile());
        assertEquals("Mapper", frame.getTitle());
        Rectangle screen = frame.getGraphicsConfiguration().getBounds();
        // The frame's bounds lie wholly within the screen of its graphics configuration.
        assertTrue(frame.getWidth() > 0 && screen.contains(frame.getBounds()));

        Container content = frame.getContentPane();
        HyperlinkPanel intro = find(content, HyperlinkPanel.class).get(0);
        // the page loads on another thread: read it between the loader's writes
        AbstractDocument page = (AbstractDocument) intro.getDocument();
        await(() -> {
            page.readLock();
            try {
                return intro.getText().contains("doNewProject") ? Boolean.TRUE : null;
            } finally {
                page.readUnlock();
            }
        });
        assertEquals(1, find(content, TailingList.class).size());
        boolean statusShown = false;
        for (JLabel label : find(content, JLabel.class)) {
            // The |= keeps the result true once any label matches.
            statusShown |= "Create a new project or open an existing one.".equals(label.getText());
        }
        assertTrue(statusShown);
        for (String enabled : new String[] { "Exit", "New", "Open", "About", "Help" }) {
            assertTrue(enabled, button(content, enabled).isEnabled());
        }
        // With no project open, Start and Stop stay disabled.
        assertFalse(button(content, "Start").isEnabled());
        assertFalse(button(content, "Stop").isEnabled());
    }

    @Test
    public void aboutShowsNameAndVersionAndCloses() throws Exception {
        start(ProjectType.Assembler);
        clickLater(button(frame.getContentPane(), "About"));
        JDialog about = awaitDialog(null);
        assertEquals("Assembler", about.getTitle());
        boolean versionShown = false;
        for (JLabel label : find(about.getContentPane(), JLabel.class)) {
            versionShown |= "Version 1.0".equals(label.getText());
        }
        assertTrue(versionShown);
        assertEquals(1, find(about.getContentPane(), JTabbedPane.class).get(0).getTabCount());
        clickLater(button(about.getContentPane(), "Close"));
        // The dialog counts as closed only once it is disposed, not just hidden.
        await(() -> about.isDisplayable() ? null : Boolean.TRUE);

        // the System tab is for diagnostic mode
        System.setProperty("diagnostic", "true");
        try {
            clickLater(button(frame.getContentPane(), "About"));
            JDialog diagnostic = awaitDialog(null);
            assertEquals(2, find(diagnostic.getContentPane(), JTabbedPane.class).get(0).getTabCount());
        }
        finally {
            // Cleared even if the assertion fails; this second About dialog is left open for
            // closeAll to dispose.
            System.clearProperty("diagnostic");
        }
    }

    @Test
    public void rearrangementPopupOffersTheStructuralVariantAndTheAlignment() throws Exception {
        // a mapping project whose reads show the deletion of reference bases 1201-1500
        Random random = new Random(3);
        StringBuilder ref = new StringBuilder();
        for (int i = 0; i < 3000; i++) {
            ref.append("ACGT".charAt(random.nextInt(4)));
        }
        // Cuts 0-based positions 1200 to 1499, 300 bases, leaving a 2700-base sample.
        String sample = ref.substring(0, 1200) + ref.substring(1500);
        StringBuilder reads = new StringBuilder();
        // Takes 250-base reads every 20 bases, starting at 0 to 2440, 123 reads in all; those
        // covering sample position 1200 span the deletion.
        for (int p = 0; p + 250 <= sample.length(); p += 20) {
            reads.append(">r").append(p).append('\n').append(sample, p, p + 250).append('\n');
        }
        File refFile = new File(home.getRoot(), "ref.fna");
        File readFile = new File(home.getRoot(), "reads.fna");
        Files.write(refFile.toPath(), (">chrA\n" + ref + "\n").getBytes(StandardCharsets.US_ASCII));
        Files.write(readFile.toPath(), reads.toString().getBytes(StandardCharsets.US_ASCII));
        File project = new File(home.getRoot(), "P");
        // Creates, fills and runs a mapping project with the command-line tool before the window
        // opens.
        MappingResultsTest.tool("createProject", "-t", "map", project.getPath());
        MappingResultsTest.tool("setRef", project.getPath(), refFile.getPath());
        MappingResultsTest.tool("addRun", project.getPath(), readFile.getPath());
        MappingResultsTest.tool("runProject", project.getPath());

        // Set for this test only and cleared in finally, so other tests start without it.
        System.setProperty("showSVForRR", "true");
        try {
            start(ProjectType.Mapper);
            clickLater(button(frame.getContentPane(), "Open"));
            JFileChooser chooser = find(awaitDialog(null).getContentPane(), JFileChooser.class).get(0);
            // Selecting and approving on the event thread opens the project as pressing the
            // chooser's approve button would.
            EventQueue.invokeLater(() -> {
                chooser.setSelectedFile(project);
                chooser.approveSelection();
            });
            // Waits until a rearrangement table has loaded exactly one row.
            JTable table = await(() -> {
                for (JTable t : find(frame.getContentPane(), JTable.class)) {
                    if (t.getModel() instanceof HcRearrangementTableModel && t.getRowCount() == 1) {
                        return t;
                    }
                }
                return null;
            });
            // the Variants tab, then its Rearrangements tab
            EventQueue.invokeAndWait(() -> {
                // Climbs from the table to the root, selecting the table or its ancestor in each
                // enclosing tabbed pane, so nested tabs bring it into view.
                for (Component c = table; c.getParent() != null; c = c.getParent()) {
                    if (c.getParent() instanceof JTabbedPane) {
                        ((JTabbedPane) c.getParent()).setSelectedComponent(c);
                    }
                }
            });
            await(() -> table.isShowing() ? Boolean.TRUE : null);
            // Sends a right-button press at x 5, halfway down the first row, flagged as a popup
            // trigger.
            EventQueue.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED,
                    System.currentTimeMillis(), 0, 5, table.getRowHeight() / 2, 1, true, MouseEvent.BUTTON3)));
            JPopupMenu menu = await(() -> {
                // Searched in the frame's layered pane, where Swing places popups drawn inside the
                // window.
                for (JPopupMenu m : find(frame.getLayeredPane(), JPopupMenu.class)) {
                    if (m.isShowing()) {
                        return m;
                    }
                }
                return null;
            });
            assertEquals(2, menu.getComponentCount());
            JMenuItem variant = (JMenuItem) menu.getComponent(0);
            // The item's text doubles as the failure message.
            assertTrue(variant.getText(), variant.getText().startsWith("Show structural variant(s):chrA"));
            assertTrue(variant.isEnabled());
            assertEquals("Show Alignment", ((JMenuItem) menu.getComponent(1)).getText());
        }
        finally {
            System.clearProperty("showSVForRR");
        }
    }

    @Test
    public void helpShowsTheProgramsPages() throws Exception {
        start(ProjectType.Assembler);
        clickLater(button(frame.getContentPane(), "Help"));
        JDialog help = awaitDialog(null);
        JEditorPane page = find(help.getContentPane(), JEditorPane.class).get(0);
        assertTrue(page.getPage().toString().endsWith("help/assembler/index.html"));
    }

    @Test
    public void introLinksOpenNewDialogChooserAndRecentList() throws Exception {
        start(ProjectType.Assembler);

        followLink("doNewProject");
        JDialog dialog = awaitDialog(null);
        // The new-project dialog suggests the name NewProject and can be accepted as it is.
        assertEquals("NewProject", find(dialog.getContentPane(), JTextField.class).get(0).getText());
        assertTrue(button(dialog.getContentPane(), "OK").isEnabled());
        clickLater(button(dialog.getContentPane(), "Cancel"));
        await(() -> dialog.isShowing() ? null : Boolean.TRUE);

        followLink("doOpenProject");
        JDialog open = awaitDialog(null);
        JFileChooser chooser = find(open.getContentPane(), JFileChooser.class).get(0);
        // The chooser opens in the redirected home folder.
        assertEquals(home.getRoot(), chooser.getCurrentDirectory());
        EventQueue.invokeLater(chooser::cancelSelection);
        await(() -> open.isShowing() ? null : Boolean.TRUE);

        followLink("doRecentProject");
        // Searched over every window, since a popup may sit in a window of its own.
        JPopupMenu recent = await(() -> {
            for (Window w : Window.getWindows()) {
                for (JPopupMenu menu : find(w, JPopupMenu.class)) {
                    if (menu.isShowing()) {
                        return menu;
                    }
                }
            }
            return null;
        });
        // A fresh home has no recent projects, shown as one disabled item.
        JMenuItem empty = (JMenuItem) recent.getComponent(0);
        assertEquals("No recent projects", empty.getText());
        assertFalse(empty.isEnabled());
        // Hidden on the event thread so the popup is gone before closeAll.
        EventQueue.invokeAndWait(() -> recent.setVisible(false));
    }

    @Test
    public void referenceLinksNameExistingPages() throws Exception {
        // Opens no window, though firstStart still requires a display.
        Properties addresses = new Properties();
        addresses.load(UrlPropertyBrowse.class.getResourceAsStream("UrlPropertyBrowse.properties"));
        for (String type : new String[] { "assembler", "mapper" }) {
            InputStream intro = AppPresenter.class.getResourceAsStream("introduction/" + type + "_introduction.html");
            // Each introduction page links to its reference through "doBrowserReference:" plus the
            // type, and the address stored for that type names a resource on the classpath.
            assertTrue(new String(intro.readAllBytes(), "UTF-8").contains("\"doBrowserReference:" + type + "\""));
            assertNotNull(UrlPropertyBrowse.class.getResource(addresses.getProperty(type)));
        }
    }

    @Test
    public void openingAFolderThatIsNoProjectSaysSo() throws Exception {
        start(ProjectType.Assembler);
        File plain = home.newFolder("plain");
        clickLater(button(frame.getContentPane(), "Open"));
        JDialog open = awaitDialog(null);
        JFileChooser chooser = find(open.getContentPane(), JFileChooser.class).get(0);
        EventQueue.invokeLater(() -> {
            chooser.setSelectedFile(plain);
            chooser.approveSelection();
        });
        // The chooser's dialog may still be showing, so it is excluded to find the error dialog.
        JDialog error = awaitDialog(open);
        boolean named = false;
        for (Component c : find(error.getContentPane(), Component.class)) {
            // String.valueOf turns a null label text into "null" instead of throwing.
            named |= c instanceof JLabel && String.valueOf(((JLabel) c).getText()).contains(plain.getPath());
        }
        assertTrue(named);
        clickLater(button(error.getContentPane(), "OK"));
        await(() -> error.isShowing() ? null : Boolean.TRUE);
    }

    @Test
    public void geometrySavedAtExitIsRestoredAtNextStart() throws Exception {
        Rectangle chosen = new Rectangle(20, 30, 400, 300);
        EventQueue.invokeAndWait(() -> {
            AppFrame first = appFrame();
            first.getFrame().setBounds(chosen);
            // saveState stores the bounds just set on the first frame.
            first.saveState();
        });
        // validate runs again, as at a new start, before the second frame is built and its bounds
        // read.
        AppConfiguration.validate();
        Rectangle[] restored = new Rectangle[1];
        EventQueue.invokeAndWait(() -> restored[0] = appFrame().getFrame().getBounds());
        assertEquals(chosen, restored[0]);
    }

    private static AppFrame appFrame() {
        // Registers seven actions that do nothing when performed, so the frame can be built
        // without a presenter.
        ActionInfoMap actions = new ActionInfoMap(7);
        for (AppAction action : new AppAction[] { AppAction.Exit, AppAction.NewProject, AppAction.OpenProject,
                AppAction.StartAnalysis, AppAction.StopAnalysis, AppAction.About, AppAction.Help }) {
            actions.put(new ActionPerformer(action)
            {
                public void actionPerformed(ActionEvent event) {
                }
            });
        }
        Assembler assembler = new Assembler(new EventHubAdapter(), ProjectType.Assembler);
        ContentPane content = new ContentPane(new AssemblerPresentationModel(assembler), actions);
        return new AppFrame(content, ProjectType.Assembler);
    }
}
