/*
 * Presents the scaffolds of a ScaffoldContigProperty as a five-column Swing table, with a
 * view-to-model row index used for sorting. Rows are read through the property's ScaffoldMeta.
 * Model row r shows the scaffold stored under key r + 1. The model registers as a listener on the
 * property, and each change rebuilds the index in model order and fires a structure change.
 * sortByColumn rebuilds the index, sorts a copy with a comparator chosen by column class, and then
 * swaps the copy in.
 */
package com.melsato.assembly.graph.scaffold;

import com.melsato.assembly.graph.Property;
import com.melsato.assembly.graph.PropertyListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 TableModel for the list of Scaffolds.
 */
public class ScaffoldContigTableModel extends AbstractTableModel
    implements PropertyListener {

  private final Log log = LogFactory.getLog( getClass() );

  /**
   * Column order here must match the COL_ constants, cClass and widths, because all of them are
   * indexed by the same column number.
   */
  private String[] columns = new String[]{ "Id", "Contigs", "Gaps",
      "Total Length", "Max Depth" };

  public final static int COL_ID = 0;

  public final static int COL_NUM_CONTIGS = 1;

  public final static int COL_NUM_GAPS = 2;

  public final static int COL_TOTAL_LENGTH = 3;

  public final static int COL_MAX_DEPTH = 4;

  // classes for each column
  private Class[] cClass = new Class[]{ Integer.class, Integer.class,
      Integer.class, Integer.class, Double.class };

  // preferred column width
  private int[] widths = new int[]{ 30, 60, 60, 60, 60 };

  private ScaffoldContigProperty scp;

  /**
   * Starts at -2, a value no caller passes, so the first sort of any column, and the -1 reset,
   * count as a new column and sort forward.
   */
  private int sortColumn;

  private boolean doForwardSort;

  // sorted mapping within idx to scaffold data
  private Vector<Integer> idx;

  public ScaffoldContigTableModel( ScaffoldContigProperty property ) {

    scp = property;

    // Once registered, every property change resets the sort through propertyChanged.
    scp.addListener( this );

    idx = new Vector<Integer>();
    // scp must be assigned before this loop because getRowCount reads it. The index starts as
    // identity, so view row i shows model row i.
    for ( int i = 0; i < getRowCount(); i++ ) {
      idx.add( i );
    }

    sortColumn = -2;

    doForwardSort = true;
  }

  public Scaffold getScaffold( int i ) {
    return scp.getScaffoldMeta().getScaffold( i );
  }

  @Override
  public int getColumnCount() {
    return columns.length;
  }

  @Override
  public int getRowCount() {
    if ( scp == null ) {
      return 0;
    }
    if ( scp.getScaffoldMeta() == null ) {
      return 0;
    }
    return scp.getScaffoldMeta().getSize();
  }

  @Override
  public String getColumnName( int col ) {
    return columns[col];
  }

  @Override
  public Class getColumnClass( int col ) {
    return cClass[col];
  }

  public int getColumnPreferredWidth( int col ) {
    return widths[col];
  }

  @Override
  public Object getValueAt( int viewRow, int col ) {
    // idx maps view rows to model rows. It is filled in the constructor and by sortByColumn, so
    // viewRow must be below its size.
    int row = idx.get( viewRow );
    if ( row >= getRowCount() ) {
      return "row error";
    }
    // Model row r is looked up under key r + 1. For example, with idx [3, 0, ...], view row 0
    // shows the scaffold stored under key 4.
    int key = row + 1;
    Scaffold s;
    s = scp.getScaffoldMeta().getScaffold( key );
    if ( s == null ) {
      return "---";
    }
    if ( col == COL_ID ) {
      return s.getId();
    } else if ( col == COL_NUM_CONTIGS ) {
      return s.getContigCount();
    } else if ( col == COL_NUM_GAPS ) {
      return s.getGapCount();
    } else if ( col == COL_TOTAL_LENGTH ) {
      return s.getTotalLen();
    } else if ( col == COL_MAX_DEPTH ) {
      return s.getMaxDepth();
    }
    return "fubar";
  }

  public void propertyChanged( Property property ) {
    log.info( "pc:" + property.getClass() );
    // Passing -1 rebuilds idx in model order for the new row count and returns before any sorting,
    // so the previous sort order is dropped.
    sortByColumn( -1 );
    fireTableStructureChanged();
  }

  public int convertRowIndexToModel( int viewRow ) {
    // Returns the model row shown at a view row. A viewRow at or past the size of idx makes
    // Vector.get throw.
    return idx.get( viewRow );
  }

  public void sortByColumn( int col ) {
    // Picking the same column again reverses direction. For example, sortByColumn(3) twice gives
    // ascending and then descending total length.
    if ( col == sortColumn ) {
      doForwardSort = !doForwardSort;
    } else {
      sortColumn = col;
      doForwardSort = true;
    }
    idx.clear();
    for ( int i = 0; i < getRowCount(); i++ ) {
      idx.add( new Integer( i ) );
    }
    // The comparators read rows through idx, so a copy is sorted and idx keeps model order
    // until the sort is done.
    Vector<Integer> sorted = new Vector<Integer>(idx);
    // A negative column leaves idx in plain model order and fires no event, so callers such as
    // propertyChanged fire their own.
    if ( col < 0 ) {
      return;
    }
    if ( cClass[col] == String.class ) {
      Collections.sort( sorted, new Comparator<Integer>() {
        public int compare( Integer i1, Integer i2 ) {
          String val1 = (String) getValueAt( (int) i1, sortColumn );
          String val2 = (String) getValueAt( (int) i2, sortColumn );
          int cmp = val1.compareTo( val2 );
          // Ties fall back to model row number. The sign flip for a reverse sort also applies to
          // the tie-break, so equal rows swap order too.
          return ( ( cmp == 0 ) ? i1.compareTo( i2 ) : cmp )
              * ( doForwardSort ? 1 : -1 );
        }
      } );
    } else if ( cClass[col] == Integer.class ) {
      Collections.sort( sorted, new Comparator<Integer>() {
        public int compare( Integer i1, Integer i2 ) {
          Integer val1 = (Integer) getValueAt( (int) i1, sortColumn );
          Integer val2 = (Integer) getValueAt( (int) i2, sortColumn );
          int cmp = val1.compareTo( val2 );
          return ( ( cmp == 0 ) ? i1.compareTo( i2 ) : cmp )
              * ( doForwardSort ? 1 : -1 );
        }
      } );
    } else if ( cClass[col] == Double.class ) {
      Collections.sort( sorted, new Comparator<Integer>() {
        public int compare( Integer i1, Integer i2 ) {
          Double val1 = (Double) getValueAt( (int) i1, sortColumn );
          Double val2 = (Double) getValueAt( (int) i2, sortColumn );
          int cmp = val1.compareTo( val2 );
          return ( ( cmp == 0 ) ? i1.compareTo( i2 ) : cmp )
              * ( doForwardSort ? 1 : -1 );
        }
      } );
    } else {
      log.error( "sortColumn:" + sortColumn + " cc:" + cClass[col] );
    }

    // The sorted copy replaces idx only after sorting finishes, and then listeners are told that
    // row contents moved.
    idx = sorted;
    fireTableDataChanged();
  }
}
