/*
 * Shows a project's gene statistics in a sortable table, with buttons that export the table as
 * text or as a PNG image. The constructor keeps the project bean and fills the action map.
 * populate loads the project's gene stats list and sequence-id map into a GeneStatsTableModel,
 * sets column widths and listens for GeneStatsList changes to reload the same model. Both actions
 * use tableScrollPane and geneStatsTable, which populate assigns, so populate must run before
 * either button fires.
 */
package com.melsato.assembly.view;

import com.melsato.analysis.gui.SaveDialog;
import com.melsato.analysis.gui.util.SaveDialogPath;
import com.melsato.analysis.gui.util.SaveFileFilter;
import com.melsato.analysis.gui.util.SaveImageDialog;
import com.melsato.assembly.TableAction;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.view.results.GeneStatsTableModel;
import com.melsato.collections.registry.FileFilterPluginRegistry;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * @class ProjectMappingGeneStatusView
 *
 * UI layout for project.
 * 
 */
public class ProjectMappingGeneStatusView extends RocheBuilder   {
    
    /**
     * Column 2 holds the PNG button in row 2 and the text button in row 4. Column 4 holds the
     * table, spanning rows 2 to 5 and filling the remaining space.
     */
    private static final String[] LAYOUT = new String[]{
            // Columns
            "(B/2)RU, "
            + "(B*4)RU, "
            + "(B/2)RU, "
            + "fill:default:grow",
            // Rows
            "(B/2)RU, "
            + "(B*4)RU, "
            + "(B/2)RU, "
            + "(B*4)RU, "
            + "fill:default:grow"
    };
    private final Project project;
    /**
     * Holds the two TableAction entries that initActions creates in the constructor.
     */
    private final ActionInfoMap actions = new ActionInfoMap(20);
    /**
     * Assigned in populate and read later by the actions and adjColumns.
     */
    private JScrollPane tableScrollPane;
    private JTable geneStatsTable;
    
     /**
     * Creates ProjectMappingGeneStatusView for specified project.
     * @param projectPM the ProjectPresentationModel
     */
   
    public ProjectMappingGeneStatusView(PresentationModel<Project> projectPM){
        this.project = projectPM.getBean();
        initActions();
    }
    
    @Override
    public String[] getLayoutSpecs() {
        return LAYOUT;
    }
    
    @Override
    public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints) throws BuilderException {
        Map<String,String> seqIdMap = project.getSeqIdMap();
        List<Map<String,String>> geneStatsList = project.getGeneStatsList();
        final GeneStatsTableModel gsTM = new GeneStatsTableModel();
        gsTM.setData( geneStatsList, seqIdMap);
        geneStatsTable = Utilities.createSortableTable(gsTM);
        // Turning auto-resize off keeps the widths set by adjColumns; wide tables get a horizontal
        // scroll bar instead of squeezed columns.
        geneStatsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        adjColumns();
        //set a listener to the GeneStatsList property
        project.addPropertyChangeListener(com.melsato.Utilities.beanName(Property.GeneStatsList), new PropertyChangeListener(){
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Map<String,String> seqIdMap = project.getSeqIdMap();
		        gsTM.setData( project.getGeneStatsList(), seqIdMap);
		        adjColumns();
			}
		});

        tableScrollPane = new JScrollPane(geneStatsTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        tableScrollPane.setBorder( BorderFactory.createEmptyBorder());
        
        Action tsvAction = this.actions.get(TableAction.OutputText);
        JButton outputTSV = new JButton(tsvAction);
        Action pngAction = this.actions.get(TableAction.OutputPNG);
        JButton outputPNG = new JButton(pngAction);
        
        panelBuilder.add(outputPNG,constraints.xy(2, 2));
        panelBuilder.add(outputTSV,constraints.xy(2, 4));
        // One column wide and four rows tall, so the scroll pane runs from the first button row to
        // the growing bottom row.
        panelBuilder.add(tableScrollPane,constraints.xywh(4, 2, 1, 4));
        return panelBuilder;
    }

    private void adjColumns() {
    	// The first column gets 200, the last 700 and the rest 100, each with a minimum 20 less.
    	// With 5 columns that gives widths 200,100,100,100,700 and minimums 180,80,80,80,680. With
    	// a single column the last-column rule wins, giving 700.
    	int gcc = geneStatsTable.getColumnModel().getColumnCount();
        for ( int i = 0; i < gcc; i++) {
        	int pw = 100;
            if ( i==0) {pw = 200;}
            if ( i==gcc-1) {pw = 700;}
        	geneStatsTable.getColumnModel( ).getColumn(i).setPreferredWidth(pw);
        	geneStatsTable.getColumnModel( ).getColumn(i).setMinWidth(pw-20);
        }
	}
    
    /**
     * Helper Method to initialize Actions
     */
    private void initActions() {
	    // Captured once when the actions are created, so the export header and file names use
	    // these values even if the project changes later.
	    final String pp = project.getProjectFullPath();
        final String appl = project.getApplicationInfo();
        final String pname = project.getProjectName();
        //Output gene stats table into Text File with header
        actions.put( new ActionPerformer(TableAction.OutputText){
            @Override
            public void actionPerformed( ActionEvent event) {
                final String prompt = "Save Gene Status table as";
                final String title = "Gene Status";
                FileFilterPluginRegistry pluginRegistry = SaveDialog.createDefaultTextFileFilterPluginRegistry();
                // The default file name is the project name plus "_GeneStatus", e.g.
                // "abc_GeneStatus"; the table is wrapped in WritableJTable for writing.
                SaveDialog sd = new SaveDialog( tableScrollPane, pluginRegistry, prompt, (pname+"_GeneStatus"),
                        new WritableJTable(geneStatsTable));
                sd.createDefaultHeader( title, appl, pp,true);
                sd.showDialog();
            }

        });
        //Save gene stats view as PNG image
        actions.put( new ActionPerformer(TableAction.OutputPNG){
            @Override
            public void actionPerformed( ActionEvent event) {
                
                // Starts from the last saved PNG location and stores the path returned by
                // getSavedPath back on the project, so the next export starts there.
                String savedPath = project.getPNGFileLocation();
                List<SaveFileFilter> filters = Arrays.asList( SaveImageDialog.PNG_FILE_FILTER);
                final String prompt = "Save Gene Status view as PNG";
                final SaveDialogPath sd = new SaveImageDialog( tableScrollPane, prompt,
                        (pname+"_GeneStatus"), savedPath, filters, tableScrollPane);
                final String savePath = sd.getSavedPath( );
                project.setPNGFileLocation(savePath);
            }
        });
       
    }
    
}
