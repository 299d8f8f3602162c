/*
 * Renders every node of the multiplex tree by reconfiguring one shared DefaultTreeCellRenderer on
 * each call and returning it. Each call first resets the selection colours, icon and tooltip, then
 * picks the text and icon from the node's runtime type. Sample nodes get the most handling: the
 * state is added to the name, a pending icon is shown while the sample runs, and an error icon
 * with a tooltip appears when the sample is invalid or its name fails SampleValidator. Labels for
 * the fixed group nodes are read from resources once, when the class loads.
 */
package com.melsato.assembly.view.multiplex;

import com.melsato.assembly.model.MultiplexProjectModel;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ReferenceFacade;
import com.melsato.assembly.model.Sample;
import com.melsato.assembly.model.validation.SampleValidator;
import com.melsato.assembly.view.projectdata.SampleView;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.jgoodies.validation.Severity;
import com.jgoodies.validation.view.ValidationResultViewFactory;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class MultiplexTreeCellRenderer implements TreeCellRenderer {

	private static final Resources RESOURCES =
			ResourceFactory.get(MultiplexTreeCellRenderer.class);
	/**
	 * One component is reused for every cell, so every property set in one branch must be reset at
	 * the start of each call, or the previous cell's icon or tooltip would show on the next.
	 */
	private final DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
	private static final Color ROCHE_COLOR_14_ROCHE_BLUE = new Color(0, 110, 199);
	/**
	 * Fully transparent, and paired with setOpaque(false) when unselected, so unselected cells
	 * show the tree's own background.
	 */
	private static final Color COLOR_CLEAR = new Color(0, 0, 0, 0);
	private static final String ROOT_STR = RESOURCES.getString("multiplex.tree.root");
	private static final String REF_STR = RESOURCES.getString("multiplex.tree.references");
	private static final String SAMPLES_STR = RESOURCES.getString("multiplex.tree.samples");
	private static final String RESULTS_STR = RESOURCES.getString("multiplex.tree.results");
	private static final String FILES_STR = RESOURCES.getString("multiplex.tree.files");
	private static final String VARIANTS_STR = RESOURCES.getString("multiplex.tree.variants");
	private static final String PROFILE_STR = RESOURCES.getString("multiplex.tree.profile");
	private static final String SAMPLE_NAME_INVALID_STR = RESOURCES.getString("multiplex.tree.sample.invalid.name");

	private static final Icon WAITING_ICON = RESOURCES.getIcon("pending");

	@Override
	public Component getTreeCellRendererComponent(
			final JTree tree,
			final Object value,
			final boolean selected,
			final boolean expanded,
			final boolean leaf,
			final int row,
			final boolean hasFocus) {

		// Reset block: selected cells are opaque blue with white text; all others are transparent
		// with black text and start with no icon or tooltip.
		renderer.setBackground(selected ? ROCHE_COLOR_14_ROCHE_BLUE : COLOR_CLEAR);
		renderer.setOpaque(selected);
		renderer.setForeground(selected ? Color.WHITE : Color.BLACK);
		renderer.setIcon(null);
		renderer.setToolTipText(null);

		// A null value matches none of the instanceof checks and reaches value.toString() in the
		// final branch, which throws NullPointerException.
		if (value instanceof MultiplexProjectModel) {
			renderer.setText(SAMPLES_STR);
		} else if (value instanceof ReferenceFacade) {
			ReferenceFacade ref = (ReferenceFacade) value;
			renderer.setText(ref.getName());
			renderer.setIcon(RESOURCES.getIcon("referencesequence"));
		} else if (value instanceof Sample) {
			renderer.setToolTipText(null);
			renderer.setIcon(RESOURCES.getIcon("sample"));
			Sample s = (Sample) value;

			String label = s.getName();
			// A running sample shows "name:<state>" with the pending icon, and validation is
			// skipped for it.
			if (s.getState() == Sample.State.Running) {
				label += ":"+s.getState();
				renderer.setIcon(WAITING_ICON);
			} else {
				// DoesNotExist adds blank padding instead of the state text; every other
				// non-running state is appended as ":<state>".
				if(s.getState() == Sample.State.DoesNotExist){
					label += "     ";
				}else{
					label += ":"+s.getState();
				}
				//check if valid
				if (s.isValid()) {
					boolean validName = SampleValidator.isValidSampleName(s.getName());
					if (!validName) {
						String errMsg = SAMPLE_NAME_INVALID_STR+":"+s.getName();
						Severity severity = Severity.ERROR;
						Icon icon = ValidationResultViewFactory.getSmallIcon(
										severity);
						renderer.setIcon(icon);
						renderer.setToolTipText(errMsg);
					}
				} else {
					// An invalid sample always gets the error icon; the tooltip is the mid-read
					// subset message when that applies, otherwise "Not defined".
					Severity severity = Severity.ERROR;
					Icon icon = ValidationResultViewFactory.getSmallIcon(
									severity);
					renderer.setIcon(icon);
					if(s.isMidReadSubset()){
						renderer.setToolTipText(s.getMidReadSubsetMsg());
					}else{
						String errMsg = "Not defined";
						renderer.setToolTipText(errMsg);
					}
				}
			}
			// The text is set after the icon decisions, so it is the same whichever icon was
			// chosen.
			renderer.setText(label);
		} else if (value instanceof MultiplexTreeModel.ReferencesNode) {
			renderer.setText(REF_STR);
		} else if (value instanceof MultiplexTreeModel.SampleResultNode) {
			renderer.setText(RESULTS_STR);
		} else if (value instanceof MultiplexTreeModel.SampleResultVariantsNode) {
			renderer.setText(VARIANTS_STR);
		} else if (value instanceof MultiplexTreeModel.SampleResultProfileNode) {
			renderer.setText(PROFILE_STR);
		} else if (value instanceof MultiplexTreeModel.SampleResultFilesNode) {
			renderer.setText(FILES_STR);
		} else if (value instanceof File) {
			File f = (File) value;
			renderer.setText(f.getName());
		} else if (value instanceof Project) {
			renderer.setText(ROOT_STR);
		} else if (value instanceof SampleView) {
			SampleView sv = (SampleView) value;
			renderer.setText(sv.getDisplayName());
		} else {
			// Any other type, such as a string the model returns for an unknown child, is shown
			// through its toString.
			renderer.setText(value.toString());
		}

		return renderer;
	}
}
