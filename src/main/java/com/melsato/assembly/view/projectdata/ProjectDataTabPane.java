/*
 * Builds the project data panel as a tabbed pane: references (mapper projects only), 454 GS reads
 * and FASTA reads. The constructor locates and parses the project's 454NewblerMetrics.txt once,
 * and the one parsed file is shared by every view. populate creates the tabs and views, and must
 * run before build, getView or write use them. As a Writable, the pane exports the sections of
 * each view to a text file through SaveDialog, after an optional confirmation when there is no
 * data.
 */
package com.melsato.assembly.view.projectdata;

import com.melsato.StringUtilities;
import com.melsato.analysis.FileFormat;
import com.melsato.analysis.gui.SaveDialog;
import com.melsato.analysis.gui.Writable;
import com.melsato.assembly.AppPresenter;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.util.IResultFile;
import com.melsato.assembly.service.util.ResultFile;
import com.melsato.assembly.view.ComponentAnnotations;
import com.melsato.assembly.view.TabIconFeedbackPanel;
import com.melsato.collections.registry.FileFilterPluginRegistry;
import com.melsato.io.csv.CSVWriterWrapper;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A project data tab pane for gs reads, references.  if the
 * project is an assembly project, there are no gs references.  If the project
 * is a mapper project, there is both a tab for for gs reads and a tab for 
 * gs references.
 */
public class ProjectDataTabPane extends RocheBuilder implements Writable {
    private final Log log = LogFactory.getLog(getClass());
	private final Resources resources = ResourceFactory.get(this.getClass());
	
	/**
	 * One column and one row, both growing, holding only the tabbed pane.
	 */
	private static final String[] LAYOUT = {
		"fill:default:grow", "fill:default:grow"
	};

    /**
     * Shared by every view; it is left unparsed when the metrics file does not exist.
     */
    private final IResultFile resultFile;
    
    private final ComponentAnnotations annotations;
    /**
     * Assigned only in populate, so it is null until that has run.
     */
    private JTabbedPane tabbedPane;
    
    private final ProjectPresentationModel projectPM;
    private final AppPresenter appPresenter;
   
    private ProjectReferencesView referencesView; // mapper projects only
    private ProjectFASTAReadsView FASTAReadsView;
    private ProjectGSReadsView gsReadsView;
    
    /**
     * The static projectType is shared by all constants and changes the tab indexes for everyone.
     * Each constant's constructor sets it to Mapper, and populate later sets the real type.
     */
    public enum ProjectPaneTabs {
        References("references", ProjectType.Mapper),
        GSReads("454 GS reads", ProjectType.Mapper),
        FASTA("FASTA reads", ProjectType.Mapper);
    	
        private static ProjectType projectType;

    	private final String name;
     	ProjectPaneTabs(String name, ProjectType projectType) {
    		setProjectType(projectType);
    		this.name = name;
    	}
    	@Override 
    	public String toString() {
    		return name;
    	}
    	
    	public static void setProjectType(ProjectType type) {
    		projectType = type;
    	}
    	
    	// reset the ordinal for assembler tabs
    	public int getOrdinal() {
    		// Assembler projects have no References tab, so each later tab moves down one: GSReads
    		// goes from ordinal 1 to 0, and FASTA from 2 to 1.
    		int ord = ordinal();
    		if (projectType == ProjectType.Assembler) {
    			ord--;
    		}
    		return ord;
    	}
   };    

    public IProjectDataView getView() {
		// The tab index maps to a view according to the project type from the presenter; -1
		// (nothing selected) or an unknown index gives null.
		int tabIndex = tabbedPane.getSelectedIndex();
		ProjectType projectType = getProjectType();
		if (projectType == ProjectType.Assembler) {
			if (tabIndex == 0) {
				return gsReadsView;
			} else if (tabIndex == 1) {
				return FASTAReadsView;
			}
		} else {
			if (tabIndex == 0) {
				return referencesView;
			} else if (tabIndex == 1) {
				return gsReadsView;
			} else if (tabIndex == 2) {
				return FASTAReadsView;
			}
		}
		return null;
	 }    
    
