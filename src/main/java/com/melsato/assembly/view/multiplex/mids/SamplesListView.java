/*
 * Builds the samples panel: a table bound to the presentation model's sample list and selection, a
 * Select All button, an editable threshold combo, prefix and suffix fields, and a validation
 * report, all wrapped in a panel that shows validation icons. Table edits flow from
 * SampleTableModelAdapter through a table-model listener back into the model bean. Bean property
 * changes repaint the table. The cell positions in populate depend on the nine columns and ten
 * rows in the layout specs.
 */
package com.melsato.assembly.view.multiplex.mids;

import com.melsato.Utilities;
import com.melsato.assembly.model.Sample;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.builder.BuilderException;
import com.melsato.ui.builder.IconFeedbackPanel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.adapter.ComboBoxAdapter;
import com.jgoodies.binding.adapter.SingleListSelectionAdapter;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Displays a JTable with results from the presentation model containing the
 * results of earlier sample name resolutions.
 * <p>
 * Clicking into a cell allows for editing the sample name and resolved MIDs.
 */
public class SamplesListView extends RocheBuilder
{
    private final Log log = LogFactory.getLog(getClass());
    private final Resources resources = ResourceFactory.get(getClass());
    /**
     * The first string holds the nine column specs and the second the ten row specs. The table
     * spans columns 4 to 8 and rows 2 to 5, so row 5 is the row that grows, and column 8 holds the
     * growing prefix and suffix view.
     */
    private static final String[] LAYOUT =
    
    new String[] {
    "BRU, 14dlu, (B/2)RU, pref, BRU, pref, (B*2)RU, fill:pref:grow, BRU",
	    "BRU, 14dlu, (B*2)RU, 14dlu, fill:pref:grow, BRU, pref, BRU, bottom:pref, BRU" };

    private final ReadsAndSamplesPresentationModel readsAndSamplesPM;
    private final ActionInfoMap actions;

    public SamplesListView(ReadsAndSamplesPresentationModel readsAndSamplesPM, ActionInfoMap actions)
    {
	this.readsAndSamplesPM = readsAndSamplesPM;
	this.actions = actions;
    }

    public String[] getLayoutSpecs()
    {
	return LAYOUT;
    }

    @Override
    protected Component build() throws BuilderException
    {
	// Wraps the superclass panel in an IconFeedbackPanel over the same validation model used by
	// the report pane in populate.
	return new IconFeedbackPanel(readsAndSamplesPM.getValidationModel(), (JComponent) super.build());
    }

    public PanelBuilder populate(PanelBuilder builder, CellConstraints constraints) throws BuilderException
    {
	ValueModel thresholdVM = readsAndSamplesPM.getModel(Utilities.beanName(ReadsAndSamplesModel.Property.ReadFileThreshold));
	// The converter turns the integer threshold into combo text and back. Typed "500" stores 500,
	// "(None)" stores NO_THRESHOLD, and unparsable text stores ERROR_THRESHOLD.
	ValueModel thresholdSelectionVM = new ThresholdSelectionConverter(thresholdVM);
	builder.add(DefaultComponentFactory.getInstance().createButton(
		actions.get(AdderAction.SelectAllSamples)),
		constraints.xy(2, 2)
	);
	builder.add(createTable(), constraints.xywh(4, 2, 5, 4));
	builder.addLabel(UIUtilities.toHTML(UIUtilities.toPrompt(resources.getString("wizard.readfiles.threshold"))), constraints.xy(4, 7,
		"left, top"));

	@SuppressWarnings("unchecked")
	List<String> tList = readsAndSamplesPM.getBean().getReadFileThresholdList();

	// The combo lists the bean's preset thresholds and reads and writes its selection through the
	// converter; because it is editable, the user can also type a value.
	ComboBoxModel adapter = new ComboBoxAdapter(tList, thresholdSelectionVM);
	JComboBox jcb = new JComboBox(adapter);
	jcb.setEditable(true);
	jcb.setToolTipText(resources.getString("wizard.readfiles.threshold.tip"));
	JComponent comp = (JComponent) jcb.getEditor().getEditorComponent();
	// don't show an ugly border
	comp.setBorder(BorderFactory.createEmptyBorder());
	builder.add(jcb, constraints.xy(6, 7));
	ValueModel thresholdableVM = readsAndSamplesPM.getModel(Utilities.beanName(ReadsAndSamplesModel.Property.Thresholdable));
	// columns - group prefix and suffix
	builder.add(createPrefixSuffixView(), constraints.xy(8, 7));
	// Keeps the combo's enabled flag equal to the Thresholdable value, setting it now as well as
	// on later changes.
	PropertyConnector.connectAndUpdate(thresholdableVM, jcb, "enabled");
	// The report pane spans all nine columns on row 9.
	builder.add(UIUtilities.createReportIconAndTextPane(readsAndSamplesPM.getValidationModel()), constraints.xyw(1, 9, 9));
	return builder;
    }

