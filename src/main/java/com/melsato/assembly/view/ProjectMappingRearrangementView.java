/*
 * Shows the project's HC rearrangements in a sortable, single-selection table with buttons that
 * save it as text or as a PNG image. The constructor registers both save actions. populate builds
 * the table and scroll pane that those actions read, so it must run before either action fires.
 * The table is handed to the presentation model, and its model is refilled from the project
 * whenever the HcRearrangementList property changes.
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
import com.melsato.assembly.view.results.HcRearrangementTableModel;
import com.melsato.assembly.view.results.SeqIdRenderer;
import com.melsato.collections.registry.FileFilterPluginRegistry;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.builder.BuilderException;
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
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectMappingRearrangementView extends RocheBuilder {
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
	private JTable hcRearrangementTable;
	private JScrollPane tableScrollPane;

	public ProjectMappingRearrangementView(ProjectPresentationModel projectPM) {
		this.projectPM = projectPM;
		project = projectPM.getBean();
		// Runs in the constructor, so the project path, application info and name that the actions
		// use are read only once.
		initActions();
	}

	@Override
	public String[] getLayoutSpecs() {
		return LAYOUT;
	}

	@Override
		public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints) throws BuilderException {
		// UI elements

		List<Map<String, String>> rrList = project.getHcRearrangementList();
		// size is called before the model sees the list, so a null list throws here.
		log.info("HC Rearrangement list:" + rrList.size());

		final HcRearrangementTableModel rrTM = new HcRearrangementTableModel();
		final Map<String, String> seqIdMap = project.getSeqIdMap();
		rrTM.setData(rrList, seqIdMap);
		hcRearrangementTable = Utilities.createSortableTable(rrTM);

		// At most one row can be selected at a time.
		hcRearrangementTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		TableColumnModel tcm = hcRearrangementTable.getColumnModel();
		for (int i = 0; i < tcm.getColumnCount(); i++) {
			tcm.getColumn(i);
		}
		// Keeps the columns at their preferred widths, so a wide table scrolls horizontally
		// instead of squeezing its columns.
		hcRearrangementTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// Makes the table reachable through the presentation model.
		projectPM.setHcRearrangementRegionTable(hcRearrangementTable);

		// On each change this rereads both the list and the sequence id map, and refills the model
		// built in this call.
		project.addPropertyChangeListener(com.melsato.Utilities.beanName(Property.HcRearrangementList),
				new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				log.info("pce rr list - get new data:" + evt.getPropertyName());
				Map<String, String> seqIdMap = project.getSeqIdMap();
				rrTM.setData(project.getHcRearrangementList(), seqIdMap);
			}
		});

		// Cells whose column class is SequenceId are drawn by SeqIdRenderer.
		hcRearrangementTable.setDefaultRenderer(SequenceId.class, new SeqIdRenderer());

		tableScrollPane = new JScrollPane(hcRearrangementTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tableScrollPane.setBorder(BorderFactory.createEmptyBorder());

		Action tsvAction = actions.get(TableAction.OutputText);
		JButton outputTSV = new JButton(tsvAction);

		Action pngAction = actions.get(TableAction.OutputPNG);
		JButton outputPNG = new JButton(pngAction);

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

		actions.put(new ActionPerformer(TableAction.OutputText) {

			@Override
			public void actionPerformed(ActionEvent event) {

				String prompt = "Save Rearrangements table as ";
				String title = "HC Rearrangements";

				// Uses the default text filters. For a project named run1 the suggested name is
				// run1_HCRearrangements, and the header carries the title, application info and
				// project path.
				FileFilterPluginRegistry pluginRegistry = SaveDialog.createDefaultTextFileFilterPluginRegistry();
				SaveDialog sd = new SaveDialog(tableScrollPane, pluginRegistry, prompt, pname + "_HCRearrangements",
						new WritableJTable(hcRearrangementTable));
				sd.createDefaultHeader(title, appl, pp, true);
				sd.showDialog();
			}

		});

		actions.put(new ActionPerformer(TableAction.OutputPNG) {

			@Override
			public void actionPerformed(ActionEvent event) {
				// Starts from the PNG location kept on the project and writes back the path that
				// getSavedPath reports, so the next PNG save that reads this location starts
				// there.
				String savedPath = project.getPNGFileLocation();
				List<SaveFileFilter> filters = Arrays.asList(SaveImageDialog.PNG_FILE_FILTER);
				String prompt = "Save Rearrangements table view as PNG";
				SaveDialogPath sd = new SaveImageDialog(tableScrollPane, prompt, pname + "_HCRearrangements", savedPath,
						filters, tableScrollPane);

				String savePath = sd.getSavedPath();
				project.setPNGFileLocation(savePath);
			}

		});

	}

}
