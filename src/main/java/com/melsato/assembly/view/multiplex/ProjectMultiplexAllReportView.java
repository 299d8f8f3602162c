/*
 * Builds a panel that shows the project's multiplex all-report rows in a sortable table, with
 * buttons that export the table as text or as a PNG image. The constructor takes the project from
 * the presentation model and registers the two export actions. populate later creates the table,
 * its scroll pane and the buttons, so the actions only work after populate has run. A listener on
 * the project's MultiplexAllReport property reloads the same table model whenever the report
 * changes, then sets the column 0 comparator and the column widths again.
 */
package com.melsato.assembly.view.multiplex;

import com.melsato.NumericalStringComparator;
import com.melsato.analysis.gui.SaveDialog;
import com.melsato.analysis.gui.util.SaveFileFilter;
import com.melsato.analysis.gui.util.SaveImageDialog;
import com.melsato.assembly.TableAction;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.view.Utilities;
import com.melsato.assembly.view.WritableJTable;
import com.melsato.assembly.view.results.MetadataTableModel;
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
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectMultiplexAllReportView extends RocheBuilder {
    
	@SuppressWarnings("unused")
    private final Log log = LogFactory.getLog(getClass());
	

    
	/**
	 * The first string lays out the columns and the second the rows. Column 2 holds the buttons
	 * and column 4 the table, and the last entry of each string grows to take the spare space.
	 */
	private static final String[] LAYOUT = new String[] {
            "(B/2)RU, (B*4)RU, (B/2)RU, fill:default:grow",
            "(B/2)RU, (B*4)RU, (B/2)RU, (B*4)RU, fill:default:grow",
    };
    private final PresentationModel<Project> projectPM;
    /**
     * Taken once from the presentation model at construction, so a later bean swap in projectPM is
     * not followed here.
     */
    protected final Project project;
   
    private final ActionInfoMap actions = new ActionInfoMap(20);

    
    /**
     * Stays null until populate runs, so getTable returns null before then.
     */
    private JTable multiTable;
    private JScrollPane tableScrollPane;
    
    public ProjectMultiplexAllReportView(PresentationModel<Project> projectPM) {
        this.projectPM = projectPM;
        this.project = projectPM.getBean();

        // The actions refer to multiTable and tableScrollPane, which are still null at this point.
        initActions();
    }

    @Override
    public String[] getLayoutSpecs() {
        return LAYOUT;
    }

    @Override
    public PanelBuilder populate(PanelBuilder bld, CellConstraints cc)
            throws BuilderException {
        

        // Summary Report
        List<Map<String,String>> allrList = project.getMultiplexAllReport(); 
        // An empty report is only logged, and building carries on with the empty list.
        if (allrList.isEmpty()) {
        	log.debug("AllReport no data");
        }
        final MetadataTableModel testTM = new SummaryReportTableModel();
        testTM.setData(allrList, project.getSeqIdMap());
        // The StartPos column is found by its key, and its index is passed to createSortableTable
        // along with the model.
        final String startPosKey = SummaryReportTableModel.Column.StartPos.getKey();
        int spc = testTM.findColumnIndex(startPosKey);
        multiTable = Utilities.createSortableTable(testTM,spc);
        // This cast assumes createSortableTable installs a TableRowSorter; any other sorter type
        // would throw ClassCastException here.
        final TableRowSorter<TableModel> rs = (TableRowSorter<TableModel>) multiTable.getRowSorter();
        // Column 0 is compared with NumericalStringComparator instead of the sorter's default
        // comparator.
        rs.setComparator(0, new NumericalStringComparator());
        adjColumns();
        
        // The listener reuses the testTM and rs captured from this call, so a refresh updates the
        // same model and sorter instead of building a new table.
        project.addPropertyChangeListener(com.melsato.Utilities.beanName(Property.MultiplexAllReport),
                new PropertyChangeListener(){
                    @Override
                    public void propertyChange(PropertyChangeEvent evt){
                    	final Map<String,String> seqIdMap = project.getSeqIdMap();
                        testTM.setData(project.getMultiplexAllReport(), seqIdMap);
                        // The comparator is set again after every reload so that column 0 keeps
                        // it.
                        rs.setComparator(0, new NumericalStringComparator());
                        adjColumns();
                    }
          });
          // The scroll pane is also the parent of both save dialogs and the component that the PNG
          // export draws.
          this.tableScrollPane = new JScrollPane( multiTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                  				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
          tableScrollPane.setBorder( BorderFactory.createEmptyBorder() );
        // End Summary Report
          
          
        	Action tsvAction = actions.get(TableAction.OutputText);
            JButton outputTSV = new JButton(tsvAction);

            Action pngAction = actions.get(TableAction.OutputPNG);
            JButton outputPNG = new JButton(pngAction);

          
        // The PNG button sits in row 2 above the text button in row 4. The table spans rows 2 to 5
        // of column 4, so the growing last row stretches it.
        bld.add(outputTSV, cc.xy(2, 4));
        bld.add(outputPNG, cc.xy(2, 2));
                
        bld.add(tableScrollPane, cc.xywh(4, 2, 1, 4));
        return bld;
    }

    
    /**
     * With fewer than 10 columns, every column is resized to fit the view. Otherwise resizing is
     * off and widths are fixed so the table scrolls sideways: columns 0 to 4 get 100 preferred and
     * 90 minimum, and the rest get 70 and 60. For 12 columns that is 5×100 + 7×70 = 990 preferred
     * width.
     */
    private void adjColumns() {
        if (multiTable.getColumnCount() < 10) {
    		multiTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);	
    		return;
    	}
    	multiTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    	  final int cc = multiTable.getColumnModel().getColumnCount();
          for (int i = 0; i < cc; ++i) {
      	      int pw = 70;
      	      if (i <= 4) pw = 100;
              multiTable.getColumnModel().getColumn(i).setPreferredWidth(pw);
              multiTable.getColumnModel().getColumn(i).setMinWidth(pw-10);
          }
    }
    
    
 
    private void initActions() {
    	// The project path, application info and name are read once here and captured by the
    	// actions, so exports use the values as they were at construction.
    	String pp =  project.getProjectFullPath();
    	String appl = project.getApplicationInfo();
        String pname = project.getProjectName();

        
        actions.put(new ActionPerformer(TableAction.OutputText) {
        	 @Override
        	 public void actionPerformed(ActionEvent event) {
        	        final String prompt = "Save table as";
        	        final String title = "All report";
        	        FileFilterPluginRegistry pluginRegistry =
        	                SaveDialog.createDefaultTextFileFilterPluginRegistry();
        	        // The default file name is the project name plus "_AllReport". The dialog
        	        // writes the table through a WritableJTable wrapper and is positioned relative
        	        // to the scroll pane.
        	        SaveDialog sd = new SaveDialog(tableScrollPane,
        	                pluginRegistry,
        	                prompt,
        	                pname+"_"+"AllReport",
        	                new WritableJTable(multiTable));
        	        sd.createDefaultHeader(title, appl, pp, true);
        	        sd.showDialog();

        	    }
        });
                        
        actions.put(new ActionPerformer(TableAction.OutputPNG) {
        	@Override
        	public void actionPerformed(ActionEvent event) {
                // The last PNG location is kept on the project, and both HC views below read and
                // write the same field.
                final String savedPath = project.getPNGFileLocation();
                final List<SaveFileFilter> filters = Arrays.asList(SaveImageDialog.PNG_FILE_FILTER);
                String prompt = "Save table view as PNG";

                SaveImageDialog sd = new SaveImageDialog(
                		tableScrollPane,
                        prompt,
                        pname+"_"+"AllReport",
                        savedPath,
                        filters,        
                        tableScrollPane);
                // Whatever path the dialog reports is written back, so the next PNG export from
                // any of these views starts there.
                final String savePath = sd.getSavedPath();
                project.setPNGFileLocation(savePath);
            }
        });
            
    }
   
    public JTable getTable() {
    	return multiTable;
    }
    
}
