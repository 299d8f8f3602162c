/*
 * Builds the read-data panel of a project dialog. It shows a checkable list of read files with a
 * paired-end read-type combo above it, inside a vertical split pane whose lower half holds the MID
 * selection panel. JGoodies value models from the two presentation models bind the controls, and
 * build() wraps the finished form so validation results appear as icons. In the MID panel, radio
 * buttons switch between a MID config file and custom multiplexing, and a scheme combo box chooses
 * which CardLayout card is shown; getMIDs and commitMIDEditing read that same combo. The combo,
 * tables and splitter are assigned only inside populate, so populate must have run before the
 * public getters and splitter methods are called.
 */
package com.melsato.assembly.view;

import com.melsato.Utilities;
import com.melsato.analysis.gui.util.Colors454;
import com.melsato.assembly.AppAction;
import com.melsato.assembly.model.PairedEndStatus;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.model.ReadDataPresentationModel;
import com.melsato.assembly.model.ReadType;
import com.melsato.assembly.view.projectdata.BaseCharsCellEditor;
import com.melsato.assembly.view.projectdata.MIDCustomTableCellRenderer;
import com.melsato.assembly.view.projectdata.MIDCustomTableModel;
import com.melsato.assembly.view.projectdata.MIDOption;
import com.melsato.assembly.view.projectdata.MIDOptionsTableCellRenderer;
import com.melsato.assembly.view.projectdata.MIDOptionsTableModel;
import com.melsato.roche.RocheBuilder;
import com.melsato.roche.RocheMeasures;
import com.melsato.ui.CheckListCellRenderer;
import com.melsato.ui.CheckListener;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.animation.SplitMover;
import com.melsato.ui.builder.BuilderException;
import com.melsato.ui.builder.IconFeedbackPanel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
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
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This panel allows for the selection or otherwise specification of file data
 * to be used in the creation of a gsAssembly project
 * 
 */
public class ReadDataSelector extends RocheBuilder {

	private final Log log = LogFactory.getLog(this.getClass());

	private final Resources resources = ResourceFactory.get(this.getClass());

	/**
	 * Column and row specs handed out by getLayoutSpecs; row 8 is the only growing row and holds
	 * the split pane across columns 2 to 4, while the MID checkbox sits in row 11, a (B*3)RU row.
	 */
	private final static String[] LAYOUT = new String[] {
			"(B/2)RU, default:grow, (B/2)RU, pref, (B/2)RU",
			"(B/2)RU, pref, (B*2)RU, pref, (B/2)RU, pref, (B*2)RU, fill:default:grow, (B/2)RU, pref, (B*3)RU, (B*2)RU" };

	private final ProjectPresentationModel projectPM;

	private final ReadDataPresentationModel readDataPM;

	/**
	 * Its first item is always a sentinel (NoMultiplexing or CustomMultiplexing), and its current
	 * selection decides which table getMIDs and commitMIDEditing consult.
	 */
	private JComboBox midSchemeComboBox;

	private MIDOptionsTableModel midOptionsTableModel;

	private MIDCustomTableModel midCustomTableModel;

	private JTable midCustomTable;

	private JSplitPane splitter;

	private JComponent readFileListScrollPane;

	/**
	 * Sentinel combo items, compared by content against the selected string to tell them apart
	 * from real MID group names.
	 */
	private static final String NoMultiplexing = "No Multiplexing";

	private static final String CustomMultiplexing = "Custom Multiplexing";

	/**
	 * Replaced by every createList call, so it refers to the combo built by the most recent call.
	 */
	private JComboBox readTypeSel;

	private final ComponentAnnotations annnotations;

	/**
	 * Returns PairedEndStatus.Auto until the user changes the combo, because createList preselects
	 * it; it fails if createList has not run yet.
	 */
	public PairedEndStatus getPairedEndStatus() {
		return (PairedEndStatus) readTypeSel.getSelectedItem();
	}

