/*
 * Shows the project's HC structural variants in a sortable table with buttons that save it as text
 * or as a PNG image. The constructor registers both save actions. populate builds the table and
 * scroll pane that those actions read, so it must run before either action fires. The model is
 * refilled whenever HcStructVarsList changes, a new HcStructVarFromRR value selects the matching
 * row, and any row selection scrolls the lead cell into view.
 */
package com.melsato.assembly.view;

import com.melsato.analysis.gui.SaveDialog;
import com.melsato.analysis.gui.util.SaveDialogPath;
import com.melsato.analysis.gui.util.SaveFileFilter;
import com.melsato.analysis.gui.util.SaveImageDialog;
import com.melsato.assembly.TableAction;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.model.SequenceId;
import com.melsato.assembly.view.results.HcStructVarsTableModel;
import com.melsato.assembly.view.results.SeqIdRenderer;
import com.melsato.collections.registry.FileFilterPluginRegistry;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Rectangle;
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
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectMappingHCSVView extends RocheBuilder {
	private final Resources resources = ResourceFactory.get(this.getClass());
	private final Log log = LogFactory.getLog(this.getClass());

	/**
	 * The first spec has four column entries and the second has five row entries. populate puts
	 * the buttons in column 2 at rows 2 and 4, and the table in column 4 across rows 2 to 5.
	 */
	private static final String[] LAYOUT = { "(B/2)RU, (B*4)RU, (B/2)RU, fill:default:grow",
			"(B/2)RU, (B*4)RU, (B/2)RU, (B*4)RU, fill:default:grow", };

	private final ProjectPresentationModel projectPM;
	private final Project project;

	private final ActionInfoMap actions = new ActionInfoMap(20);

	/**
	 * Both stay null until populate runs, and the save actions read them only when fired.
	 */
	private JTable hcStructVarsTable;
	private JScrollPane tableScrollPane;

	public ProjectMappingHCSVView(ProjectPresentationModel projectPM) {
		this.projectPM = projectPM;
		project = projectPM.getBean();
		// Runs here in the constructor, so the project path, application info and name that the
		// actions use are read only once.
		initActions();
	}

	@Override
	public String[] getLayoutSpecs() {
		return LAYOUT;
	}

	@Override
	public PanelBuilder populate			(PanelBuilder panelBuilder, CellConstraints constraints) throws BuilderException {

		// UI elements

		List<Map<String, String>> svList = project.getHcStructVarsList();
		log.info("HcSV list:" + svList.size());

		final HcStructVarsTableModel svTM = new HcStructVarsTableModel();
		final Map<String, String> seqIdMap = project.getSeqIdMap();
		svTM.setData(svList, seqIdMap);

		hcStructVarsTable = Utilities.createSortableTable(svTM);

		TableColumnModel tcm = hcStructVarsTable.getColumnModel();
		// Columns 0 and 4 get a minimum of 60 and a preferred width of 120, columns 1 and 5 get 40
		// and 80, and all others get 20 and 50. With seven columns, columns 2, 3 and 6 end up 50
		// wide.
		for (int i = 0; i < tcm.getColumnCount(); i++) {
			TableColumn tc = tcm.getColumn(i);
			if (i == 0 || i == 4) {
				tc.setMinWidth(60);
				tc.setPreferredWidth(120);
			} else if (i == 1 || i == 5) {
				tc.setMinWidth(40);
				tc.setPreferredWidth(80);
			} else {
				tc.setMinWidth(20);
				tc.setPreferredWidth(50);
			}
		}
		// Keeps the preferred widths set above, so a table wider than the view gets a horizontal
		// scroll bar instead of squeezed columns.
		hcStructVarsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		projectPM.setHcStructVarsTable(hcStructVarsTable);

		// On each change this rereads both the list and the sequence id map, and refills the model
		// built in this call.
		project.addPropertyChangeListener(com.melsato.Utilities.beanName(Property.HcStructVarsList),
				new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				log.info("property change - get new data:" + evt.getPropertyName());
				Map<String, String> seqIdMap = project.getSeqIdMap();
				svTM.setData(project.getHcStructVarsList(), seqIdMap);
			}
		});

		hcStructVarsTable.setDefaultRenderer(SequenceId.class, new SeqIdRenderer());

		tableScrollPane = new JScrollPane(hcStructVarsTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tableScrollPane.setBorder(BorderFactory.createEmptyBorder());

		Action tsvAction = actions.get(TableAction.OutputText);
		JButton outputTSV = new JButton(tsvAction);

		Action pngAction = actions.get(TableAction.OutputPNG);
		JButton outputPNG = new JButton(pngAction);

		ValueModel valueModelRR = projectPM.getModel(com.melsato.Utilities.beanName(Property.HcStructVarFromRR));

		valueModelRR.addValueChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pce) {
				Object object = pce.getNewValue();
				// A null value changes nothing. An array value is only logged. Any other value is
				// turned into a variant id, and that id's row is selected.
				if (object != null) {
					log.info("HCSV frmo RR:" + object);
					if (object instanceof String[]) {
						String list[] = (String[]) object;
						for (String v : list) {
							log.error("list vid:" + v);
						}
					} else {
						// For a value of 12 the id is var12x. A negative row from the model means
						// no row has that id, so the handler logs it and stops.
						final String vid = "var" + object + "x";
						int vrow = svTM.getRowForVarID(vid);
						if (vrow < 0) {
							log.error(" did not find row for vid:" + vid);
							return;
						}
						// Maps the model row to its position in the view. A negative result means
						// the row is not shown, so only the miss is logged.
						vrow = hcStructVarsTable.convertRowIndexToView(vrow);
						if (vrow >= 0) {
							// Changing the selection fires the listener below, which scrolls this
							// row into view.
							hcStructVarsTable.setRowSelectionInterval(vrow, vrow);
							return;
						}
						log.error("could not find sv vid:" + vid);
					}
				}
			}
		});

		ListSelectionModel selectionModel = hcStructVarsTable.getSelectionModel();
		selectionModel.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// The first changed index is used only to skip negative indexes. The cell scrolled
				// to comes from the lead row and lead column of the current selection.
				int viewRow = e.getFirstIndex();
				if (viewRow >= 0) {
					int row = selectionModel.getLeadSelectionIndex();
					ListSelectionModel columnSelectionModel = hcStructVarsTable.getColumnModel().getSelectionModel();
					int col = columnSelectionModel.getLeadSelectionIndex();
					Rectangle cellRectangle = hcStructVarsTable.getCellRect(row, col, false);
					hcStructVarsTable.scrollRectToVisible(cellRectangle);
				}
			}
		});

		panelBuilder.add(outputTSV, constraints.xy(2, 4));
		panelBuilder.add(outputPNG, constraints.xy(2, 2));

		panelBuilder.add(tableScrollPane, constraints.xywh(4, 2, 1, 4));

		return panelBuilder;
	}

	// UI Actions

	void initActions() {
		final String pp = project.getProjectFullPath();
		final String appl = project.getApplicationInfo();
		final String pname = project.getProjectName();

		// Saves through a SaveDialog with the default text filters. For a project named run1 the
		// suggested name is run1_HCStructVars, and the header carries the title, application info
		// and project path.
		actions.put(new ActionPerformer(TableAction.OutputText) {

			@Override
			public void actionPerformed(ActionEvent event) {
				String prompt = "Save Structural Variants table as";
				String title = "HC Structural Variants";

				FileFilterPluginRegistry pluginRegistry = SaveDialog.createDefaultTextFileFilterPluginRegistry();
				SaveDialog sd = new SaveDialog(tableScrollPane, pluginRegistry, prompt, pname + "_HCStructVars",
						new WritableJTable(hcStructVarsTable));
				sd.createDefaultHeader(title, appl, pp, true);
				sd.showDialog();
			}

		});

		actions.put(new ActionPerformer(TableAction.OutputPNG) {

			@Override
			public void actionPerformed(ActionEvent event) {
				// Opens at the PNG location kept on the project and writes back the path that
				// getSavedPath reports, so the next PNG save that reads this location starts
				// there.
				String savedPath = project.getPNGFileLocation();
				List<SaveFileFilter> filters = Arrays.asList(SaveImageDialog.PNG_FILE_FILTER);
				String prompt = "Save Structural Variants table view as PNG";
				SaveDialogPath dilaog = new SaveImageDialog(tableScrollPane, prompt, pname + "_HCStructVars", savedPath,
						filters, tableScrollPane);

				String savePath = dilaog.getSavedPath();
				project.setPNGFileLocation(savePath);
			}

		});

	}

}
