/*
 * Builds a results panel with an optional list of result files and a viewer for the chosen file.
 * The viewer is either a read-only text area bound to the ResultContent property or a one-column
 * table whose model reads the file in windows of at most 1000 lines. It also offers go-to-line and
 * regex find. When the ResultContentFile property gets a non-null value, updateResultsContent
 * either composes a text summary for the text area or reloads the table model on the event thread.
 * The table model reads fileTable, findTF, resultContextScroller and foundIndex from the outer
 * class, so populate must build the view before any file is loaded.
 */
package com.melsato.assembly.view;

import com.melsato.FileUtilsImpl;
import com.melsato.Utilities;
import com.melsato.assembly.model.Assembler;
import com.melsato.assembly.model.FileType;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.service.util.IResultFile;
import com.melsato.assembly.service.util.MapAsmUtil;
import com.melsato.assembly.service.util.ResultFile;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Supplies layout specs and cell contents to its builder superclass through getLayoutSpecs and
 * populate; setShowFileList must be called before populate to have any effect.
 */
public class ProjectResults extends RocheBuilder {

	private final Log log = LogFactory.getLog(getClass());

	private static final Color RocheColor01_BrightGray = new Color(247, 247, 247);
	private static final Font MONOSPACED_LARGE = new Font("monospaced", Font.PLAIN, 14);
	private static final Font MONOSPACED_SMALL = new Font("monospaced", Font.PLAIN, 12);

	/**
	 * Column and row specs: one growing cell between BRU gaps on each axis; populate puts its
	 * single component in the middle cell (2, 2).
	 */
	private static final String[] LAYOUT = new String[] {
			"BRU, fill:default:grow, BRU",
			"BRU, fill:default:grow, BRU" };

	private final PresentationModel<Assembler> assemblyPM;
	private final ProjectPresentationModel projectPM;
	private JScrollPane resultContextScroller;
	private final JLabel fileMetaName = new JLabel();
	private final JLabel fileMetaLines = new JLabel();
	private final JLabel fileMetaDate = new JLabel();
	private final JTextField findTF = new JTextField(20);
	/**
	 * Built only by createRightViewFull, together with fileTable and the scroller field, so the
	 * table path needs that view to exist.
	 */
	private ProjectResultsTableModel resultTableModel;
	private JTable fileTable;
	private boolean showFileList = true;
	/**
	 * Position in the model's foundLines list of the match shown now; the find field and Next
	 * button change it, setFile resets it, and getValueAt scrolls back to it after a reload.
	 */
	private int foundIndex;

	public void setShowFileList(boolean show) {
		showFileList = show;
	}

	/**
	 * Exposes a file as a table of lines without holding it all in memory: getRowCount reports the
	 * full line count, while the text of only the window [fileStart, fileEnd) is held in lines and
	 * reloaded as rows outside it are painted.
	 */
	private class ProjectResultsTableModel extends AbstractTableModel {
		private static final long serialVersionUID = -1591270313975082929L;
		private static final int BUFFER_MAX = 1000;
		private static final String SELECT_FG = "#F08000";
		/**
		 * Text of the buffered window, at most BUFFER_MAX entries; highlighting replaces entries
		 * with HTML markup in place, and the next reload discards it.
		 */
		private final List<String> lines = new ArrayList<String>(100);
		/**
		 * Zero-based file line numbers whose text matched the last find; the outer listeners use
		 * them as table row indexes.
		 */
		private final List<Integer> foundLines = new ArrayList<Integer>(100);
		private int lineCount;
		/**
		 * Guards updateBuffer against being entered again while it runs; synchronized alone does
		 * not stop this, because its monitor can be re-entered by the thread that holds it, for
		 * example via fireTableDataChanged.
		 */
		private boolean updating;
		private File resultFile;
		private int fileStart;
		private int fileEnd;

		@SuppressWarnings("resource")
		private int countLines() {
			lineCount = 0;
			FileReader fileReader;
			try {
				fileReader = new FileReader(resultFile);
			} catch (FileNotFoundException e) {
				log.error(e.getMessage(), e);
				return lineCount;
			}
			try {
				BufferedReader reader = new BufferedReader(fileReader);
				boolean done = false;
				long t1 = System.currentTimeMillis();
				while (!done) {
					String line = reader.readLine();
					if (line == null) {
						done = true;
					} else {
						lineCount++;
					}
				}
				long t2 = System.currentTimeMillis();
				log.info("countLines:" + lineCount + " ms:" + (t2-t1));
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			} finally {
				// Runs whether or not reading failed, so the reader is handed to
				// FileUtilsImpl.close on both paths.
				new FileUtilsImpl().close(fileReader);
			}
			return lineCount;
		}

