/*
 * Holds the application-level state: the open project, the service message log, and the analyzable
 * and analyzing flags mirrored from that project. Service messages arrive through the EventHub
 * listener and are handed to the Swing event thread, where they are added to a synchronized list;
 * an Increment progress message overwrites a trailing Increment message. The AllChangeListener is
 * registered on the Assembler itself and moved to whichever project is current, so most property
 * changes recompute the two flags. Creating or opening a project first saves and closes any open
 * one, and analysis starts only after the user confirms a dialog.
 */
package com.melsato.assembly.model;

import com.melsato.ChangeModel;
import com.melsato.Utilities;
import com.melsato.assembly.AppConfiguration;
import com.melsato.assembly.AssemblyException;
import com.melsato.assembly.ProjectPresenter;
import com.melsato.assembly.service.IService;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.ServiceMessage;
import com.melsato.observer.AdditionEvent;
import com.melsato.observer.EventHub;
import com.melsato.observer.ModelListenerAdapter;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.SwingWorker;
import com.melsato.ui.UIUtilities;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class representing the state and logic of the program.
 * Logic and state of project files are represented in
 * contained Project objects.
 */
public class Assembler extends ChangeModel<Property> {
    private final Log log = LogFactory.getLog(getClass());
    private final Resources resources = ResourceFactory.get(getClass());
    /**
     * Properties whose changes do not recompute the flags. Analyzable and Analyzing are listed, so
     * changing the flags themselves does not trigger another recomputation.
     */
    private final static List<Property> IRRELEVANT_TO_ANALYZABLE = Arrays.asList(
                                Property.Analyzable,
                                Property.Analyzing,
                                Property.AlignTableInfoList,
                                Property.AlignmentFromHCDiff,
                                Property.FlowgramColumnOfInterest,
                                Property.FlowgramReadList,
                                Property.FlowgramReadIdentifier,
                                Property.AlignMetaList
                                );
    private final EventHub eventHub;
    /**
     * Projects are added by newProject and openProject and removed by closeProject, each of which
     * first closes any open project, so this set holds at most the current project.
     */
    private final Set<Project> projects;
    private final ProjectType projectType;
    /**
     * A synchronized list whose updates run inside synchronized(this); clearMessages swaps in a
     * new list rather than clearing this one.
     */
    private List<ProjectServiceMessage> messages;
    private Project currentProject;
    private boolean analyzable;
    private boolean analyzing;
    private ProjectPresenter projectPresenter;
    /**
     * A single listener instance, so setProject can remove it from the old project before adding
     * it to the new one.
     */
    private final AllChangeListener changeListener;

    public Assembler(EventHub eventHub, ProjectType projectType) {
        this.eventHub = eventHub;
        this.projectType = projectType;
        this.projects = new HashSet<Project>();
        this.messages = Collections.synchronizedList(new ArrayList<ProjectServiceMessage>());
        this.changeListener = new AllChangeListener();
        this.analyzable = false;
        this.analyzing = false;
        initialize();
    }

    /**
     * Listen to event hub for service messages
     */
    private void initialize() {
        // Forwards only Message additions that carry a ServiceMessage; null objects, other types
        // and other categories are logged at debug level and dropped.
        eventHub.addListener(new ModelListenerAdapter() {
            @Override
            public void receiveAddition(AdditionEvent event) {
                if(event.getListCategory() == IService.ServiceProperty.Message) {
                    final Object o = event.getAddedObject();
                    if(o == null) {
                        log.debug("eventHub receiveAddition obj null");
                    } else if(o instanceof ServiceMessage) {
                        Assembler.this.addMessage((ServiceMessage) event.getAddedObject());
                    } else {
                        log.debug("eventHub receiveAddition obj not ServiceMesage:"+o.getClass().getName());
                    }
                }  else {
                    log.debug(" eventHub receiveAddition category not ServiceProperty.Message:"+event.getListCategory());
                }
            }
        });
        // Registered on the Assembler itself, so its own property changes also reach
        // AllChangeListener.
        addPropertyChangeListener(changeListener);
    }