	/**
	 * The dialog and read type are accepted but not used.
	 */
	public ReadDataSelector(final JDialog dialog,
			final ProjectPresentationModel projectPM,
			final ReadDataPresentationModel readDataPM, final ReadType readType) {
		this.readDataPM = readDataPM;
		this.projectPM = projectPM;
		annnotations = new ComponentAnnotations();
	}

	public String[] getLayoutSpecs() {
		return LAYOUT;
	}

	@Override
	protected Component build() throws BuilderException {
		final JComponent component = (JComponent) super.build();

		// Runs only after super.build() has returned the component, so the annotations are set up
		// on the finished form.
		annnotations.initialize();

		// Shows validation results from readDataPM as icon feedback over the form, and that
		// wrapper is what callers receive.
		return new IconFeedbackPanel(readDataPM
				.getValidationResultModel(), component);
	}

	public PanelBuilder populate(final PanelBuilder builder,
			CellConstraints cellConstraints) {

		String title = Property.UseMIDMultiplexFiltering.getPrompt();
		ValueModel valueModel = readDataPM.getModel(Utilities
				.beanName(Property.UseMIDMultiplexFiltering));
		// The checkbox is bound to the UseMIDMultiplexFiltering flag, the same value model
		// createMessageArea uses to drive the split mover.
		final JCheckBox midEnabled = (JCheckBox) builder.add(BasicComponentFactory
				.createCheckBox(valueModel,title), cellConstraints
				.xyw(2, 11, 2));

		ValueModel vm = readDataPM.getModel(Utilities
				.beanName(Property.SffAndRegions));
		// Kept in a field so setSplitterReadFileList can put the list back after
		// setSplitterTopComponent has swapped in another component.
		readFileListScrollPane = createList(vm);

		JSplitPane messageArea = (JSplitPane) createMessageArea(
				readFileListScrollPane, midEnabled);
		builder.add(messageArea, cellConstraints.xyw(2, 8, 3));

		// Building the MID panel also writes the default MID config file path into the project
		// bean as a side effect.
		JPanel midPanel = (JPanel) createMIDSelectionViewMCF();
		messageArea.setBottomComponent(midPanel);

		return builder;
	}

	public void setSplitterTopComponent(Component c) {
		splitter.setTopComponent(c);
	}

	public Component getSplitterTopComponent() {
		return splitter.getTopComponent();
	}

	public void setSplitterReadFileList() {
		splitter.setTopComponent(readFileListScrollPane);
	}

	private Component createMessageArea(JComponent readFileListScrollPane,
			JCheckBox xmidEnabledCheckBox) {

		log.debug("createMessageArea");

		splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		// A zero minimum size lets the divider move all the way up without the list resisting it.
		readFileListScrollPane.setMinimumSize(new Dimension(0, 0));
		splitter.setTopComponent(readFileListScrollPane);
		splitter.enableInputMethods(true);
		SplitMover splitMover = new SplitMover(splitter, "top", .5);

		splitter.setEnabled(true);

		// the split mover follows the MID filtering flag
		ValueModel vm = readDataPM.getModel(Utilities
				.beanName(Property.UseMIDMultiplexFiltering));
		// connectAndUpdate copies the current flag value at once and then keeps it in sync, so the
		// mover's visible property matches the checkbox from the start.
		PropertyConnector.connectAndUpdate(vm, splitMover, "visible");

		return splitter;
	}

	/**
	 * Places the property's prompt label at the given row and its bound control two rows below,
	 * then registers that control with the annotations under the property.
	 */
	private void addField(PanelBuilder builder, CellConstraints cc, int row,
			int spanColumns, Property property) {
		// the createTextField and createList methods are factories

		ValueModel vm = readDataPM.getModel(Utilities.beanName(property));
		builder.addLabel(property.getPrompt(), cc.xy(2, row));

		// create a piece of interface (control) bound to the property
		JComponent comp;
		// Only the two location properties get a text field; every other property becomes a
		// checkable list.
		if (property == Property.ReadDataLocationFASTA
				|| property == Property.ReadDataLocationGS) {
			comp = BasicComponentFactory.createTextField(vm, false);
		} else {
			comp = createList(vm);
		}

		annnotations.put(property, (JComponent) builder.add(comp, cc.xyw(2,
				row + 2, spanColumns)));
	}