    /**
     * ProjectDataTabPane constructor
     * 
     * @param appPresenter
     * @param projectPM
     */
    public ProjectDataTabPane(AppPresenter appPresenter, ProjectPresentationModel projectPM) {
    	this.appPresenter = appPresenter;
        this.projectPM = projectPM;
        
        // Metrics path is <project>/mapping/454NewblerMetrics.txt for mapper projects and
        // <project>/assembly/454NewblerMetrics.txt otherwise.
        String projType = projectPM.getBean().getProjectType() == ProjectType.Mapper ?
        	"mapping" : "assembly";
        
        String projectLocation = projectPM.getBean().getProjectFullPath();
        File newblerMetricsFile = new File(new File(projectLocation, projType), "454NewblerMetrics.txt");
        String newblerMetricsFilename = newblerMetricsFile.getAbsolutePath();
        resultFile = new ResultFile(newblerMetricsFilename);
        if (resultFile.exists()) {
            resultFile.parse();
        }
        
        annotations = new ComponentAnnotations();
    }

    /**
     * Returns the layout specification.
     * 
     * @return the layout specification
     */
    public String[] getLayoutSpecs() {
        return LAYOUT;
    }
    
    public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

    @Override
    public Component build() throws BuilderException {
        JPanel panel = (JPanel) super.build();

        panel.setMinimumSize(new Dimension(0,8));

        // tabbedPane is set in populate, so populate must have run by this point or null is
        // registered.
        annotations.put(Property.References, tabbedPane);
        // In multiplex mode the read data property is not tied to the tab pane.
        if (!projectPM.getBean().isMultiplexMode() ) {
        	annotations.put(Property.ReadData, tabbedPane);
        }
        annotations.initialize();

        return new TabIconFeedbackPanel(projectPM.getValidationResultModel(), panel);
    }


