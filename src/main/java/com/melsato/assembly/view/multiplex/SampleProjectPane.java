/*
 * Builds a Swing panel that shows one project's results in a tabbed pane. populate creates the
 * tabbed pane with the result-files tab as its fallback, reads the project's full path from the
 * project presentation model, opens a separate Project on that path with its own event hub, then
 * clears and refills the tabs. Which tabs appear depends on the project type: mapper projects get
 * variant and mapping-status tabs between the result-files tab and the alignment and flowgram
 * tabs. Tabs are addressed through enum constants whose titles double as the lookup key into the
 * tabbed pane.
 */
package com.melsato.assembly.view.multiplex;

import com.melsato.assembly.model.Assembler;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.ProjectSequenceType;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.view.FlowgramPane;
import com.melsato.assembly.view.ProjectAlignmentResults;
import com.melsato.assembly.view.ProjectMappingGeneStatusView;
import com.melsato.assembly.view.ProjectMappingHCSVView;
import com.melsato.assembly.view.ProjectMappingRearrangementView;
import com.melsato.assembly.view.ProjectMappingReferenceStatusView;
import com.melsato.assembly.view.ProjectResults;
import com.melsato.observer.EventHub;
import com.melsato.observer.EventHubAdapter;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SampleProjectPane extends RocheBuilder {
	private final Log log = LogFactory.getLog(getClass());
	private static final Resources RESOURCES = ResourceFactory.get(SampleProjectPane.class);
	/**
	 * Returned by getLayoutSpecs; both specs fill and grow, so the single tabbed pane added at
	 * cell 1,1 takes any spare space.
	 */
	private static final String[] LAYOUT = { "fill:default:grow", "fill:default:grow" };

	/**
	 * Created only in populate, so createSampleProjectResults and createSampleResultTabs must not
	 * run before it.
	 */
	private SampleLabeledTabbedPane sampleTabbedPane;
	
	private final ProjectPresentationModel projectPM;
	private final PresentationModel<Assembler> assemblyPM;
	
	private JEditorPane resultContextPane;
	private JList resultList;
	
	public void setActiveTab(SampleProjectPaneTabs tab) {
		// there are no more tabs
		log.error("TODO - setActiverTab - no more tabs - tree");
	}
	
	/*
	 * Encapsulate the labels and tooltips
	 */
	public static enum SampleProjectPaneTabs {
		/**
		 * Actual tab positions depend on the project type: for a non-mapper project only three
		 * tabs exist, so AlignmentResults sits at position 1 and Flowgrams at 2.
		 */
		ResultFiles(RESOURCES.getString("tab.results")), // index 0
		/**
		 * The active tooltip is null, so enabling this tab through setEnabledAtTab sets its
		 * tooltip to null and clears the inactive text.
		 */
		MappingVarHC(RESOURCES.getString("tab.variants"), null, RESOURCES.getString("tab.variants.inactive.tooltip")), // index 1
		MappingStatus(RESOURCES.getString("tab.mapping.status"), null, RESOURCES.getString("tab.mapping.status.inactive.tooltip")), // index 2
		AlignmentResults(RESOURCES.getString("tab.alignment"), null, RESOURCES.getString("tab.alignment.inactive.tooltip")), // index 3
		Flowgrams(RESOURCES.getString("tab.flowgram"), null, RESOURCES.getString("tab.flowgram.inactive.tooltip")); // index 4
	
		private String tabTitle;
		private String activeToolTip;
		private String inactiveToolTip;
	
		/**
		 * Leaves both tooltips null, so enabling or disabling this tab sets a null tooltip.
		 */
		private SampleProjectPaneTabs(String tabTitle) {
			this(tabTitle, null, null);
		}
	
		private SampleProjectPaneTabs(String tabTitle, String activeToolTip, String inactiveToolTip) {
			this.tabTitle = tabTitle;
			this.activeToolTip = activeToolTip;
			this.inactiveToolTip = inactiveToolTip;
		}
	
		public String getTabTitle() {
			return tabTitle;
		}
	
		public String getActiveToolTip() {
			return activeToolTip;
		}
	
		public String getInactiveToolTip() {
			return inactiveToolTip;
		}
	}

	/**
	 * Only stores the models; no components exist until populate runs.
	 */
	public SampleProjectPane(ProjectPresentationModel projectPM, PresentationModel<Assembler> assemblyPM) {
		this.projectPM = projectPM;
		this.assemblyPM = assemblyPM;
	}

	@Override
	public String[] getLayoutSpecs() {
		return LAYOUT;
	}

	/**
	 * Builds a second Project, separate from the bean held by projectPM, with a fresh
	 * EventHubAdapter and the bean's project type. It is initialized before its path is set and
	 * then opened. On success its values are synced with false; on failure it is closed. The tab
	 * rebuild that follows runs whether or not the open succeeded.
	 */
	private void createSampleProjectResults(String projectFile) {
		log.info("createSampleProjectResults:" + projectFile);
		EventHub eventHub = new EventHubAdapter();
		ProjectType pt = this.projectPM.getBean().getProjectType();
		Project newProject = new Project(eventHub, pt);
		newProject.initialize();
		newProject.setProjectNameLocFromFullPath(projectFile);
		boolean openOk = newProject.open();
		if (openOk) {
			log.debug("project open ok:" + projectFile);
			newProject.syncValues(false);
		} else {
			newProject.close();
		}

		// removeAll runs first so a repeated call does not duplicate titles; because tabs are
		// found by title, a duplicate would make every lookup hit the first copy. A
		// BuilderException is only logged, so populate still adds the pane, possibly holding only
		// the tabs built before the failure.
		try {
			sampleTabbedPane.removeAll();
			createSampleResultTabs();
		} catch (BuilderException ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	/**
	 * The order of the adds fixes tab positions. For a mapper project they are ResultFiles 0,
	 * MappingVarHC 1, MappingStatus 2, AlignmentResults 3 and Flowgrams 4. For any other type they
	 * are ResultFiles 0, AlignmentResults 1 and Flowgrams 2.
	 */
	private void createSampleResultTabs() throws BuilderException {
		sampleTabbedPane.add(SampleProjectPaneTabs.ResultFiles, createProjectResultsView(assemblyPM, projectPM));
		// mapping tabs only apply to mapper projects
		if (projectPM.getBean().getProjectType() == ProjectType.Mapper) {
			sampleTabbedPane.add(SampleProjectPaneTabs.MappingVarHC, createVariantsHCView());
			sampleTabbedPane.add(SampleProjectPaneTabs.MappingStatus, createMappingStatusView());
		}
		sampleTabbedPane.add(SampleProjectPaneTabs.AlignmentResults, createProjectAlignmentResultsView(assemblyPM, projectPM));
		sampleTabbedPane.add(SampleProjectPaneTabs.Flowgrams, createProjectFlowgramView(projectPM));
	}

	@Override
	public PanelBuilder populate(PanelBuilder pb, CellConstraints cc) throws BuilderException {
		sampleTabbedPane = new SampleLabeledTabbedPane(SampleProjectPaneTabs.ResultFiles);
		String projectFile = this.projectPM.getBean().getProjectFullPath();
		createSampleProjectResults(projectFile);
		sampleTabbedPane.setMinimumSize(new Dimension(10, 80));
		pb.add(sampleTabbedPane, cc.xy(1, 1));
		return pb;
	}

	/**
	 * Nests a second tabbed pane holding the rearrangement view and the structural-variant view.
	 * Each view builds its component through get(), and the component is added under a title taken
	 * from resources.
	 */
	private Component createVariantsHCView() throws BuilderException {
		JTabbedPane jtpvv = new JTabbedPane();
		// rearrangements
		ProjectMappingRearrangementView hcrrView = new ProjectMappingRearrangementView(projectPM);
		Component componentRR = hcrrView.get();
		jtpvv.addTab(RESOURCES.getString("tab.variants.rearrangement"), componentRR);
		String rrRows = String.valueOf(projectPM.getHcRearrangementRegionTable().getRowCount());
		// structural variants
		ProjectMappingHCSVView hcsvView = new ProjectMappingHCSVView(projectPM);
		JComponent hcsvComp = (JComponent) hcsvView.get();
		jtpvv.addTab(RESOURCES.getString("tab.variants.struct.variants"), hcsvComp);
		String hcsvRows = String.valueOf(projectPM.getHCStructVarsTable().getRowCount());
		projectPM.getHCStructVarsTable().getModel().addTableModelListener(
				new TableModelListener() {
					public void tableChanged(TableModelEvent e) {
						String rocheHCSVRows = String.valueOf(projectPM.getHCStructVarsTable().getRowCount());
					}
				});
		projectPM.getHcRearrangementRegionTable().getModel().addTableModelListener(
				new TableModelListener() {
					public void tableChanged(TableModelEvent e) {
						String rocheRRRows = String.valueOf(projectPM.getHcRearrangementRegionTable().getRowCount());
					}
				});
		return jtpvv;
	}

	/**
	 * Static, so it depends only on its arguments. A JTabbedPane shows a tab's component when that
	 * tab is selected, which fires componentShown. As a result, the project bean refreshes its
	 * result files each time the user returns to this tab, not just once.
	 */
	private static Component createProjectResultsView(final PresentationModel<Assembler> assemblerPM, final ProjectPresentationModel projectPM) throws BuilderException {
		ProjectResults resultsView = new ProjectResults(assemblerPM, projectPM);
		Component component = resultsView.get();

		// called each time the component is shown
		component.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				projectPM.getBean().updateResultFiles();
			}
		});
		return component;
	}

	/**
	 * The Ref Status tab is always added first. Gene Status gets a real view only for cDNA
	 * projects. Any other sequence type gets a placeholder label under the same title, and that
	 * tab is disabled with the label text as its tooltip.
	 */
	private Component createMappingStatusView() throws BuilderException {
		JTabbedPane jtp = new JTabbedPane();
		// create ref status
		ProjectMappingReferenceStatusView msRefView = new ProjectMappingReferenceStatusView(projectPM);
		Component refStatusComponent = msRefView.get();
		String refStatusTabTitle = "Ref Status";
		jtp.add(refStatusComponent, refStatusTabTitle);
		// create gene status
		String geneStatusTabTitle = "Gene Status";
		if (projectPM.getBean().getProjectSequenceType() == ProjectSequenceType.cDNA) {
			ProjectMappingGeneStatusView msGeneView = new ProjectMappingGeneStatusView(projectPM);
			Component geneStatusComponent = msGeneView.get();
			jtp.add(geneStatusComponent, geneStatusTabTitle);
		} else {
			String emptyStr = "This data is not available for genomic projects";
			JLabel emptyLabel = new JLabel(emptyStr);
			jtp.add(emptyLabel, geneStatusTabTitle);
			// The lookup uses the title just added; because Ref Status was added first, this
			// yields index 1.
			int tindex = jtp.indexOfTab(geneStatusTabTitle);
			boolean enabled = false;
			jtp.setEnabledAt(tindex, enabled);
			jtp.setToolTipTextAt(tindex, emptyStr);
		}
		return jtp;
	}

	/**
	 * Public and static, so other panes can build the same alignment view from a pair of models.
	 */
	public static Component createProjectAlignmentResultsView(final PresentationModel<Assembler> apm, final ProjectPresentationModel projectPM) throws BuilderException {
		ProjectAlignmentResults resultsView = new ProjectAlignmentResults(apm, projectPM);
		return resultsView.get();
	}

	/**
	 * Public and static; the flowgram view needs only the project model.
	 */
	public static Component createProjectFlowgramView(ProjectPresentationModel projectPM) throws BuilderException {
		FlowgramPane fgp = new FlowgramPane(projectPM);
		return fgp.get();
	}

	/**
	 * Replaces the whole content of the editor pane with the given text.
	 */
	public void setResultContext(String context) {
		resultContextPane.setText(context);
	}

	public JList getResultList() {
		return resultList;
	}

	private ActionInfoMap actions = new ActionInfoMap(20);

	/**
	 * A JTabbedPane that addresses tabs by enum constant rather than index. Each lookup converts
	 * the constant to its title and searches with indexOfTab. A missing tab is logged through the
	 * outer class's log and otherwise ignored.
	 */
	private class SampleLabeledTabbedPane extends JTabbedPane {
		// tab to fall back to when the selected tab gets disabled
		private SampleProjectPaneTabs safeTab;

		/**
		 * Leaves the safe tab null, so disabling the selected tab keeps it selected.
		 */
		public SampleLabeledTabbedPane() {
			this(null);
		}
	
		SampleLabeledTabbedPane(SampleProjectPaneTabs tab) {
			setSafeTab(tab);
		}
	
		/**
		 * Adds the tab with the enum's title only; tooltips are set later through
		 * setToolTipTextTab or setEnabledAtTab.
		 */
		public Component add(SampleProjectPaneTabs tab, Component comp) {
			return add(tab.getTabTitle(), comp);
		}

		public void setSafeTab(SampleProjectPaneTabs safeTab) {
			this.safeTab = safeTab;
		}
		
		public SampleProjectPaneTabs getSafeTab()
		{
			return safeTab;
		}

		/**
		 * Returns the first tab whose title equals the enum's title, or -1 if there is none.
		 */
		private int getTabIndex(SampleProjectPaneTabs tab) {
			String title = tab.getTabTitle();
			return indexOfTab(title);
		}

		public void setToolTipTextTab(SampleProjectPaneTabs tab, String toolTip) {
			int tabIndex = getTabIndex(tab);
			if (tabIndex != -1) {
				setToolTipTextAt(tabIndex, toolTip);
			} else {
				log.error("Attempted to set tooltip '" + toolTip + "' on non-existant tab '" + tab.getTabTitle() + "'");
			}
		}
	
		public void setSelectedTab(SampleProjectPaneTabs tab) {
			int tabIndex = getTabIndex(tab);
			if (tabIndex != -1) {
				setSelectedIndex(tabIndex);
			} else {
				log.error("Attempted to set index to non-existant tab '" + tab.getTabTitle() + "'");
			}
		}
	
		public boolean isSelectedTab(SampleProjectPaneTabs tab) {
			int currentIndex = getSelectedIndex();
			int currentTabIndex = getTabIndex(tab);
			// Both -1 checks matter. With no selection and a missing tab, both indices are -1, and
			// a plain equality test would wrongly report the tab as selected.
			return ((currentIndex != -1) && (currentTabIndex != -1) && (currentIndex == currentTabIndex));
		}
	
		/**
		 * Selection moves before the tab is disabled. Example: with Flowgrams selected and
		 * ResultFiles as the safe tab, disabling Flowgrams first selects index 0, then disables
		 * Flowgrams and sets its inactive tooltip. If the safe tab is itself absent,
		 * setSelectedTab logs an error and the selection stays.
		 */
		public void setEnabledAtTab(SampleProjectPaneTabs tab, boolean enabled) {
			int tabIndex = getTabIndex(tab);
			if (tabIndex != -1) {
				if (!enabled && isSelectedTab(tab) && (getSafeTab() != null)) {
					// move away from this tab and to the 'safe' tab
					setSelectedTab(safeTab);
				}
				
				setEnabledAt(tabIndex, enabled);
				setToolTipTextTab(tab, enabled ? tab.getActiveToolTip() : tab.getInactiveToolTip());
			} else {
				log.error("Attempted to setEnabledAt on non-existant tab '" + tab.getTabTitle() + "'");
			}
		}
	
		/**
		 * A missing tab logs an error and returns false, so callers cannot tell a missing tab from
		 * a disabled one.
		 */
		public boolean isEnabledAtTab(final SampleProjectPaneTabs tab) {
			int tabIndex = getTabIndex(tab);
			if (tabIndex != -1) {
				return isEnabledAt(tabIndex);
			} else {
				log.error("Attempted to isEnabledAt on non-existant tab '" + tab.getTabTitle() + "'");
				return false;
			}
		}
	}	
}
