/*
 * Swing presenter for the assembler/mapper application: it ties the main window's actions (new,
 * open, open recent, start and stop analysis, exit, about, help) to an Assembler model and builds
 * the window around it. Calls must come in order: constructor, then initialize() to create the
 * model and actions, then createWindow() to create contentPane and appFrame, which most other
 * methods use. Creating or opening a project first asks on the event thread whether to save and
 * close the current project. The model work then runs on a named worker thread, and showProject is
 * handed back to the event thread to install a ProjectPresenter and the status views. Exit is
 * queued with invokeLater and ends the VM only when exitProcessing agrees.
 */
package com.melsato.assembly;

import com.melsato.NoneImpl;
import com.melsato.SomeImpl;
import com.melsato.Utilities;
import com.melsato.assembly.model.Assembler;
import com.melsato.assembly.model.AssemblerPresentationModel;
import com.melsato.assembly.model.NewLocationPresentationModel;
import com.melsato.assembly.model.NewProjectLocationModel;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectLocation;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.model.TableDataRecordType;
import com.melsato.assembly.service.Context;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.ServiceMessage;
import com.melsato.assembly.service.util.MapAsmUtil;
import com.melsato.assembly.view.AppFrame;
import com.melsato.assembly.view.ContentPane;
import com.melsato.assembly.view.FileChooserUtils;
import com.melsato.assembly.view.IntroductionPanel;
import com.melsato.assembly.view.NewProjectPane;
import com.melsato.assembly.view.ProjectNameLocationPane;
import com.melsato.assembly.view.ProjectStatePane;
import com.melsato.assembly.view.StatusPane;
import com.melsato.assembly.view.TableColumnDescriptor;
import com.melsato.assembly.view.TableColumnDescriptorImpl;
import com.melsato.help.HelpException;
import com.melsato.help.HelpFactory;
import com.melsato.help.UrlPropertyBrowse;
import com.melsato.observer.EventHubAdapter;
import com.melsato.rochesynth.IconFileChooserHack;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.StandardDialog;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.about.AboutDialog;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.action.StandardActions;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.value.ValueModel;

