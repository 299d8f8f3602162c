/*
 * Swing panel that puts a column of action buttons beside a project viewer and lets the user
 * create or open a project backed by either a mapping or an assembly service. The call order
 * matters: init must run before the panel is used, because it fills the action map that createGUI
 * turns into buttons, and createGUI builds the viewer that the project and event methods
 * dereference. Each create or open builds a fresh EventHubAdapter and registers this panel on it.
 * As a result, model events come back through the receive methods: State and Results changes
 * refresh the viewer, and most other events call refresh.
 */
package com.melsato.assembly.service.util;

import com.melsato.Utilities;
import com.melsato.assembly.AppAction;
import com.melsato.assembly.service.IService;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.ServiceAssemblyAdapter;
import com.melsato.assembly.service.ServiceMappingAdapter;
import com.melsato.observer.AdditionEvent;
import com.melsato.observer.ChangeEvent;
import com.melsato.observer.EventHub;
import com.melsato.observer.EventHubAdapter;
import com.melsato.observer.ModelListener;
import com.melsato.observer.MoveEvent;
import com.melsato.observer.RemovalEvent;
import com.melsato.observer.ResetEvent;
import com.melsato.ui.action.ActionInfo;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public class ServiceMain extends JPanel implements ModelListener,PropertyChangeListener {

    private static final Log LOG = LogFactory.getLog(ServiceMain.class);
    /**
     * Directory where the Open Project file chooser starts.
     */
    static final String DEFAULT_PROJECT_LOCATION = "/data/assmap/";
    /**
     * Make a collection of all actions:
     */
    private ActionInfoMap actions = new ActionInfoMap(20);
    /**
     * Current service, replaced by newProject only when creation succeeds and by openProject
     * before the open call.
     */
    IService project;
    /**
     * Null until createGUI runs; newProject, openProject and receiveChange all call methods on it.
     */
    ServiceViewerPanel projectVP = null;
    /**
     * Frame given to the constructor; exit reads its title for the log line.
     */
    Frame appFrame;

    /**
     * Looks for a "mapping" entry directly under the location and counts it only if it is a
     * directory, so "/data/p1" checks "/data/p1/mapping"; a missing entry or a plain file gives
     * false. openProject uses this to choose the adapter type.
     */
    public static boolean isMappingDirectory(String projectLocation) {

        boolean mapping = false;
        String smf = projectLocation + "/" + "mapping";
        File mf = new File(smf);
        if (mf.exists() && mf.isDirectory()) {
            mapping = true;
        }
        LOG.debug("smf mapping:" + mapping);
        return mapping;
    }

    public ServiceMain(Frame f) {
        appFrame = f;
    }

    private Frame getFrame() {
        return appFrame;
    }

    public void init() {
        initActions();
        createGUI();
    }

    void createGUI() {
        setLayout(new BorderLayout());

        // One button per map entry, in whatever order the key set iterates.
        Set<ActionInfo> keys = actions.keySet();
        Iterator iterator = keys.iterator();
        JPanel actionP = new JPanel();
        add(actionP, BorderLayout.EAST);
        ArrayList jbl = new ArrayList();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            // The descriptions are only logged; JButton(Action) reads its text and tooltip from
            // the Action itself.
            Action action = actions.get(key);
            String name = (String) action.getValue(Action.NAME);
            String sd = (String) action.getValue(Action.SHORT_DESCRIPTION);
            String ld = (String) action.getValue(Action.LONG_DESCRIPTION);
            LOG.debug("name:" + name);
            LOG.debug("sd:" + sd);
            LOG.debug("ld:" + ld);
            JButton button = new JButton(action);
            jbl.add(button);
        }
        // Buttons are gathered first so the row count is known; with the five actions from
        // initActions the grid is five rows by one column.
        int rows = jbl.size();
        actionP.setLayout(new GridLayout(rows, 1));
        for (int bi = 0; bi < rows; bi++) {
            actionP.add((Component) jbl.get(bi));
        }
        projectVP = new ServiceViewerPanel();
        add(projectVP, BorderLayout.CENTER);
    }

    /**
     * Initializes the actions.
     */
    private void initActions() {
        // Each entry wraps an AppAction key in an ActionPerformer that forwards to a method of
        // this panel; getAction later finds the same Action by that key.
        actions.put(new ActionPerformer(AppAction.OpenProject) {

            @Override
            public void actionPerformed(ActionEvent event) {
                openProject();
            }
        });

        actions.put(new ActionPerformer(AppAction.NewProject) {

            @Override
            public void actionPerformed(ActionEvent event) {
                newProject();
            }
        });

        /**
         * Bind the exit operation to the exit action.
         */
        actions.put(new ActionPerformer(AppAction.Exit) {

            @Override
            public void actionPerformed(ActionEvent event) {
                exit();
            }
        });

        /**
         * Bind the about operation to the about action.
         */
        actions.put(
                new ActionPerformer(AppAction.About) {

                    @Override
                    public void actionPerformed(ActionEvent event) {
                        showAbout();
                    }
                });

        actions.put(
                new ActionPerformer(AppAction.Help) {

                    @Override
                    public void actionPerformed(ActionEvent event) {
                        Utilities.todo("Launch Java Help 2.0");
                    }
                });


    }

    /**
     * Logs the frame title, then ends the JVM with status 0 without closing any project.
     */
    public void exit() {
        LOG.info("Exiting: " + getFrame().getTitle());
        System.exit(0);
    }

    public void showAbout() {
    }

    /**
     * Triggers the help action.
     */
    public void showHelp() {
        // Runs the Help action's handler directly with a null event; that handler does not read
        // the event.
        getAction(AppAction.Help).actionPerformed(null);
    }

    /**
     * Placeholder for launching a browser.
     *
     * @param command the target the browser should open
     */
    public void showSupport(String command) {
        Utilities.todo("Launch browser to: " + command);
    }

    /**
     * The assert is checked only when assertions are enabled; otherwise a missing key returns
     * null.
     */
    public Action getAction(ActionInfo actionName) {
        Action action = actions.get(actionName);
        assert (action != null);
        return action;
    }

    /**
     * Updates the enabled state of the actions.
     */
    public final void refresh() {
        LOG.debug("refresh");
        // Called by every model event except changes; the flag is fixed at true, so Exit ends up
        // enabled after each such event.
        boolean enabled = true;

        getAction(AppAction.Exit).setEnabled(enabled);
    }

    /**
     * Reads the dialog input right after setVisible returns, so the values are complete only if
     * the dialog blocks until closed. After Cancel the input is empty and nothing is created. A
     * TYPE of "assembly", in any case, gives an Assembler project and anything else gives a
     * Mapper. The panel switches to the new project only when createProject reports success.
     */
    private void newProject() {
        // A null owner gives the dialog no parent frame.
        Frame owner = null;
        NewProjectDialog jd = new NewProjectDialog(owner);
        jd.setLocation(200, 200);
        jd.setSize(300, 300);
        jd.setVisible(true);
        LOG.debug(" ----here------");
        HashMap iv = jd.getInput();
        LOG.debug("new iv.isEmpty:" + iv.isEmpty());
        if (iv.isEmpty()) {
            return;
        }
        boolean mapping = true;
        String projectName = (String) iv.get("NAME");
        String projectLocation = (String) iv.get("LOC");
        String projectType = (String) iv.get("TYPE");

        if (projectType.equalsIgnoreCase("assembly")) {
            mapping = false;
        }
        if (mapping) {
            // Each new project gets its own hub, and this panel is registered before the service
            // is built, so events raised during createProject can reach the receive methods.
            EventHub eventHub = (EventHub) new EventHubAdapter();
            eventHub.addListener(this);
            IService sI = new ServiceMappingAdapter(eventHub);
            // The project directory is LOC joined to NAME, e.g. "/data/assmap" and "p1" give
            // "/data/assmap/p1" with a "/" separator.
            boolean ok = sI.createProject(new File(projectLocation + File.separator + projectName), ProjectType.Mapper);
            if (ok) {
                project = sI;
                projectVP.setProject(sI);
                // validate lays out the viewer again for the new project, and repaint redraws it.
                validate();
                this.repaint();
            }
        } else {
            EventHub eventHub = (EventHub) new EventHubAdapter();
            eventHub.addListener(this);
            IService sI = new ServiceAssemblyAdapter(eventHub);
            boolean ok = sI.createProject(new File(projectLocation + File.separator + projectName), ProjectType.Assembler);
            if (ok) {
                project = sI;
                projectVP.setProject(sI);
                validate();
                this.repaint();
            }
        }
    }

    /**
     * Returns true, so openProject goes on past its check.
     */
    private boolean closeProject() {
        return true;
    }

    private void openProject() {
        JFileChooser f = new JFileChooser(DEFAULT_PROJECT_LOCATION);
        f.setDialogTitle("Open Project Location");
        f.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Directories stay visible so the user can navigate, but among plain files only ones named
        // exactly "454Project.xml" are listed.
        FileFilter ff = new FileFilter() {

            @Override
            public boolean accept(File tf) {
                if (tf.isDirectory()) {
                    return true;
                } else if (tf.getName().equals("454Project.xml")) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public String getDescription() {
                return "AssMap Project Filter";
            }
        };
        f.setFileFilter(ff);
        // Uses no parent and an "OK" button; cancel or error leaves the current project untouched.
        int retval = f.showDialog(null, "OK");
        if (retval == JFileChooser.APPROVE_OPTION) {
            if (closeProject()) {
                File selectedFile = f.getSelectedFile();
                // Selecting "/data/assmap/p1/454Project.xml" gives projectLocation
                // "/data/assmap/p1" and projectName "p1", the text after the last separator; the
                // whole parent directory is what gets opened.
                String projectLocationAndName = selectedFile.getParent();
                String projectXML = selectedFile.getName();
                // A typed name other than 454Project.xml is only logged, and nothing opens.
                if (!projectXML.equals("454Project.xml")) {
                    LOG.debug(" not a valid project file:" + projectXML);
                } else {
                    String projectLocation = projectLocationAndName;
                    int index = projectLocationAndName.lastIndexOf(File.separator);
                    String projectName = projectLocationAndName.substring(index + 1);
                    LOG.debug("projLoc:" + projectLocation);
                    LOG.debug("projName:" + projectName);

                    boolean mapping = isMappingDirectory(projectLocation);
                    if (mapping) {
                        // The listener is added after the adapter is built but before openProject
                        // runs, so events from opening reach this panel.
                        EventHub eventHub = (EventHub) new EventHubAdapter();
                        IService sI = new ServiceMappingAdapter(eventHub);
                        eventHub.addListener(this);
                        project = sI;
                        sI.openProject(new File(projectLocation));
                        projectVP.setProject(sI);
                        // listenForProgressEvents(false) is called only when the service reports
                        // it is already running.
                        boolean running = sI.isRunning();
                        LOG.debug("SM running:" + running);
                        if (running) {
                            sI.listenForProgressEvents(false);

                        }
                        validate();
                        this.repaint();
                    } else {
                        EventHub eventHub = (EventHub) new EventHubAdapter();
                        IService sI = new ServiceAssemblyAdapter(eventHub);
                        eventHub.addListener(this);
                        project = sI;
                        sI.openProject(new File(projectLocation));
                        projectVP.setProject(sI);
                        boolean running = sI.isRunning();
                        LOG.debug("SM running:" + running);
                        if (running) {
                            sI.listenForProgressEvents(false);

                        }
                        validate();
                        this.repaint();
                    }

                }
            }
        }
    }

    /**
     * Additions, moves, removals and resets all just call refresh.
     */
    public void receiveAddition(AdditionEvent additionEvent) {
        refresh();
    }

    public void receiveMoving(MoveEvent moveEvent) {
        refresh();
    }

    public void receiveRemoval(RemovalEvent removalEvent) {
        refresh();
    }

    public void receiveChange(ChangeEvent changeEvent) {
        // The viewer shows the project's state, read files and results as they change.
        if (changeEvent.getProperty() == IService.ServiceProperty.State
                || changeEvent.getProperty() == IService.ServiceProperty.Results) {
            // invokeLater runs the viewer updates on the event dispatch thread whichever thread
            // raised the change; changes to any other property are ignored.
            SwingUtilities.invokeLater(() -> { projectVP.refreshProject(); projectVP.updateStatus(); });
        }
    }

    public void receiveReset(ResetEvent resetEvent) {
        refresh();
    }

    /**
     * Batching start and stop notices are ignored.
     */
    public void batchingStarted() {
    }

    public void batchingStopped() {
    }

    /**
     * Property changes are only logged by name.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        LOG.debug(" propertyChange:" + evt.getPropertyName());

    }

    /**
     * init runs before the panel is added, so the buttons and viewer exist when the 900x500 frame
     * appears at (100, 50). Closing the window only hides it by default, so the Exit action is
     * what ends the process.
     */
    public static void main(String[] args) {
        JFrame f = new JFrame();
        ServiceMain app = new ServiceMain(f);
        app.init();
        f.getContentPane().add(app);
        f.setLocation(100, 50);
        f.setSize(900, 500);
        f.setVisible(true);
    }
}
