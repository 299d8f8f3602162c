/*
 * Defines the columns of a summary report table as an enum and passes their keys, value classes
 * and labels to MetadataTableModel through setColInfo. The three arrays are built from the Column
 * constants by the same toArrray helper. Each call gets an F1 that picks out one field, and the
 * labels are looked up in RESOURCES and turned into HTML.
 */
package com.melsato.assembly.view.multiplex;

import com.melsato.F1;
import com.melsato.assembly.view.results.MetadataTableModel;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

public class SummaryReportTableModel extends MetadataTableModel {
   private static final Resources RESOURCES = ResourceFactory.get(SummaryReportTableModel.class);

   /**
    * For each constant, the first argument is stored as key, the class as clazz, and the third
    * argument as label, which is a lookup key for RESOURCES rather than display text.
    */
   public enum Column {
      SampleName    ("Sample Name", String.class, "summary.report.tm.sample"),
      Reference     ("Reference Accno", String.class, "summary.report.tm.reference"),
      StartPos      ("Start Pos", Integer.class, "summary.report.tm.startpos"),
      EndPos        ("End Pos", Integer.class, "summary.report.tm.endpos"),
      RefNuc        ("Ref Nuc", String.class, "summary.report.tm.refnuc"),
      VarNuc        ("Var Nuc", String.class, "summary.report.tm.varnuc"),
      TotalDepth    ("Total Depth", Integer.class, "summary.report.tm.totaldepth"),
      VarFreq       ("Var Freq", Double.class, "summary.report.tm.varfreq"),
      RefAA         ("Ref AA", String.class, "summary.report.tm.refaa"),
      VarAA         ("Var AA", String.class, "summary.report.tm.varaa"),
      CodingFrame   ("Coding Frame", String.class, "summary.report.tm.codingframe"),
      RegionName    ("Region Name", String.class, "summary.report.tm.regionname"),
      KnownSNPs     ("Known SNP's", String.class, "summary.report.tm.knownsnps"),
      NearSNPs      ("Near SNP's", String.class, "summary.report.tm.nearsnps"),
      NumFwdWithVar ("# Fwd w/ var", String.class,"summary.report.tm.numfwdwvar"),
      NumRevWithVar ("# Rev w/ var", String.class,"sumary.report.tm.numrwvwvar"),
      NumFwdTotal   ("# Fwd Total", String.class,"summary.report.tm.numfwdtotal"),
      NumRevTotal   ("# Rev Total", String.class,"summary.report.tm.numrevtotal");

      private final String key;
      private final Class clazz;
      private final String label;

      Column(final String key, final Class clazz, final String label) {
         this.key = key;
         this.clazz = clazz;
         this.label = label;
      }

      public String getKey()   { return key; }

      /**
       * The array is sized to values().length, one slot per constant.
       */
      public static String[] getKeys() {
         return toArrray(Column.class, new String[values().length], new F1<Column, String>() {
            public String call(final Column column) {
               return column.key;
            }
         });
      }

      public static Class[] getClasses() {
         return toArrray(Column.class, new Class[values().length], new F1<Column, Class>() {
            public Class call(final Column column) {
               return column.clazz;
            }
         });
      }

      /**
       * Header text comes from RESOURCES, not from the key strings, and is wrapped as HTML; the
       * lookup runs each time this is called.
       */
      public static String[] getLabels() {
         return toArrray(Column.class, new String[values().length], new F1<Column, String>() {
            public String call(final Column column) {
               return UIUtilities.toHTML(RESOURCES.getString(column.label));
            }
         });
      }
   }


   public SummaryReportTableModel() {
      // All three arrays come from the same constants, so changing the enum changes keys, classes
      // and labels together.
      setColInfo(Column.getKeys(), Column.getClasses(), Column.getLabels());
   }
}
