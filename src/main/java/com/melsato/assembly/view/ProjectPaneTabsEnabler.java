/*
 * Exposes the enabled state of five ProjectPane tabs as boolean bean properties, so
 * PropertyConnector can bind project model flags to them by name. Each setter and getter ties one
 * property to one ProjectPaneTabs constant and forwards to the LabeledTabbedPane.
 */
package com.melsato.assembly.view;

/**
 * Enables and disables tabs of {@code ProjectPane}.
 * 
 * @see com.melsato.assembly.view.ProjectPane
 * @see com.melsato.assembly.view.ProjectPaneTabs
 */
public class ProjectPaneTabsEnabler
{
	// Inner Classes .............................

	public static enum Property
	{
		/**
		 * ProjectPane turns these constant names into bean property names, so each must match a
		 * set/get pair below. Renaming one side alone breaks the binding.
		 */
		GraphResultsTabEnabled, AlignmentResultsTabEnabled, FlowgramTabEnabled, MappingVarDiffTabEnabled, MappingStatusTabEnabled
	}


	// Member Variables ..........................

	private final LabeledTabbedPane tabbedPane;


	// Construction ..............................

	public ProjectPaneTabsEnabler(LabeledTabbedPane tabbedPane)
	{
		this.tabbedPane = tabbedPane;
	}


	// Enable/Disable methods ....................

	private void setTabEnabled(ProjectPaneTabs tab, boolean enabled)
	{
		// No state is kept here; the tabbed pane holds the enabled flags and answers every read
		// and write.
		tabbedPane.setEnabledAtTab(tab, enabled);
	}

	private boolean getTabEnabled(ProjectPaneTabs tab)
	{
		return tabbedPane.isEnabledAtTab(tab);
	}

	public void setGraphResultsTabEnabled  (boolean enabled) { setTabEnabled(ProjectPaneTabs.GraphResults,    enabled); }
	public void setAlignmentResultsTabEnabled(boolean enabled)
	{
		setTabEnabled(ProjectPaneTabs.AlignmentResults, enabled);
	}
	public void setFlowgramTabEnabled  (boolean enabled) { setTabEnabled(ProjectPaneTabs.Flowgrams,        enabled); }
	public void setMappingVarDiffTabEnabled  (boolean enabled) { setTabEnabled(ProjectPaneTabs.MappingVarHC,        enabled); }
	public void setMappingStatusTabEnabled (boolean enabled)
	{
		setTabEnabled(ProjectPaneTabs.MappingStatus, enabled);
	}
	
	public boolean getGraphResultsTabEnabled  () { return getTabEnabled(ProjectPaneTabs.GraphResults);    }
	
	public boolean getAlignmentResultsTabEnabled(){return getTabEnabled(ProjectPaneTabs.AlignmentResults);}
	
	public boolean getFlowgramTabEnabled      () {return getTabEnabled(ProjectPaneTabs.Flowgrams);        }
	
	public boolean getMappingVarDiffTabEnabled() {return getTabEnabled(ProjectPaneTabs.MappingVarHC);      }
	
	public boolean getMappingStatusTabEnabled () { return getTabEnabled(ProjectPaneTabs.MappingStatus);	  }
}
