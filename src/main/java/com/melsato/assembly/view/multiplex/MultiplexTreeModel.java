/*
 * Supplies a Swing tree for a multiplex project whose root is the Project. Under the root sits a
 * references node (Mapper projects only) and the MultiplexProjectModel, whose children are the
 * samples sorted by name. Each sample that exists has one results node, which leads to files,
 * variants and profile groups or to fixed SampleView entries. The children are worked out on
 * demand in getChild and getChildCount from the cached sample list and the project. setData must
 * run before any other call, because project and multiplexModel stay null until then. The mutation
 * methods keep the sorted local list in step with the fire* events, so event indexes match the
 * sorted positions.
 */
package com.melsato.assembly.view.multiplex;

import com.melsato.assembly.model.MultiplexProjectModel;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectSequenceType;
import com.melsato.assembly.model.ReferenceFacade;
import com.melsato.assembly.model.Sample;
import com.melsato.assembly.model.SampleComparator;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.view.projectdata.SampleView;
import com.melsato.ui.tree.AbstractTreeModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MultiplexTreeModel extends AbstractTreeModel {

	private final Log log = LogFactory.getLog(getClass());

	/**
	 * Child positions under the root for Mapper projects; in other projects the root has only the
	 * samples node, which is returned for any index.
	 */
	private static final int ROOT_REFS_INDEX = 0;
	private static final int ROOT_SAMPLES_INDEX = 1;

	/**
	 * Child order under a results node in mapping projects; getChild must agree with the count of
	 * 5 in getChildCount.
	 */
	public static final int MAP_SAMPLE_RESULT_FILES_INDEX = 0;
	public static final int MAP_SAMPLE_RESULT_VARIANTS_INDEX = 1;
	public static final int MAP_SAMPLE_RESULT_PROFILE_INDEX = 2;
	public static final int MAP_SAMPLE_RESULT_ALIGNMENT_INDEX = 3;
	public static final int MAP_SAMPLE_RESULT_FLOWGRAM_INDEX = 4;

	/**
	 * Child order under a results node in assembly (non-mapping) projects; this matches the count
	 * of 3 in getChildCount.
	 */
	public static final int ASM_SAMPLE_RESULT_FILES_INDEX = 0;
	public static final int ASM_SAMPLE_RESULT_ALIGNMENT_INDEX = 1;
	public static final int ASM_SAMPLE_RESULT_FLOWGRAM_INDEX = 2;

	//use samplemap to get result node using sample lookup instead of storing node as Key
	private final Map<Sample, SampleResultNode> srNodeMap = new HashMap<Sample, SampleResultNode>();

	private final Collection<ReferenceFacade> references = new ArrayList<ReferenceFacade>();
	private Project project;
	private MultiplexProjectModel multiplexModel;
	private ReferencesNode referencesNode;
	private final List<Sample> samples = new ArrayList<Sample>();
	/**
	 * True only for ProjectType.Mapper; it decides both the root's child count and the layout of
	 * the results nodes.
	 */
	private boolean mapping;

	/**
	 * Clearing referencesNode makes getChild build a new one for the new project; the lists are
	 * copied and sorted before fireNewRoot, so listeners see the new data at once.
	 */
	public void setData(Project project,MultiplexProjectModel multiplexModel) {
		this.project = project;
		this.multiplexModel = multiplexModel;
		this.mapping = project.getProjectType() == ProjectType.Mapper;
		this.referencesNode = null;
		replace(references, project.getReferences());
		replace(samples, multiplexModel.getSamples());
		Collections.sort(samples, new SampleComparator(SampleComparator.SortType.Name));
		fireNewRoot();
	}

	/**
	 * Re-sorts the local list without re-reading the model, then reports every child of the
	 * samples node (path root -> multiplexModel) as changed.
	 */
	public void sortSamples() {
		Collections.sort(samples, new SampleComparator(SampleComparator.SortType.Name));
		TreePath parentPath = new TreePath(new Object[]{getRoot(),multiplexModel});
		this.fireAllChildrenChanged(parentPath);
	}

	//update children of project.(refs and samples)
	public void updateAllData() {
		replace(references, project.getReferences());
		replace(samples, multiplexModel.getSamples());
		Collections.sort(samples, new SampleComparator(SampleComparator.SortType.Name));
		fireStructureChanged();
	}

	//update only the node of the given sample.
	public void updateSample(Sample s) {
		log.debug("updateSample:" + s);
		// The index comes from the sorted local list through equals, so it matches the row that
		// listeners already know; a sample not in the list is only logged.
		int index = samples.indexOf(s);
		if (index >= 0) {
			TreePath parentPath = new TreePath(new Object[]{getRoot(),multiplexModel});
			this.fireChildChanged(parentPath, index, s);
		} else {
			log.debug("update sample not found index:" + index + ":" + s);
		}
	}

	/**
	 * The sample is appended and the list re-sorted, and the event carries its sorted position:
	 * with samples B and D, adding C yields index 1. Only this local list changes, and nothing
	 * stops a duplicate, in which case indexOf reports the first equal entry.
	 */
	public void sampleAdded(Sample s) {
		log.info("sampleAdded s:" + s);
		samples.add(s);
		Collections.sort(samples, new SampleComparator(SampleComparator.SortType.Name));
		int index = samples.indexOf(s);
		log.debug("added sample child index:" + index + ":" + s);
		if (index >= 0) {
			TreePath parentPath = new TreePath(new Object[]{getRoot(),multiplexModel});
			this.fireChildAdded(parentPath, index, s);
		} else {
			log.debug("sampleAdded index:" + index + ":" + s);
		}
	}

	public void samplesRemoved(Iterable<Sample> sList) {
		TreePath parentPath = new TreePath(new Object[]{getRoot(),multiplexModel});
		for (Sample s : sList) {
			// The index is read before removal, so each event gives the position at that moment;
			// later samples shift down, and their indexes are looked up again on each pass.
			int index = samples.indexOf(s);
			log.info("removed sample child index:" + index + ":" + s);
			if (index >= 0) {
				samples.remove(s);
				this.fireChildRemoved(parentPath, index, s);
			} else {
				log.error("samplesRemoved sample not found:" + s);
			}
		}
	}

	/**
	 * A linear search by exact name; it returns 0 both when the first sample matches and when none
	 * does.
	 */
	public int getSampleIndex(String sampleName) {
		int index = 0;
		for (Sample sample : samples) {
			if (sample.getName().equals(sampleName)) {
				return index;
			}
			index++;
		}
		return 0;
	}

	@Override
	public Object getChild(Object parent, int index) {
		if (parent instanceof Project) {
			if(!mapping){
				//as root contains only samples
				return multiplexModel;
			}
			if (index == ROOT_REFS_INDEX) {
				//root references
				if(referencesNode==null){
					// Created once per project and reused; it reads the project's references on every call.
					referencesNode = new ReferencesNode(project);
				}
				return referencesNode;
			} else if (index == ROOT_SAMPLES_INDEX) {
				//root->samples
				return multiplexModel;
			}
		} else if (parent instanceof MultiplexProjectModel) {
			//multiplex->samples
			return samples.get(index);
		} else if (parent instanceof Sample ) {
			// Index 0 is the only child, and the results node is cached per sample so the tree
			// gets the same object each time; SampleNode does not override equals, so paths to it
			// compare by identity. Nothing in this class removes entries from srNodeMap.
			if (index == 0) {
				//sample->results
				Sample sample = (Sample)parent;
				SampleResultNode resultNode = srNodeMap.get(sample);
				if(resultNode==null){
					//add new result node
					resultNode = new SampleResultNode(sample);
					srNodeMap.put(sample, resultNode);
				}
				return resultNode;
			}
		} else if (parent instanceof ReferencesNode) {
			//references-> specific  reference
			ReferencesNode rSet = (ReferencesNode) parent;
			return rSet.getReference(index);
		} else if (parent instanceof SampleResultNode) {
			//result->files
			if (mapping) {
				if (index == MAP_SAMPLE_RESULT_FILES_INDEX) {
					SampleResultNode srn = (SampleResultNode) parent;
					// Group nodes like this one are created anew on every call, unlike the cached
					// results node.
					return new SampleResultFilesNode(srn.getSample());
				} else if (index == MAP_SAMPLE_RESULT_VARIANTS_INDEX) {
					SampleResultNode srn = (SampleResultNode) parent;
					return new SampleResultVariantsNode(srn.getSample());
				} else if (index == MAP_SAMPLE_RESULT_PROFILE_INDEX) {
					SampleResultNode srn = (SampleResultNode) parent;
					return new SampleResultProfileNode(srn.getSample());
				} else if (index == MAP_SAMPLE_RESULT_ALIGNMENT_INDEX) {
					return SampleView.Alignment;
				} else if (index == MAP_SAMPLE_RESULT_FLOWGRAM_INDEX) {
					return SampleView.Flowgram;
				}
			} else {
				if (index == ASM_SAMPLE_RESULT_FILES_INDEX) {
					SampleResultNode srn = (SampleResultNode) parent;
					return new SampleResultFilesNode(srn.getSample());
				} else if (index == ASM_SAMPLE_RESULT_ALIGNMENT_INDEX) {
					return SampleView.Alignment;
				} else if (index == ASM_SAMPLE_RESULT_FLOWGRAM_INDEX) {
					return SampleView.Flowgram;
				}
			}
		}else if(parent instanceof SampleResultVariantsNode){
			//get Variants for sample
			switch (index) {
				case 0:
					return SampleView.HcDiffs;
				case 1:
					return SampleView.StructVariants;
				case 2:
					return SampleView.Rearrangements;
			}
		} else if(parent instanceof SampleResultProfileNode){
			//profiles for sample
			if(index==0){
				return SampleView.RefStatus;
			}else if(index==1){
				return SampleView.GeneStatus;
			}
		}else if (parent instanceof SampleResultFilesNode) {
			//sample-results-> files
			SampleResultFilesNode filesNode = (SampleResultFilesNode) parent;
			//get sample result get files
			Project resultProject = multiplexModel.getSampleProject(filesNode.getSample());
			return resultProject.getResultFiles().get(index);
		}
		return "unknownChild:" + index;
	}

	@Override
	public int getChildCount(Object parent) {
		if (parent instanceof Project) {
			return mapping ? 2 : 1;
		} else if (parent instanceof MultiplexProjectModel) {
			return samples.size();
		} else if (parent instanceof Sample ) {
			Sample sample = (Sample)parent;
			// A sample that does not exist has no results node, so isLeaf reports it as a leaf.
			if(sample.getState()==Sample.State.DoesNotExist){
				return 0;
			}else{
				return 1;
			}
		} else if (parent instanceof ReferencesNode) {
			ReferencesNode r = (ReferencesNode) parent;
			return r.getNumberOfReferences();
		} else if (parent instanceof SampleResultNode) {
			return mapping ? 5 : 3;
		} else if(parent instanceof SampleResultVariantsNode){
			return 3;
		} else if(parent instanceof SampleResultProfileNode){
			return project.getProjectSequenceType()==	ProjectSequenceType.cDNA ? 2 : 1;
		} else if (parent instanceof SampleResultFilesNode) {
			SampleResultFilesNode filesNode = (SampleResultFilesNode) parent;
			//get sample result count files
			Project resultProject = multiplexModel.getSampleProject(filesNode.getSample());
			return resultProject.getResultFiles().size();
		}
		return 0;
	}

	@Override
	public Object getRoot() {
		return project;
	}

	@Override
	public boolean isLeaf(Object node) {
		// Leaf status comes from the child count, so it follows changes in sample state and in
		// file counts.
		return getChildCount(node) <= 0;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}


	//!!Package nodes needed for Renderer!!
	private static class SampleNode {

		private final Sample sample;

		SampleNode(Sample sample) {
			this.sample = sample;
		}

		//required for Renderer
		public Sample getSample(){
			return this.sample;
		}
	}

	//!!Package nodes needed for Renderer!!
	public static class SampleResultNode extends SampleNode {
		public SampleResultNode(Sample s) {
			super(s);
		}
	}

	public static class SampleResultVariantsNode extends SampleNode {
		public SampleResultVariantsNode(Sample s) {
			super(s);
		}
	}

	public static class SampleResultFilesNode extends SampleNode {
		public SampleResultFilesNode(Sample s) {
			super(s);
		}
	}

	public static class SampleResultProfileNode extends SampleNode {
		public SampleResultProfileNode(Sample s) {
			super(s);
		}
	}

	//!!Package nodes needed for Renderer!!
	public static class ReferencesNode {

		private final Project project;

		ReferencesNode(Project project) {
			this.project = project;
		}

		public int getNumberOfReferences() {
			return project.getReferences().size();
		}

		public ReferenceFacade getReference(int index) {
			return project.getReferences().get(index);
		}
	}

	//simple set method that does not fire events
	private static <T> void replace(Collection<T> existingItems, Collection<T> newItems) {
		existingItems.clear();
		existingItems.addAll(newItems);
	}
}
