/*
 * Maps each tab of ProjectPane to a title and optional tooltips, and resolves the resource keys
 * into strings once when the enum is initialized. The shorter constructors chain to the three-key
 * one and pass null for any missing key. A null key gives a null tooltip instead of a lookup, so
 * callers must allow null tooltips.
 */
package com.melsato.assembly.view;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

/**
 * Enumerates all tabs of {@code ProjectPane}.
 * Each tab title is associated with a tooltip in two states: active and inactive.
 * 
 * @see com.melsato.assembly.view.ProjectPane
 */
public enum ProjectPaneTabs
{
	Overview              ("tab.overview"                   ),
	Project               ("tab.project"                    ),
	Parameters            ("tab.parameters"                 ),
	ResultFiles           ("tab.results"                    ),
	/**
	 * The second key fills inactiveToolTip, because the two-argument constructor passes it through
	 * in that position.
	 */
	MappingVarHC          ("tab.variants",                           "tab.variants.inactive.tooltip"),
	MappingStatus         ("tab.mapping.status",                     "tab.mapping.status.inactive.tooltip"),
	GraphResults          ("tab.structure",                          "tab.structure.tooltip"),
	SampleResults		  ("tab.individual.sample.results",          "tab.individual.sample.results.tooltip"),
	SummaryResults		  ("tab.summary.results",                    "tab.summary.results.tooltip"),
	CrossSampleAlignments ("tab.crosssample.results",                "tab.crosssample.results.tooltip"),
	AlignmentResults      ("tab.alignment",                          "tab.alignment.inactive.tooltip"),
	Flowgrams             ("tab.flowgram",                           "tab.flowgram.inactive.tooltip");

	/**
	 * Instance initializers run before the body of the three-argument constructor, so resources is
	 * ready for the lookups made there.
	 */
	private final Resources resources = ResourceFactory.get(getClass());

	// Member Variables ..........................

	private final String tabTitle, activeToolTip, inactiveToolTip;


	// Construction ..............................

	private ProjectPaneTabs(final String tabTitleKey)
	{
		this(tabTitleKey, null);
	}

	private ProjectPaneTabs(final String tabTitleKey, final String inactiveToolTipKey)
	{
		this(tabTitleKey, inactiveToolTipKey, null);
	}

	private ProjectPaneTabs(final String tabTitleKey,
							final String inactiveToolTipKey,
							final String activeToolTipKey)
	{
		this.tabTitle        = resources.getString(tabTitleKey);
		// Null keys skip the lookup; Overview, Project, Parameters and ResultFiles therefore have
		// a null inactive tooltip.
		this.inactiveToolTip = inactiveToolTipKey == null ? null : resources.getString(inactiveToolTipKey);
		this.activeToolTip   = activeToolTipKey   == null ? null : resources.getString(activeToolTipKey);
	}


	// Getters/Setters ...........................

	public String getTabTitle()     { return tabTitle;        }
	/**
	 * No constant here supplies a third key, so this returns null for every tab.
	 */
	public String getActiveToolTip()   { return activeToolTip;   }
	public String getInactiveToolTip() { return inactiveToolTip; }
}
