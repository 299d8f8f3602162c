/*
 * Shows the project's multiplex HC genotype rows as a flippable grid of samples against ids, with
 * buttons to flip the orientation and to export the table as text or PNG. fillFlipTable turns the
 * list of row maps into sorted row headers, column headers and cell values in a FlipTableModel.
 * populate fills hcGenTM, wraps it in a sortable table and switches it to ColumnRow when there are
 * rows. A listener on the MultiplexHCGenotypes property refills the same model whenever the data
 * changes. After every fill or flip, the column 0 comparator and the column widths are applied
 * again.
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
import com.melsato.collections.registry.FileFilterPluginRegistry;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.builder.BuilderException;
import com.melsato.ui.table.FlipOrientation;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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

public class ProjectMultiplexHCGenotypesView extends RocheBuilder {
    
	@SuppressWarnings("unused")
    private final Log log = LogFactory.getLog(getClass());
    
	/**
	 * The columns match the report views. The rows give button slots at rows 2, 4 and 6 for flip,
	 * PNG and text, and the table spans rows 2 to 7.
	 */
	private static final String[] LAYOUT = new String[] {
            "(B/2)RU, (B*4)RU, (B/2)RU, fill:default:grow",
            "(B/2)RU, (B*4)RU, (B/2)RU, (B*4)RU, (B/2)RU, pref, fill:default:grow",
    };
    private final PresentationModel<Project> projectPM;
    /**
     * Fixed at construction from projectPM.getBean(), so a later bean swap is not followed.
     */
    protected final Project project;
    


    private final ActionInfoMap actions = new ActionInfoMap(20);

    
    
    /**
     * Stays null until populate runs, and every action and getTable use it, so populate must come
     * first.
     */
    private JTable multiTable;
    /**
     * Created with the view and never replaced. populate, the listener and the flip action all
     * write into this one model, and adjustColumns reads its orientation.
     */
    private final FlipTableModel hcGenTM = new FlipTableModel();
    private JScrollPane tableScrollPane;
    
    public ProjectMultiplexHCGenotypesView(PresentationModel<Project> projectPM) {
        this.projectPM = projectPM;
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

    
    	// HC Variants table
    	List<Map<String,String>> hcgList = project.getMultiplexHCGenotypes();
    	log.info("HCG size:" + hcgList.size());
        // An empty list is only logged. fillFlipTable then returns early and leaves the model
        // unfilled.
        if (hcgList.isEmpty()) {
        	log.debug("HC Variants no data");
        }
    	
       // The data is written while the model still has its starting orientation, before ColumnRow
       // is set below.
       fillFlipTable(hcGenTM, project.getMultiplexHCGenotypes());
       
       // Unlike the report views, no default sort column is passed here.
       multiTable = Utilities.createSortableTable(hcGenTM);
    
        // adjustColumns, called just below, sets the resize mode again from the column count, so
        // this setting can be overridden.
        multiTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
       
        // ColumnRow is set only when rows exist, so an empty model keeps its starting orientation.
        if (hcGenTM.getRowCount() > 0)
        	hcGenTM.setOrientation(FlipOrientation.ColumnRow);
  
        // This cast assumes createSortableTable installs a TableRowSorter; any other sorter type
        // would throw ClassCastException here.
        final TableRowSorter<TableModel> rs = (TableRowSorter<TableModel>) multiTable.getRowSorter();
        rs.setComparator(0, new NumericalStringComparator());
        
        adjustColumns();

      
        
        // The refill puts the model in RowColumn first and returns it to ColumnRow afterwards, so
        // the view ends in ColumnRow even if the user had flipped it.
        project.addPropertyChangeListener(com.melsato.Utilities.beanName(Property.MultiplexHCGenotypes),
                new PropertyChangeListener(){
                    @Override
                    public void propertyChange(PropertyChangeEvent evt){
                    	log.info("HCG pc:" + evt);
                        hcGenTM.setOrientation(FlipOrientation.RowColumn);
                        fillFlipTable(hcGenTM, project.getMultiplexHCGenotypes());
                        hcGenTM.setOrientation(FlipOrientation.ColumnRow);
                        // The comparator is set again so that column 0 keeps it after the model is
                        // reloaded.
                        final TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) multiTable.getRowSorter();
                        sorter.setComparator(0, new NumericalStringComparator());
                        adjustColumns();
                        multiTable.setRowSelectionAllowed(true);
                    }
          });
          // The scroll pane is also the parent of both save dialogs and the component drawn into
          // the PNG.
          this.tableScrollPane = new JScrollPane( multiTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                  				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
          tableScrollPane.setBorder( BorderFactory.createEmptyBorder() );
        // End HC Variants table
        
          
        	Action tsvAction = actions.get(TableAction.OutputText);
            JButton outputTSV = new JButton(tsvAction);

            Action pngAction = actions.get(TableAction.OutputPNG);
            JButton outputPNG = new JButton(pngAction);

          
        // Buttons go in column 2 at rows 6, 4 and 2, and the table spans column 4 from row 2 to
        // the growing row 7.
        bld.add(outputTSV, cc.xy(2, 6));
        bld.add(outputPNG, cc.xy(2, 4));
                
        bld.add(tableScrollPane, cc.xywh(4, 2, 1, 6));
        
        JButton flip = new JButton(actions.get(TableAction.Flip));
        bld.add(flip, cc.xy(2, 2));
        
        return bld;
    }
    
    
    /**
     * The sample key comes from the first row through MultiplexProjectView.getSampleKey, the
     * columns are every other key of that first row, and there is one row per map. Keys found only
     * in later rows get no column, and a row that lacks a column key stores null in that cell. For
     * two maps of three keys each, one being the sample key, this gives 2 row headers, 2 column
     * headers and 4 cells.
     */
    public static void fillFlipTable(FlipTableModel gTM, List<Map<String,String>> gData ) {
    	// An empty list returns without touching gTM, so headers and cells from any earlier fill
    	// stay in place.
    	if (gData.isEmpty()) return;
    	
    	final Map<String,String> frow = gData.get(0);
	    final String sampleKey =  MultiplexProjectView.getSampleKey(gData.get(0));
	      
	    final List<String> colInfo = new ArrayList<String>(frow.size());
        for (String key : frow.keySet()) {
          	if (! key.equals(sampleKey)) {	
          		colInfo.add(key);
	            
          	} 
        }		
		// Column ids are ordered with the same comparator that the table uses for column 0.
		final NumericalStringComparator nsc = new NumericalStringComparator();
	    java.util.Collections.sort(colInfo,nsc);
	 
		// rows are sorted by sample so that data stays aligned with the row headers
		final List<Map<String,String>> rowData = new ArrayList<Map<String,String>>(gData);
		// Sorting a new list leaves the caller's list in its order, while the maps themselves are
		// shared.
		java.util.Collections.sort(rowData, (left, right) -> nsc.compare(left.get(sampleKey), right.get(sampleKey)));
   		// rowInfo is built from the sorted copy, so header index ri matches the rowData index ri
   		// used when the cells are written.
   		final List<String> rowInfo = new ArrayList<String>(gData.size());
		for (Map<String,String> row : rowData) {
		    final String sample = row.get(sampleKey);
		    rowInfo.add(sample);
        }

	    gTM.setRowHeaderData(rowInfo);     // samples
        gTM.setColHeaderData(colInfo);     // ids
        final int rows = rowInfo.size();
        final int cols = colInfo.size();
        
       
        // Cells are written by index: row ri holds the ri-th sorted sample and column ci the ci-th
        // sorted id.
        for (int ri = 0; ri < rows; ++ri) {
             final Map<String,String> row = rowData.get(ri);
             for (int ci = 0; ci < cols; ++ci) {
            	final String key = colInfo.get(ci);
                final String value = row.get(key);
                gTM.setDataValueAt(value, ri, ci);
            }
        }            
        // One structure-changed event after all headers and cells are set tells the table that the
        // columns and headers may have changed.
        gTM.fireTableStructureChanged();           	     	
    }
    
  	
  /**
   * Below 10 columns, every column is fitted to the view. Otherwise widths are fixed: column 0
   * gets 150, and the others get 150 in RowColumn or 75 in ColumnRow, each with a minimum 10 less.
   * With 20 columns in ColumnRow that is 150 + 19×75 = 1575 preferred width, scrolled sideways.
   */
  private void adjustColumns() {
  	
    	if (multiTable.getColumnCount() < 10) {
    		multiTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);	
    		return;
    	}
    	multiTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    	
    	int pw = 150;
    	if (hcGenTM.getOrientation() ==  FlipOrientation.ColumnRow) pw = 75;
    	
    	final int cc = multiTable.getColumnModel().getColumnCount();
          for (int i = 0; i < cc; ++i) {
        	  int cpw = pw;
        	  if (i < 1) cpw = 150;
              multiTable.getColumnModel().getColumn(i).setPreferredWidth(cpw);
              multiTable.getColumnModel().getColumn(i).setMinWidth(cpw-10);
          }
    }
    
  
    private void initActions() {
    	// Path, application info and name are read once here and captured by the actions. appInfo
    	// comes through projectPM.getBean(), the same bean as project at construction.
    	String projectPath =  project.getProjectFullPath();
    	String appInfo = projectPM.getBean().getApplicationInfo();
        String projectName = project.getProjectName();
        
        actions.put(new ActionPerformer(TableAction.OutputText) {
        	 @Override
        	 public void actionPerformed(ActionEvent event) {
        	        final String prompt = "Save table as";
        	        final String title = "HC Variantss";
        	        FileFilterPluginRegistry pluginRegistry =
        	                SaveDialog.createDefaultTextFileFilterPluginRegistry();
        	        // The text export writes the table through WritableJTable, with a header built
        	        // from the title, the application info and the project path.
        	        SaveDialog sd = new SaveDialog(tableScrollPane,
        	                pluginRegistry,
        	                prompt,
        	                projectName+"_"+"HCVariantss",
        	                new WritableJTable(multiTable));
        	        sd.createDefaultHeader(title, appInfo, projectPath, true);
        	        
        	        sd.showDialog();

        	    }
        });
                        
        actions.put(new ActionPerformer(TableAction.OutputPNG) {
        	@Override
        	public void actionPerformed(ActionEvent event) {
                // The PNG location is shared on the project with the other multiplex views.
                final String savedPath = project.getPNGFileLocation();
                final List<SaveFileFilter> filters = Arrays.asList(SaveImageDialog.PNG_FILE_FILTER);
                String prompt = "Save table view as PNG";

                SaveDialogPath sd = new SaveImageDialog(
                		tableScrollPane,
                        prompt,
                        projectName+"_"+"HCVariants",
                        savedPath,
                        filters,        
                        tableScrollPane);
                // The reported path is stored back, so the next PNG export starts there.
                final String savePath = sd.getSavedPath();
                project.setPNGFileLocation(savePath);
            }
        });
        
          // The flip sets the comparator and the widths again, since adjustColumns depends on the
          // orientation. In RowColumn only whole rows can be selected, and in ColumnRow only whole
          // columns.
          actions.put(new ActionPerformer(TableAction.Flip) {
        	@Override
        	public void actionPerformed(ActionEvent event) {

          		hcGenTM.setOrientation( hcGenTM.getOrientation().flip() );
          		final TableRowSorter<TableModel> rs = (TableRowSorter<TableModel>) multiTable.getRowSorter();
                rs.setComparator(0, new NumericalStringComparator());
                adjustColumns();
                if (hcGenTM.getOrientation() == FlipOrientation.RowColumn) {	
                   	multiTable.setRowSelectionAllowed(true);
                   	multiTable.setColumnSelectionAllowed(false);
                } else {
                 	multiTable.setRowSelectionAllowed(false);
                   	multiTable.setColumnSelectionAllowed(true);
                }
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
