/*
 * Builds the project window's tabbed area: populate calls createTabs, which fills a
 * LabeledTabbedPane keyed by ProjectPaneTabs constants and then wires up tab enabling. The project
 * bean decides which tabs appear. Multiplex projects get summary and cross-sample tabs. Other
 * projects get graph, mapping, alignment and flowgram tabs, and the mapping tabs appear only for
 * Mapper projects. Every view is built from the shared projectPM and assemblyPM presentation
 * models, so all tabs show the same project state. In non-multiplex mode, ProjectPaneTabsEnabler
 * ties tab enabling to the project's results-availability properties.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.AppPresenter;
import com.melsato.assembly.model.Assembler;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.ProjectSequenceType;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.model.TableDataRecordType;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.view.multiplex.MultiplexSummaryView;
import com.melsato.assembly.view.multiplex.ProjectMultiplexView;
import com.melsato.assembly.view.multiplex.SamplesAlignmentView;
import com.melsato.assembly.view.projectdata.ProjectView;
import com.melsato.assembly.view.results.HCDiffsTableModel;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ProjectPane extends RocheBuilder
{
	private final Resources resources     = ResourceFactory.get(getClass());
	/**
	 * One growing column and one growing row; populate places the tab pane in the single cell (1,
	 * 1).
	 */
	private final static String[] LAYOUT  = { "fill:default:grow", "fill:default:grow" };
	
	private final ProjectPresentationModel     projectPM;
	private final AppPresenter                 appPresenter;
	/**
	 * Fetched once from the presenter at construction and shared with the results, alignment and
	 * cross-sample views.
	 */
	private final PresentationModel<Assembler> assemblyPM;
	
	/**
	 * Assigned only in createTabs, so it stays null until populate has run; setActiveTab and
	 * tabEnablers depend on that having happened.
	 */
	private LabeledTabbedPane  tabbedPane;

	public ProjectPane(AppPresenter app, ProjectPresentationModel pm)
	{
		this.appPresenter = app;
		this.projectPM    = pm;
		this.assemblyPM   = appPresenter.getAssemblerPM();
	}
	
	@Override
	public String[] getLayoutSpecs()
	{
		return LAYOUT;
	}

	@Override
	public PanelBuilder populate(final PanelBuilder builder, final CellConstraints cc) throws BuilderException
	{
		// The tabs must exist before the pane is handed to the builder.
		createTabs();
		builder.add(tabbedPane,		cc.xy(1, 1));
		return builder;
	}

	private void createTabs() throws BuilderException
	{
		// create tabbed pane
		tabbedPane = new LabeledTabbedPane(ProjectPaneTabs.Overview);
		
		// Scroll layout keeps all tabs on one row and adds scroll arrows when they overflow,
		// rather than wrapping into several rows.
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		
		// Tabs are added in display order. For a non-multiplex Mapper project with the graph view
		// enabled, the order is Overview, Project, Parameters, ResultFiles, GraphResults,
		// MappingVarHC, MappingStatus, AlignmentResults, Flowgrams.
		tabbedPane.add(ProjectPaneTabs.Overview,
				createProjectOverviewView());
		
		//General Assemblers Project view
		if(projectPM.getBean().isMultiplexMode())
			tabbedPane.add(ProjectPaneTabs.Project,
					createProjectMultiplexView());
		else
			tabbedPane.add(ProjectPaneTabs.Project,
					createProjectView());
		
		Component c;
		// Parameters. The same view for multiplexed or not
		c = createProjectParametersView();
		tabbedPane.add(ProjectPaneTabs.Parameters, c);
		
		// Result files
		c = createProjectResultsView(assemblyPM, projectPM);
		tabbedPane.add(ProjectPaneTabs.ResultFiles, c);
		
		if(projectPM.getBean().isMultiplexMode())
		{
			createSampleTabs(); 
		}
		else
		{
			//graph
			if(Project.isGraphViewEnabled())
				tabbedPane.add(ProjectPaneTabs.GraphResults,
					createGraphView());
			
			//mapping variants & Status
			if(projectPM.getBean().getProjectType() == ProjectType.Mapper)
			{
				// Both mapping tabs are added only for Mapper projects, and tabEnablers binds them
				// under the same condition.
				tabbedPane.add(ProjectPaneTabs.MappingVarHC,
						createVariantsHCView(projectPM));
				
				tabbedPane.add(ProjectPaneTabs.MappingStatus,
						createMappingStatusView(projectPM));
			}
			
			//alignment
			tabbedPane.add(ProjectPaneTabs.AlignmentResults,
					createProjectAlignmentResultsView());
				
			//Flowgrams
			tabbedPane.add(ProjectPaneTabs.Flowgrams,
					createProjectFlowgramView());
		}
		
		// The small minimum size lets surrounding layouts shrink the pane far below its preferred
		// size.
		tabbedPane.setMinimumSize(new Dimension (10, 80));

		// Runs last because the enabler works on the tabs already added to the pane.
		tabEnablers();
	}
	
	/**
	 * connectAndUpdate copies each model's current value into the enabler at once and then follows
	 * later changes, so every bound tab starts in the correct state. The graph tab follows
	 * ValidGraphResultsAvailable. Alignment, flowgram and both mapping tabs follow
	 * ValidComputationResultsAvailable. The conditions repeat those in createTabs, so only tabs
	 * that were added get bound. Multiplex projects bind none and their tabs are left as created.
	 */
	private void tabEnablers()
	{
		final ValueModel resultsTabsEnabledVM = projectPM.getModel    (com.melsato.Utilities.beanName(Property.ValidComputationResultsAvailable));
		final ValueModel graphTabsEnabledVM   = projectPM.getModel    (com.melsato.Utilities.beanName(Property.ValidGraphResultsAvailable));
		// Target property names come from the enabler's Property constants, which are spelled like
		// its accessor pairs so the connector can find them.
		final ProjectPaneTabsEnabler tabsEnabler  = new ProjectPaneTabsEnabler(tabbedPane);

		// non multiplex
		if(!projectPM.getBean().isMultiplexMode())
		{
			if(Project.isGraphViewEnabled())
				PropertyConnector.connectAndUpdate(graphTabsEnabledVM,  tabsEnabler, com.melsato.Utilities.beanName(ProjectPaneTabsEnabler.Property.GraphResultsTabEnabled));
				
			PropertyConnector.connectAndUpdate(resultsTabsEnabledVM, tabsEnabler, com.melsato.Utilities.beanName(ProjectPaneTabsEnabler.Property.AlignmentResultsTabEnabled));
			PropertyConnector.connectAndUpdate(resultsTabsEnabledVM, tabsEnabler, com.melsato.Utilities.beanName(ProjectPaneTabsEnabler.Property.FlowgramTabEnabled));
			if (projectPM.getBean().getProjectType() == ProjectType.Mapper)
			{
				PropertyConnector.connectAndUpdate(resultsTabsEnabledVM, tabsEnabler, com.melsato.Utilities.beanName(ProjectPaneTabsEnabler.Property.MappingVarDiffTabEnabled));
				PropertyConnector.connectAndUpdate(resultsTabsEnabledVM, tabsEnabler, com.melsato.Utilities.beanName(ProjectPaneTabsEnabler.Property.MappingStatusTabEnabled));
			}
		}
	}


	/**
	 * Sets the currently active tab.	
	 * 
	 * @param tab
	 *            the active tab
	 */
	public void setActiveTab(ProjectPaneTabs tab)
	{
		tabbedPane.setSelectedTab(tab);
	}
	
	private Component createProjectOverviewView() throws BuilderException
	{
		return new ProjectOverview(projectPM).get();
	}
	
	private Component createProjectView() throws BuilderException
	{
		return new ProjectView(appPresenter, projectPM).get();
	}
	
	// Project view for multiplex mode, wrapped in a validation feedback panel
	private Component createProjectMultiplexView() throws BuilderException
	{
		// The view is cast to JComponent because the feedback panel wraps a JComponent together
		// with the project's validation result model.
		final ProjectMultiplexView projectView = 
			new ProjectMultiplexView(projectPM, appPresenter.getAssemblerPM());
		final TabIconFeedbackPanel feedback    =
			new TabIconFeedbackPanel(projectPM.getValidationResultModel(), (JComponent) projectView.get());
		
		// A single filling cell hosts the feedback panel so that it stretches with the tab.
		final JPanel panel = new JPanel(new FormLayout("fill:pref:grow", "fill:pref:grow"));
		CellConstraints cc = new CellConstraints();
		panel.add(feedback,       cc.xy(1, 1));
		
		return panel;
	}
	
	private Component createGraphView() throws BuilderException
	{
		return new ProjectAlignmentGraphResults(projectPM).get();
	}
	
	private Component createProjectParametersView() throws BuilderException
	{
		return new ProjectParametersPhaseC(projectPM).get();
	}
	
	private Component createProjectResultsView(PresentationModel<Assembler> assemblyPM,
											   ProjectPresentationModel projectPM)	throws BuilderException
	{
		final ProjectResults resultsView = new ProjectResults(assemblyPM, projectPM);
		Component            resultsComp = resultsView.get();
		
	    // Refreshes the project's result file list every time this component becomes visible, for
	    // example when its tab is selected, so files written since the last visit appear.
	    resultsComp.addComponentListener(new ComponentAdapter ()
		{ // update result files
	    	@Override
	    	public void componentShown(ComponentEvent e)
			{
				projectPM.getBean().updateResultFiles();
			}
		});

		return resultsComp;
	}
	
