/*
 * Shows the project's reference statistics in a sortable table with buttons that save it as text
 * or as a PNG image. The constructor keeps only the project bean and registers both save actions.
 * populate builds the table and scroll pane that those actions read, so it must run before either
 * action fires. Whenever RefStatsList changes, the model is refilled and adjColumns sets the
 * widths again for the columns present at that point.
 */
package com.melsato.assembly.view;

import com.melsato.analysis.gui.SaveDialog;
import com.melsato.analysis.gui.util.SaveDialogPath;
import com.melsato.analysis.gui.util.SaveFileFilter;
import com.melsato.analysis.gui.util.SaveImageDialog;
import com.melsato.assembly.TableAction;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.view.results.RefStatsTableModel;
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectMappingReferenceStatusView extends RocheBuilder {

	private final Log log = LogFactory.getLog(this.getClass());

	/**
	 * The first spec has four column entries and the second has five row entries. populate puts
	 * the buttons in column 2 at rows 2 and 4, and the table in column 4 across rows 2 to 5.
	 */
	private static final String[] LAYOUT = { "(B/2)RU, (B*4)RU, (B/2)RU, fill:default:grow",
			"(B/2)RU, (B*4)RU, (B/2)RU, (B*4)RU, fill:default:grow", };

	protected final Project project;

	private final ActionInfoMap actions = new ActionInfoMap(20);

	/**
	 * Both stay null until populate runs, and the save actions read them only when fired.
	 */
	private JTable refStatsTable;
	private JScrollPane tableScrollPane;

	public ProjectMappingReferenceStatusView(PresentationModel<Project> projectPM) {
		this.project = projectPM.getBean();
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

		// create gui elements

		List<Map<String, String>> refStatsList = project.getRefStatsList();
		// size is called before the model sees the list, so a null list throws here.
		log.info("refstats:" + refStatsList.size());
		final RefStatsTableModel rsTM = new RefStatsTableModel();
		final Map<String, String> seqIdMap = project.getSeqIdMap();
		rsTM.setData(refStatsList, seqIdMap);
		refStatsTable = Utilities.createSortableTable(rsTM);
		// With auto-resize off, the widths set by adjColumns hold and the scroll pane scrolls
		// horizontally.
		refStatsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		adjColumns();

		project.addPropertyChangeListener(com.melsato.Utilities.beanName(Property.RefStatsList),
				new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Map<String, String> seqIdMap = project.getSeqIdMap();
				rsTM.setData(project.getRefStatsList(), seqIdMap); 
				// Widths are applied again after the new data, so they match the column count that
				// adjColumns reads at that moment.
				adjColumns();
				
			}
		});

		tableScrollPane = new JScrollPane(refStatsTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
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

	/**
	 * Gives column 0 a preferred width of 200, the last column 700 and every other column 100,
	 * each with a minimum 10 below its preferred width. With five columns that is 200, 100, 100,
	 * 100 and 700. With one column the last-column rule wins and it gets 700. With no columns
	 * nothing happens.
	 */
	private void adjColumns() {
		int cc = refStatsTable.getColumnModel().getColumnCount();
		for( int i=0; i< cc; i++){
			int pw = 100;
			if( i == 0 )
				pw = 200;
			if( i == cc-1 )
				pw = 700;
			refStatsTable.getColumnModel().getColumn(i).setPreferredWidth(pw);
			refStatsTable.getColumnModel().getColumn(i).setMinWidth(pw-10);
		}
	}
	
	private void initActions() {
		final String pp = project.getProjectFullPath();
		final String appl = project.getApplicationInfo();
		final String pname = project.getProjectName();

		actions.put(new ActionPerformer(TableAction.OutputText) {

			@Override
			public void actionPerformed(ActionEvent event) {
				String prompt = "Save Reference Status table as";
				String title = "Reference Status";

				FileFilterPluginRegistry pluginRegistry = SaveDialog.createDefaultTextFileFilterPluginRegistry();
				// For a project named run1 the suggested name is run1_RefStatus, and the header
				// carries the title, application info and project path.
				SaveDialog sd = new SaveDialog(tableScrollPane, pluginRegistry, prompt, pname + "_RefStatus",
						new WritableJTable(refStatsTable));
				sd.createDefaultHeader(title, appl, pp, true);
				sd.showDialog();
			}

		});

		actions.put(new ActionPerformer(TableAction.OutputPNG) {

			@Override
			public void actionPerformed(ActionEvent event) {
				// Starts from the PNG location kept on the project and writes back the path that
				// getSavedPath reports.
				String savedPath = project.getPNGFileLocation();
				List<SaveFileFilter> filters = Arrays.asList(SaveImageDialog.PNG_FILE_FILTER);
				String prompt = "Save Reference Status table view as PNG";
				SaveDialogPath sd = new SaveImageDialog(tableScrollPane, prompt, pname + "_RefStatus", savedPath,
						filters, tableScrollPane);

				String savePath = sd.getSavedPath();
				project.setPNGFileLocation(savePath);
			}
		});

	}

}