		public List<Integer> getFoundList() {
			return foundLines;
		}

		@SuppressWarnings("resource")
		private void processFile(final String regEx) {
			lineCount = 0;
			foundLines.clear();
			Pattern pattern = Pattern.compile(regEx);
			FileReader fileReader;
			try {
				fileReader = new FileReader(resultFile);
			} catch (FileNotFoundException e) {
				log.error(e.getMessage(), e);
				return;
			}
			try {
				BufferedReader reader = new BufferedReader(fileReader);
				boolean done = false;
				long t1 = System.currentTimeMillis();
				while (!done) {
					String line = reader.readLine();
					if (line == null) {
						done = true;
					} else {
						// The index is taken before the increment, so the first line is recorded
						// as 0.
						checkLine(line, lineCount, pattern);
						lineCount++;
					}
				}
				long t2 = System.currentTimeMillis();
				log.info("processFile lines:" + lineCount + " ms:" + (t2-t1));
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			} finally {
				new FileUtilsImpl().close(fileReader);
			}
			log.info("processFile found:" + foundLines.size());
		}

		private void checkLine(final String line, final int lIndex, final Pattern pattern) {
			Matcher matcher = pattern.matcher(line);
			if (matcher.find()) {
				foundLines.add(lIndex);
			}
		}

		/**
		 * Resets the window, matches and match position for the new file. A path ending in .bam
		 * returns before any counting, so the table then has zero rows. Otherwise it counts lines,
		 * buffers from row 0 and fires a structure change.
		 */
		public void setFile(final File file) {
			lineCount = 0;
			resultFile = file;
			lines.clear();
			foundLines.clear();
			fileStart = 0;
			foundIndex = 0;
			if (file.getAbsolutePath().endsWith(".bam")) {
				return;
			}
			countLines();
			updateBuffer(fileStart);
			fireTableStructureChanged();
		}

		/**
		 * Reloads the current window and wraps every match in it with a highlight span, as
		 * highlightText does; it empties foundLines before returning that same list.
		 */
		public List<Integer> findAndHighlightText(final String regEx) {
			log.error("findAHT regEx:" + regEx + " lines:" + lines.size());
			updateBuffer(fileStart);
			
			foundLines.clear();
			
			Pattern pattern = Pattern.compile(regEx);
			for (int i = 0; i < lines.size(); i++) {
				String line = lines.get(i);
				Matcher matcher = pattern.matcher(line);
				List<String> matchList = new ArrayList<String>(10);
				while (matcher.find()) {
					final String txt = matcher.group();
					if (!matchList.contains(txt)) {
						matchList.add(txt);
					}
				}
				log.error("findAHT mList:" + matchList.size());
				if (!matchList.isEmpty()) {
					for (String mTxt : matchList) {
						String r = "<span style=\"background-color:" + SELECT_FG + "\">" + mTxt + "</span>";
						line = line.replace(mTxt, r);
					}
					if (!line.startsWith("<html")) {
						line = UIUtilities.toHTML(line);
					}
					lines.set(i, line);
				}
			}
			log.error("foundLines:" + foundLines.size());
			return foundLines;
		}

		/**
		 * Reloads the current window, then marks every match inside it; rows outside the window
		 * are marked only when a later reload triggers it again from getValueAt. Distinct match
		 * texts are collected first because String.replace rewrites every occurrence at once.
		 * Example: pattern "err" on the line "err: no err" gives the list ["err"], and one replace
		 * wraps both occurrences in a span.
		 */
		public void highlightText(final String regEx) {
			log.info("highlight regEx:" + regEx + " lines:" + lines.size());
			updateBuffer(fileStart);
			Pattern pattern = Pattern.compile(regEx);
			log.info("highlightT lines:" + lines.size());
			for (int i = 0; i < lines.size(); i++) {
				String line = lines.get(i);
				Matcher matcher = pattern.matcher(line);
				List<String> matchList = new ArrayList<String>(10);
				while (matcher.find()) {
					final String txt = matcher.group();
					if (!matchList.contains(txt)) {
						matchList.add(txt);
					}
				}
				if (!matchList.isEmpty()) {
					log.info("highlightText line:" + i + " matchList:" + matchList.size());
					for (String mTxt : matchList) {
						log.info("mTxt:" + mTxt);
						String r = "<span style=\"background-color:" + SELECT_FG + "\">" + mTxt + "</span>";
						line = line.replace(mTxt, r);
					}
					// A line already starting with "<html" is left as HTML, so matched text is not
					// wrapped a second time.
					if (!line.startsWith("<html")) {
						line = UIUtilities.toHTML(line);
					}
					lines.set(i, line);
				}
			}
		}