    /**
     * Swaps in a new empty list instead of clearing in place, and fires a Messages change so the
     * message list shows it.
     */
    public synchronized void clearMessages() {
        setMessages(Collections.synchronizedList(new ArrayList<ProjectServiceMessage>(0)));
        firePropertyChange(Utilities.beanName(Property.Messages), null, messages);
    }

    /**
     * May be called from any thread. The list update and its change event are deferred to the
     * Swing event thread, so they run after the caller returns and in the order of the calls.
     */
    public void addMessage(final ServiceMessage serviceMessage) {
        SwingUtilities.invokeLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            Assembler.this.updateList(serviceMessage);
                                        }
                                   });
    }

    /**
     * Tags the message with the project that is current when this runs on the event thread, not
     * when the message was posted.
     */
    private void updateList(ServiceMessage serviceMessage) {
        synchronized (this) {
            final ProjectServiceMessage psm = new ProjectServiceMessage(currentProject, serviceMessage);
            boolean replace = false;
            // Both branches apply one rule: if the last message is an Increment, the new message
            // overwrites it; otherwise it is appended. For example, [Info A, Increment 10%] plus
            // Increment 20% gives [Info A, Increment 20%], and adding Info B then gives [Info A,
            // Info B].
            if(serviceMessage.getLevel() == ServiceMessage.Level.Increment) {
                final int msize = messages.size();
                if(msize > 0) {
                    final ProjectServiceMessage last = messages.get(msize-1);
                    if(last.getMessage().getLevel() == ServiceMessage.Level.Increment) {
                        messages.set(msize-1, psm);
                        replace = true;
                    }
                }
            } else {
                int msize = messages.size();
                if(msize > 0) {
                    final ProjectServiceMessage last = messages.get(msize-1);
                    if(last.getMessage().getLevel() == ServiceMessage.Level.Increment) {
                        messages.set(msize-1, psm);
                        replace = true;
                    }
                }
            }

            if(!replace) {
                messages.add(psm);
            }
            log.debug("messages size:"+messages.size());
            // Fires after every update, including replacements where the list size stays the same.
            firePropertyChange(Utilities.beanName(Property.Messages), null, messages);
        }
    }

    public List<ProjectServiceMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<ProjectServiceMessage> messages) {
        this.messages = messages;
    }

    public EventHub getEventHub() {
        return eventHub;
    }

    public boolean isProjectOpen() {
        return currentProject != null;
    }

    /**
     * Saves and closes any open project first. The new project becomes current before initialize
     * and syncValues run, so its changes already reach the change listener. It is then registered,
     * and two info messages are queued for the event thread.
     */
    public Project newProject() throws AssemblyException {
        if(isProjectOpen()) {
            closeProject(true);
        }
        setProject(new Project(eventHub, projectType));
        currentProject.initialize();
        currentProject.syncValues(true);
        projects.add(currentProject);
        final ServiceMessage msg = new ServiceMessage(ServiceMessage.Level.Info, " ", "Project created successfully.");
        addMessage(msg);
        final ServiceMessage msg2 = new ServiceMessage(ServiceMessage.Level.Info, " ",
                                                 "The project will be written to disk when run, a new project is opened, or upon exit.");
        addMessage(msg2);
        return currentProject;
    }

    /**
     * Moves the shared listener from the old project to the new one, so only the current project's
     * changes update the flags; passing null just detaches it.
     */
    private void setProject(Project project) {
        if(currentProject != null) {
            currentProject.removePropertyChangeListener(changeListener);
        }
        currentProject = project;
        if(currentProject != null) {
            currentProject.addPropertyChangeListener(changeListener);
        }
    }

    public Project getProject() {
        return currentProject;
    }

    /**
     * Any open project is saved and closed before the file is tried, so a failed open leaves no
     * project open. The candidate becomes current and is registered only if open returns true;
     * otherwise it is closed and false is returned.
     */
    public boolean openProject(File projectFile) throws AssemblyException {
        if(isProjectOpen()) {
            closeProject(true);
        } 
        final Project project = new Project(eventHub, projectType);
        project.initialize();
        project.setProjectNameLocFromFullPath(projectFile.getPath());
        // Requires projectFile to have a parent directory, because getParentFile returns null for
        // a bare file name.
        project.setLastProjectFoldersLocation(projectFile.getParentFile().getPath());
        if(project.open()) {
            setProject(project);
            projects.add(currentProject);
            currentProject.syncValues(false);
            return true;
        } else {
            project.close();
        }

        return false;
    }

    /**
     * Requires an open project, because currentProject is closed unconditionally. Saving comes
     * before the presenter is released and the project closed, so an AssemblyException from save
     * leaves everything open; both references are cleared last.
     */
    public void closeProject(boolean saveProjectFlag) throws AssemblyException {
        if(saveProjectFlag) {
            saveProject();
        }
        if (projectPresenter != null){
            projectPresenter.release();
        }
        currentProject.close();
        projects.remove(currentProject);
        setProject(null);
        setProjectPresenter(null);
    }

    /**
     * Does nothing when no project is open. If save throws, the state stays at Saving, because
     * Saved is set only after save returns.
     */
    public void saveProject() throws AssemblyException {
        if(currentProject != null) {
            currentProject.setState((State.Saving));
            currentProject.save();
            currentProject.setState((State.Saved));
        }
    }

    /**
     * Exit is refused only while the open project is analyzing.
     */
    public boolean isExitValid() {
        return !isProjectOpen() || !currentProject.isAnalyzing();
    }

    /**
     * Asks for confirmation first and returns on any answer other than OK or Yes. An incremental
     * analysis that needs a full compute gets an OK/Cancel prompt to run incrementally anyway;
     * other incremental runs and full runs get Yes/No prompts taken from the resource bundle.
     */
    public void startAnalysis(Frame frame) {

        log.info("startAnalysis ------------------");
        String computationConfirmTitle;
        String question;
        if (currentProject.isIncrementalAnalysis()) {
            boolean fullReq = currentProject.isFullComputeRequired();
            if (fullReq) {
                computationConfirmTitle = "Full Compute ";
                question = "The parameters chosen require a full compute. Start incremental compute anyway?";
                int retVal = JOptionPane.showConfirmDialog(frame, question, computationConfirmTitle,
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
                if (retVal != JOptionPane.OK_OPTION) {
                    return;
                }
            } else {
                computationConfirmTitle = resources.getString("computation.confirm.title");
                question = resources.getString("computation.confirm.question1");
                int response = JOptionPane.showConfirmDialog(frame, question, computationConfirmTitle, JOptionPane.YES_NO_OPTION);
                if (response != JOptionPane.YES_OPTION) {
                    return;
                }
            
            } 

        } else {
            computationConfirmTitle = "Are you sure?";
            question = UIUtilities.toHTML(resources.getString("computation.confirm.question2"));
            int response = JOptionPane.showConfirmDialog(frame, question, computationConfirmTitle, JOptionPane.YES_NO_OPTION);
            if (response != JOptionPane.YES_OPTION) {
                return;
            } 
        }
        // Starts only if a project is open, is not already analyzing and is analyzable; otherwise
        // it logs which condition failed.
        if(isProjectOpen() && !currentProject.isAnalyzing() && currentProject.isAnalyzable()) {
            currentProject.analyzeBg();
        } else if(!isProjectOpen()) {
            log.error("can't start analysis, no project open");
        } else {
            log.error("can't start analysis isAnalyzing:"+currentProject.isAnalyzing()
                                                                        +" isAble:"+currentProject.isAnalyzable());
        }
    }

    /**
     * Does nothing unless a project is open and analyzing.
     */
    public void stopAnalysis() {
        if(isProjectOpen() && currentProject.isAnalyzing()) {
            log.info("stopAnalysis");
            currentProject.stopAnalysis();
        }
    }

    /**
     * Reads the value from the AppConfiguration properties as a string; Integer.parseInt throws
     * NumberFormatException if the key is missing or not a whole number.
     */
    public int getResultsDividerLocation() {
        String property = AppConfiguration.getInstance().getProperties().getProperty("app.resultsDividerLocation");
        return Integer.parseInt(property);
    }

    /**
     * Stores the location as a string and saves the configuration at once, so every call writes
     * it.
     */
    public void setResultsDividerLocation(int location) {
        AppConfiguration.getInstance().getProperties().setProperty("app.resultsDividerLocation", Integer.toString(location));
        AppConfiguration.getInstance().save();
    }

    /**
     * Uses the same parsing and failure rules as getResultsDividerLocation.
     */
    public int getStatusMessagesDividerLocation() {
        String property = AppConfiguration.getInstance().getProperties().getProperty("app.statusMessagesDividerLocation");
        return Integer.parseInt(property);        
    }

    public void setStatusMessagesDividerLocation(int location) {
        AppConfiguration.getInstance().getProperties().setProperty("app.statusMessagesDividerLocation", Integer.toString(location));
        AppConfiguration.getInstance().save();
    }

    public boolean isAnalyzable() {
        return analyzable;
    }
    /**
     * Goes through the changer rather than assigning the field, like the other keyed setters.
     */
    public void setAnalyzable(boolean analyzable) {
        changer.change(Property.Analyzable, analyzable, log);
    }

    public boolean isAnalyzing() {
        return analyzing;
    }

    public void setAnalyzing(boolean analyzing) {
        changer.change(Property.Analyzing, analyzing);
    }

    /**
     * False whenever no project is open; otherwise it mirrors the current project's flag.
     * updateAnalyzing follows the same rule.
     */
    private void updateAnalyzable() {
        setAnalyzable(isProjectOpen() && currentProject.isAnalyzable());
    }

    private void updateAnalyzing() {
        setAnalyzing(isProjectOpen() && currentProject.isAnalyzing());
    }

    private class AllChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            Utilities.logChange(this.getClass(), evt, 160);
            // Maps the event name to a Property by capitalising its first letter, e.g. analyzable
            // becomes Analyzable; Enum.valueOf throws IllegalArgumentException for a name with no
            // matching constant.
            final Property property = Property.valueOf(Utilities.toUpperCaseFirstLetter(evt.getPropertyName()));
            final boolean isIrrelevantToAnalyzable = IRRELEVANT_TO_ANALYZABLE.contains(property);

            // Every change not listed in IRRELEVANT_TO_ANALYZABLE recomputes both flags, whether
            // it comes from the Assembler or from the current project.
            if(!isIrrelevantToAnalyzable) {
                updateAnalyzable();
                updateAnalyzing();
            }
        }

        
    }
    /**
     * A SwingWorker form of the message update: construct removes a trailing Increment entry
     * before appending the new message, all under the Assembler's lock, and finished fires the
     * Messages change.
     */
    private class AddMessageWorker extends SwingWorker {
        private final ServiceMessage serviceMessage;

        AddMessageWorker(ServiceMessage serviceMessage) {
            this.serviceMessage = serviceMessage;
        }

        @Override
        public synchronized Object construct() {
            final ProjectServiceMessage psm = new ProjectServiceMessage(currentProject, serviceMessage);
            synchronized (Assembler.this) {
                if(serviceMessage.getLevel() == ServiceMessage.Level.Increment) {
                    final int msize = messages.size();
                    final ProjectServiceMessage last = messages.get(msize-1);
                    if(last.getMessage().getLevel() == ServiceMessage.Level.Increment) {
                        messages.remove(msize-1);
                    }
                } else {
                    int msize = messages.size();
                    if(msize > 0) {
                        final ProjectServiceMessage last = messages.get(msize-1);
                        if(last.getMessage().getLevel() == ServiceMessage.Level.Increment) {
                            messages.remove(msize-1);
                        }
                    }
                }
                messages.add(psm);
            }
            return null; // unused
        }

        @Override
        public void finished() {
            firePropertyChange(Utilities.beanName(Property.Messages), null, messages);
        }
    }

    public void setProjectPresenter(ProjectPresenter projectPresenter) {
        this.projectPresenter = projectPresenter;
    }

    public ProjectPresenter getProjectPresenter() {
        return projectPresenter;
    }

    /**********************************************************************
     * Utility Methods
     **********************************************************************/

    public static int countUngappedBases(String alignment) {
        int count = 0;

        for(int i = 0; i< alignment.length(); i++) {
            // Counts every character except '-' and '*', so "AC-G*T" gives 4 and an empty string
            // gives 0.
            switch(alignment.charAt(i)) {
                case '-':
                case '*':
                    break;
                default:
                    count++;
            }
        }

        return count;
    }
}
