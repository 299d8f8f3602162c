/*
 * Builds a Swing panel for choosing a MID config file and the MIDs from it that apply to a sample,
 * and reports that choice to callers. Three radio buttons pick the default file, an alternative
 * file browsed from disk, or custom entry. A combo lists NO_MULTIPLEXING plus the groups read from
 * the current file, and a card panel shows a blank card, the selected group's options table or the
 * editable custom table. The listeners share the midGroups list and both table models: the radio
 * buttons rebuild the group list and combo model, and a combo action loads a group and switches
 * cards. After the view is built, processSample restores state from the sample, and callers then
 * read isCustom, getSelectedMids, getMIDs and getMidConfigFile, after commitMIDEditing has flushed
 * any pending custom edit.
 */
package com.melsato.assembly.view;

import com.melsato.analysis.gui.util.Colors454;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.Sample;
import com.melsato.assembly.view.projectdata.BaseCharsCellEditor;
import com.melsato.assembly.view.projectdata.MIDCustomTableCellRenderer;
import com.melsato.assembly.view.projectdata.MIDCustomTableModel;
import com.melsato.assembly.view.projectdata.MIDOption;
import com.melsato.assembly.view.projectdata.MIDOptionsTableCellRenderer;
import com.melsato.assembly.view.projectdata.MIDOptionsTableModel;
import com.melsato.roche.RocheBuilder;
import com.melsato.roche.RocheMeasures;
import com.melsato.rochesynth.IconFileChooserHack;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MIDSelector extends RocheBuilder {
	private final Log log = LogFactory.getLog(getClass());
	private final Resources resources = ResourceFactory.get(getClass());

	/**
	 * Column and row specs returned by getLayoutSpecs; populate depends on row 8 being the
	 * fill:default:grow row and on columns 2 to 4 being the growing column, its gap and the pref
	 * column.
	 */
	private static final String[] LAYOUT = {
			"(B/2)RU, default:grow, (B/2)RU, pref, (B/2)RU",
			"(B/2)RU, pref, (B*2)RU, pref, (B/2)RU, pref, (B*2)RU, fill:default:grow, (B/2)RU, pref, (B*3)RU, (B*2)RU" };
	/**
	 * These labels are both combo items and mode keys: the scheme listener, isCustom,
	 * getSelectedMids, getMIDs and commitMIDEditing compare the selected item against them with
	 * contentEquals.
	 */
	private static final String NO_MULTIPLEXING = "No Multiplexing";
	private static final String CUSTOM_MULTIPLEXING = "Custom Multiplexing";
	private ProjectPresentationModel projectPM;
	private JComboBox midSchemeComboBox;
	private MIDOptionsTableModel midOptionsTableModel;
	private MIDCustomTableModel midCustomTableModel;
	private JTable midCustomTable;
	private JRadioButton defaultMcfRB;
	private JRadioButton alternativeMcfRB;
	private JLabel alternativeMcfLabel;
	private JRadioButton customMidsRB;
	/**
	 * Null when the JDialog constructor is used; processSample and browseMIDConfigFile dereference
	 * it, so building the view needs the Sample constructor.
	 */
	private Sample sample;

	public MIDSelector(JDialog owner, ProjectPresentationModel projectPM) {
		super();
		this.projectPM = projectPM;
	}

	public MIDSelector(Sample sample, ProjectPresentationModel projectPM) {
		super();
		this.projectPM = projectPM;
		this.sample = sample;
	}

	public String[] getLayoutSpecs() {
		return LAYOUT;
	}

	@Override
	protected Component build() throws BuilderException {
		return super.build();
	}

	/**
	 * Builds a new selection view on every call and places it at column 2, row 8 of LAYOUT,
	 * spanning three columns; that row is fill:default:grow, so the tables take the spare height.
	 * Each call also replaces the table models, table and combo held in fields.
	 */
	public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints) {
		JPanel selectionView = (JPanel) createMIDSelectionViewMCF();
		panelBuilder.add(selectionView, constraints.xyw(2, 8, 3));
		return panelBuilder;
	}

	private JComponent createMIDSelectionViewMCF() {
		String columns = "BRU, pref, BRU, pref, (B/2)RU, pref, (B/2)RU, 40dlu, (B/2)RU, 20dlu, (B/2)RU, pref, fill:pref:grow, BRU";
		String rows = "(B/2)RU, pref, (B/2)RU, pref, (B/2)RU, pref, (B/2)RU, pref, (B*4)RU, pref, (B*2)RU, fill:default:grow, (B*2)RU";
		FormLayout layout = new FormLayout(RocheMeasures.convert(columns), RocheMeasures.convert(rows));

		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints constraints = new CellConstraints();
		builder.addSeparator(resources.getString("mid.separator"), constraints.xyw(1, 2, 6));

		midOptionsTableModel = new MIDOptionsTableModel();
		// The model's initial file counts as the default file. It is captured for the default
		// button's listener and written to the project bean on every build, before any sample file
		// is applied.
		final File defaultMCF = midOptionsTableModel.getMIDOptionsConfigFile();

		log.error("initial mcf:" + defaultMCF);
		projectPM.getBean().setMidConfigFile(defaultMCF.getAbsolutePath());
		defaultMcfRB = new JRadioButton("Default MID Config File");
		builder.add(defaultMcfRB, constraints.xy(2, 4));
		alternativeMcfRB = new JRadioButton("Alternative MID Config file");
		builder.add(alternativeMcfRB, constraints.xy(2, 6));
		customMidsRB = new JRadioButton(CUSTOM_MULTIPLEXING);
		builder.add(customMidsRB, constraints.xy(2, 8));
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(defaultMcfRB);
		buttonGroup.add(alternativeMcfRB);
		buttonGroup.add(customMidsRB);
		defaultMcfRB.setSelected(true);
		alternativeMcfLabel = new JLabel();
		builder.add(alternativeMcfLabel, constraints.xyw(4, 6, 5));
		final JButton browseMIDConfigFileButton = new JButton("browse");
		browseMIDConfigFileButton.setName("style:Open");
		// The default button was selected just above, so this disables browsing at build time;
		// afterwards the radio listeners turn it on and off.
		if (!alternativeMcfRB.isSelected()) {
			browseMIDConfigFileButton.setEnabled(false);
		}

		browseMIDConfigFileButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				browseMIDConfigFile();
			}
		});
		builder.add(browseMIDConfigFileButton, constraints.xy(10, 6));

		builder.addSeparator("", constraints.xyw(1, 9, 11));
		builder.addLabel("Scheme:", constraints.xy(4, 10));
		// we need to add our own custom cell model

		final JTable midOptionsTable = new JTable(midOptionsTableModel);

		midOptionsTable.getTableHeader().setReorderingAllowed(false);

		// get groups first
		final List<String> midGroups = new ArrayList<String>();
		// midGroups is a copy that the listeners below close over; the radio listeners clear and
		// refill it, and the scheme listener matches combo items against whatever it holds at that
		// moment.
		List<String> groups = midOptionsTableModel.getMIDGroups();
		midGroups.addAll(groups);

		// Also used for the custom table, so it is declared outside the branch.
		Dimension tableSize = new Dimension(400, 200);
		// With no groups, the options table keeps the default renderers and editor and is not
		// filled here.
		if (!midGroups.isEmpty()) {
			// Preloads the first group's MIDs; the combo still starts on NO_MULTIPLEXING and the
			// blank card, so these rows stay hidden until a group is chosen.
			midOptionsTableModel.loadMIDsOfGroup(midGroups.get(0), false);

			initColumnSizes(midOptionsTable, midOptionsTableModel);
			midOptionsTable.setMinimumSize(tableSize);
			midOptionsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			TableCellRenderer midOptionsTableRenderer = new MIDOptionsTableCellRenderer();
			midOptionsTable.setDefaultRenderer(Object.class, midOptionsTableRenderer);
			// The tooltip is set only when the Boolean renderer is a JComponent; otherwise the
			// hint is skipped.
			TableCellRenderer booleanRenderer = midOptionsTable.getDefaultRenderer(Boolean.class);
			if (booleanRenderer instanceof JComponent) {
				((JComponent) booleanRenderer).setToolTipText("Shift-click sets or clears all");
			}

			midOptionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// shift-click on a check box sets or clears all rows
			final JCheckBox selectAllCheckBox = new JCheckBox();
			// The checkbox is the editor's component, so its selected state is the value just
			// toggled; with Shift held, that value is copied into the checkbox column of every
			// row, e.g. shift-ticking one of 12 rows ticks all 12.
			selectAllCheckBox.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					if ((ActionEvent.SHIFT_MASK & e.getModifiers()) > 0) {
						boolean v = selectAllCheckBox.isSelected();
						int rows = midOptionsTable.getRowCount();
						for (int i = 0; i < rows; i++) {
							midOptionsTable.setValueAt(v, i, MIDOptionsTableModel.COL_CHECKBOX);
						}
						midOptionsTable.repaint();
					}
				}
			});
			// Replaces the editor for every Boolean column of this table, not just COL_CHECKBOX.
			TableCellEditor booleanEditor = new DefaultCellEditor(selectAllCheckBox);
			midOptionsTable.setDefaultEditor(Boolean.class, booleanEditor);
		}

		midCustomTableModel = new MIDCustomTableModel();
		midCustomTable = new JTable(midCustomTableModel);
		midCustomTable.getTableHeader().setReorderingAllowed(false);

		// The MIDCustomTableModel overload sizes columns from that model's long values.
		initColumnSizes(midCustomTable, midCustomTableModel);
		midCustomTable.setMinimumSize(tableSize);
		midCustomTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		TableCellRenderer midCustomTableRenderer = new MIDCustomTableCellRenderer();
		midCustomTable.setDefaultRenderer(Object.class, midCustomTableRenderer);
		// Sequence cells are edited with BaseCharsCellEditor; commitMIDEditing stops this editor
		// so that typed text reaches the model before it is read.
		midCustomTable.getColumnModel().getColumn(MIDCustomTableModel.COL_SEQUENCE).setCellEditor(
				new BaseCharsCellEditor());
		// Initial combo items are NO_MULTIPLEXING followed by each group, e.g. groups A and B give
		// No Multiplexing, A, B; CUSTOM_MULTIPLEXING becomes an item only after the custom button
		// is chosen.
		Collection<String> mids = new ArrayList<String>();
		mids.add(NO_MULTIPLEXING);
		for (String group: midGroups) {
			mids.add(group);
		}

		midSchemeComboBox = new JComboBox(mids.toArray());
		midSchemeComboBox.setMinimumSize(new Dimension(40, 20));
		midSchemeComboBox.setPreferredSize(new Dimension(160, 20));
		builder.add(midSchemeComboBox, constraints.xy(6, 10));
		// Cards are keyed midTable, midCustomTable and blankPanel, and the scheme listener
		// switches among them using these exact strings.
		final CardLayout cardLayout = new CardLayout();
		final JPanel tablePanel = new JPanel(cardLayout);
		tablePanel.setMinimumSize(new Dimension(0, 0));
		tablePanel.setName("midOptionsTablePanel");

		// ************TABLES**********************

		JScrollPane tableScrollPane = new JScrollPane(midOptionsTable);
		tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
		tableScrollPane.setMinimumSize(new Dimension(0, 0));
		tablePanel.add(tableScrollPane, "midTable");

		// add custom midtable to panel
		JScrollPane customScrollPane = new JScrollPane(midCustomTable);
		customScrollPane.setBorder(BorderFactory.createEmptyBorder());
		customScrollPane.setMinimumSize(new Dimension(0, 0));
		tablePanel.add(customScrollPane, "midCustomTable");

		// add empty panel
		final JPanel blankPanel = new JPanel();
		blankPanel.setMinimumSize(new Dimension(0, 0));
		final JTextArea noMIDs = new JTextArea("No MIDs being used.");
		noMIDs.setBackground(Colors454.ROCHECOLOR13_ICEBLUE);
		noMIDs.setMinimumSize(new Dimension(0, 0));
		blankPanel.add(noMIDs);
		tablePanel.add(blankPanel, "blankPanel");

		final JPanel customPanel = new JPanel();
		customPanel.setMinimumSize(new Dimension(0, 0));

		// Starts on the blank card to match the combo's first item, NO_MULTIPLEXING.
		cardLayout.show(tablePanel, "blankPanel");
		tablePanel.setLayout(cardLayout);

		// add configurable panel to builder
		builder.add(tablePanel, constraints.xyw(2, 12, 12));

		// Runs on every combo action, including the setSelectedIndex and setSelectedItem calls
		// made by the radio listeners and processSample. A matching group is loaded and its table
		// shown. The two fixed labels are checked after the loop, so their card is the one left
		// showing even when midGroups also holds them.
		ActionListener schemeListener = new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				String midOption = (String) ((JComboBox) ae.getSource()).getSelectedItem();
				log.info("midOption:" + midOption);

				// cards:
				// blank + midOptionsTable + midCustomTable(for manual entry)

				for (String group: midGroups) {
					log.debug("midOption from groups:" + group);
					if (midOption.equals(group)) {
						log.info("found mid group:" + group);
						midOptionsTableModel.loadMIDsOfGroup(group, false);
						cardLayout.show(tablePanel, "midTable");
						break;
					}
				}
				if (midOption.contentEquals(NO_MULTIPLEXING)) {
					cardLayout.show(tablePanel, "blankPanel");
				} else if (midOption.contentEquals(CUSTOM_MULTIPLEXING)) {
					cardLayout.show(tablePanel, "midCustomTable");
				}
			}
		};
		midSchemeComboBox.addActionListener(schemeListener);
		// Reapplies the captured default file, then rebuilds midGroups as NO_MULTIPLEXING followed
		// by that file's groups and installs them as a new combo model; selecting index 0 takes
		// the view back to the blank card.
		defaultMcfRB.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (defaultMcfRB.isSelected()) {
					log.info("defaultMcfRB sel defaultMCF:" + defaultMCF);
					log.info("defaultMcfRB sel MOTM:" + midOptionsTableModel.getMIDOptionsConfigFile());
					midOptionsTableModel.setMIDOptionConfigFile(defaultMCF.getAbsolutePath());

					List<String> newMidGroups = midOptionsTableModel.getMIDGroups();
					midGroups.clear();
					midGroups.add(0, NO_MULTIPLEXING);
					for (String mg: newMidGroups) {
						midGroups.add(mg);
					}
					log.info("default mcf-pc new mid groups:" + midGroups.size());
					ComboBoxModel comboModel = new DefaultComboBoxModel(midGroups.toArray());
					midSchemeComboBox.setModel(comboModel);
					midSchemeComboBox.setSelectedIndex(0);
					browseMIDConfigFileButton.setEnabled(false);
				}
			}
		});
		// Does the same rebuild as the default listener, but from the alternative file.
		// processSample and browseMIDConfigFile click this button from code to trigger the
		// rebuild.
		alternativeMcfRB.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				log.error("altRB:" + alternativeMcfRB.isSelected());
				if (alternativeMcfRB.isSelected()) {
					browseMIDConfigFileButton.setEnabled(true);
					// Groups come from the file shown in the label: the sample's file or the last
					// browsed one. With no such file, the model's current file is used.
					String alternativePath = alternativeMcfLabel.getText();
					if (alternativePath != null && alternativePath.length() > 0) {
						midOptionsTableModel.setMIDOptionConfigFile(alternativePath);
					}
					List<String> newMidGroups = midOptionsTableModel.getMIDGroups();
					midGroups.clear();
					midGroups.add(0, NO_MULTIPLEXING);
					for (String mg: newMidGroups) {
						midGroups.add(mg);
					}
					log.info("alt - mcf-pc new mid groups:" + midGroups.size());
					ComboBoxModel comboModel = new DefaultComboBoxModel(midGroups.toArray());
					midSchemeComboBox.setModel(comboModel);
					midSchemeComboBox.setSelectedIndex(0);
					browseMIDConfigFileButton.setEnabled(true);
				} else {
					browseMIDConfigFileButton.setEnabled(false);
				}
			}
		});
		// Reduces midGroups to the single CUSTOM_MULTIPLEXING entry, so selecting index 0 shows
		// the custom table card. If the action fires while the button is unselected, the combo is
		// rebuilt from midGroups unchanged.
		customMidsRB.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (customMidsRB.isSelected()) {
					midGroups.clear();
					midGroups.add(0, CUSTOM_MULTIPLEXING);
				}
				log.info("mcf-pc new mid groups:" + midGroups.size());
				ComboBoxModel comboModel = new DefaultComboBoxModel(midGroups.toArray());
				midSchemeComboBox.setModel(comboModel);
				midSchemeComboBox.setSelectedIndex(0);
				browseMIDConfigFileButton.setEnabled(false);
			}
		});
		// initialize the state from the sample
		processSample();
		// Built only after processSample, so the panel already reflects the sample's file, group
		// and ticked MIDs.
		JComponent panel = builder.getPanel();

		panel.setMinimumSize(new Dimension(0, 0));
		return panel;
	}

	/**
	 * Restores the view from the sample after the listeners are attached, so its doClick and
	 * setSelectedItem calls rebuild groups and switch cards just as user clicks would. A sample
	 * whose file equals UNDEFINED_FILE keeps the default button selected.
	 */
	private void processSample() {
		log.error("processSamepl:" + sample);
		File sampleMcf = sample.getMidConfigFile();
		if (!sampleMcf.equals(Sample.UNDEFINED_FILE)) {
			log.error("processSample smcf:" + sampleMcf.getAbsolutePath());
			midOptionsTableModel.setMIDOptionConfigFile(sampleMcf.getAbsolutePath());
			alternativeMcfLabel.setText(sampleMcf.getAbsolutePath());
			alternativeMcfRB.doClick();
		}
		List<String> mids = sample.getMidSequences();
		if (mids==null){
			return;
		}
		if (mids.isEmpty()){
			return;
		}
		// Only the first saved name chooses the group; the remaining names are ticked only if they
		// appear among that group's rows.
		String firstMid = mids.get(0);
		List<MIDOption> moList = midOptionsTableModel.getAllMIDOptions();
		String groupName = null;
		// The scan stops at the first name match whose group name contains a colon and keeps the
		// second colon-separated token, e.g. a group name like Set:Alpha gives Alpha. A match with
		// no colon sets groupName to the whole name and the scan continues.
		for (MIDOption mo: moList) {
			log.error("firstMid:"+firstMid+":"+mo.getName());
			if (mo.getName().equals(firstMid)) {
				groupName = mo.getGroupName();
				String[] tokens = groupName.split(":");
				if (tokens.length > 1) {
					groupName = tokens[1];
					break;
				}
			}
		}
		if (groupName != null) {
			log.error(" found group:" + groupName);
			// When the name is one of the combo items, this fires the scheme listener, which loads
			// that group's rows before the loop below reads them; otherwise the current selection
			// and rows stay as they were.
			midSchemeComboBox.setSelectedItem(groupName);
			// Each saved name ticks at most the first row with an equal name; names with no
			// matching row are ignored.
			for (String sm: mids) {
				for (int rowIndex = 0; rowIndex < midOptionsTableModel.getRowCount(); rowIndex++) {
					MIDOption mo = midOptionsTableModel.getRow(rowIndex);
					if (mo.getName().equals(sm)) {
						//found it, make it selected
						midOptionsTableModel.setValueAt(true, rowIndex, MIDOptionsTableModel.COL_CHECKBOX);
						break;
					}
				}

			}
		}
	}

	/**
	 * Decided by the combo, not by the radio buttons; the selected item is never null here because
	 * every model installed holds at least one entry.
	 */
	public boolean isCustom() {
		String midOption = (String) midSchemeComboBox.getSelectedItem();
		return midOption.contentEquals(CUSTOM_MULTIPLEXING);
	}

	/**
	 * 
	 * @return list of mid sequences associated with sample
	 */
	public List<String> getSelectedMids() {
		// Custom mode returns MID sequences. NO_MULTIPLEXING returns an empty list. Every other
		// mode returns MID names of the selected and defined rows.
		List<String> result = new ArrayList<String>();
		if (isCustom()) {
			List<MIDOption> mol = midCustomTableModel.getMIDs();
			for (MIDOption mo: mol) {
				result.add(mo.getSequence());
			}
		} else if (!((String) midSchemeComboBox.getSelectedItem()).contentEquals(NO_MULTIPLEXING)) {
			List<MIDOption> mol = midOptionsTableModel.getSelectedAndDefinedMIDs();
			for (MIDOption mo: mol) {
				result.add(mo.getName());
			}
		}
		return result;
	}

	public List<MIDOption> getMIDs() {
		String midOption = (String) midSchemeComboBox.getSelectedItem();
		List<MIDOption> list;

		// As in getSelectedMids, NO_MULTIPLEXING yields an empty list here, whatever rows are
		// ticked.
		if (midOption.contentEquals(NO_MULTIPLEXING)) {
			list = new ArrayList<MIDOption>();
		} else if (midOption.contentEquals(CUSTOM_MULTIPLEXING)) {
			list = midCustomTableModel.getMIDs();
		} else {
			// Unlike getSelectedMids, group mode here returns the option objects themselves rather
			// than their names.
			list = midOptionsTableModel.getSelectedAndDefinedMIDs();
		}
		return list;
	}

	/**
	 * 
	 * @return file represent the mid config file associated with sample
	 */
	public File getMidConfigFile() {
		// Custom mode has no config file. Otherwise this returns the model's current file, last
		// set by the default or alternative listener, by processSample or by browsing.
		if (isCustom()) {
			return null;
		} else {
			return midOptionsTableModel.getMIDOptionsConfigFile();
		}
	}

	/**
	 * stops any active edit in the custom MID table.
	 * 
	 * @return false if the active edit could not be stopped
	 */
	public boolean commitMIDEditing() {
		String midOption = (String) midSchemeComboBox.getSelectedItem();
		// Only the custom table's edit is stopped; outside custom mode nothing is touched and true
		// is returned.
		if (!midOption.contentEquals(CUSTOM_MULTIPLEXING)) {
			return true;
		}
		if (midCustomTable != null && midCustomTable.isEditing()) {
			TableCellEditor currentEditor = midCustomTable.getCellEditor();
			if (currentEditor != null) {
				log.debug("Stopping cell editor");
				// Stopping lets JTable write the edited value into midCustomTableModel; a false
				// result means the editor kept editing, so callers should not read getMIDs yet.
				return currentEditor.stopCellEditing();
			}
		}
		return true;
	}

	/**
	 * Sets each column's preferred width to the larger of its header width and the width of a
	 * prototype cell drawn by the column's default renderer, e.g. a 60 px header and an 85 px
	 * prototype give 85. It then wraps the header renderer so header text is bold.
	 */
	private void initColumnSizes(JTable table, MIDOptionsTableModel model) {

		TableCellRenderer headerRenderer = table.getTableHeader()
				.getDefaultRenderer();

		for (int i = 0; i < model.getColumnCount(); i++) {
			TableColumn column = table.getColumnModel().getColumn(i);

			// The header renderer is called with a null table, so only the header value sets its
			// width.
			Component comp = headerRenderer
					.getTableCellRendererComponent(null, column.getHeaderValue(), false, false, 0, 0);
			int headerWidth = comp.getPreferredSize().width;

			comp = table.getDefaultRenderer(model.getColumnClass(i))
					.getTableCellRendererComponent(table, MIDOptionsTableModel.getPrototypeForColumnWidth(i), false, false, 0, i);
			int cellWidth = comp.getPreferredSize().width;

			if (log.isDebugEnabled()) {
				log.debug("Initializing width of column " + i + ". "
						+ "headerWidth = " + headerWidth + "; cellWidth = " + cellWidth);
			}

			column.setPreferredWidth(Math.max(headerWidth, cellWidth));
		}
		// embolden the header
		JTableHeader header = table.getTableHeader();
		final Font boldFont = header.getFont().deriveFont(Font.BOLD);
		final TableCellRenderer baseHeaderRenderer = header.getDefaultRenderer();
		// Wraps the existing header renderer instead of replacing it, keeping its look and
		// changing only the font.
		header.setDefaultRenderer(new TableCellRenderer() {

			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				Component comp = baseHeaderRenderer
						.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);
				comp.setFont(boldFont);
				return comp;
			}
		});
	}

	/**
	 * Same sizing and bold header as the MIDOptionsTableModel overload, but the prototype value
	 * comes from MIDCustomTableModel.getLongValues.
	 */
	private void initColumnSizes(JTable table, MIDCustomTableModel model) {

		TableCellRenderer headerRenderer = table.getTableHeader()
				.getDefaultRenderer();

		for (int i = 0; i < model.getColumnCount(); i++) {
			TableColumn column = table.getColumnModel().getColumn(i);

			Component comp = headerRenderer
					.getTableCellRendererComponent(null, column.getHeaderValue(), false, false, 0, 0);
			int headerWidth = comp.getPreferredSize().width;

			comp = table.getDefaultRenderer(model.getColumnClass(i))
					.getTableCellRendererComponent(table, MIDCustomTableModel.getLongValues(i), false, false, 0, i);
			int cellWidth = comp.getPreferredSize().width;

			log.debug("Initializing width of column " + i + ". "
					+ "headerWidth = " + headerWidth + "; cellWidth = " + cellWidth);

			column.setPreferredWidth(Math.max(headerWidth, cellWidth));
		}
		// embolden the header
		JTableHeader header = table.getTableHeader();
		final Font boldFont = header.getFont().deriveFont(Font.BOLD);
		final TableCellRenderer baseHeaderRenderer = header.getDefaultRenderer();
		header.setDefaultRenderer(new TableCellRenderer() {

			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				Component comp = baseHeaderRenderer
						.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);
				comp.setFont(boldFont);
				return comp;
			}
		});
	}

	/**
	 * The read-only flag is written to UIManager's shared defaults, so it also applies to file
	 * choosers created later. The dialog opens in the project's default MID config directory and
	 * is placed relative to the default radio button.
	 */
	private void browseMIDConfigFile() {
		UIManager.put("FileChooser.readOnly", Boolean.TRUE);
		final JFileChooser chooser = new IconFileChooserHack();
		chooser.setCurrentDirectory(new File(projectPM.getBean().getMIDConfigFileDefaultDir()));

		chooser.setDialogTitle(resources.getString("midconfig.file.dialog.title"));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		int result = chooser.showDialog(defaultMcfRB, resources.getString("midconfig.file.dialog.confirm"));
		// Cancelling leaves the label, model and sample unchanged.
		if (result == JFileChooser.APPROVE_OPTION) {
			File mcf = chooser.getSelectedFile();
			log.info("browseMDCF mcf:" + mcf.getPath());
			alternativeMcfLabel.setText(mcf.getAbsolutePath());

			// Updates the model and the sample, then clicks the alternative button so its
			// listener rebuilds the combo groups.
			midOptionsTableModel.setMIDOptionConfigFile(mcf.getAbsolutePath());

			sample.setMidConfigFile(mcf);
			alternativeMcfRB.doClick();
		}

	}
}
