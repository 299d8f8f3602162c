/*
 * Builds a Swing window for browsing and editing a sequence-assembly layout. It has a control bar
 * on top, tabbed scaffold, contig, edge and diff tables on the left, and a split pane holding the
 * graph canvas and the detail and edit text. Each constructor registers the view as a listener on
 * the model's selected, long-length and contig properties, and wraps the graph model's properties
 * in table models. createView must then run, because propertyChanged writes to widgets it creates.
 * User actions (buttons, row selections, header clicks) go to LayoutController, and model changes
 * return through propertyChanged, which refreshes fields, button states and text.
 */
package com.melsato.assembly.graph;

import com.melsato.Utilities;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.value.ValueModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The View of the Overall Sequence Assembly Layout.
 *
 */
public class LayoutView implements ActionListener, ListSelectionListener,
		PropertyListener {
	private static final Log LOG = LogFactory.getLog(LayoutView.class);
	/**
	 * Default canvas size in pixels; createContents later overrides the preferred size of the same
	 * scroll pane.
	 */
	private final static int MAIN_WIDTH = 800;
	private final static int MAIN_HEIGHT = 800;
	/**
	 * Multiplied by the default label font size to size the side panels, e.g. a 14-point font
	 * gives 24 × 14 = 336 pixels.
	 */
	private final static int TABLE_FACTOR = 24;
	private final LayoutController controller;
	private final LayoutModel model;
	private final ContigTableModel contigModel;
	private final EdgeTableModel edgeModel;
	private final ScaffoldTableModel scaffoldModel;
	private final DiffTableModel diffModel;

    /**
     * Set only by the presentation-model constructor; when null, the reassemble action's enabled
     * state and tooltip are never bound.
     */
    private ProjectPresentationModel projectPM;
	/**
	 * When null, Reassemble opens the local dialog instead of calling project.editBg.
	 */
	private Project project;
	
	private JButton resetToLongButton;
	private JButton expandShortButton;
	private JButton expandAllButton;
	private JButton resetToNodeButton;
	private JButton expandNodeButton;
	private JButton flipNodeButton;
	private JButton hideNodeButton;
	private JButton openConsedButton;
	private JToggleButton animateButton;
	private JButton bounceButton;
	private JTextField longSize;
	private JButton setLongButton;
	
	/**
	 * Chooses between recentering the graph on a table selection (resetTo...) and only marking it
	 * selected.
	 */
	private JCheckBox autoResetBox;
	private JTable contigTable;
	private JTable edgeTable;
	private JTable scaffoldTable;
	private JTable diffTable;

	private JTextArea contigInfoText;
    private JTextArea editText;
    private JCheckBox quickOutputBox;
    /**
     * Kept in a field so the close button's listener, created before the dialog, can reach it.
     */
    private JDialog runDialog;
    /**
     * Parent and centering reference for the modal reassemble dialog.
     */
    private JFrame viewFrame;


	/**
	 * Construct, Set Up Tables, Etc
	 * 
	 * @param controller
	 * @param model
	 */
	public LayoutView(LayoutController controller, LayoutModel model) {
		this.controller = controller;
		this.model = model;
		// Registering here means events can arrive before createView has created the widgets that
		// propertyChanged updates.
		model.getSelectedProperty().addListener(this);
		model.getLongLenProperty().addListener(this);
		model.getGraphModel().getContigProperty().addListener(this);
		// The table models observe the same graph-model properties the canvas uses, so table rows
		// follow model changes.
		contigModel = new ContigTableModel(model.getGraphModel()
				.getContigProperty());
		edgeModel = new EdgeTableModel(model.getGraphModel().getEdgeProperty());
		scaffoldModel = new ScaffoldTableModel(model.getGraphModel()
				.getScaffoldProperty());
		diffModel = new DiffTableModel(model.getGraphModel().getDiffProperty());
	}

    public LayoutView(LayoutController controller, LayoutModel model,
                      Project project) {
        // Same wiring as the two-argument constructor, but with a project, so Reassemble calls
        // project.editBg.
        this.project = project;
        this.controller = controller;
        this.model = model;
        model.getSelectedProperty().addListener(this);
        model.getLongLenProperty().addListener(this);
        model.getGraphModel().getContigProperty().addListener(this);
        contigModel = new ContigTableModel(model.getGraphModel()
            .getContigProperty());
        edgeModel = new EdgeTableModel(model.getGraphModel().getEdgeProperty());
        scaffoldModel = new ScaffoldTableModel(model.getGraphModel()
            .getScaffoldProperty());
        diffModel = new DiffTableModel(model.getGraphModel().getDiffProperty());
    }

    public LayoutView(LayoutController controller, LayoutModel model,
                      ProjectPresentationModel projectPM) {
        this.projectPM = projectPM;
        // The project is captured from the presentation model's bean once; the model is also kept
        // for binding the reassemble action's enabled state and tooltip.
        project = projectPM.getBean();

        this.controller = controller;
        this.model = model;
        model.getSelectedProperty().addListener(this);
        model.getLongLenProperty().addListener(this);
        model.getGraphModel().getContigProperty().addListener(this);
        contigModel = new ContigTableModel(model.getGraphModel()
            .getContigProperty());
        edgeModel = new EdgeTableModel(model.getGraphModel().getEdgeProperty());
        scaffoldModel = new ScaffoldTableModel(model.getGraphModel()
            .getScaffoldProperty());
        diffModel = new DiffTableModel(model.getGraphModel().getDiffProperty());
    }

	/**
	 * Returns null until createView (via createDataTables) has built the table.
	 */
	public JTable getContigTable() {
		return contigTable;
	}

	public JTable getScaffoldTable() {
		return scaffoldTable;
	}

	public JTable getEdgeTable() {
		return edgeTable;
	}

	public JTable getDiffTable() {
		return diffTable;
	}


	/**
	 * Create the View.
	 */
	public void createView(int increment) {
		// Must run before any component is created so new widgets pick up the enlarged default
		// fonts.
		adjustResourceSize(increment);

		// These flags affect only frames and dialogs created afterwards, including the later
		// reassemble dialog, so they must precede new JFrame.
		JFrame.setDefaultLookAndFeelDecorated(true);
		JDialog.setDefaultLookAndFeelDecorated(true);
		viewFrame = new JFrame("Layout");

		// Closing the layout window ends the whole JVM, not just this view.
		viewFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Container content = viewFrame.getContentPane();
		content.setBackground(Color.white);

		createContents(content, increment);

		// pack sizes the frame from the preferred sizes set in createContents and the create
		// methods.
		viewFrame.pack();
		viewFrame.setVisible(true);
	}

	/**
	 * Lays out controls at north, tables at west and a resizable canvas/detail split in the
	 * center.
	 */
	void createContents(Container content, int increment) {
		content.setLayout(new BorderLayout());
		JComponent controls = createControls();
		content.add(controls, BorderLayout.NORTH);
		JComponent dataTables = createDataTables();
		content.add(dataTables, BorderLayout.WEST);
		JComponent detailInfo = createDetailedInfo();
		JComponent mainCanvas = createMainCanvas(increment);
		// These override the 800×800 preferred size that createMainCanvas set on the same scroll
		// pane.
		mainCanvas.setPreferredSize(new Dimension(500, 500));
		mainCanvas.setMinimumSize(new Dimension(300, 300));

		JSplitPane splitter = new JSplitPane();
		splitter.setName("style:RocheWorkingAreaStyle");
		splitter.setLeftComponent(mainCanvas);
		splitter.setRightComponent(detailInfo);
		splitter.setContinuousLayout(true);

		content.add(splitter, BorderLayout.CENTER);
	}

	JComponent createDetailedInfo() {
		JLabel dummy = new JLabel();
		// Reads the default font size after adjustResourceSize has run, so the panel width scales
		// with the font increment.
		int fontSize = Math.round(dummy.getFont().getSize2D());
		int tableWidth = TABLE_FACTOR * fontSize;
		int textWidth = TABLE_FACTOR * fontSize;

		JPanel eastPanel = new JPanel();
		eastPanel.setPreferredSize(new Dimension(textWidth, MAIN_HEIGHT));
		eastPanel.setLayout(new BoxLayout(eastPanel, BoxLayout.Y_AXIS));

		JLabel cl = new JLabel("Contig Info:");
		eastPanel.add(cl);
		contigInfoText = new JTextArea();
		contigInfoText.setEditable(false);
		Font font = contigInfoText.getFont();
		// The info text is shown bold and two points larger than the area's default font.
		contigInfoText.setFont(font.deriveFont(Font.BOLD, font.getSize2D() + 2));
		JScrollPane editScroller = new JScrollPane(contigInfoText);
		eastPanel.add(editScroller);
		eastPanel.add(new JLabel(""));

		eastPanel.add(new JLabel("Edits:"));
		editText = new JTextArea();
		font = editText.getFont();
		editText.setFont(font.deriveFont(Font.BOLD, font.getSize2D() + 2));
		JScrollPane editScroller2 = new JScrollPane(editText);
		eastPanel.add(editScroller2);
		
		JPanel rp = new JPanel();
		rp.setLayout(new BoxLayout(rp, BoxLayout.X_AXIS));
		
		// Whitespace-only edit text only beeps and logs. Otherwise, with no project the local
		// reassemble dialog opens; with a project, editBg receives the edit text and the Quick
		// Output flag. Any Throwable is logged so it does not propagate into the Swing event
		// thread.
		Action reassembleAction = new AbstractAction("Reassemble") {
			@Override
			public void actionPerformed(ActionEvent ae) {
                if (editText.getText().trim().isEmpty()) {
                    Toolkit.getDefaultToolkit().beep();
                    LOG.error("no edit text");
                    return;
                }
                try {
                    if (project == null)
                        startAssemblyDialog();
                    else {
                        LOG.info("do edit:" + editText.getText() + ":");
                        project.editBg(editText.getText(), quickOutputBox.isSelected());
                    }
                } catch (Throwable t) {
                    LOG.error("edit error:" + t);
                }
			}
		};
		// Starts disabled; it is enabled only through the Editable binding below when a
		// presentation model is present.
		reassembleAction.setEnabled(false);

        if (projectPM != null) {
            ValueModel editableVM = projectPM.getModel(Utilities.beanName(com.melsato.assembly.model.Property.Editable));
            // connectAndUpdate copies the current Editable value to the action now and keeps the
            // two in sync afterwards.
            PropertyConnector.connectAndUpdate(editableVM, reassembleAction, "enabled");
        }

		JButton reassembleButton = new JButton(reassembleAction);
        if (projectPM != null) {
            ValueModel editableTipVM = projectPM.getModel(Utilities.beanName(com.melsato.assembly.model.Property.EditableTip));
            // The button's tooltip follows the presentation model's EditableTip value.
            PropertyConnector.connectAndUpdate(editableTipVM, reassembleButton, "toolTipText");
        }
		rp.add(reassembleButton);
        rp.add(new JLabel("     "));
        
        quickOutputBox = new JCheckBox("Quick Output");
        // Quick Output is on by default and is read at reassemble time, not bound to the model.
        quickOutputBox.setSelected(true);
        rp.add(quickOutputBox);
		
		eastPanel.add(rp);
	
		return eastPanel;
	}

	JComponent createDataTables() {
		JLabel dummy = new JLabel();
		int fontSize = Math.round(dummy.getFont().getSize2D());
		int tableWidth = TABLE_FACTOR * fontSize;
		int textWidth = TABLE_FACTOR * fontSize;

		JPanel westPanel = new JPanel();
		westPanel.setLayout(new BoxLayout(westPanel, BoxLayout.Y_AXIS));

		autoResetBox = new JCheckBox("Recenter on Select");
		autoResetBox.setSelected(true);
		westPanel.add(autoResetBox);
		westPanel.add(new JLabel(""));

		JTabbedPane toptabs = new JTabbedPane();
		toptabs.setPreferredSize(new Dimension(tableWidth, MAIN_HEIGHT));

		// One tracker serves all four headers; it tells them apart by the event source.
		MouseHeaderTracker headerTracker = new MouseHeaderTracker();

		scaffoldTable = new JTable(scaffoldModel);
		// Only the scaffold table is restricted to single selection; on the other tables
		// getSelectedRow returns the lowest selected row.
		scaffoldTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scaffoldTable.setRowSelectionAllowed(true);
		scaffoldTable.setColumnSelectionAllowed(false);
		scaffoldTable.getTableHeader().addMouseListener(headerTracker);
		scaffoldTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent event) {
						int viewRow = scaffoldTable.getSelectedRow();
						if (viewRow >= 0) {
							// The view row is mapped through the table model, which does its own
							// sorting, before indexing the scaffold property.
							int modelRow = scaffoldModel
									.convertRowIndexToModel(viewRow);
							ScaffoldProperty scaffoldProperty = model.getGraphModel()
									.getScaffoldProperty();
							// An id of -1 marks a gap row rather than a contig.
							int contigId = scaffoldProperty.getId(modelRow);
							if (contigId != -1) {
								if (autoResetBox.isSelected()) {
									controller.resetToId(contigId);
								} else {
									controller.setSelectedToId(contigId);
								}
							} else { // selected a gap
								// Neighbours default to id -1 and direction "+" at the ends, e.g.
								// a gap in row 0 has no previous contig and takes its next contig
								// and direction from row 1.
								int prevContigId = -1, nextContigId = -1;
								String prevDir = "+", nextDir = "+";
								if (modelRow > 0) {
									prevContigId = scaffoldProperty
											.getId(modelRow - 1);
									prevDir = scaffoldProperty
											.getDir(modelRow - 1);
								}
								if (modelRow + 1 < scaffoldProperty.size()) {
									nextContigId = scaffoldProperty
											.getId(modelRow + 1);
									nextDir = scaffoldProperty
											.getDir(modelRow + 1);
								}
								// Recenter-on-select recenters on the gap; otherwise the
								// controller is only asked to make the gap visible.
								if (autoResetBox.isSelected())
									controller.resetToGap(prevContigId,
											prevDir, nextContigId, nextDir);
								else
									controller.makeGapVisible(prevContigId,
											prevDir, nextContigId, nextDir);
							}
						}
					}
				});
		// Column widths come from the table model so each tab keeps its own layout.
		for (int i = 0; i < scaffoldModel.getColumnCount(); i++) {
			TableColumn column = scaffoldTable.getColumnModel().getColumn(i);
			column.setPreferredWidth(scaffoldModel.getColumnPreferredWidth(i));
		}
		JScrollPane listScroller = new JScrollPane(scaffoldTable);
		toptabs.addTab("Scaffolds", listScroller);

		contigTable = new JTable(contigModel);
		contigTable.setRowSelectionAllowed(true);
		contigTable.setColumnSelectionAllowed(false);
		contigTable.getTableHeader().addMouseListener(headerTracker);
		contigTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent event) {
						int viewRow = contigTable.getSelectedRow();
						// Ignores intermediate events during a drag, so the controller is called
						// once per finished selection.
						if (event.getValueIsAdjusting())
							return;

						if (viewRow >= 0) {
							int modelRow = contigModel
									.convertRowIndexToModel(viewRow);
							// The contig id is read from the contig property entry at the model
							// row.
							int contigId = model.getGraphModel()
									.getContigProperty().get(modelRow).getId();
							if (contigId != -1) {
								if (autoResetBox.isSelected()) {
									controller.resetToId(contigId);
								} else {
									controller.setSelectedToId(contigId);
								}
							}
						}
					}
				});
		for (int i = 0; i < contigModel.getColumnCount(); i++) {
			TableColumn column = contigTable.getColumnModel().getColumn(i);
			column.setPreferredWidth(contigModel.getColumnPreferredWidth(i));
		}
		JScrollPane listScroller2 = new JScrollPane(contigTable);
		toptabs.addTab("Contigs", listScroller2);

		edgeTable = new JTable(edgeModel);
		edgeTable.setRowSelectionAllowed(true);
		edgeTable.setColumnSelectionAllowed(false);
		edgeTable.getTableHeader().addMouseListener(headerTracker);
		edgeTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent event) {
						int viewRow = edgeTable.getSelectedRow();
						if (viewRow >= 0) {
							int modelRow = edgeModel
									.convertRowIndexToModel(viewRow);
							// Unlike the other tables, the controller receives the edge's model
							// row index rather than an id.
							if (modelRow != -1) {
								if (autoResetBox.isSelected()) {
									controller.resetToEdgeIndex(modelRow);
								} else {
									controller.setToEdgeIndex(modelRow);
								}

							}
						}
					}
				});
		for (int i = 0; i < edgeModel.getColumnCount(); i++) {
			TableColumn column = edgeTable.getColumnModel().getColumn(i);
			column.setPreferredWidth(edgeModel.getColumnPreferredWidth(i));
		}
		JScrollPane listScroller3 = new JScrollPane(edgeTable);
		toptabs.addTab("Edges", listScroller3);

		diffTable = new JTable(diffModel);
		diffTable.setRowSelectionAllowed(true);
		diffTable.setColumnSelectionAllowed(false);
		diffTable.getTableHeader().addMouseListener(headerTracker);
		diffTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent event) {
						int viewRow = diffTable.getSelectedRow();
						if (viewRow >= 0) {
							int modelRow = diffModel
									.convertRowIndexToModel(viewRow);
							// The diff row's id is passed to the same id-based controller calls as
							// a contig id.
							int clusterId = model.getGraphModel()
									.getDiffProperty().getId(modelRow);
							if (clusterId != -1) {
								if (autoResetBox.isSelected()) {
									controller.resetToId(clusterId);
								} else {
									controller.setSelectedToId(clusterId);
								}
							}
						}
					}
				});
		for (int i = 0; i < diffModel.getColumnCount(); i++) {
			TableColumn column = diffTable.getColumnModel().getColumn(i);
			column.setPreferredWidth(diffModel.getColumnPreferredWidth(i));
		}
		JScrollPane listScroller4 = new JScrollPane(diffTable);
		toptabs.addTab("Diffs", listScroller4);

		westPanel.add(toptabs);
		return westPanel;
	}

	/**
	 * Each button reports to this view's actionPerformed, which dispatches by event source. The
	 * selection buttons start disabled until propertyChanged sees a selected contig.
	 */
	JComponent createControls() {
		JPanel northPanel = new JPanel();

		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.add(new JLabel("Long:"), BorderLayout.WEST);
		longSize = new JTextField(8);
		p.add(longSize, BorderLayout.CENTER);
		setLongButton = new JButton("Set");
		setLongButton.addActionListener(this);
		p.add(setLongButton, BorderLayout.EAST);
		northPanel.add(p);

		resetToLongButton = new JButton("Show Long");
		resetToLongButton.addActionListener(this);
		northPanel.add(resetToLongButton);

		northPanel.add(new JLabel("    "));		
		
		
		expandShortButton = new JButton("Expand Short");
		expandShortButton.addActionListener(this);
		northPanel.add(expandShortButton);

		expandAllButton = new JButton("Expand All");
		expandAllButton.addActionListener(this);
		northPanel.add(expandAllButton);

		northPanel.add(new JLabel("            "));
		northPanel.add(new JLabel("Selection:"));
		resetToNodeButton = new JButton("Recenter");
		resetToNodeButton.addActionListener(this);
		resetToNodeButton.setEnabled(false);
		northPanel.add(resetToNodeButton);

		expandNodeButton = new JButton("Expand");
		expandNodeButton.addActionListener(this);
		expandNodeButton.setEnabled(false);
		northPanel.add(expandNodeButton);

		flipNodeButton = new JButton("Flip");
		flipNodeButton.addActionListener(this);
		flipNodeButton.setEnabled(false);
		northPanel.add(flipNodeButton);

		hideNodeButton = new JButton("Hide");
		hideNodeButton.addActionListener(this);
		hideNodeButton.setEnabled(false);
		northPanel.add(hideNodeButton);

		northPanel.add(new JLabel("       "));		

		// A check box labelled "Animate Off": ticking it stops the animation and unticking
		// restarts it.
		animateButton = new JCheckBox("Animate Off");
		animateButton.addActionListener(this);
		northPanel.add(animateButton);
		bounceButton = new JButton("Bounce");
		bounceButton.addActionListener(this);

		return northPanel;
	}

	JComponent createMainCanvas(int increment) {
		// The canvas shares the controller and model with the tables and is sized by the same font
		// increment.
		LayoutPanel mainCanvas = new LayoutPanel(controller, model);
		mainCanvas.adjustSize(increment);
		mainCanvas.setBackground(Color.white);
		mainCanvas.setBorder(new EtchedBorder(EtchedBorder.RAISED));
        // Passes the presentation model, which may be null, to the canvas.
        mainCanvas.setPPM(projectPM);
		JScrollPane scroller = new JScrollPane(mainCanvas);
		scroller.setPreferredSize(new Dimension(MAIN_WIDTH, MAIN_HEIGHT));
		return scroller;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == resetToLongButton) {
			controller.resetToLongContigs();
		} else if (e.getSource() == expandShortButton) {
			controller.expandShort();		
		} else if (e.getSource() == expandAllButton) {
				controller.expandAll();
		} else if (e.getSource() == animateButton) {
			// Selected means the "Animate Off" box is ticked, so the animation is stopped.
			boolean val = animateButton.getModel().isSelected();
			if (val)
				controller.stopAnimation();
			else
				controller.startAnimation();
		} else if (e.getSource() == bounceButton) {
			controller.bounceAnimation();
		} else if (e.getSource() == resetToNodeButton) {
			controller.resetToSelectedContig();
		} else if (e.getSource() == expandNodeButton) {
			controller.expandSelectedContig();
		} else if (e.getSource() == flipNodeButton) {
			controller.flipSelectedContig();			
		} else if (e.getSource() == hideNodeButton) {
			controller.hideSelectedContig();
		} else if (e.getSource() == setLongButton) {
			try {
				// Text that is not an integer is ignored and the long length is left unchanged.
				int len = Integer.parseInt(longSize.getText());
				controller.setLongLength(len);
			} catch (Exception ext) {

			}
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
	}

	// property changed
	@Override
	public void propertyChanged(Property property) {
        LOG.debug("pc property:" + property.getClass());
		if (property instanceof LongLenProperty) {
			LongLenProperty llp = (LongLenProperty) property;
			// Shows the model's current long length, including changes not made through this
			// field.
			longSize.setText("" + llp.getLength());
		} else if (property instanceof SelectedProperty) {
			SelectedProperty sp = (SelectedProperty) property;
			LayoutContig c = sp.getContig();
			// With no selected contig, all selection buttons are disabled and the info text is
			// cleared.
			if (c == null) {
				resetToNodeButton.setEnabled(false);
				expandNodeButton.setEnabled(false);
				flipNodeButton.setEnabled(false);
				hideNodeButton.setEnabled(false);
				contigInfoText.setText("");
			} else {

				resetToNodeButton.setEnabled(true);
				expandNodeButton.setEnabled(true);
				flipNodeButton.setEnabled(true);
				hideNodeButton.setEnabled(true);
				// Edge counts and flows are requested for end 0 (labelled 5') and end 1 (labelled
				// 3').
				contigInfoText.setText("\n" + c.getContig().getName() + ", " +
					c.getContig().getLength() + " bp\n\n" + 
					c.getContig().getSequence() + "\n\n" + 
					"5' Edges:  " + c.getContig().getNumEdges(0) + "\n" +
					"3' Edges:  " + c.getContig().getNumEdges(1)+ "\n\n" +
					"Thru Flows:\n" + c.getContig().getFlows() + "\n\n" +
					"5' Seq Flows:\n" + c.getContig().getSeqFlows(0) + "\n\n" +
					"3' Seq Flows:\n" + c.getContig().getSeqFlows(1) + "\n\n" +
					"5' Pair Flows:\n" + c.getContig().getPairFlows(0) + "\n\n" +
					"3' Pair Flows:\n" + c.getContig().getPairFlows(1) + "\n\n");
					// Moves the caret to the start so the scroll pane shows the top of the text
					// rather than its end.
					contigInfoText.setCaretPosition(0);
			}
		} else if (property instanceof ContigProperty) {
            LOG.info("property change - contig - set edit text:" + model.getGraphModel().getEditText() + ":");
            // Replaces the edit area with the graph model's edit text each time the contig
            // property changes, overwriting any unsaved typing.
            editText.setText(model.getGraphModel().getEditText());
		}
	}

	/**
	 * Builds and shows a modal dialog for a local reassembly. ReassembleTask receives the edit
	 * text, the graph model, the output area, the disabled close button and the Quick Output flag.
	 * Selections are cleared and the graph hidden first. Because the dialog is modal, the closing
	 * setVisible(true) blocks the caller until it is closed.
	 */
	public void startAssemblyDialog() {
		JTextArea runText = new JTextArea();
		JButton closeButton = new JButton("Close");
		closeButton.setEnabled(false);
		closeButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Hiding and then disposing the dialog releases its native resources; a new dialog
				// is built on the next run.
				runDialog.setVisible(false);
				runDialog.dispose();
			}
		});
		// No reference to the task is kept here; it works through the objects passed in.
		new ReassembleTask(editText.getText(), model.getGraphModel(), runText, closeButton, quickOutputBox.isSelected());
		contigTable.clearSelection();
		edgeTable.clearSelection();
		scaffoldTable.clearSelection();
		controller.hideAll();
		// Created modal and owned by the layout frame.
		runDialog = new JDialog(viewFrame, "Reassemble", true);

		JPanel closePanel = new JPanel();
		closePanel.setLayout(new BoxLayout(closePanel, BoxLayout.LINE_AXIS));
		closePanel.add(Box.createHorizontalGlue());
		closePanel.add(closeButton);
		// Insets the close button 5 pixels from the bottom and right edges.
		closePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 5));

		JPanel contentPane = new JPanel(new BorderLayout());
		JScrollPane scroller = new JScrollPane(runText);
		contentPane.add(scroller, BorderLayout.CENTER);
		contentPane.add(closePanel, BorderLayout.PAGE_END);
		contentPane.setOpaque(true);
		runDialog.setContentPane(contentPane);

		runDialog.setSize(new Dimension(500, 300));
		runDialog.setLocationRelativeTo(viewFrame);
		runDialog.setVisible(true);
	}

	// sorts the table whose header was clicked by the clicked column
	private class MouseHeaderTracker extends MouseAdapter {
		/**
		 * Converts the click's X position to a view column and then to a model index, so sorting
		 * stays correct after columns are dragged into a new order.
		 */
		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getSource() == contigTable.getTableHeader()) {
				TableColumnModel columnModel = contigTable.getTableHeader()
						.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = columnModel.getColumn(viewColumn).getModelIndex();
				contigModel.sortByColumn(column);
			} else if (e.getSource() == edgeTable.getTableHeader()) {
				TableColumnModel columnModel = edgeTable.getTableHeader()
						.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = columnModel.getColumn(viewColumn).getModelIndex();
				edgeModel.sortByColumn(column);
			} else if (e.getSource() == scaffoldTable.getTableHeader()) {
				TableColumnModel columnModel = scaffoldTable.getTableHeader()
						.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = columnModel.getColumn(viewColumn).getModelIndex();
				scaffoldModel.sortByColumn(column);
			} else if (e.getSource() == diffTable.getTableHeader()) {
				TableColumnModel columnModel = diffTable.getTableHeader()
						.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = columnModel.getColumn(viewColumn).getModelIndex();
				diffModel.sortByColumn(column);
			}
		}
	}
	
	/**
	 * Modify the default size of font resources by adding an increment.
	 * Maintain the font type but change the size.
	 *
	 * @param increment
	 *            Change in font size.
	 */
	private void adjustResourceSize(int increment) {
		// Works through every UI default whose value is a Font.
		final UIDefaults defaults = UIManager.getDefaults();
		final Enumeration keys = defaults.keys();
		while (keys.hasMoreElements()) {
			final Object key = keys.nextElement();
			Object value = defaults.get(key);
			if (value != null && value instanceof Font) {
				// Clearing the key drops any font set earlier, so getFont returns the
				// look-and-feel base font. Repeated calls therefore do not compound: 12 with +2
				// gives 14 each time, not 16.
				UIManager.put(key, null); // We need to do this
				Font font = UIManager.getFont(key);
				if (font != null) {
					float size = font.getSize2D();
					// FontUIResource marks the font as a UI resource, so a later look-and-feel
					// change may replace it.
					UIManager.put(key, new FontUIResource(font
							.deriveFont(size + increment)));
				}
			}
		}
	}
}
