/*
 * Modal dialog that shows a NewProjectPanel above Accept and Cancel buttons, with both buttons
 * handled by one actionPerformed. Accept hides the dialog only when the panel's validation passes,
 * and Cancel hides it with no check.
 */
package com.melsato.assembly.service.util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

@Deprecated
public class NewProjectDialog extends JDialog implements ActionListener
{
   private final NewProjectPanel panel;

   private String okString = "Accept";

   private String cancelString = "Cancel";

   public NewProjectDialog(Frame owner)
   {
      super(owner, "Create New Project", true);
      setLayout(new BorderLayout());

      // Add the panel
      panel = new NewProjectPanel();
      add(panel, BorderLayout.CENTER);

      // add the control buttons
      JButton ok = new JButton(okString);
      JButton cancel = new JButton(cancelString);
      JPanel controlPanel = new JPanel();
      controlPanel.add(ok);
      controlPanel.add(cancel);
      add(controlPanel, BorderLayout.SOUTH);

      // Add two action listener
      ok.addActionListener(this);
      cancel.addActionListener(this);

   }

   @Override
   public void actionPerformed(ActionEvent ae)
   {
      // Buttons are told apart by action command, which defaults to the button label, so okString
      // must match the OK button's text.
      if(ae.getActionCommand().equals(okString))
      {
         if(panel.isInputValid())
         {
            this.setVisible(false);
         }
      }
      else
      {
         // Any other command, which here means Cancel, hides the dialog without running
         // validation.
         this.setVisible(false);
      }
   }

   /**
    * After a passing Accept the map holds the P_LOC, P_NAME and P_TYPE entries, but after Cancel
    * it may be empty.
    */
   public HashMap getInput()
   {
      return panel.getInput();
   }

}
