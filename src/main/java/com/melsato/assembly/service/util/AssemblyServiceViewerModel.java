/*
 * Builds a Swing tree that shows one assembly project: the root carries the project location and
 * has three fixed children, "Paired", "GS" and "Results". The project's read-file iterator fills
 * the "GS" branch and its result-file names fill the "Results" branch. Each call to
 * createTreeModel makes a fresh model from whatever the project reports at that moment.
 */
package com.melsato.assembly.service.util;

import com.melsato.assembly.service.IServiceAssembly;
import com.melsato.assembly.service.ReadDataFromService;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AssemblyServiceViewerModel extends ProjectViewerModel
{
	private final Log log = LogFactory.getLog(getClass());
	ArrayList resultTypes = new ArrayList();
	IServiceAssembly project = null;
	public AssemblyServiceViewerModel(IServiceAssembly proj)
	{
		project = proj;
	}
	
	/**
	 * Nothing is added under "Paired" here, so that branch comes back as a leaf.
	 */
	public TreeModel createTreeModel()
	{
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		root.setUserObject(project.getProjectLocation());
		DefaultTreeModel dtm = new DefaultTreeModel(root);
		MutableTreeNode tn1 = new DefaultMutableTreeNode("Paired");
		root.add(tn1);
		MutableTreeNode tn2 = new DefaultMutableTreeNode("GS");
		root.add(tn2);
		MutableTreeNode tn3 = new DefaultMutableTreeNode("Results");
		root.add(tn3);
		
		 // Each read-file object becomes a node's user object, so the tree shows whatever its
		 // toString gives.
		 Iterator<ReadDataFromService> rfList = project.getReadFiles();
		 int i = 0;
		 while(rfList.hasNext())
		 {
			 MutableTreeNode tn = new DefaultMutableTreeNode((rfList.next()));
			 tn2.insert(tn, i++);
		 }
		 
		 Iterator<String> results = project.getResultFilenames();
		 // The index restarts at zero for the "Results" branch, so insert at i++ appends in
		 // iterator order, just as it did for "GS".
		 i = 0;
		 while(results.hasNext())
		 {
			 // Each result name is wrapped in a ResultFile before it goes into the tree.
			 IResultFile rf = new ResultFile(results.next());
			 log.debug("MSVM results:" + rf);
			 MutableTreeNode tn = new DefaultMutableTreeNode(rf);
			 tn3.insert(tn, i++);
		 }
		return dtm;
	}

}
