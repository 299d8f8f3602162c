package com.melsato.assembly.service.util;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public class NewProjectPanel extends JPanel implements ActionListener
{
   
   private final Log log = LogFactory.getLog(getClass());
   
   
   /**
    * These keys index the map returned by getInput.
    */
   public static final String P_LOC = "LOC"; // key for the project location 

   public static final String P_NAME = "NAME"; // key for the project name 

   public static final String P_TYPE = "TYPE"; // key for the project type 

   static final String DEFAULT_PROJECT_LOCATION = "/data/assmap";

   private String browseString = "Browse";

   JTextField projectLocation;

   JTextField projectName;

   JComboBox projectType;

   HashMap validInput = new HashMap();

   public NewProjectPanel()
   {

      int rows = 5;

      setLayout(new GridLayout(rows, 1));

      // Row 1: A label and a button to browse
      JPanel row1 = new JPanel();
      JLabel r1L = new JLabel("Set Parent Directory:");
      JButton r1B = new JButton(browseString);
      r1B.addActionListener(this);
      row1.add(r1L);
      row1.add(r1B);

      // Row 2: Text field displaying the set project location
      JPanel row2 = new JPanel();
      JTextField r2L = new JTextField(30);
      r2L.setText(DEFAULT_PROJECT_LOCATION);
      // Not editable, so the location is either the default or a path picked through Browse.
      r2L.setEditable(false);
      projectLocation = r2L;
      r2L.setBackground(new Color(245, 230, 225));
      row2.add(r2L);

      // Row 3: Label, followed by input field for project name
      JPanel row3 = new JPanel();
      JLabel r3L = new JLabel("Enter Project Name:");
      JTextField r3TF = new JTextField(20);
      projectName = r3TF;
      row3.add(r3L);
      row3.add(r3TF);

      // Row 4: Prompt, followed by a combo box to pick assembly, mapping
      JPanel row4 = new JPanel();
      JLabel r4L = new JLabel("Select Project Type:");
      Vector projectTypes = new Vector();
      projectTypes.add("Mapping");
      projectTypes.add("Assembly");
      JComboBox r4CB = new JComboBox(projectTypes);
      projectType = r4CB;

      row4.add(r4L);
      row4.add(r4CB);

      // Add rows to panel
      add(row1);
      add(row2);
      add(row3);
      add(row4);

   }

   /**
    * Clears the previous result first, so after any failure getInput returns an empty map. Fields
    * are trimmed, which makes an all-blank entry count as empty. The project type is stored
    * unchecked, as the selected combo box item.
    */
   @SuppressWarnings("nls")
public boolean isInputValid()
   {
      validInput.clear();
      boolean rv = true;

      // Read the user input
      String pl = projectLocation.getText().trim();
      log.debug(" loc:" + pl + ":");
      String pn = projectName.getText().trim();
      log.debug(" name:" + pn + ":");
      Object pt = projectType.getSelectedItem();
      log.debug(" type:" + pt);

      // Now check input, the project type is not checked
      if(pl.length() <= 0)
      { // Must have valid location
         log.error("Bad location:" + pl + ":");
         return false;
      }

      if(pn.length() <= 0)
      { // Must have valid not empty
         log.error("Bad name:" + pn + ":");
         return false;
      }

      // Check that the project does not exist yet, this is done by seeing if a 
      // directory exists with the appropriate name
      String sFile = pl + "/" + pn + "/";
      File f = new File(sFile);
      if(f.exists())
      { // Directory exists
         return false;
      }

      // Put the results on the hashmap
      validInput.put(P_LOC, pl);
      validInput.put(P_NAME, pn);
      validInput.put(P_TYPE, pt);

      return rv;
   }

   public HashMap getInput()
   {
      return validInput;
   }

   // Lets the user choose the parent directory for the new project
   @SuppressWarnings("nls")   
   public void setProjectLocation()
   {

      // Produce a dialog box (without file filters...)
      JFileChooser f = new JFileChooser(DEFAULT_PROJECT_LOCATION);

      // Set the Mode
      f.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      f.setDialogTitle("New Project Location");
      // If the user cancels, the location text keeps its previous value.
      int retval = f.showDialog(null, "OK");

      // Show the chosen directory
      if(retval == JFileChooser.APPROVE_OPTION)
      {
         File selectedFile = f.getSelectedFile();
         String projectLocation = selectedFile.getPath();
         log.debug("New project location:" + projectLocation);
         this.projectLocation.setText(projectLocation);
      }

   }

   @Override
   public void actionPerformed(ActionEvent ae)
   {
      // Matches because a button's action command defaults to its label, browseString.
      if(ae.getActionCommand().equals(browseString))
      {
         // Call code to display file browser
         setProjectLocation();
      }
   }
}
