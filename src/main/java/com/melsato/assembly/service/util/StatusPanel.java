/*
 * Shows the project's name, type and status as three label rows in a 3 by 3 grid, each row ending
 * in a blank spacer cell. The three setters only replace the text of the value labels.
 */
package com.melsato.assembly.service.util;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Label;

import javax.swing.JLabel;
import javax.swing.JPanel;

@Deprecated
public class StatusPanel extends JPanel {

	/**
	 * Value labels show dashes until a setter runs.
	 */
	JLabel projectName = new JLabel("-----");
	JLabel projectType = new JLabel("-----");
	JLabel projectStatus = new JLabel("-----");

	public StatusPanel()  {

		super();
		this.setLayout(new BorderLayout());
		JPanel cPanel = new JPanel();
		cPanel.setLayout(new GridLayout(3,3));
		JLabel pnL = new JLabel("Project Name:");
		JLabel ptL = new JLabel("Project Type:");
		JLabel psL = new JLabel("Project Status:");

		cPanel.add(pnL);
		cPanel.add(projectName);
		cPanel.add(new Label("   "));
		cPanel.add(ptL);
		cPanel.add(projectType);
		cPanel.add(new Label("   "));
		cPanel.add(psL);
		cPanel.add(projectStatus);
		cPanel.add(new Label("   "));
		this.add(cPanel,BorderLayout.CENTER);

	}


	public void setProjectName (String n) {

		projectName.setText(n);
	}
	public void setProjectType (String n) {

		projectType.setText(n);
	}
	public void setProjectStatus (String n) {

		projectStatus.setText(n);
	}

}