	/**
	 * Wraps the bound list in a scroll pane and puts a read-type combo above it in a BorderLayout
	 * panel; the returned panel, not the bare list, is what goes into the split pane.
	 */
	private JComponent createList(ValueModel vm) {
		log.debug("createList");
		final JList list = BasicComponentFactory.createList(
				new SelectionInList(vm), new CheckListCellRenderer());
		list.setMinimumSize(new Dimension(0, 0));
		list.setToolTipText(resources.getString("read.data.selectorlist.tip"));
		// CheckListener is attached to the list, which is drawn by CheckListCellRenderer.
		list.addMouseListener(new CheckListener(list));

		final JScrollPane jsp = new JScrollPane(list,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		JPanel jp = new JPanel(new BorderLayout());

		// The combo offers every PairedEndStatus constant, and Auto is preselected so
		// getPairedEndStatus has a value before any user choice.
		final Object[] model = PairedEndStatus.values();
		JPanel rtjp = new JPanel(new BorderLayout());
		readTypeSel = new JComboBox(model);
		readTypeSel.setSelectedItem(PairedEndStatus.Auto);
		String rtStr = resources.getString("read.data.read.type.label");
		String rtTT = resources.getString("read.data.read.type.tip");
		JLabel rtLabel = new JLabel(rtStr);
		rtLabel.setToolTipText(rtTT);
		rtjp.add(rtLabel, BorderLayout.WEST);
		rtjp.add(readTypeSel, BorderLayout.CENTER);

		jp.add(rtjp, BorderLayout.NORTH);
		jp.add(jsp, BorderLayout.CENTER);

		return jp;
	}

	/**
	 * Create the view for MID selection.
	 */
	private JComponent createMIDSelectionViewMCF() {
		String columnSpec, rowSpec;
		// Column 13 absorbs extra width, and row 10 fills and grows to hold the card panel with
		// the tables.
		columnSpec = "BRU, pref, BRU, pref, (B/2)RU, pref, (B/2)RU, 40dlu, (B/2)RU, 20dlu, (B/2)RU, pref, fill:pref:grow, BRU";
		rowSpec = "(B/2)RU, pref, (B/2)RU, pref, (B/2)RU, pref, (B*4)RU, pref, (B*2)RU, fill:default:grow, (B*2)RU";

		FormLayout layout = new FormLayout(RocheMeasures.convert(columnSpec),
				RocheMeasures.convert(rowSpec));
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();

		builder.addSeparator(resources.getString("mid.separator"), cc.xyw(1, 2,
				6));

		// create the table models and assign an initial default MID configure
		// file
		midOptionsTableModel = new MIDOptionsTableModel();
		// Captured once and reused by both the initial assignment below and the Reset button, so
		// Reset always returns to this same file.
		final File defaultMCF = midOptionsTableModel.getMIDOptionsConfigFile();
		log.info("initial mcf:" + defaultMCF);
		// This write happens before the value-change listener below is registered, so it never
		// triggers that listener's group reload.
		projectPM.getBean().setMidConfigFile(defaultMCF
				.getAbsolutePath());

		final JRadioButton fRB = new JRadioButton("MID Config File");
		builder.add(fRB, cc.xy(2, 4));
		final JRadioButton cRB = new JRadioButton("Custom Multiplexing");
		builder.add(cRB, cc.xy(2, 6));
		ButtonGroup bg = new ButtonGroup();
		bg.add(fRB);
		bg.add(cRB);
		// File mode starts selected, matching the browse and Reset buttons, which start enabled.
		fRB.setSelected(true);

		ValueModel valueModelMCF = projectPM.getModel(Utilities
				.beanName(Property.MidConfigFile));
		JTextField mcfTF = BasicComponentFactory.createTextField(valueModelMCF,
				false);
		builder.add(mcfTF, cc.xyw(4, 4, 5));
		// Read-only, so the path changes through the browse action or Reset rather than by typing.
		mcfTF.setEditable(false);
		// The tooltip follows the path value, so a long path that overflows the field can still be
		// read in full.
		PropertyConnector.connectAndUpdate(valueModelMCF, mcfTF, "toolTipText");

		// the browse action comes from the project presentation model
		Action browseMIDConfigFileAction = projectPM.getActions().get(
				AppAction.BrowseMIDConfiguration);
		final JButton browseMIDConfigFileButton = new JButton(
				browseMIDConfigFileAction);
		browseMIDConfigFileButton.setName("style:Open");
		builder.add(browseMIDConfigFileButton, cc.xy(10, 4));

		final JButton resetMIDConfigFile = new JButton("Reset");
		resetMIDConfigFile.setToolTipText("Reset MID file to standard");
		builder.add(resetMIDConfigFile, cc.xy(12, 4));
		// Writes the default path back to the bean; any change that reaches valueModelMCF then
		// goes through the listener below, which reloads the groups.
		resetMIDConfigFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				projectPM.getBean().setMidConfigFile(defaultMCF
						.getAbsolutePath());
			}
		});

		builder.addSeparator("", cc.xyw(1, 7, 11));

		builder.addLabel("Scheme:", cc.xy(4, 8));

		List<String> midGroups;

		// set up the table for MID standard MID selection
		final JTable midOptionsTable = new JTable(midOptionsTableModel);
		midOptionsTable.getTableHeader().setReorderingAllowed(false);
		// A mutable copy, because the listeners below clear and refill it; at first it holds only
		// group names, with no sentinel.
		midGroups = new ArrayList<String>(midOptionsTableModel.getMIDGroups());
		Dimension tableSize = new Dimension(400, 200);

		// We only want initialize the table model and MID choice if we have
		// MIDs to choose from.
		if (!midGroups.isEmpty()) {
			midOptionsTableModel.loadMIDsOfGroup(midGroups.get(0), true);
			initColumnSizes(midOptionsTable, midOptionsTableModel);
			midOptionsTable.setMinimumSize(tableSize);
			midOptionsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
			TableCellRenderer midOptionsTableRenderer = new MIDOptionsTableCellRenderer();
			midOptionsTable.setDefaultRenderer(Object.class,
					midOptionsTableRenderer);

			// Add some capability for yanking checkboxes in the midOptionsTable
			// for all cells at once.
			TableCellRenderer btcr = midOptionsTable
					.getDefaultRenderer(Boolean.class);
			// A tooltip can be set only when the Boolean renderer is itself a JComponent.
			if (btcr instanceof JComponent) {
				JComponent jc = (JComponent) btcr;
				jc.setToolTipText("Shift-click sets or clears all");
			}

			midOptionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			// Replaces the Boolean editor so that a shift-click copies the clicked box's new state
			// to every row. For example, with 12 rows, shift-checking one box writes true into the
			// checkbox column of all 12 rows; a plain click edits only its own cell.
			JCheckBox jcb = new JCheckBox();
			jcb.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// A nonzero SHIFT_MASK bit in the event modifiers means shift was held during
					// the click.
					if (0 < (InputEvent.SHIFT_MASK & e.getModifiers())) {
						boolean v = jcb.isSelected();
						int rows = midOptionsTable.getRowCount();
						for (int i = 0; i < rows; i++)
							midOptionsTable.setValueAt(v, i, MIDOptionsTableModel.COL_CHECKBOX);
						midOptionsTable.repaint();
					}
				}
			});
			midOptionsTable.setDefaultEditor(Boolean.class,
					new DefaultCellEditor(jcb));
		}

		midCustomTableModel = new MIDCustomTableModel();
		midCustomTable = new JTable(midCustomTableModel);
		midCustomTable.getTableHeader().setReorderingAllowed(false);
		initColumnSizes(midCustomTable, midCustomTableModel);
		midCustomTable.setMinimumSize(tableSize);
		midCustomTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		MIDCustomTableCellRenderer midCustomTableRenderer = new MIDCustomTableCellRenderer();
		midCustomTable.setDefaultRenderer(Object.class,
				midCustomTableRenderer);

		// The sequence column of the custom table uses BaseCharsCellEditor instead of the default
		// text editor.
		midCustomTable.getColumnModel().getColumn(MIDCustomTableModel.COL_SEQUENCE).setCellEditor(
				new BaseCharsCellEditor());

		// The combo lists NoMultiplexing first and then each group, so groups [A, B] give [No
		// Multiplexing, A, B]; index 0 is therefore selected at first, which matches the blank
		// card shown below.
		final List<String> mids = new ArrayList<String>();
		mids.add(NoMultiplexing);
		for (String group : midGroups)
			mids.add(group);
		midSchemeComboBox = new JComboBox(mids.toArray());
		midSchemeComboBox.setMinimumSize(new Dimension(40, 20));
		midSchemeComboBox.setPreferredSize(new Dimension(160, 20));
		builder.add(midSchemeComboBox, cc.xy(6, 8));

		// The card names "midTable", "midCustomTable" and "blankPanel" must match the strings
		// passed to cardLayout.show in the listener.
		final CardLayout cardLayout = new CardLayout();
		final JPanel tablePanel = new JPanel(cardLayout);
		tablePanel.setMinimumSize(new Dimension(0, 0));
		tablePanel.setName("midOptionsTablePanel");
		JScrollPane sp = new JScrollPane(midOptionsTable);
		sp.setBorder(BorderFactory.createEmptyBorder());
		sp.setMinimumSize(new Dimension(0, 0));
		tablePanel.add("midTable", sp);
		JScrollPane spCustom = new JScrollPane(midCustomTable);
		spCustom.setBorder(BorderFactory.createEmptyBorder());
		spCustom.setMinimumSize(new Dimension(0, 0));
		tablePanel.add("midCustomTable", spCustom);
		// add blank panel so there is something to show
		JPanel blankPanel = new JPanel();
		blankPanel.setMinimumSize(new Dimension(0, 0));
		JTextArea noMIDs = new JTextArea("No MIDs being used.");
		noMIDs.setBackground(Colors454.ROCHECOLOR13_ICEBLUE);
		noMIDs.setMinimumSize(new Dimension(0, 0));
		blankPanel.add(noMIDs);
		tablePanel.add("blankPanel", blankPanel);
		JPanel customPanel = new JPanel();
		customPanel.setMinimumSize(new Dimension(0, 0));
		// Starts on the blank card to match the NoMultiplexing item the combo selects first.
		cardLayout.show(tablePanel, "blankPanel");
		tablePanel.setLayout(cardLayout);
		builder.add(tablePanel, cc.xyw(2, 10, 12));

		// Add a listener to the combo-box to update the table with the group of
		// MIDs selected.
		ActionListener cl = new ActionListener() {
			public void actionPerformed(final ActionEvent ae) {
				String midOption = (String) ((JComboBox) ae.getSource())
						.getSelectedItem();
				log.info("midOption:" + midOption);

				for (String group : midGroups) {
					log.debug("midOption from groups:" + group);
					if (midOption.equals(group)) {
						log.info("found mid group:" + group);
						midOptionsTableModel.loadMIDsOfGroup(group, true);
						cardLayout.show(tablePanel, "midTable");
						break;
					}
				}
				if (midOption.contentEquals(NoMultiplexing))
					cardLayout.show(tablePanel, "blankPanel");
				else if (midOption.contentEquals(CustomMultiplexing))
					cardLayout.show(tablePanel, "midCustomTable");
			}
		};

		midSchemeComboBox.addActionListener(cl);

		// When the MID config path changes, the listener points the options model at the new file
		// and rebuilds midGroups as NoMultiplexing followed by the new groups. It then replaces
		// the combo model and selects index 0; a null new value is ignored.
		valueModelMCF.addValueChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				Object nv = evt.getNewValue();
				if (null == nv)
					return;
				midOptionsTableModel.setMIDOptionConfigFile(nv.toString());
				List<String> newMidGroups = midOptionsTableModel.getMIDGroups();
				midGroups.clear();
				midGroups.add(NoMultiplexing);
				for (String mg : newMidGroups)
					midGroups.add(mg);
				log.info("mcf-pc new mid groups:" + midGroups.size());
				ComboBoxModel cbm = new DefaultComboBoxModel(midGroups
						.toArray());
				midSchemeComboBox.setModel(cbm);
				// Selecting index 0 fires the combo's action listener, which switches to the card
				// for that first item.
				midSchemeComboBox.setSelectedIndex(0);
			}
		});

		// Going back to file mode rebuilds the combo from the options model's current groups, with
		// NoMultiplexing first, and re-enables the file buttons.
		fRB.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				if (fRB.isSelected()) {
					List<String> newMidGroups = midOptionsTableModel.getMIDGroups();
					midGroups.clear();
					midGroups.add(0, NoMultiplexing);
					for (String mg : newMidGroups)
						midGroups.add(mg);
					log.info("mcf-pc new mid groups:" + midGroups.size());
					ComboBoxModel cbm = new DefaultComboBoxModel(midGroups
							.toArray());
					midSchemeComboBox.setModel(cbm);
					midSchemeComboBox.setSelectedIndex(0);
					resetMIDConfigFile.setEnabled(true);
					browseMIDConfigFileButton.setEnabled(true);
				}
			}
		});

		// In custom mode midGroups shrinks to the single CustomMultiplexing item; selecting it
		// shows the custom table, and the file buttons are disabled.
		cRB.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				if (cRB.isSelected()) {
					midGroups.clear();
					midGroups.add(0,CustomMultiplexing);
				}
				log.info("mcf-pc new mid groups:" + midGroups.size());
				ComboBoxModel cbm = new DefaultComboBoxModel(midGroups
						.toArray());
				midSchemeComboBox.setModel(cbm);
				midSchemeComboBox.setSelectedIndex(0);
				resetMIDConfigFile.setEnabled(false);
				browseMIDConfigFileButton.setEnabled(false);
			}
		});

		JComponent panel = builder.getPanel();
		panel.setMinimumSize(new Dimension(0, 0));

		return panel;
	}

	/**
	 * Returns a list of MIDS selected by the user
	 */
	public List<MIDOption> getMIDs() {
		String midOption = (String) midSchemeComboBox.getSelectedItem();
		List<MIDOption> list;
		if (midOption.contentEquals(NoMultiplexing))
			list = new ArrayList<MIDOption>();
		else if (midOption.contentEquals(CustomMultiplexing))
			list = midCustomTableModel.getMIDs();
		else
			list = midOptionsTableModel.getSelectedAndDefinedMIDs();
		return list;
	}

	/**
	 * Commit any current edits made to the table model
	 * <p>
	 * Table cell editors update values when the move elsewhere. MID values
	 * coming directly from the user when defining custom MIDs must be
	 * explicitly committed otherwise they will not be returned when
	 * {@link #getMIDs()} is called (the incomplete value will be ignored). The
	 * caller can check with the table's current editor is not null to see if
	 * cell editing is underway.
	 * 
	 * @return true if push was successful or we were not editing, false
	 *         otherwise
	 */
	public boolean commitMIDEditing() {
		// Only custom mode has a free-entry table, so in every other mode this returns true
		// without touching any editor.
		String midOption = (String) midSchemeComboBox.getSelectedItem();
		if (midOption.contentEquals(CustomMultiplexing)) {
			if (midCustomTable != null && midCustomTable.isEditing()) {
				TableCellEditor currentEditor = midCustomTable.getCellEditor();
				if (currentEditor != null) {
					log.debug("Stopping cell editor");
					// stopCellEditing returns false when the editor does not accept its current
					// value; editing then stays open, and the caller receives false.
					return currentEditor.stopCellEditing();
				}
			}
		}
		return true;
	}

	/*
	 * This method picks good column sizes. If all column heads are wider than
	 * the column's cells' contents, then you can just use
	 * column.sizeWidthToFit().
	 */
	private void initColumnSizes(JTable table, final MIDOptionsTableModel model) {
		TableColumn column = null;
		Component comp = null;
		int headerWidth = 0;
		int cellWidth = 0;

		TableCellRenderer headerRenderer = table.getTableHeader()
				.getDefaultRenderer();

		for (int i = 0; i < model.getColumnCount(); i++) {
			column = table.getColumnModel().getColumn(i);

			// The header value is measured with a null table, so only the renderer's own font and
			// insets affect the width.
			comp = headerRenderer.getTableCellRendererComponent(null, column
					.getHeaderValue(), false, false, 0, 0);
			headerWidth = comp.getPreferredSize().width;

			comp =
					table
							.getDefaultRenderer(model.getColumnClass(i))
							.getTableCellRendererComponent(
									table,
									MIDOptionsTableModel
											.getPrototypeForColumnWidth(i),
									false, false, 0, i);
			cellWidth = comp.getPreferredSize().width;

			if (log.isDebugEnabled()) {
				log.debug("Initializing width of column " + i + ". "
						+ "headerWidth = " + headerWidth + "; cellWidth = "
						+ cellWidth);
			}

			column
					.setPreferredWidth(Math.max(headerWidth, cellWidth));
		}

		// Sets the header font to be bold.
		JTableHeader header = table.getTableHeader();
		final Font boldFont = header.getFont().deriveFont(Font.BOLD);
		final TableCellRenderer headerRenderer2 = header.getDefaultRenderer();
		// The wrapper delegates to the header's previous default renderer and only changes the
		// font, so each call adds one more wrapping layer; each table here has its own header and
		// is passed in once.
		header.setDefaultRenderer(new TableCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				Component comp = headerRenderer2
						.getTableCellRendererComponent(table, value,
								isSelected, hasFocus, row, column);
				comp.setFont(boldFont);
				return comp;
			}
		});
	}

	/*
	 * This method picks good column sizes. If all column heads are wider than
	 * the column's cells' contents, then you can just use
	 * column.sizeWidthToFit().
	 */
	private void initColumnSizes(JTable table, MIDCustomTableModel model) {
		TableColumn column = null;
		Component comp = null;
		int headerWidth = 0;
		int cellWidth = 0;

		TableCellRenderer headerRenderer = table.getTableHeader()
				.getDefaultRenderer();

		for (int i = 0; i < model.getColumnCount(); i++) {
			column = table.getColumnModel().getColumn(i);

			comp = headerRenderer.getTableCellRendererComponent(null, column
					.getHeaderValue(), false, false, 0, 0);
			headerWidth = comp.getPreferredSize().width;

			comp =
					table
							.getDefaultRenderer(model.getColumnClass(i))
							.getTableCellRendererComponent(
									table,
									MIDCustomTableModel
											.getLongValues(i),
									false, false, 0, i);
			cellWidth = comp.getPreferredSize().width;

			log.debug("Initializing width of column " + i + ". " + "headerWidth = " + headerWidth
							+ "; cellWidth = " + cellWidth);

			column
					.setPreferredWidth(Math.max(headerWidth, cellWidth));
		}

		// Sets the header font to be bold.
		JTableHeader header = table.getTableHeader();
		final Font boldFont = header.getFont().deriveFont(Font.BOLD);
		final TableCellRenderer headerRenderer2 = header.getDefaultRenderer();
		header.setDefaultRenderer(new TableCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				Component comp = headerRenderer2
						.getTableCellRendererComponent(table, value,
								isSelected, hasFocus, row, column);
				comp.setFont(boldFont);
				return comp;
			}
		});
	}

}
