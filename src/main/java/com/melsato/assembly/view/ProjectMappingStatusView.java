/*
 * Builds a tabbed panel of a project's mapping statistics: a Ref Status table, and a Gene Status
 * table only for cDNA projects, with a disabled placeholder tab otherwise. createStatusTable
 * builds each table with a row sorter, per-row and header tooltips, a sort-state header renderer
 * and number formatting for Integer and Double cells. Property-change listeners registered on the
 * project reload each table model when its stats list changes, reading the project's current
 * sequence-id map each time. populate places the whole tab pane in the single growing cell that
 * LAYOUT declares.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.ProjectSequenceType;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.view.results.GeneStatsTableModel;
import com.melsato.assembly.view.results.RefStatsTableModel;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.builder.BuilderException;
import com.melsato.ui.table.sorter.TableSorter;
import com.melsato.ui.table.sorter.TableSorterColumnHeaderRenderer;
import com.melsato.ui.table.sorter.TableSorterHeaderMouseListener;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectMappingStatusView extends RocheBuilder
{
    private static final Log LOG = LogFactory.getLog(ProjectMappingStatusView.class);
    //
    // W, H
    private static final String LAYOUT[] = {
    	"fill:default:grow"
    	,"fill:default:grow" 
    	};
		
    /**
     * Kept from construction, but populate reads everything through project, the bean taken from
     * it in the constructor.
     */
    private final ProjectPresentationModel projectPM;
    protected final Project project;

    public ProjectMappingStatusView( ProjectPresentationModel projectPM )
    {
        this.projectPM = projectPM;
	this.project = projectPM.getBean();
    }

    public String[] getLayoutSpecs()
    {
        return LAYOUT;
    }

    public PanelBuilder populate( PanelBuilder   panelBuilder
				  , CellConstraints constraints ) throws BuilderException
    {

	JTabbedPane jtp = new JTabbedPane();
	List<Map<String, String>> refStatsList = project.getRefStatsList();
	LOG.info( "refstats:" + refStatsList.size() );
	final RefStatsTableModel rsTM = new RefStatsTableModel();
	Map<String, String> seqIdMap = project.getSeqIdMap();
	// The sequence-id map is passed along with each stats list; the gene table below reuses this
	// same map, while the listeners fetch a fresh one on every change.
	rsTM.setData( refStatsList, seqIdMap );
	final JTable refStatsTable = createStatusTable( rsTM );
	//
	// Configure column widths
	int cc = refStatsTable.getColumnModel().getColumnCount();
	// Preferred widths are 60 for the first column, 400 for the last and 30 for the rest. With
	// five columns that gives 60, 30, 30, 30, 400, and a single column gets 400 because the
	// last-column check runs second.
	for ( int i = 0; i < cc; i++ )
	{
	    int pw = 30;
	    if ( i == 0 )
		pw = 60;
	    if ( i == ( cc - 1 ) )
		pw = 400;
	    refStatsTable.getColumnModel().getColumn( i ).setPreferredWidth( pw );
	}
	//
	// Add listener
	project.addPropertyChangeListener( com.melsato.Utilities.beanName( Property.RefStatsList ), new PropertyChangeListener() 
	    {
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
		    // Rereads both the stats list and the sequence-id map on each RefStatsList change, so
		    // the table shows the project's values at that moment rather than those captured when
		    // populate ran.
		    final Map<String, String> seqIdMap = project.getSeqIdMap();
		    rsTM.setData( project.getRefStatsList(), seqIdMap );
		}
	    } );
	JScrollPane tableScrollPane1 = new JScrollPane( refStatsTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);  
	tableScrollPane1.setBorder( BorderFactory.createEmptyBorder());
	String refStatusTabTitle = "Ref Status";	   
	jtp.add( tableScrollPane1, refStatusTabTitle );

	String geneStatusTabTitle = "Gene Status";
	//
	// Only cDNA
	if ( project.getProjectSequenceType() == ProjectSequenceType.cDNA )
	{
	    // Gene statistics are shown only for cDNA projects; the setup mirrors the reference table,
	    // including widths and a reload listener on GeneStatsList.
	    List<Map<String, String>> geneStatsList = project.getGeneStatsList();
	    final GeneStatsTableModel gsTM = new GeneStatsTableModel();
	    gsTM.setData( geneStatsList, seqIdMap );
	    final JTable geneStatsTable = createStatusTable( gsTM );
	    //
	    // Configure column widths
	    int gcc = geneStatsTable.getColumnModel().getColumnCount();
	    for ( int i = 0; i < gcc; i++ )
	    {
		int pw = 30;
		if ( i == 0 )
		    pw = 60;
		if ( i == ( gcc - 1 ) )
		    pw = 400;
		geneStatsTable.getColumnModel().getColumn( i ).setPreferredWidth( pw );
	    }
	    //
	    // Add listener
	    project.addPropertyChangeListener( com.melsato.Utilities.beanName( Property.GeneStatsList ), new PropertyChangeListener() 
		{
		    @Override
		    public void propertyChange(PropertyChangeEvent evt)
		    {
			final Map<String, String> seqIdMap = project.getSeqIdMap();
			gsTM.setData( project.getGeneStatsList()
				      , seqIdMap );
		    }
		} );
	    JScrollPane tableScrollPane3 = new JScrollPane( geneStatsTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);  
	    tableScrollPane3.setBorder( BorderFactory.createEmptyBorder());
	    jtp.add( tableScrollPane3, geneStatusTabTitle );
	}
	else
	{
	    // For any other sequence type the Gene Status tab is still added, holding only a label; it
	    // is then looked up by title, disabled, and given the same text as its tooltip.
	    String emptyStr = "This data is not available for genomic projects";
	    JLabel emptyLabel = new JLabel( emptyStr );
	    jtp.add( emptyLabel, geneStatusTabTitle );
	    int tindex = jtp.indexOfTab( geneStatusTabTitle );
	    boolean enabled = false;
	    jtp.setEnabledAt( tindex, enabled );
	    jtp.setToolTipTextAt( tindex, emptyStr );
	}
	    
	panelBuilder.add( jtp, constraints.xy( 1, 1 ) );
        return panelBuilder;

    }
    
    /**
     * Returns a sortable JTable over tm, not yet wrapped in a scroll pane. A TableRowSorter orders
     * the rows, prepareRenderer sets a tooltip for each row, and header tooltips show column
     * names. A TableSorterColumnHeaderRenderer is given the local TableSorter state, and Integer
     * and Double cells are right-aligned and formatted.
     */
    private static JTable createStatusTable( final TableModel tm )
    {

	//
	// Set the row sorter
	final TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>( tm );
	//
	// The table decorator class that sets the cell tool tips
	final JTable jt = new JTable( tm )
	    {
		// Asks for column Integer.MIN_VALUE of the row being drawn. JTable maps the view row to
		// the model row through the sorter but passes negative column indexes through unchanged,
		// so the model receives the sentinel and may return a tooltip for that row. A null result
		// clears any earlier tooltip on the reused renderer component.
		@Override
		public Component prepareRenderer(TableCellRenderer renderer
						 , int rowIndex
						 , int colIndex)
		{
		    Component c = super.prepareRenderer(renderer, rowIndex, colIndex);
		    if(c instanceof JComponent)
		    {
			//
			// The model's value at column Integer.MIN_VALUE serves as the tooltip
			Object value = getValueAt(rowIndex, Integer.MIN_VALUE);
			LOG.debug("row" + rowIndex + ":" + value);
			String tip = null;
			if (value != null)
			{
			    tip = value.toString();
			    ((JComponent)c).setToolTipText( tip);
			}
			else
                            ((JComponent)c).setToolTipText(null);
		    }
		    return c;
		}

		protected JTableHeader createDefaultTableHeader()
		{
		    return new JTableHeader( columnModel) 
		    {
			// Shows the model's column name as the header tooltip; a point past the last column
			// gives index -1 and an empty tip.
			public String getToolTipText(MouseEvent event)
			{
			    Point p = event.getPoint();
			    int index = columnModel.getColumnIndexAtX(p.x);
			    if ( index < 0 )
				return "";
			    int modelIndex = columnModel.getColumn(index).getModelIndex();
			    return getModel().getColumnName(modelIndex);
			}
		    };
		}
	    };
	// With this sorter installed, Swing's own header click handling reorders the rows through it;
	// the TableSorter below only records the column and direction.
	jt.setRowSorter( sorter );
	final JTableHeader tableHeader = jt.getTableHeader();
	//
	// The sort state used by the header listener and renderer
	@SuppressWarnings("serial")
	class TableSorterTM extends AbstractTableModel implements TableSorter
	{
	    /**
	     * Holds only sort state: sortCol -1 means unsorted and ascending starts true. Its sort
	     * methods record state without moving any rows, and change listeners are ignored.
	     */
	    private int sortCol = -1;
	    private boolean ascending = true;

	    @Override
	    public int getColumnCount()
	    {
		return 555;
	    }
	    
	    @Override
	    public int getRowCount()
	    {
		return 666;
	    }

	    @Override
	    public Object getValueAt(int row, int col)
	    {
		return "fubar";
	    }
	    
	    public boolean isSorted()
	    {
		return sortCol >= 0;
	    }

	    public boolean isOrderAscending()
	    {
		return ascending;
	    }
	    
	    public int getSortColumn()
	    {
		return sortCol;
	    }
	    
	    public boolean isSorting()
	    {
		return false;
	    }

	    @Override
	    public void sortByColumn(int column, boolean ascending, boolean restoreSelection)
	    {
		this.ascending = ascending;
		this.sortCol = column;
	    }

	    @Override
	    public void sortByColumn(int column)
	    {
		this.sortCol = column;
	    }

            /**
             * Toggling the sorted column flips the direction, and any other column becomes the
             * sort column, ascending. For example, column 2 ascending toggled on 2 gives
             * descending, then toggling 4 gives column 4 ascending.
             */
            public void toggleSortByColumn(int column)
	    {
		if ( column == this.sortCol )
		    ascending = !ascending;
		else
		{
		    ascending = true;
		    this.sortCol = column;
		}
            }

	    public void addChangeListener( ChangeListener listener )
	    {}

            public void removeChangeListener( ChangeListener listener )
	    {}
	}
	
	TableSorter ts = new TableSorterTM();
	// The header mouse listener and the header renderer are both given the same ts instance, so
	// they share one sort state.
	MouseListener sorterListener = new TableSorterHeaderMouseListener( jt, ts );
	tableHeader.addMouseListener( sorterListener );
	//
	// The header renderer that shows the sort state
	TableCellRenderer headerRenderer = new TableSorterColumnHeaderRenderer( ts, tableHeader );
	// Fetches the renderer component once with placeholder arguments and casts it to JLabel to set
	// top vertical alignment before the renderer becomes the header default.
	JLabel tcr = (JLabel) headerRenderer.getTableCellRendererComponent( jt, "fu", false, false, 0, 0);
	tcr.setVerticalAlignment( SwingConstants.TOP );
	tableHeader.setDefaultRenderer( headerRenderer );
	//
	// Initial Sort
	sorter.sort();
	//
	// Default cell renderers for Integer and Double
	class SetIntegerObjectRenderer extends DefaultTableCellRenderer
	{
	    /**
	     * Formats Integer cells through SeparatedIntegerFormatter; null stays null, and any
	     * failure, such as a value that is not an Integer, falls back to the raw value.
	     */
	    private final SeparatedIntegerFormatter formatter = new SeparatedIntegerFormatter();
		
	    @Override
	    protected void setValue(Object value) {
		if ( value == null)
		    super.setValue( value );
		else
		{
		    try {
			super.setValue( formatter.format( (Integer) value ) );
		    } catch ( Throwable t ) {
			super.setValue( value );
		    }
		}
	    }
	}
	SetIntegerObjectRenderer itcr = new SetIntegerObjectRenderer();
	itcr.setHorizontalAlignment( SwingConstants.RIGHT );
	// JTable picks these renderers by the model's getColumnClass, so only columns reporting
	// Integer or Double use them.
	jt.setDefaultRenderer( Integer.class, itcr );
 	class SetDoubleObjectRenderer extends DefaultTableCellRenderer
	{
	    /**
	     * Groups thousands and keeps two to three decimals: 1234.5 shows as 1,234.50, 0.1234 as
	     * 0.123 and 3 as 3.00.
	     */
	    private final DecimalFormat formatter = new DecimalFormat("###,##0.00#");
		
	    @Override
	    protected void setValue(Object value) {
		if ( value == null)
		    super.setValue( value );
		else
		{
		    try {
			// DecimalFormat.format(Object) throws for non-Number values, and the catch turns that
			// into the raw value.
			super.setValue( formatter.format( value ) );
		    } catch ( Throwable t ) {
			super.setValue( value );
		    }
		}
	    }
	}
	DefaultTableCellRenderer dtcr = new SetDoubleObjectRenderer();
	dtcr.setHorizontalAlignment( SwingConstants.RIGHT );
	jt.setDefaultRenderer( Double.class, dtcr );

	return jt;
    }
}
