/*
 * Builds the read-files section of the wizard from four parts: add and remove buttons, a
 * single-selection table bound to the model's read file list and selection, a paired-end status
 * combo, and a validation report pane. The constructor only stores the presentation model and the
 * action map. populate places the parts into the form described by getLayoutSpecs, and build wraps
 * the result in an IconFeedbackPanel fed by the same validation model.
 */
package com.melsato.assembly.view.multiplex.mids;

import com.melsato.Utilities;
import com.melsato.assembly.model.PairedEndStatus;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.builder.BuilderException;
import com.melsato.ui.builder.IconFeedbackPanel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.adapter.SingleListSelectionAdapter;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.validation.view.ValidationComponentUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

public class ReadFilesView extends RocheBuilder {

	private final Resources resources = ResourceFactory.get(getClass());
	/**
	 * Column spec first, row spec second: five columns and ten rows, matching the indices used in
	 * populate, where column 4 is the growing table column.
	 */
	private static final String[] LAYOUT = new String[] { "BRU, 14dlu, (B/2)RU, fill:pref:grow, BRU",
			"BRU, 14dlu, BRU, 14dlu, fill:pref:grow, BRU, pref, BRU, bottom:pref, BRU" };
	private final ReadsAndSamplesPresentationModel readsAndSamplesPM;
	private final ActionInfoMap actions;

	public ReadFilesView(ReadsAndSamplesPresentationModel readsAndSamplesPM, ActionInfoMap actions) {
		super();
		this.readsAndSamplesPM = readsAndSamplesPM;
		this.actions = actions;
	}

	public String[] getLayoutSpecs() {
		return LAYOUT;
	}

	@Override
	protected Component build() throws BuilderException {
		// The cast requires the superclass to build a JComponent; the feedback panel marks
		// components tagged through ValidationComponentUtils, such as the table.
		return new IconFeedbackPanel(readsAndSamplesPM.getValidationModel(), (JComponent) super.build());
	}

	public PanelBuilder populate(PanelBuilder builder, CellConstraints constraints) throws BuilderException {
// 1. add the add/remove read file buttons
		JButton addButton = new JButton(actions.get(AdderAction.AddReadFiles));
		builder.add(addButton, constraints.xy(2, 2));
		JButton removeButton = new JButton(actions.get(AdderAction.RemoveReadFile));
		builder.add(removeButton, constraints.xy(2, 4));
// 2. add the read files table
		JComponent tableComponent = createTable();
		// The table is four rows high from row 2, so it covers rows 2 to 5, beside both buttons,
		// and takes spare height from growing row 5.
		builder.add(tableComponent, constraints.xywh(4, 2, 1, 4));
// 3. add validation support
		ValidationComponentUtils.setMandatory(tableComponent, true);
		// The key is the model class name, a dot and ReadFileSelection, so messages reported under
		// that key are attached to this table.
		ValidationComponentUtils.setMessageKey(tableComponent,
				ReadsAndSamplesModel.class.getName() + '.' + ReadsAndSamplesModel.Property.ReadFileSelection.name());
// 4. add validate messages position
		builder.add(UIUtilities.createReportIconAndTextPane(readsAndSamplesPM.getValidationModel()),
				constraints.xyw(1, 9, 5));

		builder.add(pairedEndStatusView(), constraints.xy(4, 7));

		return builder;
	}

	private Component pairedEndStatusView() {
		String columns = "pref, (B/2)RU, pref";
		String rows = "pref";
		PanelBuilder builder = RocheBuilder.create(columns, rows);
		// add the label
		builder.addLabel(UIUtilities.toPrompt(this.resources.getString("multiplex.sample.paired.end")),
				CC.xy(1, 1));
		// add the combo
		ValueModel pesSelectionVM = readsAndSamplesPM
				.getModel(Utilities.beanName(ReadsAndSamplesModel.Property.PairedEndStatus));
		// The combo offers every PairedEndStatus value and reads and writes its choice through the
		// model's PairedEndStatus property.
		SelectionInList<PairedEndStatus> sil = new SelectionInList(PairedEndStatus.values(), pesSelectionVM);
		builder.add(BasicComponentFactory.createComboBox(sil), CC.xy(3, 1));
		// return the panel
		return builder.getPanel();
	}

	private JComponent createTable() {
		ValueModel listVM = readsAndSamplesPM.getModel(Utilities.beanName(ReadsAndSamplesModel.Property.ReadFiles));
		ValueModel listSelectionVM = readsAndSamplesPM
				.getModel(Utilities.beanName(ReadsAndSamplesModel.Property.ReadFileSelection));
		// Ties the read file list to the ReadFileSelection property, so table rows and the
		// selected file stay in step.
		SelectionInList<File[]> selectionInList = new SelectionInList(listVM, listSelectionVM);
		JTable table = new JTable(new ReadFilesTableModelAdapter(selectionInList,
				new String[] { "Name", "Date", "Size (M)" })) {
			@Override
			public String getToolTipText(MouseEvent e) {
				Point p = e.getPoint();
				int row = rowAtPoint(p);
				// Column -1 is passed to the adapter to get the File behind the hovered row, and
				// its absolute path is shown as multiline HTML with 60 as the width argument.
				File readsFile = (File) getModel().getValueAt(row, -1);
				return UIUtilities.toMultilineHTML(readsFile.getAbsolutePath(), 60);
			}
		};
// set the component name, mainly for the test suite
		table.setName(ReadsAndSamplesModel.Property.ReadFiles.name());
// Configure the table layout
		table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		// With AUTO_RESIZE_NEXT_COLUMN, dragging a border moves only the neighbouring column.
		table.getColumnModel().getColumn(0).setPreferredWidth(500);
		table.getColumnModel().getColumn(1).setPreferredWidth(200);
		table.getColumnModel().getColumn(2).setPreferredWidth(80);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Clicking a row then sets the model's selection index, and a selection changed in the
		// model moves the table highlight.
		table.setSelectionModel(new SingleListSelectionAdapter(selectionInList.getSelectionIndexHolder()));
// Add the table View to a ScrollPane and set its size.
		JScrollPane scroller = new JScrollPane(table);
		scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroller.setBorder(BorderFactory.createEmptyBorder());
		UIUtilities.scrollToAddition(selectionInList, table);
		return scroller;
	}

}