//					     The following methods support mapping tabs
////////////////////////////////////////////////////////////////////////////////////////////////////////

    // Mapping Variants/Differences tab
	private Component createVariantsHCView(ProjectPresentationModel projectPM) throws BuilderException
	{
		// This nested pane holds three sub-tabs whose tooltips show row counts. The three create
		// calls must stay in this order, because each returns a fixed index (0, 1, 2) that must
		// match the position where its tab lands.
		final JTabbedPane tabber = new JTabbedPane();
		
		final int hcDiffsIndex       = createHCDiffsTab(projectPM, tabber);
		final int hcrrIndex          = createStructuralRearangementsTab(projectPM, tabber);
		final int hcsvIndex          = createStructuralVariantsTab(projectPM, tabber);
		
		// Each listener recomputes its tooltip on every change to its table model. With 12 diff
		// rows, the first sub-tab's tooltip reads "12". The index captured from the create call
		// ties each count to its own tab.
		projectPM.getHCDiffsTable().getModel().addTableModelListener(new TableModelListener()
		{
			@Override
			public void tableChanged(TableModelEvent e)
			{
				final String tt = String.valueOf(projectPM.getHCDiffsTable().getRowCount());
				tabber.setToolTipTextAt(hcDiffsIndex, tt);
			}
        });
		
		projectPM.getHCStructVarsTable().getModel().addTableModelListener(new TableModelListener()
		{
			@Override
			public void tableChanged(TableModelEvent e)
			{
				final String tt = String.valueOf(projectPM.getHCStructVarsTable().getRowCount());
				tabber.setToolTipTextAt(hcsvIndex, tt);
			}
        });
		
		projectPM.getHcRearrangementRegionTable().getModel().addTableModelListener(new TableModelListener()
		{
			@Override
			public void tableChanged(TableModelEvent e)
			{
				final String tt = String.valueOf(projectPM.getHcRearrangementRegionTable().getRowCount());
				tabber.setToolTipTextAt(hcrrIndex, tt);
			}
        });
		
		return tabber;
	}
	
	// Mapping Variants/Differences (HCDiff) inside tab
	private int createHCDiffsTab(ProjectPresentationModel projectPM, JTabbedPane tabber) throws BuilderException
	{
		final ProjectHCDiffsView  hcDiffsView  = new ProjectHCDiffsView(
				projectPM, new HCDiffsTableModel(projectPM.getBean()), AppPresenter.getTableColumnDescriptors(TableDataRecordType.TdrHCDiff));

		final Component           componentHCD = hcDiffsView.get();
		
		componentHCD.setName("style:RocheWorkingAreaStyle");
		tabber.addTab(resources.getString("tab.variants.hcdiffs"),
				componentHCD);
		
		// Fixed at 0 because createVariantsHCView adds this tab first, to an empty tabber.
		final int hcDiffsIndex = 0;
		// Sets the initial row count; the listener registered in createVariantsHCView keeps it
		// current afterwards.
		final String tt = String.valueOf(projectPM.getHCDiffsTable().getRowCount());
		tabber.setToolTipTextAt(hcDiffsIndex, tt);
		return hcDiffsIndex;
	}
	
	// Mapping Variants/Differences (structural variants) inside tab
	private int createStructuralVariantsTab(ProjectPresentationModel projectPM, JTabbedPane tabber) throws BuilderException
    {
	    ProjectMappingHCSVView hcsvView =  new ProjectMappingHCSVView(projectPM);
	    final JComponent htmlPane = (JComponent)hcsvView.get();
	    
	    htmlPane.setName("style:RocheWorkingAreaStyle");
	    
	    tabber.addTab(resources.getString("tab.variants.struct.variants"), htmlPane);
	    
	    // Fixed at 2 because this tab is added third, after the diffs and rearrangements tabs.
	    final int hcsvIndex = 2;
	    final String tt3 = String.valueOf(projectPM.getHCStructVarsTable().getRowCount());
	    tabber.setToolTipTextAt(hcsvIndex, tt3);
	    return hcsvIndex;
    }

    // Mapping Variants/Differences (rearrangement regions) inside tab
	private int createStructuralRearangementsTab(ProjectPresentationModel projectPM, JTabbedPane tabber) throws BuilderException
    {
        final ProjectMappingRearrangementView  hcrrView  = new ProjectMappingRearrangementView(projectPM);
    	final Component           componentRR = hcrrView.get();
    	
        componentRR.setName("style:RocheWorkingAreaStyle");
        tabber.addTab(resources.getString("tab.variants.rearrangement"),	componentRR);
    	
    	// Fixed at 1 because this tab is added second, right after the diffs tab.
    	final int hcrrIndex = 1;
    	final String tt2 = String.valueOf(projectPM.getHcRearrangementRegionTable().getRowCount());
        tabber.setToolTipTextAt(hcrrIndex, tt2);
        return hcrrIndex;
    }