    public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints) throws BuilderException {
        tabbedPane = new JTabbedPane();

        if (projectPM.getBean().getProjectType() == ProjectType.Mapper) {
        	// The shared tab type must be set before any getOrdinal call below, otherwise the
        	// tooltip indexes would refer to the wrong tabs.
        	ProjectPaneTabs.setProjectType(ProjectType.Mapper);
			tabbedPane.add(resources.getString("project.tab.references"), createProjectReferencesView());
			tabbedPane.setToolTipTextAt(ProjectPaneTabs.References.getOrdinal(), resources.getString("project.tab.references.tooltip"));
        } else {
        	ProjectPaneTabs.setProjectType(ProjectType.Assembler);
        }
        // Tabs are added in enum order, so each getOrdinal matches the index of the tab just
        // added.
        int tabNum = ProjectPaneTabs.GSReads.getOrdinal();
			String tabString = resources.getString("project.tab.gs.reads");
			
			tabbedPane.add(tabString, createProjectGSReadsView());
			tabbedPane.setToolTipTextAt(tabNum, resources.getString("project.tab.gs.reads.tooltip"));
			tabbedPane.add(resources.getString("project.tab.fasta.reads"), createProjectFASTAReadsView());
			tabbedPane.setToolTipTextAt(ProjectPaneTabs.FASTA.getOrdinal(), resources.getString("project.tab.fasta.reads.tooltip"));

        panelBuilder.add(tabbedPane, constraints.xy(1, 1));

        return panelBuilder;
    }
    
    // mapper projects
    private Component createProjectReferencesView() throws BuilderException
    {
    	referencesView = new ProjectReferencesView(projectPM, resultFile);
    	return referencesView.get();
    }

	/**
	 * Each count is 0 while its view has not been created, as for references in an assembler
	 * project.
	 */
	public int getNumReferences() {
		return referencesView == null ? 0 : referencesView.getNumReferences();
	}
	
	public int getNumGSReads() {
		return gsReadsView == null ? 0 : gsReadsView.getNumGSReads();
	}	

	public int getNumFASTAReads() {
		return FASTAReadsView == null ? 0 : FASTAReadsView.getNumFASTAReads();
	}	
   
    // mapper or assembler
    private Component createProjectGSReadsView() throws BuilderException
    {
    	gsReadsView = new ProjectGSReadsView(projectPM, resultFile);
    	return gsReadsView.get();
    }

    private Component createProjectFASTAReadsView() throws BuilderException
    {
    	FASTAReadsView = new ProjectFASTAReadsView(projectPM, resultFile);
    	return FASTAReadsView.get();
    }
    
    public ProjectType getProjectType() {
    	return appPresenter.getProjectType();
    }

	public void outputTSV(Frame frame) {
		
		// Only when all three counts are zero does the user get asked; answering No cancels the
		// export.
		if (getNumReferences() == 0 &&
			getNumGSReads() == 0 &&
			getNumFASTAReads() == 0) {
			if (noDataDialog(frame, "text") == JOptionPane.NO_OPTION) {
				return;
			}
		}
		
		String tsvTablePrompt = resources.getString("project.tab.text.table.prompt");
		String sugFile = resources.getString("project.tab.tsv.text.table.suggested.filename");
		
		Project project = projectPM.getBean();

		String pp = project.getProjectFullPath();
		String app = project.getApplicationInfo();
		String projectName = project.getProjectName();
		FileFilterPluginRegistry pluginRegistry = SaveDialog.createDefaultTextFileFilterPluginRegistry();
		// This pane is passed as the Writable, so the dialog's output goes through the write
		// methods below.
		SaveDialog sd = new SaveDialog(frame, pluginRegistry, tsvTablePrompt, projectName + "_" + sugFile, this);
		sd.createDefaultHeader("Read and Reference Data", app, pp, true);
		sd.showDialog();
	}
	
	private int noDataDialog(Frame frame, String outputFileType) {
		String dialogTitle;
		String fileTypes;
		if (projectPM.getBean().getProjectType() == ProjectType.Mapper) {
			dialogTitle = resources.getString("project.tab.output.tsv.no.ref.data.files.dialog.title");
			fileTypes = resources.getString("project.tab.output.tsv.filetype.ref.read");			
		} else {
			dialogTitle = resources.getString("project.tab.output.tsv.no.data.files.dialog.title");
			fileTypes = resources.getString("project.tab.output.tsv.filetype.gs.read");			
		}
		String msg = resources.getString("project.tab.output.tsv.msg");
	    // The "%" placeholders in the message are filled in order: the file types, then the output
	    // type twice.
	    msg = StringUtilities.replace(msg, "%", new Object[] {fileTypes, outputFileType, outputFileType});
		
		return JOptionPane.showConfirmDialog(frame, msg, dialogTitle, JOptionPane.YES_NO_OPTION);
	}

	public void write(PrintWriter writer, FileFormat format, List<String> header) {
		// Only the first character of the format's delimiter is used; each header line is written
		// as a row with one field.
		CSVWriterWrapper wrapper = new CSVWriterWrapper(writer, format.getDelimiter().charAt(0));
		for (String headerLine : header) {
			String[] line = {headerLine};
			wrapper.writeNext(line);
		}
		
		// The references section is written only for mapper projects whose references view exists.
		if (projectPM.getBean().getProjectType() == ProjectType.Mapper &&
			referencesView != null) {
			referencesView.getModel().write(writer, "References", format);
			writer.println();
		}
		// The GS and FASTA views are used without a null check, so populate must have created
		// them; each section ends with a blank line.
		gsReadsView.getModel().write(writer, "GS reads",format);
		writer.println();
		FASTAReadsView.getModel().write(writer, "FASTA reads", format);
		writer.println();
	}
	
	// the header written to file is an injected writer parameter
	public void write(InjectableParameters params) throws IOException {
		log.debug("plugin type as string:" + params.getPluginType().getTypeAsStr());
		// CSV is the default; only the exact type strings "Plain Text" and "Text (Tab delimited)"
		// select another format.
		FileFormat format = FileFormat.CSV;
		if (params.getPluginType().getTypeAsStr().equals ("Plain Text")) {
			format = FileFormat.PlainText;
		} else  if (params.getPluginType().getTypeAsStr().equals ("Text (Tab delimited)")) {
			format = FileFormat.TSV;
		}
		List<String> header = new ArrayList<String>(0);
		// The header is used only when the parameters also implement InjectHeader; otherwise an
		// empty header is written.
		if (params instanceof InjectHeader) {
			InjectHeader injectHeader = (InjectHeader)params;
			header = injectHeader.getHeader();
			log.error("header:" + header.size());
		}
		write(params.getPrintWriter(), format, header);
	}
}
