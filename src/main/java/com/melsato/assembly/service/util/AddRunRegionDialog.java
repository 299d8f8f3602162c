package com.melsato.assembly.service.util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal dialog for picking run files or region files; the checked rows stay readable through
 * getInput after it closes, unless Cancel was pressed.
 */
public class AddRunRegionDialog extends JDialog implements ActionListener
{
	FileCheckListPanel panel;
	
	private String okString = "Accept";
	  private String cancelString = "Cancel";
	  private boolean cancelled = false;

	public AddRunRegionDialog(Frame owner)
	{
		 // Modal, so setVisible(true) blocks the caller until Accept or Cancel hides the dialog.
		 super(owner, "Select Run Files or Regions", true);
		    setLayout(new BorderLayout());
		    panel  = new FileCheckListPanel();
		    this.add(panel, BorderLayout.CENTER);
		    JButton ok = new JButton(okString);
		    JButton cancel = new JButton(cancelString);
		    JPanel controlPanel = new JPanel();
		    controlPanel.add( ok );
		    controlPanel.add( cancel );
		    this.add(controlPanel, BorderLayout.SOUTH);
		    
		    ok.addActionListener(this);
		    cancel.addActionListener(this);
	}

	public void setDirectory(File dir)
	{
		panel.setDirectory(dir);
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {

		// Both buttons hide the dialog and leave the table as is; after Cancel, getInput
		// returns no rows.
		if((ae.getActionCommand()).equals(okString)) {
			cancelled = false;
			setVisible(false);
		}
		else {
			// cancel
			cancelled = true;
			setVisible(false);
		}
	  }
	
	public List<String> getInput() {
		if (cancelled) {
			return new ArrayList<String>();
		}
		List<String> regions = panel.getChoices();
		return regions;

	  }

}