//////////////////////////////////////////////////////////////////////////////////////////

    // Mapping Status tab
	private Component createMappingStatusView(PresentationModel<Project> projectPM) throws BuilderException
    {
	    // tabs.add(component, title) treats the String constraint as the tab title.
	    final JTabbedPane tabs = new JTabbedPane();
	    
	    final String  refStatusTabTitle  = "Ref Status";
	    final String  geneStatusTabTitle = "Gene Status";
	            
	    final ProjectMappingReferenceStatusView msRefView  = new ProjectMappingReferenceStatusView(projectPM);
        final Component      refStatusComponent = msRefView.get();
        refStatusComponent.setName("style:RocheWorkingAreaStyle");
        tabs.add(refStatusComponent, refStatusTabTitle);
        
        // gene status tab is enabled only for cDNA sequence type projects
        if(projectPM.getBean().getProjectSequenceType() == ProjectSequenceType.cDNA)
        {
        	final ProjectMappingGeneStatusView   msGeneView = new ProjectMappingGeneStatusView(projectPM);
        	final Component           geneStatusComponent = msGeneView.get();
        	geneStatusComponent.setName("style:RocheWorkingAreaStyle");
        	tabs.add(geneStatusComponent, geneStatusTabTitle);
        }
        else
        {
        	// For projects that are not cDNA, a disabled placeholder keeps the Gene Status tab in
        	// place, and its tooltip repeats the reason the data is missing.
        	final String emptyStr = "This data is not available for genomic projects";
        	final JLabel emptyLabel = new JLabel(emptyStr);
        	tabs.add(emptyLabel, geneStatusTabTitle);
        	
        	// The index is looked up by title instead of being assumed to be 1.
        	final int tindex        = tabs.indexOfTab(geneStatusTabTitle);
        	final boolean enabled   = false;
        	tabs.setEnabledAt    (tindex, enabled);
        	tabs.setToolTipTextAt(tindex, emptyStr);
        }
        
        return tabs;
    }

    private Component createMultiplexSummaryView() throws BuilderException
	{
		return new MultiplexSummaryView(projectPM).get();
	}

	private Component createProjectAlignmentResultsView() throws BuilderException
	{
		return new ProjectAlignmentResults(assemblyPM, projectPM).get();
	}
	
	private Component createProjectAlignmentResultsView(final PresentationModel<Assembler> assemblyPM,
														final ProjectPresentationModel projectPM) throws BuilderException
	{
		return new ProjectAlignmentResults(assemblyPM, projectPM).get();
	}
	
	private Component createProjectFlowgramView() throws BuilderException
	{
		return new FlowgramPane(projectPM).get();
	}
	
	/**
	 * These tabs are multiplex only. The summary tab is always added, and the cross-sample
	 * alignment view is added only for Mapper projects; that view also receives this pane.
	 */
	private void createSampleTabs ()
	throws BuilderException
	{
		Component c = createMultiplexSummaryView();
		tabbedPane.add(ProjectPaneTabs.SummaryResults, c);
		
		if(projectPM.getBean().getProjectType() == ProjectType.Mapper)
		{
		    SamplesAlignmentView sav = new SamplesAlignmentView(projectPM, assemblyPM, this);
		    c = sav.get();
		    // A 400x300 minimum keeps the alignment view from being squeezed when the window is
		    // small.
		    c.setMinimumSize(new Dimension (400, 300));
		    tabbedPane.add(ProjectPaneTabs.CrossSampleAlignments, c);
		}
	}
}