		@SuppressWarnings("resource")
		private synchronized void updateBuffer(final int row) {
			if (updating) {
				return;
			}
			log.debug("updateBuffer row:" + row);
			updating = true;
			lines.clear();
			fileStart = row;
			FileReader fileReader;
			try {
				fileReader = new FileReader(resultFile);
			} catch (FileNotFoundException e) {
				log.error(e.getMessage(), e);
				// Cleared on this early return too, otherwise every later reload would be skipped.
				updating = false;
				return;
			}
			try {
				BufferedReader reader = new BufferedReader(fileReader);
				boolean done = false;
				int lineCount = 0;

				while (!done) {
					String line = reader.readLine();
					if (line == null) {
						done = true;
					} else {
						if (lineCount >= fileStart) {
							lines.add(line);
							if (lines.size() >= BUFFER_MAX) {
								done = true;
							}
						}
						lineCount++;
					}
				}
				log.info("lines reader buffer:" + lines.size());
				fileEnd = fileStart + lines.size();
				// Tells the table the buffered text changed so visible rows are fetched again.
				fireTableDataChanged();
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			} finally {
				new FileUtilsImpl().close(fileReader);
			}
			updating = false;
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public int getRowCount() {
			if (resultFile == null) {
				return 0;
			}
			return lineCount;
		}

		@Override
		public Object getValueAt(final int rowIndex, final int columnIndex) {
			if (resultFile == null) {
				return null;
			}
			// Row lies outside the buffered window [fileStart, fileEnd): reload it from this row
			if (rowIndex < fileStart || rowIndex >= fileEnd) {
				log.info("getValue updateBuffer rowIndex:" + rowIndex + " fileStart:" + fileStart + ":" + fileEnd);
				updateBuffer(rowIndex);
				// A non-empty find field means a search is active, so after the reload the view
				// goes back to the current match and the new window is highlighted.
				final String regEx = findTF.getText();
				if (!regEx.isEmpty()) {
					log.info("getV - doing find - foundLines:" + foundLines.size());
					if (!foundLines.isEmpty()) {
						int gotoL = foundLines.get(foundIndex);
						log.info("getV - doing find - goto:" + gotoL);
						if (gotoL < fileStart || gotoL > fileEnd) {
							log.error("getV - doing find gotoL no in range:" + gotoL);
						}
						int rh = fileTable.getRowHeight();
						// Scroll positions are in pixels, so a row index becomes a scroll value by
						// multiplying by the row height; for example, row 40 at 16 pixels per row
						// is 640.
						gotoL = gotoL * rh;
						resultContextScroller.getVerticalScrollBar().setValue(gotoL);
						highlightText(regEx);
					}
				}
				// After the reload the window starts at rowIndex, so this call normally reads
				// straight from the buffer. A row the reload left outside the window, past the end
				// of a file that has shrunk or because a reload was already running, shows empty.
				if (rowIndex < fileStart || rowIndex >= fileEnd) {
					return "";
				}
				return getValueAt(rowIndex, columnIndex);
			}
			// Converts the file row to an index into the buffer; for example, row 2510 with
			// fileStart 2500 is buffer entry 10.
			int ri = rowIndex - fileStart;
			if (ri >= lines.size()) {
				return "";
			}
			return lines.get(ri);
		}

		/**
		 * Returns column title.
		 */
		@Override
		public String getColumnName(final int column) {
			return "";
		}

	};

	/**
	 * Stores the two presentation models; no components are created until populate runs.
	 */
	public ProjectResults(final PresentationModel<Assembler> assemblyPM, final ProjectPresentationModel projectPM) {
		this.assemblyPM = assemblyPM;
		this.projectPM = projectPM;
	}

	public String[] getLayoutSpecs() {
		return LAYOUT;
	}

