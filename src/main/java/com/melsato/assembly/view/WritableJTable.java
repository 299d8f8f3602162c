/*
 * Exports a JTable as delimited text. write(ip) picks a FileFormat from the plugin type's name and
 * takes header lines when the parameters are an InjectHeader. write(writer, format, header) passes
 * the format's delimiter to writeTable. writeTable emits each header line as a one-field row, then
 * a row of column names, then one row per table row, all through a CSVWriterWrapper.
 */
package com.melsato.assembly.view;

import au.com.bytecode.opencsv.CSVWriter;

import com.melsato.analysis.FileFormat;
import com.melsato.io.csv.CSVWriterWrapper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WritableJTable implements com.melsato.analysis.gui.Writable {
	private static final Log LOG = LogFactory.getLog(WritableJTable.class);
	
	private final JTable table;

	public WritableJTable(JTable table) {
		this.table = table;
	}

	private static void writeTable(JTable jt, PrintWriter writer, String delimiter, List<String> header)
	{
		// Only the first character of the delimiter is used, so the delimiter must be non-empty.
		CSVWriterWrapper wrapper = new CSVWriterWrapper( writer, delimiter.charAt(0));
		if( header != null ) {
			for (String hs : header) {
				String [] row = new String [1];
				row[0] = hs;
				writeRow(row, wrapper, delimiter);
			}
		}
		String [] ch = new String [jt.getColumnCount()];
		for (int col = 0; col < jt.getColumnCount(); col++) {
			// Names and values are read by view index, so output follows the table's current
			// column order and sort order. Tags become spaces before trimming, so
			// "<html><b>Name</b></html>" becomes "Name".
			String htmlString = jt.getColumnName(col);
			String noHTMLString = htmlString.replaceAll("\\<.*?\\>", " ");
			ch[col] = noHTMLString.trim();
		}
		writeRow(ch, wrapper, delimiter);
		for (int row = 0; row < jt.getRowCount(); row++) {
			String[] colText = new String [jt.getColumnCount()];
			for (int col = 0; col < jt.getColumnCount(); col++) {
				Object v = jt.getValueAt(row, col);
				// Null cells are written as empty fields.
				if( v == null ) {
					colText[col] = "";
				} else {
					colText[col] = v.toString();
				}
			}
			writeRow(colText, wrapper, delimiter);
		}		
	}
	
	private static void writeRow( String[] elements, CSVWriter csvWriter, String delimiter)
	{
		csvWriter.writeNext( elements );
	}

	public void write(PrintWriter writer, FileFormat format, List<String> header )
			throws IOException {
		String delimiter = format.getDelimiter();
		writeTable( table, writer, delimiter, header );
	}

	@Override
	public void write(InjectableParameters ip) throws IOException {
		List<String> header = new ArrayList<String>();
		if( ip instanceof InjectHeader ) {
			InjectHeader ih = (InjectHeader)ip;
			header = ih.getHeader();
			LOG.debug( "header:" + header.size()); //$NON-NLS-1$
		}
		LOG.debug( "plugin type as string:" + ip.getPluginType().getTypeAsStr());
		FileFormat format = FileFormat.CSV;
		// Any other type name falls back to CSV.
		if( ip.getPluginType().getTypeAsStr().equals("Plain Text")) {
			format = FileFormat.PlainText;
		} else if( ip.getPluginType().getTypeAsStr().equals("Text (Tab delimited)")) {
			format = FileFormat.TSV;
		}
		this.write( ip.getPrintWriter(), format, header );
	}
}