import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AppPresenter
{
	/**
	 * Source of every string, image and resource URL used here, looked up by key.
	 */
	private static final Resources RESOURCES = ResourceFactory.get( AppPresenter.class );

    private final Log log = LogFactory.getLog( getClass() );

	/**
	 * Shared formatter with the default pattern for the default locale; it formats file
	 * modification times in the recent-projects tooltips.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat();


    /**
     * These three keys are negative, so they differ from every column number used in
     * createTableColumnDescriptors, which run from 0 to 19.
     */
    public static final int TABLE_DATA_RECORD_COLUMN = -1;
    public static final int TIP_MESSAGE_COLUMN = -2;
    public static final int COLUMN_COMPARATORS_COLUMN = -3;

    /**
     * Suffixes for worker thread names. They are static, so numbering continues across instances,
     * and each is post-incremented: the first new-project thread is "NewProject-0".
     */
    private static int newProjectThreadCounter;
    private static int openProjectThreadCounter;


	/**
	 * Picks assembler or mapper wording, images, file filters, help set and introduction page
	 * throughout the class.
	 */
	private final ProjectType projectType;
	/**
	 * Holds the application actions keyed by AppAction; initActions fills it and createWindow
	 * hands it to ContentPane.
	 */
	private final ActionInfoMap actions = new ActionInfoMap( 20 );
	/**
	 * Stays null until createWindow runs; getFrame() checks for that, but direct uses such as
	 * appFrame.getFrame() in openProject do not.
	 */
	private AppFrame appFrame;
	private Assembler assemblerModel;
	private AssemblerPresentationModel assemblerPM;
	/**
	 * Assigned in createWindow and then reused by showProject and the failure branch of
	 * openProjectProcessing to swap the central and status views.
	 */
	private ContentPane contentPane;

	/**
	 * Only stores the type; initialize() must run before the actions or the window exist.
	 */
	public AppPresenter( ProjectType projectType )
	{
		this.projectType = projectType;
	}

	/**
	 * The presentation model wraps the model created on the line above, and initActions needs
	 * assemblerModel to exist because its actions call it. Run this before createWindow, which
	 * passes both assemblerPM and actions to ContentPane.
	 */
	public void initialize()
	{
		assemblerModel = new Assembler( new EventHubAdapter(), projectType );
		assemblerPM = new AssemblerPresentationModel( assemblerModel );

		initActions();
	}


	/**
	 * Public static entry point that returns a new list on each call, built by
	 * createTableColumnDescriptors.
	 */
	public static Collection<TableColumnDescriptor> getTableColumnDescriptors( TableDataRecordType tdrType )
    {
        return createTableColumnDescriptors( tdrType );
    }

	/**
	 * Registers one ActionPerformer per application action in the shared map, each forwarding to a
	 * method of this class or to the model, then queues the Help accelerator setup.
	 */
	private void initActions()
	{
		actions.put( new ActionPerformer( AppAction.NewProject )
		{
			public void actionPerformed( ActionEvent event )
			{
			    newProjectUI();
			}
		} );

		actions.put( new ActionPerformer( AppAction.OpenProject )
		{
			public void actionPerformed( ActionEvent event )
			{
			    // Holding Shift turns Open into the recent-projects popup. The point is the centre
			    // of the source's bounds, which are in parent coordinates, so the parent is the
			    // invoker: bounds (10, 5, 40, 20) give the point (30, 15).
			    if ( ( event.getModifiers() & ActionEvent.SHIFT_MASK ) > 0 )
				{
					Component component = ( Component ) event.getSource();
					double x = component.getBounds().getCenterX();
					double y = component.getBounds().getCenterY();
					openRecentProject( component.getParent(), new Point( ( int ) x, ( int ) y ) );
				}
				else
				{
					openProjectUI();
				}
			}
		} );

		actions.put( new ActionPerformer( AppAction.StartAnalysis )
		{
			public void actionPerformed( ActionEvent event )
			{
				// The frame that owns the event's source is passed to the model as the parent
				// window.
				assemblerModel.startAnalysis( UIUtilities.getFrame(event ) );
			}
		} );

		actions.put( new ActionPerformer( AppAction.StopAnalysis )
		{
			public void actionPerformed( ActionEvent event )
			{
				assemblerModel.stopAnalysis();
			}
		} );

		actions.put( new ActionPerformer( AppAction.Exit )
		{
			public void actionPerformed( ActionEvent event )
			{
                // Exit does not end the VM here; it queues the check-and-save sequence on the
                // event thread.
                exitProcessingLater();
			}
		} );

		actions.put( new ActionPerformer( AppAction.About )
		{
			public void actionPerformed( ActionEvent event )
			{
			    showAbout();
			}
		} );

		actions.put( new ActionPerformer( AppAction.Help )
		{
			public void actionPerformed( ActionEvent event )
			{
			    showHelp();
			}
		} );

		// Deferred to the event queue because getFrame() is null until createWindow has run; this
		// relies on createWindow having run by the time the task executes.
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				UIUtilities.assignAccelerator( getFrame().getRootPane(), actions.get( AppAction.Help ) );
			}
		} );
	}


    /**
     * Returns true when the VM may exit. If a project is open and the model reports exit as not
     * valid, the user is asked first, and any answer but YES stops here. Otherwise the frame state
     * is saved, and an open project goes through the save-and-close prompt, whose result decides
     * the outcome; with no project open the result is true.
     */
    private boolean exitProcessing()
    {
        if ( assemblerModel.isProjectOpen() && !assemblerModel.isExitValid() )
        {
			Project project = assemblerModel.getProject();
            // The wording depends on whether the open project reports that it is running from the
            // GUI.
            String exitPrompt = project.isProjectRunningFromGUI()
                    ? RESOURCES.getString( "exit.processing.prompt.from.gui" )
                    : RESOURCES.getString( "exit.processing.prompt.notfrom.gui" );
            int response = JOptionPane.showConfirmDialog( getFrame(), exitPrompt, RESOURCES.getString( "exit.processing.dialog.title" ), JOptionPane.YES_NO_CANCEL_OPTION );
            if ( response != JOptionPane.YES_OPTION )
            {
                log.info( "not yes - return" );
                return false;
            }
        }

        log.info( "exiting - yes - save state" );
        // State is saved before the save-and-close prompt, so it is written even if the user then
        // cancels that prompt.
        appFrame.saveState();

        log.info( "Exiting check if open: " + getFrame().getTitle() );
        if ( assemblerModel.isProjectOpen() )
        {
            log.info( "Project Open - Save before exiting: " + getFrame().getTitle() );
            boolean closeApplication = false;
            try
            {
                log.info( "Exiting - close project" );
                closeApplication = promptToSaveAndCloseBeforeExit();
            }
            catch ( Exception ex )
            {
                // An exception while closing is logged and leaves closeApplication false, so the
                // application stays open.
                log.error( "Exiting Error: " + ex.getMessage(), ex );
            }
            return closeApplication;
        }
        else
        {
            log.info( "No Project Open - Exiting: " + getFrame().getTitle() );
            return true;
        }
    }


    /**
     * Both the Exit action and the window-closing listener land here. Queuing with invokeLater
     * runs the dialogs on the event thread after the current event finishes, and System.exit(0)
     * happens only when exitProcessing returns true.
     */
    private void exitProcessingLater()
    {
        log.info( "Exiting later: " + getFrame().getTitle() );
        SwingUtilities.invokeLater( new Runnable()
        {
            public void run()
            {
    			if ( exitProcessing() )
                {
                    System.exit( 0 );
                }
            }
        } );
    }


	/**
	 * Builds the column descriptors for one record type. Only TdrHCDiff yields entries; every
	 * other type returns an empty list. The LinkedList keeps insertion order, which is not
	 * numeric: 0 to 4, then 8 and 9, 5 to 7, 10 to 12, 17 and 18, 13 to 16, and finally 19.
	 */
	private static Collection<TableColumnDescriptor> createTableColumnDescriptors( TableDataRecordType tdrType )
	{
		Collection<TableColumnDescriptor> descriptors = new LinkedList<>();

		// A null tdrType throws NullPointerException at this switch, because Java switches on
		// enums dereference the value.
		switch ( tdrType )
		{
		case TdrHCDiff:

			descriptors.add( new TableColumnDescriptorImpl( 0, new NoneImpl<Integer>(), new SomeImpl<Integer>( 120 ), new SomeImpl<Integer>( 1000 ) ) );
			descriptors.add( new TableColumnDescriptorImpl( 1, new NoneImpl<Integer>(), new SomeImpl<Integer>( 60 ), new SomeImpl<Integer>( Integer.MAX_VALUE ) ) );
			descriptors.add( new TableColumnDescriptorImpl( 2, new NoneImpl<Integer>(), new SomeImpl<Integer>( 60 ), new SomeImpl<Integer>( Integer.MAX_VALUE ) ) );
			descriptors.add( new TableColumnDescriptorImpl( 3, new NoneImpl<Integer>(), new SomeImpl<Integer>( 64 ), new SomeImpl<Integer>( Integer.MAX_VALUE ) ) );
			descriptors.add( new TableColumnDescriptorImpl( 4, new NoneImpl<Integer>(), new SomeImpl<Integer>( 60 ), new SomeImpl<Integer>( Integer.MAX_VALUE ) ) );
			descriptors.add( new TableColumnDescriptorImpl( 8, new NoneImpl<Integer>(), new SomeImpl<Integer>( 50 ), new SomeImpl<Integer>( Integer.MAX_VALUE ) ) );
			descriptors.add( new TableColumnDescriptorImpl( 9, new NoneImpl<Integer>(), new SomeImpl<Integer>( 40 ), new SomeImpl<Integer>( Integer.MAX_VALUE ) ) );

			descriptors.add( new TableColumnDescriptorImpl( 5, new NoneImpl<Integer>(), new SomeImpl<Integer>( 65 ), new SomeImpl<Integer>( Integer.MAX_VALUE ) ) );
			descriptors.add( new TableColumnDescriptorImpl( 6, new NoneImpl<Integer>(), new SomeImpl<Integer>( 60 ), new SomeImpl<Integer>( Integer.MAX_VALUE ) ) );
			descriptors.add( new TableColumnDescriptorImpl( 7, new NoneImpl<Integer>(), new SomeImpl<Integer>( 50 ), new SomeImpl<Integer>( Integer.MAX_VALUE ) ) );

			descriptors.add( new TableColumnDescriptorImpl( 10, new NoneImpl<Integer>(), new SomeImpl<Integer>( 100 ), new SomeImpl<Integer>( Integer.MAX_VALUE ) ) );
			descriptors.add( new TableColumnDescriptorImpl( 11, new NoneImpl<Integer>(), new SomeImpl<Integer>( 100 ), new SomeImpl<Integer>( Integer.MAX_VALUE ) ) );
			descriptors.add( new TableColumnDescriptorImpl( 12, new NoneImpl<Integer>(), new SomeImpl<Integer>( 100 ), new SomeImpl<Integer>( Integer.MAX_VALUE ) ) );

			descriptors.add( new TableColumnDescriptorImpl( 17, new NoneImpl<Integer>(), new SomeImpl<Integer>( 90 ), new SomeImpl<Integer>( Integer.MAX_VALUE ) ) );
			descriptors.add( new TableColumnDescriptorImpl( 18, new NoneImpl<Integer>(), new SomeImpl<Integer>( 90 ), new SomeImpl<Integer>( Integer.MAX_VALUE ) ) );

			descriptors.add( new TableColumnDescriptorImpl( 13, new NoneImpl<Integer>(), new SomeImpl<Integer>( 100 ), new SomeImpl<Integer>( Integer.MAX_VALUE ) ) );
			descriptors.add( new TableColumnDescriptorImpl( 14, new NoneImpl<Integer>(), new SomeImpl<Integer>( 90 ), new SomeImpl<Integer>( Integer.MAX_VALUE ) ) );
			descriptors.add( new TableColumnDescriptorImpl( 15, new NoneImpl<Integer>(), new SomeImpl<Integer>( 80 ), new SomeImpl<Integer>( Integer.MAX_VALUE ) ) );
			descriptors.add( new TableColumnDescriptorImpl( 16, new NoneImpl<Integer>(), new SomeImpl<Integer>( 80 ), new SomeImpl<Integer>( Integer.MAX_VALUE ) ) );

			String regionInfoTip = RESOURCES.getString( "tab.variants.hcdiffs.regioninfo.tip" );
			// Only this last entry uses the longer constructor, adding an empty option and the
			// region-info tip text from resources.
			descriptors.add( new TableColumnDescriptorImpl( 19, new NoneImpl<Integer>(), new SomeImpl<Integer>( 80 ), new SomeImpl<Integer>( Integer.MAX_VALUE ), new NoneImpl(), new SomeImpl<String>( regionInfoTip ) ) );

			break;

		// Other record types get no descriptors, so callers receive an empty collection rather
		// than null.
		default:
			break;
		}

		return descriptors;
	}


	/**
	 * Queued onto the event thread, then builds the new-project dialog. The location model is
	 * prefilled from the open project, the OK button is bound to the ValidProjectLocation
	 * property, and a committed dialog goes to newProjectProcessing.
	 */
	private void newProjectUI()
	{
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				final StandardDialog dialog = new StandardDialog( getFrame(), RESOURCES.getString( "new.project.dialog.title" ), true );
		        ActionInfoMap newProjActions = new ActionInfoMap( 1 );


				// Prefill the dialog from the location of the currently open project, if any

				Project currentProject = assemblerModel.getProject();
				// Null when no project is open; it is passed both to initialize and to the
				// presentation model.
				ProjectLocation currentProjectLocation = (currentProject != null) ? currentProject.getLocation() : null;

				final NewProjectLocationModel projectLocationModel = new NewProjectLocationModel( projectType );
				projectLocationModel.initialize( currentProjectLocation );
				NewLocationPresentationModel locationPM = new NewLocationPresentationModel( projectLocationModel, currentProjectLocation, newProjActions );


		        // Browse opens a directory chooser at the current location and writes the chosen
		        // path back. If the user cancels, browseNewProjectLocation returns the starting
		        // file, so the same path is written again.
		        newProjActions.put( new ActionPerformer( AppAction.BrowseProjectLocation )
		        {
		            public void actionPerformed( ActionEvent event )
		            {
		            	File location = projectLocationModel.getProjectLocationAsFile();
		            	projectLocationModel.setProjectLocation( browseNewProjectLocation( dialog, location  ).getPath() );
		            }
		        } );


				NewProjectPane newProjectPane = new NewProjectPane( locationPM );

				try
				{
					ValueModel validProjectLocationVM = locationPM.getModel( Utilities.beanName(Property.ValidProjectLocation) );
					AbstractButton okButton = dialog.getButton( dialog.getDialogActions().get( StandardActions.Ok ) );
					// connectAndUpdate copies the current validity at once, so OK starts disabled
					// for an invalid location, and then tracks later changes.
					PropertyConnector.connectAndUpdate( validProjectLocationVM, okButton, "enabled" );
					dialog.addForm( newProjectPane.get(), locationPM );
					dialog.setVisible( true );
					// Only a committed dialog continues; cancelling leaves the current project
					// untouched.
					if ( dialog.isCommitted() )
					{
					    newProjectProcessing( projectLocationModel );
					}
				}
				catch ( BuilderException e )
				{
					// A BuilderException while building the form is only logged, so the dialog is
					// abandoned without any message to the user.
					log.error( e.getMessage(), e );
				}
			}
		} );
	}


	private void newProjectProcessing( final ProjectLocation projectLocation )
	{
	    // Runs on the event thread. A cancelled or failed save-and-close prompt stops here, before
	    // any thread starts.
	    if ( !promptToSaveAndCloseBeforeOpen() )
	    {
	        return;
	    }
	    // Creation runs on a named worker thread after the save-and-close prompt. Model setup
	    // also runs there; only showProject is handed back to the event thread.
	    Thread t = new Thread( new Runnable()
	    {
	        public void run()
	        {
	            newProjectProcessingThread( projectLocation );
	        }
	    }, "NewProject-" + newProjectThreadCounter++ );
	    t.start();
	}

    /**
     * Differs from promptToSaveAndCloseBeforeExit only in the resource keys for the message and
     * title.
     */
    private boolean promptToSaveAndCloseBeforeOpen()
    {
        return promptToSaveAndCloseCurrentProject(
                RESOURCES.getString( "saveandclose.before.open.current.project.dialog.prompt.part1" ),
                RESOURCES.getString( "saveandclose.before.open.current.project.dialog.prompt.part2" ),
                RESOURCES.getString( "saveandclose.before.open.current.project.dialog.title" ) );
    }

    private boolean promptToSaveAndCloseBeforeExit()
    {
        return promptToSaveAndCloseCurrentProject(
                RESOURCES.getString( "saveandclose.before.exit.current.project.dialog.prompt.part1" ),
                RESOURCES.getString( "saveandclose.before.exit.current.project.dialog.prompt.part2" ),
                RESOURCES.getString( "saveandclose.before.exit.current.project.dialog.title" ) );
    }

    /**
     *
     * @return true to continue with new/open request
     */
    private boolean promptToSaveAndCloseCurrentProject(
            String messageSavePrefix,
            String messageSaveSuffix,
            String messageSaveTitle )
    {
        // With no project open the result is true and no dialog appears. Otherwise the message is
        // the prefix, the project name and the suffix joined with no added spaces.
        if ( assemblerModel.isProjectOpen() )
        {
			String projectName = assemblerModel.getProject().getProjectName();
            int response = JOptionPane.showConfirmDialog( getFrame(),
                    messageSavePrefix + projectName  + messageSaveSuffix,
					messageSaveTitle,
                    JOptionPane.YES_NO_CANCEL_OPTION );
            // YES saves and closes, NO closes without saving, and CANCEL or dismissing the dialog
            // returns false. A failed close is logged and returns false, so the caller stops.
            if ( response == JOptionPane.YES_OPTION || response == JOptionPane.NO_OPTION )
            {
                try
                {
                    assemblerModel.closeProject( response == JOptionPane.YES_OPTION );
                }
                catch ( AssemblyException e )
                {
                    log.error( e.getMessage(), e );
                    return false;
                }
                return true;
            }
        }
        else
        {
            return true;
        }
        // Reached for CANCEL or a dismissed dialog, so the caller abandons its request.
        return false;
    }


    /**
     * Runs on a "NewProject-n" worker. It creates the project through the model, then copies name,
     * location (also used as the last folders location), sequence type and multiplex mode from the
     * dialog's model. It records the project in the recent list before showing it. An
     * AssemblyException is only logged, so no project view appears.
     */
    private void newProjectProcessingThread( ProjectLocation projectLocation )
    {
        try
        {
        	final Project project = assemblerModel.newProject();
            project.setProjectName( projectLocation.getProjectName() );
            project.setProjectLocation( projectLocation.getProjectLocation() );
            project.setLastProjectFoldersLocation( projectLocation.getProjectLocation() );
            project.setProjectSequenceType( projectLocation.getProjectSequenceType() );
            project.setMultiplexMode( projectLocation.isMultiplexMode() );

            AppConfiguration.getInstance().saveRecentProjects( projectType, project.getProjectFullPathAsFile() );

			// showProject touches Swing components, so it is handed to the event thread; a
			// BuilderException there is only logged.
			SwingUtilities.invokeLater( new Runnable()
			{
				public void run()
				{
					try
					{
		                showProject( project );
					}
					catch ( BuilderException e )
					{
						log.error( e.getMessage(), e );
					}
				}
			} );
        }
        catch ( AssemblyException e )
        {
            log.error( e.getMessage(), e );
        }
    }

	/**
	 * Returns the chosen directory when approved, otherwise the starting location unchanged.
	 * "FileChooser.readOnly" is a global UIManager default, so it is set before each chooser is
	 * built: false here lets the user create folders, while openProjectUI sets it true.
	 */
	private File browseNewProjectLocation( Window parent, File projectLocation )
	{
		UIManager.put( "FileChooser.readOnly", Boolean.FALSE );
		JFileChooser chooser = new IconFileChooserHack( projectLocation );

		FileFilter withNavigation = FileChooserUtils.makeFileFilterForNewProjectLocation( projectType, true );
		FileFilter withoutNavigation = FileChooserUtils.makeFileFilterForNewProjectLocation( projectType, false );
        chooser.addChoosableFileFilter( withNavigation );
        chooser.addChoosableFileFilter( withoutNavigation );
        // Both filters are offered and the navigation variant is selected first; the accept-all
        // filter is turned off just below, so only these two appear.
        chooser.setFileFilter( withNavigation );
        chooser.setFileView( FileChooserUtils.makeFileViewForNewProjectLocation( projectType ) );

		chooser.setDialogTitle( RESOURCES.getString( "browse.project.location.dialog.title" ) );
		chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
        chooser.setAcceptAllFileFilterUsed( false );

		int retval = chooser.showDialog( parent, RESOURCES.getString( "browse.project.location.dialog.confirm" ) );
		if ( retval == JFileChooser.APPROVE_OPTION )
		{
			projectLocation = chooser.getSelectedFile();
		}
		return projectLocation;
	}

	/**
	 * The chooser starts at the "app.lastProjectLocation" configuration property, uses the
	 * open-project filter and view for this type, and a type-specific title. An approved selection
	 * goes to switchToProject.
	 */
	private void openProjectUI()
	{
		Properties props = AppConfiguration.getInstance().getProperties();
		File location = new File( props.getProperty( "app.lastProjectLocation" ) );

		UIManager.put( "FileChooser.readOnly", Boolean.TRUE );
		JFileChooser chooser = new JFileChooser( location );

		chooser.setFileFilter( FileChooserUtils.makeFileFilterForOpen( projectType ) );
        chooser.setFileView( FileChooserUtils.makeFileViewForOpen( projectType ) );
		// Files and directories are both selectable, so switchToProject checks that the selection
		// really is a project directory.
		chooser.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );

		if ( projectType == ProjectType.Assembler )
		{
			chooser.setDialogTitle( RESOURCES.getString( "open.assembly.project.dialog.title" ) );
		}
		else
		{
			chooser.setDialogTitle( RESOURCES.getString( "open.mapping.project.dialog.title" ) );
		}

		int retval = chooser.showOpenDialog( getFrame() );
		if ( retval == JFileChooser.APPROVE_OPTION )
		{
	        switchToProject( chooser.getSelectedFile() );
		}
	}

    /**
     * Validation comes before the save-and-close prompt, so choosing an invalid folder never
     * closes the current project. An invalid folder shows an error naming its path and the
     * expected project type.
     */
    private void switchToProject( File projectFolder )
    {
		if ( !Context.isProjectDirectory( projectFolder, projectType ) )
		{
			String projectTypeMsg = ( projectType == ProjectType.Assembler )
					? RESOURCES.getString( "open.project.failed.prompt.project.type.assembly" )
					: RESOURCES.getString( "open.project.failed.prompt.project.type.mapping" );

			// Layout: absolute path, a line break, then part1, the type wording and part2,
			// separated by single spaces.
			String message = new StringBuilder( 200 )
					.append( projectFolder.getAbsolutePath() )
					.append( '\n' )
					.append( RESOURCES.getString( "selected.file.location.error.part1" ) )
					.append( ' ' )
					.append( projectTypeMsg )
					.append( ' ' )
                    .append( RESOURCES.getString( "selected.file.location.error.part2" ) )
					.toString();

	        JOptionPane.showMessageDialog( getFrame(),
	                message,
	                RESOURCES.getString( "invalid.project.directory" ),
	                JOptionPane.ERROR_MESSAGE );
			return;
		}


        if ( !promptToSaveAndCloseBeforeOpen() )
        {
            return;
        }

    	openProject( projectFolder );
    }

	/**
	 * Loads the project on an "OpenProject-n" worker thread with a wait cursor on the root pane,
	 * which the finally block always clears. Any Throwable counts as failure. The outcome is added
	 * to the model's message log, and a failure also shows an error dialog on the event thread and
	 * writes an info log line.
	 */
	private void openProject( final File file )
	{
	    Thread t = new Thread( new Runnable()
	    {
	        public void run()
	        {
	            boolean openSucceeded = false;
				// Reads appFrame from the worker thread, so createWindow must have run before any
				// project is opened.
				JRootPane rootPane = appFrame.getFrame().getRootPane();
				MapAsmUtil.startWaitCursor(rootPane);

	            try
	            {
	                openSucceeded = openProjectProcessing( file );
	            }
	            catch ( Throwable e )
	            {
	                log.error( e, e );
	                openSucceeded = false;
	            }
	            finally
	            {
					MapAsmUtil.stopWaitCursor( rootPane );
	            }

				String projectTypeMsg = ( projectType == ProjectType.Assembler )
						? RESOURCES.getString( "open.project.failed.prompt.project.type.assembly" )
						: RESOURCES.getString( "open.project.failed.prompt.project.type.mapping" );

	            if ( openSucceeded )
	            {
					String logMessage = new StringBuilder( 200 )
							.append( RESOURCES.getString( "open.project.succeeded.prompt.part1" ) )
							.append( ' ' )
							.append( projectTypeMsg )
							.append( ' ' )
							.append( RESOURCES.getString( "open.project.succeeded.prompt.part2" ) )
		                    .append( ' ' )
		                    .append( file.getAbsolutePath() )
		                    .toString();

		            assemblerModel.addMessage( new ServiceMessage( ServiceMessage.Level.Info, "Opened project", logMessage ) );
	            }
	            else
	            {
					final String message = new StringBuilder( 200 )
							.append( RESOURCES.getString( "open.project.failed.prompt.part1" ) )
							.append( " " )
							.append( projectTypeMsg )
							.append( ' ' )
		                    .append( RESOURCES.getString( "open.project.failed.prompt.part2" ) )
		                    .append( '\n' )
		                    .append( file.getAbsolutePath() )
		                    .toString();

					// The log entry needs one line, so the line break before the path becomes a
					// space; the dialog keeps the original break.
					String logMessage = message.replace( "\n", " " );
		            assemblerModel.addMessage( new ServiceMessage( ServiceMessage.Level.Fault, "Open project error", logMessage ) );

	            	SwingUtilities.invokeLater( new Runnable()
	            	{
	            		public void run()
	            		{
	            			JOptionPane.showMessageDialog( getFrame(),
		                            message,
		                            RESOURCES.getString( "invalid.project.directory" ),
		                            JOptionPane.ERROR_MESSAGE );
	            		}
	            	} );

		            log.info( "user attempted to open invalid " + projectTypeMsg + " project ("+file.getAbsolutePath()+")." );
	            }
	        }
	    }, "OpenProject-" + openProjectThreadCounter++ );
	    t.start();
	}


    /**
     * Runs on the worker thread. Success needs both a true result from openProject and an open
     * project afterwards. On success it records the recent project and builds the view with
     * invokeAndWait, so the wait cursor stays until the view is in place. A BuilderException
     * inside showProject is only logged there, while a failure of the wait itself turns the result
     * false.
     */
    private boolean openProjectProcessing( File selectedFile )
    {
        boolean openProjectSucceeded = false;

        log.debug( "openProjectProcessing on " + selectedFile );
        try
        {
            openProjectSucceeded = assemblerModel.openProject( selectedFile );
        }
        catch ( AssemblyException e )
        {
            log.error( e.getMessage(), e );
        }

        // Also guards against openProject returning true while no project ended up open.
        openProjectSucceeded = openProjectSucceeded && assemblerModel.isProjectOpen();
        log.debug( "Project [" + selectedFile.getPath() + "] open: " + assemblerModel.isProjectOpen() );
        if ( openProjectSucceeded )
        {
            AppConfiguration.getInstance().saveRecentProjects( projectType, assemblerModel.getProject().getProjectFullPathAsFile() );

            Runnable createInterfaceForProject = new Runnable()
            {
                public void run()
                {
                    try
                    {
                        showProject( assemblerModel.getProject() );
                    }
                    catch ( BuilderException e )
                    {
                        log.error( e.getMessage(), e );
                    }
                }
            };

            try
            {
                UIUtilities.invokeAndWait( createInterfaceForProject );
                openProjectSucceeded = true;
            }
            catch ( Exception e )
            {
                log.error( e.getMessage(), e );
                openProjectSucceeded = false;
            }
        }
        else
        {
            // On failure the window goes back to the introduction panel, the default status view
            // and an empty progress label, queued on the event thread.
            SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    try
                    {
                        contentPane.setCentralComponent( createIntroductionPanel().get() );
                        StatusPane statusPane = contentPane.getStatusPane();
                        statusPane.setStatusView( ContentPane.getDefaultStatusView() );
                        contentPane.getStatusPane().setProgressView( new JLabel( "" ) );
                    }
                    catch ( BuilderException e )
                    {
                        log.error( e, e );
                    }
                }
            } );
        }
        
        return openProjectSucceeded;
    }

    /**
     * Must run on the event thread; both callers arrange this. The new ProjectPresenter is
     * registered with the model, and one PresentationModel over the project feeds both the
     * name/location pane (status view) and the state pane (progress view).
     */
    private void showProject( Project project ) throws BuilderException
    {
		ProjectPresenter projectPresenter = new ProjectPresenter( this, contentPane );
		projectPresenter.initialize( project );
        assemblerModel.setProjectPresenter( projectPresenter );

		PresentationModel<Project> pm = new PresentationModel<Project>( project );
        ProjectNameLocationPane projectName = new ProjectNameLocationPane( pm );
        contentPane.getStatusPane().setStatusView( projectName.get() );
        
        ProjectStatePane projectState = new ProjectStatePane( pm );
        contentPane.getStatusPane().setProgressView( projectState.get() );
    }

	/**
	 * Builds and shows a popup of recent projects for this type. With none, a single disabled item
	 * explains that. Otherwise each entry is numbered from 1, labelled with the count and file
	 * name, shares a 10x10 type icon, and calls switchToProject when chosen. Files that no longer
	 * exist are disabled and their tooltip shows the missing path.
	 */
	private void openRecentProject( Component component, Point point )
	{
		log.info( "openRecentProject -------------" );

        String[] recentProject = AppConfiguration.getInstance().getRecentProjects( projectType );
		JPopupMenu menu = new JPopupMenu();
		Icon icon = null;

		if ( recentProject.length == 0 )
		{
			JMenuItem menuItem = menu.add( RESOURCES.getString( "recent.projects.empty" ) );
			menuItem.setToolTipText( RESOURCES.getString( "open.recent.project.message" ) );
			menuItem.setEnabled( false );
			menu.add( menuItem );
		}
		else
		{
			Image image = null;
			switch ( projectType )
			{
			case Assembler:
				image = RESOURCES.getImage( "assembly" );
				break;

			case Mapper:
				image = RESOURCES.getImage( "mapper" );
				break;
			}

			// The icon is built only when the list is non-empty, which is why icon may still be
			// null when the loop runs.
			icon = new ImageIcon( image.getScaledInstance( 10, 10, Image.SCALE_FAST ) );
		}

		JRootPane rootPane = appFrame.getFrame().getRootPane();
		// The wait cursor covers only the time to build the menu; show() does not block until a
		// choice is made, so the cursor is cleared straight after it.
		MapAsmUtil.startWaitCursor( rootPane );

        short count = 0;
        for ( String project : recentProject )
        {
        	count++;
            final File projectFile = new File( project );
        	log.info( "open recent project project file:" + projectFile );
            Action action = new AbstractAction()
            {
                public void actionPerformed( ActionEvent e )
                {
                    switchToProject( projectFile );
                }
            };

            // For example, the first entry for a folder named "alpha" is labelled "1 alpha".
            String name = count + " " + projectFile.getName();
            StringBuilder desc = new StringBuilder( 200 );
            if ( !projectFile.exists() )
            {
            	log.error( "open recent project file does not exist:" + projectFile.getAbsolutePath() );
            	action.setEnabled( false );
                desc.append( RESOURCES.getString( "recent.projects.missing" ) ).append( projectFile.getPath() );
            }
            else
            {
	        	String modifiedDate = DATE_FORMAT.format( new Date( projectFile.lastModified() ) );
            	// The tooltip is built as two lines joined by <BR>, then wrapped by
            	// UIUtilities.toHTML so the break is rendered.
            	desc.append( RESOURCES.getString( "recent.projects.tip" ) ).append( ' ' ).append( projectFile.getPath() ).append( "<BR>" )
					.append( RESOURCES.getString( "file.tooltip.modified" ) ).append( ' ' ).append( modifiedDate );
            }
            String message = UIUtilities.toHTML( desc );

            // The key code is VK_0 plus the count, so entry 1 gets VK_1 and entry 2 gets VK_2.
            Map<String, Object> properties = UIUtilities.fillActionProperties( name, message, message, icon, null, null, (KeyEvent.VK_0 + count), false );
            Utilities.setActionProperties( action, properties );
            menu.add( action );
        }

        menu.show( component, point.x, point.y );
		MapAsmUtil.stopWaitCursor( rootPane );
    }

    /**
     * The title depends on the type, but the version text is the same for both: the label, a
     * space, then the version string. For a type with no case, both stay empty.
     */
    private void showAbout()
    {
		String title = "";
		String version = "";

		switch ( projectType )
		{
		case Assembler:
			title = RESOURCES.getString( "frame.title.assembler" );
			version = RESOURCES.getString( "product.version.label" ) + ' ' + RESOURCES.getString( "product.version" );
			break;

		case Mapper:
			title = RESOURCES.getString( "frame.title.mapper" );
			version = RESOURCES.getString( "product.version.label" ) + ' ' + RESOURCES.getString( "product.version" );
			break;
		}

    	AboutDialog dialog = new AboutDialog( getFrame(), title );
    	dialog.present( version, RESOURCES.getString( "copyright" ) );
    }

    private void showHelp()
    {
        try
        {
            // The help set is chosen by the lower-cased type name, so Mapper asks for "mapper"; a
            // HelpException is only logged.
            HelpFactory.getHelp( getFrame(), projectType.name().toLowerCase() ).show();
        }
        catch ( HelpException e )
        {
            log.error( e.getMessage(), e );
        }
    }


	private IntroductionPanel createIntroductionPanel()
	{
		String introName = projectType.name().toLowerCase();
		// Example: Mapper resolves to
		// /com/melsato/assembly/introduction/mapper_introduction.html.
		String introURLText = "/com/melsato/assembly/introduction/" + introName + "_introduction.html";
		URL introUrl = RESOURCES.getResource( introURLText );
		// Commands from the page's hyperlinks are matched by prefix in this order, and anything
		// unmatched is ignored.
		return new IntroductionPanel( introUrl )
		{
			protected void hyperlink( String command, Component component, Point point )
			{
				if ( command.startsWith( "doNew" ) )
				{
					newProjectUI();
				}
				else if ( command.startsWith( "doOpen" ) )
				{
					openProjectUI();
				}
				else if ( command.startsWith( "doRecent" ) )
				{
					openRecentProject( component, point );
				}
				else if ( command.startsWith( "doBrowserReference" ) )
				{
					doBrowserReference( command );
				}
			}
		};
	}

	/**
	 * Everything after the first colon becomes the browser context. "doBrowserReference:manual"
	 * gives "manual", while no colon or a trailing colon gives an empty context.
	 */
	private void doBrowserReference( String command )
	{
		int end = command.indexOf( ':' );
		if ( end == -1 )
		{
			end = command.length();
		}
		String context = end == command.length() ? "" : command.substring( end + 1 );
		new UrlPropertyBrowse().launchBrowser( context, getFrame() );
	}

	/**
	 * Constructs the UI to be displayed in the Application's Window.
	 */
	public Component createWindow() throws BuilderException
	{
		// Requires initialize() first, because ContentPane needs assemblerPM and the action map.
		// It sets contentPane and appFrame, which later methods use, and starts the window on the
		// introduction panel.
		contentPane = new ContentPane( assemblerPM, actions );
		contentPane.setCentralComponent( createIntroductionPanel().get() );

		appFrame = new AppFrame( contentPane, projectType );
		// Closing the window goes through the same deferred path as the Exit action, so the VM
		// ends only when exitProcessing returns true.
		appFrame.getFrame().addWindowListener( new WindowAdapter()
            {
                public void windowClosing( WindowEvent evt )
                {
                    log.info( "window closing - exit" );

                    exitProcessingLater();
                }
            } );

		return appFrame.get();
	}


	/**
	 * Provides access to the Application's Frame.
	 *
	 * @return the Application's Frame, possibly {@code null}.
	 */
	private JFrame getFrame()
	{
		// Null before createWindow; JOptionPane and other callers then get a null parent.
		return appFrame == null ? null : appFrame.getFrame();
	}

	public ProjectType getProjectType()
	{
		return projectType;
	}

	/**
	 * The AssemblerPresentationModel created in initialize, returned as its
	 * PresentationModel<Assembler> base type; null before initialize.
	 */
	public PresentationModel<Assembler> getAssemblerPM()
	{
		return assemblerPM;
	}
}