	/**
	 * Registers the file-change listener first, then lays out either the viewer alone or a split
	 * pane with the file list on the left. The useLimitedResults mode chooses the text-area viewer
	 * over the paged table.
	 */
	public PanelBuilder populate(final PanelBuilder panelBuilder, final CellConstraints constraints) throws BuilderException {

		ValueModel resultsFileVMX = projectPM.getModel(Utilities.beanName(Property.ResultContentFile));
		resultsFileVMX.addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent event) {
				if (event.getNewValue() != null) {
					updateResultsContent(event.getNewValue().toString());
				}
			}
		});

		// Without the file list, only the viewer fills the middle cell, and no divider binding is
		// made.
		if (!showFileList) {
			Component fileView = null;
			if (Utilities.isEnableMode("useLimitedResults")) {
				fileView = createRightView();
			} else {
				fileView = createRightViewFull();

			}
			panelBuilder.add(fileView, constraints.xy(2, 2, CellConstraints.DEFAULT, CellConstraints.FILL));
			log.info("don't show file list");
			return panelBuilder;
		}

		final JSplitPane splitter = new JSplitPane();
		splitter.setLeftComponent(createLeftView());
		if (Utilities.isEnableMode("useLimitedResults")) {
			splitter.setRightComponent(createRightView());
		} else {
			splitter.setRightComponent(createRightViewFull());
		}
		splitter.setContinuousLayout(true);

		panelBuilder.add(splitter, constraints.xy(2, 2, CellConstraints.DEFAULT, CellConstraints.FILL));

		// Deferred to a later event-queue turn, after populate has returned. connectAndUpdate
		// first copies the stored divider location into the splitter, then keeps the two in sync.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				final ValueModel dividerLocationVM = assemblyPM.getModel(Utilities.beanName(Property.ResultsDividerLocation));
				PropertyConnector.connectAndUpdate(dividerLocationVM, splitter, "dividerLocation");
			}
		});

		return panelBuilder;
	}

	/**
	 * Binds a single-selection list to the ResultFiles property and hands its selection model to
	 * the project model, which can then read or drive the selected file.
	 */
	private JScrollPane createLeftView() {
		ValueModel resultsVM = projectPM.getModel(Utilities.beanName(Property.ResultFiles));
		SelectionInList selectionList = new SelectionInList(resultsVM);
		JList resultsList = BasicComponentFactory.createList(selectionList);
		resultsList.setCellRenderer(new FileListCellRenderer(FileType.Result));
		projectPM.setResultsSelectionModel(resultsList.getSelectionModel());
		JScrollPane resultListScroller = new JScrollPane(resultsList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		resultsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		resultListScroller.setBackground(RocheColor01_BrightGray);
		resultListScroller.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		return resultListScroller;
	}

	/**
	 * Limited viewer: a read-only text area bound to the ResultContent property, which
	 * updateResultsContent fills.
	 */
	private JScrollPane createRightView() {
		final ValueModel resultsFileContentsVM = projectPM.getModel(Utilities.beanName(Property.ResultContent));
		final JTextArea resultFileViewer = BasicComponentFactory.createTextArea(resultsFileContentsVM);
		resultFileViewer.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(final DocumentEvent evt) {
				// Deferred so the caret moves after the inserted text is in place, keeping the
				// view at the top of each newly loaded content.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						resultFileViewer.setMinimumSize(new Dimension(0, 0));
						resultFileViewer.setCaretPosition(0);
					}
				});
			}

			@Override
			public void removeUpdate(final DocumentEvent evt) {
			}

			@Override
			public void changedUpdate(final DocumentEvent evt) {
			}
		});
		JScrollPane resultContextScroller = new JScrollPane(resultFileViewer, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		resultContextScroller.setBackground(RocheColor01_BrightGray);
		resultContextScroller.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		resultFileViewer.setEditable(false);
		resultFileViewer.setFont(MONOSPACED_SMALL);
		return resultContextScroller;
	}

	/**
	 * Full viewer: file name, line count and date labels above a paged table. The go-to and find
	 * controls are added only when the SearchResults mode is on.
	 */
	private JComponent createRightViewFull() {
		JPanel jp = new JPanel(new BorderLayout());

		JPanel controls = new JPanel();
		controls.setLayout(new BorderLayout());

		JPanel mP = new JPanel();
		mP.setLayout(new GridLayout(3, 1));
		fileMetaName.setText("File:");
		mP.add(fileMetaName);
		fileMetaLines.setText("Lines:");
		mP.add(fileMetaLines);
		fileMetaDate.setText("Date:");
		mP.add(fileMetaDate);
		controls.add(mP, BorderLayout.WEST);
		JComponent cP = new JPanel();
		cP.setLayout(new GridLayout(2, 1));
		if (Utilities.isEnableMode("SearchResults")) {
			JPanel gP = new JPanel();
			JLabel gotoLineL = new JLabel("Goto line:");
			gP.add(gotoLineL);
			JTextField gotoTF = new JTextField(20);
			gP.add(gotoTF);
			gP.add(new JLabel("   "));
			cP.add(gP);

			JPanel fP = new JPanel();
			JLabel findLineL = new JLabel("Find line(regex):");
			fP.add(findLineL);
			fP.add(findTF);
			AbstractButton nextB = new JButton("Next");
			fP.add(nextB);
			cP.add(fP);
			controls.add(cP, BorderLayout.CENTER);
			jp.add(controls, BorderLayout.NORTH);

			gotoTF.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					// The number entered is used directly as a zero-based row, so 10 scrolls to
					// the eleventh line; text that is not a number is only logged.
					final String line = gotoTF.getText();
					try {
						int gotoL = Integer.parseInt(line.trim());
						log.info("Goto found line:" + gotoL);
						int rh = fileTable.getRowHeight();
						gotoL = gotoL * rh;
						resultContextScroller.getVerticalScrollBar().setValue(gotoL);
					} catch (NumberFormatException ex) {
						log.error("Goto ex:" + line, ex);
					}
				}
			});

			findTF.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					final String regEx = findTF.getText();
					// The whole file is searched, so matches outside the buffered window are found
					// too; the first match is then scrolled to and the visible window is
					// highlighted.
					resultTableModel.processFile(regEx);
					final List<Integer> foundLines = resultTableModel.getFoundList();
					if (foundLines.isEmpty()) {
						log.error("found nothing:" + regEx);
						Toolkit toolkit = Toolkit.getDefaultToolkit();
						toolkit.beep();
						// No match: beep and show the expression in red; a later successful search
						// sets it back to black.
						findTF.setForeground(Color.red);
					} else {
						findTF.setForeground(Color.black);
						foundIndex = 0;
						log.info("first found:" + foundLines.get(foundIndex));
						int rh = fileTable.getRowHeight();
						int gotoL = foundLines.get(foundIndex);
						log.info("goto found index:" + gotoL);
						gotoL = gotoL * rh;
						resultContextScroller.getVerticalScrollBar().setValue(gotoL);
						resultTableModel.highlightText(regEx);
						resultTableModel.fireTableDataChanged();
					}
				}
			});

			nextB.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					log.info("next - found index:" + foundIndex);
					final List<Integer> foundLines = resultTableModel.getFoundList();
					if (foundLines.isEmpty()) {
						return;
					}
					// Steps to the next match and wraps to the first after the last; with 3
					// matches, index 2 goes to 0. Scrolling out of the window makes getValueAt
					// reload and highlight there.
					foundIndex++;
					if (foundIndex >= foundLines.size()) {
						foundIndex = 0;
					}
					log.info("next foundIndex:" + foundIndex);
					int gotoL = foundLines.get(foundIndex);

					int rh = fileTable.getRowHeight();
					gotoL = gotoL * rh;
					resultContextScroller.getVerticalScrollBar().setValue(gotoL);
				}
			});
		}
		controls.add(cP, BorderLayout.CENTER);
		jp.add(controls, BorderLayout.NORTH);
		resultTableModel = new ProjectResultsTableModel();

		final TableCellRenderer lr2 = new LineRenderer();

		// Sets the line renderer on every column as it is added. Because this column model is
		// passed to the JTable constructor, the table does not create columns from the model by
		// itself, so createDefaultColumnsFromModel is called once below. A later structure change
		// leaves that single column as it is.
		TableColumnModel cModel = new DefaultTableColumnModel() {

			private static final long serialVersionUID = -6375533852794597181L;

			@Override
			public void addColumn(final TableColumn tc) {
				log.info("TCM addColumn:" + tc);
				tc.setCellRenderer(lr2);
				super.addColumn(tc);
			}
		};
		fileTable = new JTable(resultTableModel, cModel);
		fileTable.setFont(MONOSPACED_LARGE);
		fileTable.setShowGrid(false);
		fileTable.createDefaultColumnsFromModel();

		JScrollPane jsp = new JScrollPane(fileTable);
		// Stored in the field so the listeners and the table model can scroll the table's own
		// scroll bar.
		resultContextScroller = jsp;
		jp.add(jsp, BorderLayout.CENTER);
		return jp;
	}

	/**
	 * An empty path shows "----". Outside limited mode, loading goes to the table path; in limited
	 * mode, the text area gets a header and up to 50000 lines from ResultFile.
	 */
	private void updateResultsContent(final String resultPath) {
		log.debug("updateResultContent cf:" + resultPath);
		if (resultPath.isEmpty()) {
			projectPM.getBean().setResultContent("----");
			return;
		}
		if (!Utilities.isEnableMode("useLimitedResults")) {
			updateResultsContentFull(resultPath);
			return;
		}
		final File resultFile = new File(resultPath);
		final StringBuilder rSB = new StringBuilder(200);
		rSB.append("File:").append(resultFile.getAbsolutePath()).append('\n');
		IResultFile rf = new ResultFile(resultFile.getAbsolutePath());
		int maxLineCount = 50000;
		final String ft = rf.getText(maxLineCount);
		boolean tooManyLines = false;
		// Without text from ResultFile, only the File line is shown. A count of 1200 gives
		// "Lines:1200", while a count that is not below 50000 is shown as "more than" with a
		// truncation note at the end.
		if (ft != null) {
			if (rf.getLineCount() < maxLineCount) {
				rSB.append("Lines:").append(rf.getLineCount()).append('\n');
			} else {
				tooManyLines = true;
				rSB.append("Lines: more than ").append(rf.getLineCount()).append('\n');
			}
			rSB.append("Modified:").append(rf.getDate()).append('\n');
			rSB.append("_________________________________________\n");
			rSB.append(ft);
		}
		if (tooManyLines) {
			rSB.append("----------------------------------\n");
			rSB.append("File output view truncated at ").append(maxLineCount).append(" lines.\n");
			rSB.append("The entire file may be read from ").append(resultFile.getPath()).append("\n");
		}
		projectPM.getBean().setResultContent(rSB.toString());
	}

	private void updateResultsContentFull(final String resultPath) {
		// The wait cursor is set only when the scroller is already inside a window.
		if (resultContextScroller.getTopLevelAncestor() != null) {
			MapAsmUtil.startWaitCursor(resultContextScroller);
		}
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				try {
					SwingUtilities.invokeAndWait(() -> updateResultsContentNow(resultPath));
					MapAsmUtil.stopWaitCursor(resultContextScroller);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}
		};
		// The file is counted and buffered on the event thread, since the table model and labels
		// it changes are painted there; this thread waits for that and then clears the cursor.
		new Thread(runner, "Update Results Content").start();
	}

	/**
	 * called by updateResultsContentFull on the event thread.
	 *
	 * @param resultPath path of the result file to show
	 */
	private void updateResultsContentNow(final String resultPath) {
		log.debug("updateResultContentNow cf:" + resultPath + ":");
		if (resultPath.isEmpty()) {
			return;
		}

		final File resultFile = new File(resultPath);

		resultContextScroller.getVerticalScrollBar().setValue(0);
		resultTableModel.setFile(resultFile);

		foundIndex = 0;
		findTF.setText("");

		final String mTxt = String.valueOf(resultTableModel.getRowCount());

		fileMetaName.setText("File:" + resultFile.getName());
		fileMetaLines.setText("Lines:" + mTxt);
		fileMetaDate.setText("Date:" + new Date(resultFile.lastModified()));

		// Set to 0 again after the row count has changed with the new file.
		JScrollBar sb = resultContextScroller.getVerticalScrollBar();
		sb.setValue(0);
	}

	/**
	 * Renders every cell with this one label, updated in place for each call; the tooltip shows
	 * the zero-based row.
	 */
	static class LineRenderer extends JLabel implements TableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row,
				final int column) {
			String txt = value.toString();
			setToolTipText("row:" + row);
			// Text with tabs is put inside a pre element and passed through UIUtilities.toHTML,
			// since pre keeps whitespace in HTML.
			if (txt.contains("\t")) {
				txt = UIUtilities.toHTML("<pre>" + txt + "</pre>");
			}
			setText(txt);
			return this;
		}
	}
}
