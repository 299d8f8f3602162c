/*
 * Builds a Swing tree model that shows a mapping project. The root node carries the project's
 * location, and four fixed category nodes sit under it. Reference files, read files and result
 * files are added as leaves under their categories. The project is given at construction and is
 * only read inside createTreeModel. That method walks the project's three iterators in turn and
 * returns a new model on each call.
 */
package com.melsato.assembly.service.util;

import com.melsato.assembly.service.IServiceMapping;
import com.melsato.assembly.service.ReadDataFromService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MappingServiceViewerModel extends ProjectViewerModel
{
   
   private final Log log = LogFactory.getLog(getClass());
   
 
   ArrayList resultTypes = new ArrayList();
   
   /**
    * A null project passed to the constructor makes createTreeModel fail when it reads the
    * location.
    */
   IServiceMapping project = null; 

   public MappingServiceViewerModel(IServiceMapping project)
   {
      this.project = project;
   }

   public TreeModel createTreeModel()
   {
      
      // Root is project
      DefaultMutableTreeNode root = new DefaultMutableTreeNode();
      root.setUserObject(project.getProjectLocation());
      DefaultTreeModel dtm = new DefaultTreeModel(root);
      
      // Children of root are sections, references, reads, regions and then results
      MutableTreeNode tn1 = new DefaultMutableTreeNode("References");
      root.add(tn1);
      MutableTreeNode tn2 = new DefaultMutableTreeNode("SFF Files");
      root.add(tn2);
      // The Regions node gets no children here, so it shows as an empty leaf.
      MutableTreeNode tn2a = new DefaultMutableTreeNode("Regions");
      root.add(tn2a);
      MutableTreeNode tn3 = new DefaultMutableTreeNode("Results");
      root.add(tn3);
            
      // Add references
      Iterator<File> refs = project.getReferences();
      int i=0;
      while (refs.hasNext())
      {
         MutableTreeNode tn = new DefaultMutableTreeNode(refs.next());
         // Inserting at the running index keeps the iterator's order, and i is reset before each
         // category so each child list starts at 0.
         tn1.insert(tn, i++);
      }
      
      // Read files
      Iterator<ReadDataFromService> rfList = project.getReadFiles();
      i = 0;
      while(rfList.hasNext())
      {
         MutableTreeNode tn = new DefaultMutableTreeNode(rfList.next());
         tn2.insert(tn, i++);
      }
      
      // Results
      Iterator<String> results = project.getResultFilenames();
      i=0;
      while(results.hasNext())
      {
         // Each filename is wrapped in a ResultFile, so the node's user object is that wrapper and
         // not the raw string.
         IResultFile rf = new ResultFile(results.next());
         log.debug(" MSVM results:" + rf);
         MutableTreeNode tn = new DefaultMutableTreeNode(rf);
         tn3.insert(tn, i++);
      }
      
      return dtm;
   }
   
  
}
