/*
 * Shows the project's multiplex HC report rows in a sortable table, with buttons to export it as
 * text or as a PNG image. The constructor reads the project once and builds the two export
 * actions. populate loads the rows into a SummaryReportTableModel together with the project's
 * sequence id map, wraps the model in a sortable table and lays the buttons out beside it. A
 * listener on the MultiplexHCReport property reloads the same model on change and applies the
 * column 0 comparator and the column widths again. Until populate runs, multiTable and
 * tableScrollPane are null, so the actions depend on it having been called.
 */
package com.melsato.assembly.view.multiplex;

import com.melsato.NumericalStringComparator;
import com.melsato.analysis.gui.SaveDialog;
import com.melsato.analysis.gui.util.SaveDialogPath;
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

public class ProjectMultiplexHCReportView extends RocheBuilder {
    
	@SuppressWarnings("unused")
    private final Log log = LogFactory.getLog(getClass());
	
  	/**
  	 * The first string gives the columns and the second the rows. Column 2 holds the buttons, and
  	 * column 4 holds the table across rows 2 to 5.
  	 */
  	private static final String[] LAYOUT = new String[] {
            "(B/2)RU, (B*4)RU, (B/2)RU, fill:default:grow",
            "(B/2)RU, (B*4)RU, (B/2)RU, (B*4)RU, fill:default:grow",
    };

    /**
     * Fixed at construction; unlike the other two views, no presentation model is kept.
     */
    private final Project project;

    private final ActionInfoMap actions = new ActionInfoMap(20);

    
    private JTable multiTable;
    private JScrollPane tableScrollPane;
    
    public ProjectMultiplexHCReportView(PresentationModel<Project> projectPM) {
        this.project = projectPM.getBean();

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
        List<Map<String,String>> hcrList = project.getMultiplexHCReport(); 
        // An empty report is only logged, and the model is still built from the empty list.
        if (hcrList.isEmpty()) {
        	log.debug("HCReport - no data");
        }
        final MetadataTableModel testTM = new SummaryReportTableModel();
        // The sequence id map goes into the model with the rows, and the listener fetches it again
        // on each change so an updated map is picked up.
        final Map<String,String> seqIdMap = project.getSeqIdMap();
        
        testTM.setData(hcrList, seqIdMap);
        final String startPosKey = SummaryReportTableModel.Column.StartPos.getKey();
        // The index of the StartPos column is looked up by its key and handed to
        // createSortableTable as the default sort column.
        final int defaultSortColumn = testTM.findColumnIndex(startPosKey);

        multiTable = Utilities.createSortableTable(testTM,defaultSortColumn);
        // This cast assumes createSortableTable installs a TableRowSorter; any other sorter type
        // would throw ClassCastException here.
        final TableRowSorter<TableModel> rs = (TableRowSorter<TableModel>) multiTable.getRowSorter();
        final NumericalStringComparator nsc = new NumericalStringComparator();
        // Column 0 is compared with NumericalStringComparator instead of the sorter's default
        // comparator.
        rs.setComparator(0, nsc);
                
        adjColumns();
        
       
        
        // The listener reuses the testTM and rs captured from this call, so a refresh updates the
        // same model and sorter.
        project.addPropertyChangeListener(com.melsato.Utilities.beanName(Property.MultiplexHCReport),
                new PropertyChangeListener(){
                    @Override
                    public void propertyChange(PropertyChangeEvent evt){
                    	final Map<String,String> seqIdMap = project.getSeqIdMap();
                       testTM.setData(project.getMultiplexHCReport(), seqIdMap);
                       // A new comparator is set after each reload so that column 0 keeps it.
                       rs.setComparator(0, new NumericalStringComparator());
                       adjColumns();
                    }
          });
          // The scroll pane also serves as the dialogs' parent and as the component the PNG export
          // draws.
          this.tableScrollPane = new JScrollPane( multiTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                  				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
          tableScrollPane.setBorder( BorderFactory.createEmptyBorder() );
        // End Summary Report
          
          
        	Action tsvAction = actions.get(TableAction.OutputText);
            JButton outputTSV = new JButton(tsvAction);

            Action pngAction = actions.get(TableAction.OutputPNG);
            JButton outputPNG = new JButton(pngAction);

          
        // The PNG button sits in row 2 above the text button in row 4, and the table fills column
        // 4 down to the growing row 5.
        bld.add(outputTSV, cc.xy(2, 4));
        bld.add(outputPNG, cc.xy(2, 2));
                
        bld.add(tableScrollPane, cc.xywh(4, 2, 1, 4));
        return bld;
    }

  	
  	/**
  	 * Below 10 columns, all columns are fitted to the view. Otherwise columns 0 to 4 get 100
  	 * (minimum 90) and the rest 70 (minimum 60). Column 4 takes 100 because the test is i > 4, so
  	 * 8 extra columns past the first five add 8×70 = 560 to 500.
  	 */
  	private void adjColumns() {
    	if (multiTable.getColumnCount() < 10) {
    		multiTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);	
    		return;
    	}
    	multiTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    	final int cc = multiTable.getColumnModel().getColumnCount();
          for (int i = 0; i < cc; ++i) {
        	  final int pw =  (i > 4 ) ? 70 :  100;
              multiTable.getColumnModel().getColumn(i).setPreferredWidth(pw);
              multiTable.getColumnModel().getColumn(i).setMinWidth(pw-10);
          }
    }
    
 
    private void initActions() {
    	// These values are captured by the actions at construction, so later changes to the
    	// project name or path don't reach the exports.
    	final String pp =  project.getProjectFullPath();
    	final String appl = project.getApplicationInfo();
        final String pname = project.getProjectName();

        
        actions.put(new ActionPerformer(TableAction.OutputText) {
        	 @Override
        	 public void actionPerformed(ActionEvent event) {
        	        final String prompt = "Save table as";
        	        final String title = "HC Report";
        	        FileFilterPluginRegistry pluginRegistry =
        	                SaveDialog.createDefaultTextFileFilterPluginRegistry();
        	        // The default file name is the project name plus "_HCReport", and the table is
        	        // written through a WritableJTable wrapper.
        	        SaveDialog sd = new SaveDialog(tableScrollPane,
        	                pluginRegistry,
        	                prompt,
        	                pname+"_"+"HCReport",
        	                new WritableJTable(multiTable));
        	        sd.createDefaultHeader(title, appl, pp, true);
        	        sd.showDialog();

        	    }
        });
                        
        actions.put(new ActionPerformer(TableAction.OutputPNG) {
        	@Override
        	public void actionPerformed(ActionEvent event) {
                // The PNG location is the same project field used by the other multiplex views.
                final String savedPath = project.getPNGFileLocation();
                final List<SaveFileFilter> filters = Arrays.asList(SaveImageDialog.PNG_FILE_FILTER);
                String prompt = "Save table view as PNG";

                SaveDialogPath sd = new SaveImageDialog(
                		tableScrollPane,
                        prompt,
                        pname+"_"+"HCReport",
                        savedPath,
                        filters,        
                        tableScrollPane);
                // The reported path is written back, so the next PNG export from any of these
                // views starts there.
                final String savePath = sd.getSavedPath();
                project.setPNGFileLocation(savePath);
            }
        });
            
    }
   
    /**
     * Returns null until populate has run.
     */
    public JTable getTable() {
    	return multiTable;
    }
    
}
