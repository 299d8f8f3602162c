/*
 * Builds a Swing panel for browsing scaffolds, with a sortable single-selection table on the left
 * and a scaffold plot in the centre, both fed from the ScaffoldModel's scaffold-contig property.
 * When a table row is selected, the view row is converted to a model row and the scaffold is
 * fetched from the table model. That scaffold is looked up again by id in the property's scaffold
 * metadata and handed to the plot; clearing the selection passes null instead. Clicking a table
 * header sorts the table model by that column. createContents builds the table and then the plot
 * that the selection listener writes to.
 */
package com.melsato.assembly.graph.scaffold;

import com.melsato.analysis.Utilities;
import com.melsato.analysis.plot.HistoClumpPlot;
import com.melsato.analysis.plot.HistoData;
import com.melsato.analysis.plot.HistoDatable;
import com.melsato.analysis.plot.HistoRec;
import com.melsato.assembly.graph.LayoutView;
import com.melsato.assembly.graph.Property;
import com.melsato.assembly.graph.PropertyListener;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.roche.RocheMeasures;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScaffoldView implements ActionListener, ListSelectionListener, PropertyListener 
 {

	private static final Resources RESOURCES = ResourceFactory.get(ScaffoldView.class);
	private static final Log LOG = LogFactory.getLog(LayoutView.class);	
	
	ProjectPresentationModel _ppm;
	Project _project;
	
	/**
	 * Source of the scaffold-contig property shared by the table model and the selection
	 * listeners.
	 */
	ScaffoldModel model;
	
	MouseHeaderTracker headerTracker;
	
	private ScaffoldContigTableModel scaffoldModel;
	private JTable scaffoldTable;
	/**
	 * Assigned by createView or createPlotArea; the selection listeners dereference it, so it must
	 * be set before a row can be selected.
	 */
	ScaffoldPlot mainCanvas;
	/**
	 * Title of the single tab in the west tabbed pane built by createDataTablesX.
	 */
	private String scaffoldsTab = "Scaffolds";

	
	/**
	 * Wraps the scaffold-contig property in the table model and registers this view as a listener
	 * on it, so propertyChanged is called when that property notifies its listeners.
	 */
	public ScaffoldView(ScaffoldModel model, ProjectPresentationModel ppm)
	  {
		_ppm = ppm;
		_project = ppm.getBean();

		this.model = model;
		scaffoldModel = new ScaffoldContigTableModel(model.getScaffoldContigProperty());
		
		this.model.getScaffoldContigProperty().addListener(this);
	  }	
	
	public JTable getScaffoldTable()
	  {
		return scaffoldTable;
	  }
	
	/**
	 * Places spacer controls at the top, the tabbed table at the west and the plot panel in the
	 * centre; the table is built before createView assigns mainCanvas, and both exist before the
	 * user can select anything.
	 */
	void createContents(Container content, int increment)
	  {
		content.setLayout(new BorderLayout());
			
		// controls
		JComponent controls = createControls();

		content.add(controls, BorderLayout.NORTH);

		// data tables
		JComponent dataTables = createDataTablesX();

		content.add(dataTables, BorderLayout.WEST);

		
		JComponent mainCanvas = createView();

		mainCanvas.setPreferredSize(new Dimension(700, 500));
		mainCanvas.setMinimumSize(new Dimension(600, 300));

		content.add(mainCanvas, BorderLayout.CENTER);


	  }

	/**
	 * Returns a single row of cols/2 = 4 blank labels, used only as spacing above the table and
	 * plot.
	 */
	JComponent createControls()
	{
	  JPanel jp = new JPanel();
	  int cols = 8;
	  jp.setLayout(new GridLayout(1, cols));
	  
	  for (int i = 0; i < cols/2; i++) 
	    {
		JLabel jl = new JLabel("    ");
		jp.add(jl);
	    }
	  
	  return jp;
	}
	
	/**
	 * Builds the scaffold table straight into a vertical panel, with the same selection and
	 * header-sorting wiring as createDataTablesX but without a tab.
	 */
	JComponent createDataTables() 
	{
		JPanel westPanel = new JPanel();
		westPanel.setLayout(new BoxLayout(westPanel, BoxLayout.PAGE_AXIS));

		// Table of scaffolds

		this.headerTracker = new MouseHeaderTracker();
		scaffoldTable = new JTable(scaffoldModel);

		scaffoldTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scaffoldTable.setRowSelectionAllowed(true);
		scaffoldTable.setColumnSelectionAllowed(false);

		scaffoldTable.getTableHeader().addMouseListener(headerTracker);

		scaffoldTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent event) 
			  {
				// Skips intermediate events while the selection is still changing, so the plot is
				// updated once per settled selection.
				if (event.getValueIsAdjusting()) return;
				
				int viewRow = scaffoldTable.getSelectedRow();
				if (viewRow >= 0)
			      {
				    // When sorting is enabled, view coordinates and model coordinates must be handled
				    int modelRow = scaffoldModel.convertRowIndexToModel(viewRow);

				    // The re-fetch by id means the plot receives the scaffold object held by the
				    // property's scaffold metadata.
				    Scaffold s = scaffoldModel.getScaffold(modelRow+1);
				    ScaffoldContigProperty tcp = model.getScaffoldContigProperty();
				    Scaffold s2 = tcp.getScaffoldMeta().getScaffold(s.getId());
				    mainCanvas.setSelectedScaffold(s2);
			      }
				else
				  {
					 // A negative row means nothing is selected, so the plot's selection is
					 // cleared.
					 mainCanvas.setSelectedScaffold(null);
				  }
			  }
		});

		// Adjust the size of the columns
		int columns = scaffoldModel.getColumnCount();
		// View column order still matches the model at this point, so index i picks the model's
		// preferred width for the same column.
		for (int i = 0; i < columns; i++) 
		  {
		    TableColumn column = scaffoldTable.getColumnModel().getColumn(i);
		    column.setPreferredWidth(scaffoldModel.getColumnPreferredWidth(i));
		  }

		JScrollPane listScroller = new JScrollPane(scaffoldTable);
		westPanel.add(listScroller);

		return westPanel;
	}
	

	/**
	 * Builds the scaffold table inside a tabbed pane titled by scaffoldsTab; this is the variant
	 * createContents uses.
	 */
	JComponent createDataTablesX( ) 
	{
		JPanel westPanel = new JPanel();
		westPanel.setLayout(new BoxLayout(westPanel, BoxLayout.PAGE_AXIS));

		JTabbedPane toptabs = new JTabbedPane();

		
		// Table of scaffolds
		this.headerTracker = new MouseHeaderTracker();
		scaffoldTable = new JTable(scaffoldModel);

		scaffoldTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scaffoldTable.setRowSelectionAllowed(true);
		scaffoldTable.setColumnSelectionAllowed(false);

		scaffoldTable.getTableHeader().addMouseListener(headerTracker);

		scaffoldTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent event) 
			  {
				if (event.getValueIsAdjusting()) return;
				
				int viewRow = scaffoldTable.getSelectedRow();
				if (viewRow >= 0)
			      {
				    // When sorting is enabled, view coordinates and model coordinates must be handled
				    int modelRow = scaffoldModel.convertRowIndexToModel(viewRow);

				    // Example: if sorting moves model row 4 to view row 0, selecting the top row
				    // asks the table model for scaffold 5.
				    Scaffold s = scaffoldModel.getScaffold(modelRow+1);
				    ScaffoldContigProperty tcp = model.getScaffoldContigProperty();
				    Scaffold s2 = tcp.getScaffoldMeta().getScaffold(s.getId());
				    mainCanvas.setSelectedScaffold(s2);
			      }
				else
				  {
					 mainCanvas.setSelectedScaffold(null);
				  }
			  }
		});

		// Adjust the size of the columns
		int columns = scaffoldModel.getColumnCount();
		for (int i = 0; i < columns; i++) 
		  {
		    TableColumn column = scaffoldTable.getColumnModel().getColumn(i);
		    column.setPreferredWidth(scaffoldModel.getColumnPreferredWidth(i));
		  }

		JScrollPane listScroller = new JScrollPane(scaffoldTable);

		// The scroll pane is the tab content, so the table keeps its header and scrolling inside
		// the tab.
		toptabs.addTab(scaffoldsTab, listScroller);
		

		westPanel.add(toptabs);

		return westPanel;
	}
	
	/**
	 * Builds a sample histogram of 20 single-bar clumps. Clump j holds one red bar at x = j with
	 * height j*10, so clump 3 is a bar of height 30 labelled c:4.
	 */
	JComponent createPlot()
	  {
		int xnum = 20;
		
		float [] xValues = new float [xnum];
		String [] columnLabels = new String [xnum];
		for (int i = 0; i < xnum; i++)
		  {
			xValues[i] = i;
			columnLabels[i] = "c:" + (i + 1);
		  }
		
		List<HistoDatable> clumps = new ArrayList<HistoDatable> (xValues.length);

		for (int j = 0; j < xValues.length; j++) 
		  {
			HistoData histoData = new HistoData(null, 1f);
			  
		    Color color = Color.red;
		    float yValue = j * 10f;
		    HistoRec bar = new HistoRec(xValues[j], yValue, color);
		    histoData.addBar(bar);
	 
			clumps.add(histoData);
		  }

		String[] MOUSE_LABELS = { "m1", "m2", "m3" };

		HistoClumpPlot plot = new HistoClumpPlot(clumps, xValues, columnLabels, MOUSE_LABELS);
		plot.setAxisLabels("L_REGION", "FM_YAXIS", false);
		plot.setGridLines(true, false);

		plot.addMouseListeners();
		
		return new JScrollPane(plot);
	  }

	/**
	 * Ignores increment and returns the sample histogram from createPlot.
	 */
	JComponent xcreateMainCanvasPlot(int increment) 
	  {
		return createPlot();
	  }

	
	/**
	 * Lays out a Fit button, three coloured legend labels and the scrolling ScaffoldPlot on a
	 * FormLayout grid whose size strings go through RocheMeasures.convert first. The grid has 10
	 * columns and 7 rows, so the scroller at xywh(4,3,7,5) spans columns 4 to 10 and rows 3 to 7,
	 * including the last growing column and row.
	 */
	JComponent createView()
	  {
		String columns = "(B/2)RU,  pref, (B/2)RU, pref, (B/2)RU, pref, (B/2)RU, pref, (B/2)RU, fill:pref:grow";
		String rows = "(B*4)RU, (B/2)RU, (B*4)RU, (B*4)RU, (B*4)RU, (B*4)RU, fill:pref:grow";
		
		FormLayout layout = new FormLayout(RocheMeasures.convert(columns), RocheMeasures.convert(rows));
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints constraints = new CellConstraints();
	
		ScaffoldPlot plot = new ScaffoldPlot();

		// Buttons
		JComponent jc1 = Utilities.createButton("Fit", RESOURCES.getIcon("fit"), plot, "fit");
		builder.add(jc1, constraints.xy(2,3));
		
	
		
		// Labels
		JLabel jl1 = new JLabel(UIUtilities.toHTML("Gap Length"));
		jl1.setOpaque(true);
		jl1.setBackground(Color.blue);
		jl1.setForeground(Color.white);
		
		builder.add(jl1, constraints.xy(4,1));

		JLabel jl2 = new JLabel(UIUtilities.toHTML("Contig Length"));
		jl2.setOpaque(true);
		jl2.setBackground(Color.green);
		
		builder.add(jl2, constraints.xy(6,1));

		JLabel jl3 = new JLabel(UIUtilities.toHTML("Contig Depth"));
		
		jl3.setOpaque(true);
		jl3.setBackground(Color.red);
		jl3.setForeground(Color.white);
		
		builder.add(jl3, constraints.xy(8,1));
		
		JScrollPane scroller = new JScrollPane(plot);
		
		// Publishes this plot to the selection listeners, replacing any plot set earlier by
		// createPlotArea.
		mainCanvas = plot; 
		
		builder.add(scroller, constraints.xywh(4,3,7,5));
	
		JComponent comp = builder.getPanel();
		comp.setName("style:RocheWorkingAreaStyle");
		
		return comp;
	  }
		
	
	/**
	 * Builds an alternative plot area with a 4x1 column of buttons labelled b:1 to b:4 to the left
	 * of a scrolling ScaffoldPlot. It also assigns mainCanvas, so whichever builder runs last
	 * decides which plot receives selections.
	 */
	JComponent createPlotArea(int increment) 
	  {
		 JPanel jp = new JPanel();

		 jp.setLayout(new BorderLayout());

		// button column
		 JPanel tp = new JPanel();
		 int bn = 4;
		 tp.setLayout(new GridLayout(bn, 1));
		 
		 for (int i = 0; i < bn; i++) 
		   {
			 JButton jb = new JButton("b:" + (i + 1));
			 jp.setMaximumSize(new Dimension(40, 40));
			 tp.add(jb);
		   }

		 jp.add(tp, BorderLayout.WEST);
		 
		// plot
		ScaffoldPlot plot = new ScaffoldPlot();
		
		JScrollPane scroller = new JScrollPane(plot);

		mainCanvas = plot; 

		jp.add(scroller, BorderLayout.CENTER);
		
		return jp;
	  }
		

	@Override
	public void actionPerformed(ActionEvent e) 
	  {
		
	  }

	@Override
	public void valueChanged(ListSelectionEvent e) 
	  {
		if (!e.getValueIsAdjusting())
		  {
		  }
	  }

	@Override
	public void propertyChanged(Property p) 
	  {

		
	  }
	
	
	  
	/**
	 * Turns the click's x position into a view column, then maps it to the model index before
	 * sortByColumn, so sorting picks the right column even after columns are dragged into a new
	 * order.
	 */
	private class MouseHeaderTracker extends MouseAdapter 
	    {
		  @Override		
		  public void mouseClicked(MouseEvent e) 
		    {
		     if (e.getSource() == scaffoldTable.getTableHeader())
		        {
		          TableColumnModel columnModel = scaffoldTable.getTableHeader().getColumnModel();
		          int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		          int column = columnModel.getColumn(viewColumn).getModelIndex();
		          scaffoldModel.sortByColumn(column);
		        }
		    }	
	    }	
			
	/**
	 * Rescales every font in the UI defaults by increment points. Putting null first removes any
	 * developer override, so UIManager.getFont then returns the look-and-feel font. Repeated calls
	 * therefore size from that base instead of compounding: a 12pt font with increment 2 becomes
	 * 14pt on every call, never 16pt. A key with no look-and-feel font stays removed.
	 */
	private void adjustResourceSize(int increment) 
      {
	    UIDefaults defaults = UIManager.getDefaults();
	    Enumeration keys = defaults.keys();

	    while (keys.hasMoreElements()) 
	      {
	        Object key = keys.nextElement();
	        Object value = defaults.get(key);
	        if (value != null && value instanceof Font)
	          {
	    		UIManager.put(key, null);
              	Font font = UIManager.getFont(key);
                if (font != null)
                  {
                	float size = font.getSize2D();
                	UIManager.put(key, new FontUIResource(font.deriveFont(size + increment)));
                  }
	          }
	      }
				
	  }
			
 }
