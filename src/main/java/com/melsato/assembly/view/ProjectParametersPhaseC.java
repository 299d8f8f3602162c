/*
 * Builds the parameters tab content: a nested tab pane with input, computation and output pages.
 * Each page is wrapped in a borderless scroll pane with a 500x200 preferred viewport. The project
 * bean's multiplex flag decides which computation form is shown, and all pages share the same
 * projectPM. A separate helper builds a button that shows and hides an undecorated window holding
 * an icon.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Displays the widgets of the parameters view of NGS mapper and assembler.
 */
public class ProjectParametersPhaseC extends RocheBuilder
{
	private final Resources resources = ResourceFactory.get(getClass());
	/**
	 * The tab pane goes into the middle cell (2, 2), between the outer columns and rows.
	 */
	private final static String[]           LAYOUT = {"HRU, fill:pref:grow, HRU", "BRU, fill:pref:grow, BRU"};
	
	private final ProjectPresentationModel projectPM;

	public ProjectParametersPhaseC(ProjectPresentationModel projectPM)
	{
		this.projectPM = projectPM;
	}

	@Override
	public String[] getLayoutSpecs()
	{
		return LAYOUT;
	}

	@Override
	public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints) throws BuilderException
	{
		JTabbedPane tabs = new JTabbedPane();
		
		// The order of these calls sets the page order: input, compute, output.
		tabs.add(resources.getString("tab.parameters.input"),   inputView());
		tabs.add(resources.getString("tab.parameters.compute"), computationView());
		tabs.add(resources.getString("tab.parameters.output"),  outputView());
		
		panelBuilder.add(tabs, constraints.xy(2, 2));
		return panelBuilder;
	}
	
	/**
	 * Creates the output parameters view, wrapped in a scroll pane.
	 * 
	 * @return the scrollable output parameters view
	 */
	private JScrollPane outputView() throws BuilderException
	{
		OutputParameters outputParameters = new OutputParameters(projectPM);
		JComponent outputTab = (JComponent)outputParameters.get();
		JScrollPane scroller = new JScrollPane(outputTab);
		scroller.setBorder(BorderFactory.createEmptyBorder());
		// Sizing the viewport instead of the content lets a large parameter form scroll inside a
		// 500x200 area instead of growing the whole panel.
		scroller.getViewport().setPreferredSize(new Dimension(500, 200));
		return scroller;
	}
	
	private JScrollPane computationView() throws BuilderException
	{
		Component computeTab = createComputeView();
		JScrollPane scroller = new JScrollPane(computeTab);
		scroller.setBorder(BorderFactory.createEmptyBorder());
		scroller.getViewport().setPreferredSize(new Dimension(500, 200));
		return scroller;
	}
	
	/**
	 * Creates the input parameters view, wrapped in a scroll pane.
	 * 
	 * @return the scrollable input parameters view
	 */
	private JScrollPane inputView() throws BuilderException
	{
		Component inputTab = createInputView();
		JScrollPane scroller = new JScrollPane(inputTab);
		scroller.setBorder(BorderFactory.createEmptyBorder());
		scroller.getViewport().setPreferredSize(new Dimension(500, 200));
		return scroller;
	}
	
	/**
	 * Creates the input parameters view.
	 * 
	 * @return the input parameters view
	 */
	private Component createInputView() throws BuilderException
	{
	    ProjectInputParameters inputParams = new ProjectInputParameters(projectPM);
		JComponent inputTab = (JComponent)inputParams.get();
		inputTab.setBorder(BorderFactory.createEmptyBorder());
		
		return inputParams.get();
	}
	
	/**
	 * Creates parameter views of mapping or de novo assembly.
	 * 
	 * @return the mapper or assembler parameter view
	 */
	private Component createComputeView() throws BuilderException
	{
		//create the parameter view
		if(projectPM.getBean().isMultiplexMode())
		{
			// Multiplex projects use their own computation form; all other projects use
			// ProjectComputeParameters.
			ProjectComputeMultiplexParameters computeParams = new ProjectComputeMultiplexParameters(projectPM);
			return computeParams.get();
		}
		else
		{
			ProjectComputeParameters computeParams = new ProjectComputeParameters(projectPM);
			return computeParams.get();
		}
	}
	
	/**
	 * Returns null when the icon resource is missing, so callers must check before adding the
	 * button. Otherwise, each click toggles a borderless window sized to the icon and placed at
	 * screen position (100, 100).
	 */
	public JButton setupNewbler ()
	{
		JLabel iconLabel = new JLabel();
		Resources res = ResourceFactory.get(getClass());
		final Icon icon = res.getIcon("newbler");
		if(icon == null)
			return null;
		iconLabel.setIcon(icon);
		// Created once and captured by the listener, so repeated clicks reuse the same window.
		final JFrame frame = new JFrame();
		frame.getContentPane().add(iconLabel);
		frame.setUndecorated(true);
		
		JButton button = new JButton("N");
		button.setBackground(Color.yellow);
		
        button.addActionListener(new ActionListener ()
        {
			@Override
			public void actionPerformed(ActionEvent event)
			{
				// toggle the icon window
				if (frame.isVisible()) { frame.setVisible(false); return; }

				frame.setLocation(100, 100);
				// The window is sized to the icon on each show, so a 64x64 icon gives a 64x64
				// window with no decorations around it.
				int width  = icon.getIconWidth();
				int height = icon.getIconHeight();
				
                frame.setSize(width, height);
				frame.setVisible(true);
			}
		});
        
        return button;
	}
}
