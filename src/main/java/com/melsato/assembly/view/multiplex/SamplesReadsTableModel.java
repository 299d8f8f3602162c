/*
 * Backs a Swing table that lists one row per read file of each sample by flattening a
 * sample-to-reads map into two parallel lists. expandMap rebuilds those lists from the stored map,
 * ordered by sample, and fires a data-changed event; the constructor and refresh both go through
 * it. getValueAt takes the read and the sample at the same index and maps each column constant to
 * a ReadData getter. getColumnName builds HTML headers whose wording switches between mapped and
 * assembled by project type, while COL_NAMES gives the column count and the plain row-header
 * names.
 */
package com.melsato.assembly.view.multiplex;

import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.Sample;
import com.melsato.assembly.model.SampleComparator;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.view.projectdata.ReadData;
import com.melsato.ui.UIUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SamplesReadsTableModel extends AbstractTableModel {
   private final Log log = LogFactory.getLog(this.getClass());
   /**
    * Holds the owning sample for each row, repeated once per read file, so index i here pairs with
    * index i of readList.
    */
   private final List<Sample> sampleList = new ArrayList<Sample>();
   private final List<ReadData> readList = new ArrayList<ReadData>();

   static final int COL_SAMPLE_NAME_INDEX = 0;
   static final int COL_READ_NAME_INDEX = 1;
   static final int COL_PAIREDEND_STATUS_INDEX = 2;
   static final int COL_NUM_READS_USED_INDEX = 3;
   static final int COL_NUM_BASES_USED_INDEX = 4;
   static final int COL_PERCENT_MAPPED_READS_INDEX = 5;
   /**
    * The assembled constants share the mapped index, so one column serves both project types and
    * only its header text changes in getColumnName.
    */
   static final int COL_PERCENT_ASSEMBLED_READS_INDEX = COL_PERCENT_MAPPED_READS_INDEX;
   static final int COL_PERCENT_MAPPED_ALL_READS_INDEX = 6;
   static final int COL_PERCENT_ASSEMBLED_ALL_READS_INDEX = COL_PERCENT_MAPPED_ALL_READS_INDEX;
   static final int COL_PERCENT_MAPPED_BASES_INDEX = 7;
   static final int COL_PERCENT_ASSEMBLED_BASES_INDEX = COL_PERCENT_MAPPED_BASES_INDEX;
   static final int COL_INFERRED_READ_ERROR = 8;
   /**
    * Column 9 carries no data: getValueAt returns an empty string and its header is blank.
    */
   static final int COL_SPACER = 9;
   static final int COL_PERCENT_PAIRED_READS_INDEX = 10;
   static final int COL_PERCENT_PAIRS_BOTH_MAPPED_INDEX = 11;
   static final int COL_PERCENT_PAIRS_BOTH_ASSEMBLED_INDEX = COL_PERCENT_PAIRS_BOTH_MAPPED_INDEX;

   /**
    * Twelve entries, one per column constant in index order; its length is the table's column
    * count, so a new column needs an entry here and in LONG_VALUES.
    */
   private static final String[] COL_NAMES = {"Sample", "Read Name", "Read Type", "# Reads Used",
         "# Bases Used", "% Reads Mapped/Asm", "% All Reads Mapped/Asm", "% Bases Mapped/Asm", "Inferred read error", "", "% Paired Reads", "% Pairs Both Mapped/Asm"};

   /**
    * One sample value per column, in the same count and order as COL_NAMES.
    */
   public static final Object[] LONG_VALUES = new Object[]{"samplename", "NeurosporaCrassaXXXXX.sff", "non-paired-end", "123,456,789", "123,456,789", "Percent Reads", "Percent Reads", "Percent Bases", "inferred ", "sp", "Percent1", "Assembled1"};

   private final Project project;

   /**
    * Only the reference is stored, so refresh rebuilds the rows from whatever the same map holds
    * at that time.
    */
   Map<Sample, List<ReadData>> smap;

   protected SamplesReadsTableModel(Map<Sample, List<ReadData>> smap, Project project) {
      this.project = project;
      this.smap = smap;
      expandMap(smap);
   }

   public void refresh() {
      expandMap(smap);
   }

   /**
    * Clears and refills both lists, so a second call replaces every row rather than appending. A
    * sample with an empty read list adds no rows, and one with three reads adds three rows that
    * all point to the same Sample.
    */
   private void expandMap( Map<Sample, List<ReadData>> smap ) {
      sampleList.clear();
      readList.clear();
      // sort the samples before flattening so that sampleList and readList stay aligned row by row
      List<Map.Entry<Sample, List<ReadData>>> entries = new ArrayList<Map.Entry<Sample, List<ReadData>>>(smap.entrySet());
      // Orders samples by name; the reads within a sample keep their list order.
      final SampleComparator sampleComparator = new SampleComparator(SampleComparator.SortType.Name);
      Collections.sort(entries, new Comparator<Map.Entry<Sample, List<ReadData>>>() {
         public int compare(Map.Entry<Sample, List<ReadData>> first, Map.Entry<Sample, List<ReadData>> second) {
            return sampleComparator.compare(first.getKey(), second.getKey());
         }
      });
      for ( Map.Entry<Sample, List<ReadData>> sampleListEntry : entries ) {
         List<ReadData> rdl = sampleListEntry.getValue();
         for ( ReadData rd : rdl ) {
            sampleList.add(sampleListEntry.getKey());
            readList.add(rd);
         }
      }
      log.info("expandMap - number of sample-rows:" + sampleList.size());
      // Fired only after both lists are complete, so listening tables re-read the row count and
      // cells once.
      fireTableDataChanged();
   }

   /**
    * Returns the ReadData behind a model row; an index outside the list throws
    * IndexOutOfBoundsException.
    */
   public ReadData getRow( int row ) {
      return readList.get(row);
   }

   /**
    * Reads both lists at aRow, so the row must be below getRowCount; a column outside 0 to 11
    * falls through to null.
    */
   public Object getValueAt( int aRow, int aColumn ) {
      final ReadData gsRead = readList.get(aRow);
      final Sample sample = sampleList.get(aRow);
      if ( aColumn == COL_SAMPLE_NAME_INDEX )
      {
         return sample.getName();
      } else if ( aColumn == COL_READ_NAME_INDEX ) {
         return gsRead.getName();
      } else if ( aColumn == COL_PAIREDEND_STATUS_INDEX ) {
         return gsRead.getPairedEndReadStatus();
      } else if ( aColumn == COL_NUM_READS_USED_INDEX ) {
         return ensure(gsRead.getNumMappedOrAlignedReads());
      } else if ( aColumn == COL_NUM_BASES_USED_INDEX ) {
         return ensure(gsRead.getNumMappedOrAlignedBases());
      } else if ( aColumn == COL_PERCENT_MAPPED_READS_INDEX || aColumn == COL_PERCENT_ASSEMBLED_READS_INDEX ) {
         return ensure(gsRead.getPercentReadsMappedOrAligned());
      } else if ( aColumn == COL_PERCENT_MAPPED_ALL_READS_INDEX || aColumn == COL_PERCENT_ASSEMBLED_ALL_READS_INDEX) {
         return ensure(gsRead.getPercentReadsMappedOrAlignedAll());
      } else if ( aColumn == COL_PERCENT_MAPPED_BASES_INDEX || aColumn == COL_PERCENT_ASSEMBLED_BASES_INDEX ) {
         return ensure(gsRead.getPercentBasesMappedOrAligned());
      } else if ( aColumn == COL_INFERRED_READ_ERROR) {
         return ensure(gsRead.getPercentInferredReadError());
      } else if ( aColumn == COL_SPACER) {
         return "";
      } else if ( aColumn == COL_PERCENT_PAIRED_READS_INDEX ) {
         return ensure(gsRead.getPercentPairedReads());
      } else if ( aColumn == COL_PERCENT_PAIRS_BOTH_MAPPED_INDEX || aColumn == COL_PERCENT_PAIRS_BOTH_ASSEMBLED_INDEX) {
         return ensure(gsRead.getPercentPairedReadsBothAligned());
      }
      return null;
   }

   /**
    * returns input value if >=0, otherwise -1.  Helper for display.
    */
   private static float ensure(float val) { return val < 0 ? -1 : val; }
   /**
    * Same rule for long counts: -3 becomes -1 and 0 stays 0.
    */
   private static long ensure(long val) { return val < 0 ? -1 : val; }

   public int getRowCount() {
      return readList.size();
   }

   public int getColumnCount() {
      return COL_NAMES.length;
   }

   /**
    * Labels use <br> breaks and are wrapped by UIUtilities.toHTML, so headers span several lines;
    * the empty lines around Sample and Read File pad those two vertically.
    */
   public String getColumnName( int aColumn ) {
      String columnLabel = "";
      // Read on every call; any type other than Mapper gets the Assembled wording.
      ProjectType projectType = project.getProjectType();
      switch (aColumn) {
         case COL_SAMPLE_NAME_INDEX: //0
            columnLabel = "<br>Sample<br><br>";
            break;
         case COL_READ_NAME_INDEX: //1
            columnLabel = "<br>Read File<br><br>";
            break;
         case COL_PAIREDEND_STATUS_INDEX: //2
            columnLabel = "Read Type";
            break;
         case COL_NUM_READS_USED_INDEX: //3
            columnLabel = "Number<br>of Reads<br>Used";
            break;
         case COL_NUM_BASES_USED_INDEX: //4
            columnLabel = "Number<br>of Bases<br>Used";
            break;
         case COL_PERCENT_MAPPED_READS_INDEX: //5
            columnLabel = projectType == ProjectType.Mapper ? "Percent<br>Reads<br>Mapped" : "Percent<br>Reads<br>Assembled";
            break;
         case COL_PERCENT_MAPPED_ALL_READS_INDEX: //6
            columnLabel = projectType == ProjectType.Mapper ? "Percent<br>All Reads<br>Mapped" : "Percent<br>All Reads<br>Assembled" ;
            break;
         case COL_PERCENT_MAPPED_BASES_INDEX: //7
            columnLabel = projectType == ProjectType.Mapper ? "Percent<br>Bases<br>Mapped" : "Percent<br>Bases<br>Assembled";
            break;
         case COL_INFERRED_READ_ERROR: //8
            columnLabel = "Inferred<br>Read<br>Error";
            break;
         case COL_SPACER: //9
            columnLabel = "";
            break;
         case COL_PERCENT_PAIRED_READS_INDEX: //10
            columnLabel = "Percent<br>Paired<br>Reads";
            break;
         case COL_PERCENT_PAIRS_BOTH_MAPPED_INDEX: //11
            columnLabel = projectType == ProjectType.Mapper ? "Percent<br>Pairs Both<br>Mapped" : "Percent<br>Pairs Both<br>Assembled";
            break;

         // An unknown index leaves the label empty.
         default:
            break;
      }
      return UIUtilities.toHTML(columnLabel);
   }

   @Override
   public boolean isCellEditable( int row, int column ) {
      //only the read type column can be edited
      return column == COL_PAIREDEND_STATUS_INDEX;
   }

   /**
    * Indexes COL_NAMES directly, so visCol must be 0 to 11; these plain names differ from the HTML
    * headers of getColumnName.
    */
   public static String getRowHeaderColumnName( int visCol ) {
      return COL_NAMES[visCol];
   }
}