    private Component createPrefixSuffixView()
    {
	String columns = "pref, (B/2)RU, fill:pref:grow, BRU, pref, (B/2)RU, fill:pref:grow";
	String rows = "pref";
	// Four columns: each label is followed by a growing text field.
	PanelBuilder builder = create(columns, rows);
	ValueModel prefixValueModel = readsAndSamplesPM.getModel(Utilities.beanName(ReadsAndSamplesModel.Property.SampleNamePrefix));
	ValueModel suffixValueModel = readsAndSamplesPM.getModel(Utilities.beanName(ReadsAndSamplesModel.Property.SampleNameSuffix));
	// With false, the fields commit to the prefix and suffix models on each edit rather than when
	// focus is lost.
	JTextField prefixField = BasicComponentFactory.createTextField(prefixValueModel, false);
	builder.addLabel(UIUtilities.toPrompt("Prefix"), CC.xy(1, 1));
	builder.add(prefixField, CC.xy(3, 1));

	JTextField suffixField = BasicComponentFactory.createTextField(suffixValueModel, false);
	builder.addLabel(UIUtilities.toPrompt("Suffix"), CC.xy(5, 1));
	builder.add(suffixField, CC.xy(7, 1));
	return builder.getPanel();
    }

    private Component createTable()
    {
	ValueModel listVM = readsAndSamplesPM.getModel(Utilities.beanName(ReadsAndSamplesModel.Property.Samples));
	ValueModel listSelectionVM = readsAndSamplesPM.getModel(Utilities.beanName(ReadsAndSamplesModel.Property.SampleSelection));
	// Binds the rows to the Samples value model and the selection to SampleSelection.
	SelectionInList<File> selectionInList = new SelectionInList(listVM, listSelectionVM);
	final JTable table = new JTable(new SampleTableModelAdapter(selectionInList, new String[] { "Include",
		"Sample Name", "MIDs/Sequences", "Read Count" }));
	table.setName(ReadsAndSamplesModel.Property.Samples.name());
	table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
	// Preferred widths are 60, 200, 200 and 100 for include, name, MIDs and read count.
	table.getColumnModel().getColumn(0).setPreferredWidth(60);
	table.getColumnModel().getColumn(1).setPreferredWidth(200);

	table.getColumnModel().getColumn(2).setPreferredWidth(200);
	table.getColumnModel().getColumn(3).setPreferredWidth(100);
	// Headers 1 and 2 use a JLabel with an icon as their value, which this component-aware header
	// renderer draws.
	TableCellRenderer headerRenderer = new JComponentTableCellRenderer();
	Icon sampleIcon = resources.getIcon("sample");
	String sampleText = table.getColumnName(1);
	JLabel sampleLabel = new JLabel(sampleText, sampleIcon, SwingConstants.LEFT);
	table.getColumnModel().getColumn(1).setHeaderRenderer(headerRenderer);
	table.getColumnModel().getColumn(1).setHeaderValue(sampleLabel);

	Icon midIcon = resources.getIcon("mid");
	String midText = table.getColumnName(2);
	JLabel midLabel = new JLabel(midText, midIcon, SwingConstants.LEFT);
	table.getColumnModel().getColumn(2).setHeaderRenderer(headerRenderer);
	table.getColumnModel().getColumn(2).setHeaderValue(midLabel);

	table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	// Links the table's selection to the selection index holder both ways, so selecting a row
	// updates SampleSelection and a model change moves the row selection.
	table.setSelectionModel(new SingleListSelectionAdapter(selectionInList.getSelectionIndexHolder()));

	TableCellRenderer sampleNameTableRenderer = new SampleTableCellRenderer();
	// One renderer covers the classes columns resolve to: Boolean for column 0, Integer for column
	// 3, and Object for the name and MID columns through JTable's superclass lookup.
	table.setDefaultRenderer(Object.class, sampleNameTableRenderer);
	table.setDefaultRenderer(Boolean.class, sampleNameTableRenderer);
	table.setDefaultRenderer(Integer.class, sampleNameTableRenderer);

	final JTextField jtf = new JTextField();
	TableCellEditor sampleNameEditor = new SampleNameTableEditor(jtf);
	// Applies where the class that getColumnClass reports, or one of its superclasses, is
	// SampleSelectable.
	table.setDefaultEditor(SampleSelectable.class, sampleNameEditor);
	table.getModel().addTableModelListener(new TableModelListener()
	{
	    @Override
	    public void tableChanged(TableModelEvent tme)
	    {
		// The column comes from fireTableCellUpdated in SampleTableModelAdapter.setValueAt.
		if (tme.getColumn() == SampleTableModelAdapter.COL_SELECT)
		{
		    // Setting the same selection again would fire no change, so the selection is cleared
		    // and restored to make listeners recompute after an include toggle.
		    Sample ss = readsAndSamplesPM.getBean().getSampleSelection();
		    // null out to get an event...
		    readsAndSamplesPM.getBean().setSampleSelection(null);
		    readsAndSamplesPM.getBean().setSampleSelection(ss);
		} else if (tme.getColumn() == SampleTableModelAdapter.COL_NAME) // operate on the sample name
						 // update (apply prefix, suffix)
		{
		    // Re-applies the prefix and suffix to the names, then passes the edited row's value to
		    // the bean as the selected sample name.
		    readsAndSamplesPM.getBean().processSampleNames();
		    int row = tme.getFirstRow();
		    int col = tme.getColumn();
		    // For the name column getValueAt returns the sample itself, so its toString text is
		    // what gets logged and stored.
		    Object sn = table.getModel().getValueAt(row, col);
		    log.info("table sample name changed:" + sn);
		    readsAndSamplesPM.getBean().setSelectedSampleName(sn.toString());
		    table.repaint();
		} else
		// operate on the mids update (buried in the sample
		// table - does not flow normally in the
		// model.
		{
		    // Reached for MID edits and for events covering all columns, such as whole-table
		    // updates that report TableModelEvent.ALL_COLUMNS; the selection is cycled as above.
		    Sample ss = readsAndSamplesPM.getBean().getSampleSelection();
		    // null out to get an event...
		    readsAndSamplesPM.getBean().setSampleSelection(null);
		    readsAndSamplesPM.getBean().setSampleSelection(ss);

		}
	    }
	});
	// set the table to repaint on threshold changes and threshold on/off
	readsAndSamplesPM.addBeanPropertyChangeListener(new PropertyChangeListener()
	{
	    @Override
	    public void propertyChange(PropertyChangeEvent evt)
	    {
		ReadsAndSamplesModel.Property property = Utilities.getProperty(
			ReadsAndSamplesModel.Property.class, evt.getPropertyName());
		// Every bean property change repaints the table; a change to Thresholding also clears the
		// sample selection first.
		if (property == ReadsAndSamplesModel.Property.ReadFileThreshold)
		{
		    log.debug("mid-read info with applied threshold:"
			    + readsAndSamplesPM.getBean().getReadFileThreshold());
		    table.repaint();
		} else if (property == ReadsAndSamplesModel.Property.Thresholding)
		{
		    log.info("thresholding - nv:" + evt.getNewValue());
		    readsAndSamplesPM.getBean().setSampleSelection(null);
		    table.repaint();
		} else
		{
		    log.info("property:" + evt.getPropertyName());
		    table.repaint();
		}
	    }
	});
	JScrollPane scroller = new JScrollPane(table);
	// With horizontal scrolling off, the columns fit the viewport width under
	// AUTO_RESIZE_NEXT_COLUMN.
	scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
	scroller.setBorder(BorderFactory.createEmptyBorder());
	UIUtilities.scrollToAddition(selectionInList, table);
	return scroller;
    }

    /**
     * Name-column editor that puts a Sample's name into the text field instead of the value's
     * toString text.
     */
    private static class SampleNameTableEditor extends DefaultCellEditor
    {
	SampleNameTableEditor(JTextField jtf)
	{
	    super(jtf);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
	    if (value instanceof Sample)
		value = ((Sample) value).getName();
	    return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}
    }
}
