/*
 * Shows a multiplex project as a split pane, with a tree of references, samples and per-sample
 * result nodes on the left and a context pane on the right. The context pane's content is swapped
 * to match whatever tree node is selected. Project property events, such as run completion, sample
 * updates and rows picked in summary or report tables, go through handleModelPropertyChange. That
 * method re-reads sample states and report rows, or selects tree paths itself so that the
 * selection listener shows the matching view. Choosing a sample builds a presenter and a cache of
 * views keyed by SampleView, which are reused while the same sample stays selected. Add and remove
 * actions are enabled from the selected node and the project's run state. Static helpers read
 * metrics nodes from a result file into a ReadData's counts and percentages.
 */
package com.melsato.assembly.view.multiplex;

import com.melsato.Utilities;
import com.melsato.assembly.AppPresenter;
import com.melsato.assembly.ProjectAction;
import com.melsato.assembly.SampleTreeProjectPresenter;
import com.melsato.assembly.model.AlignTableInfo;
import com.melsato.assembly.model.AlignmentPositionOfInterest;
import com.melsato.assembly.model.Assembler;
import com.melsato.assembly.model.MultiplexProjectModel;
import com.melsato.assembly.model.PairedEndStatus;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.ProjectSequenceType;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.model.ReadDataFacade;
import com.melsato.assembly.model.ReferenceFacade;
import com.melsato.assembly.model.Sample;
import com.melsato.assembly.model.Sample.State;
import com.melsato.assembly.model.SequenceId;
import com.melsato.assembly.model.TableDataRecordType;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.results.IAlignMeta;
import com.melsato.assembly.service.results.ReferenceMeta;
import com.melsato.assembly.service.status.RunProgress;
import com.melsato.assembly.service.status.RunProgress.ProgressState;
import com.melsato.assembly.service.util.IResultFile;
import com.melsato.assembly.service.util.MapAsmUtil;
import com.melsato.assembly.view.ProjectHCDiffsView;
import com.melsato.assembly.view.ProjectMappingGeneStatusView;
import com.melsato.assembly.view.ProjectMappingHCSVView;
import com.melsato.assembly.view.ProjectMappingRearrangementView;
import com.melsato.assembly.view.ProjectMappingReferenceStatusView;
import com.melsato.assembly.view.ProjectResults;
import com.melsato.assembly.view.multiplex.MultiplexTreeModel.ReferencesNode;
import com.melsato.assembly.view.multiplex.MultiplexTreeModel.SampleResultFilesNode;
import com.melsato.assembly.view.multiplex.MultiplexTreeModel.SampleResultNode;
import com.melsato.assembly.view.multiplex.MultiplexTreeModel.SampleResultProfileNode;
import com.melsato.assembly.view.multiplex.MultiplexTreeModel.SampleResultVariantsNode;
import com.melsato.assembly.view.multiplex.mids.AddReadsSamplesPresenter;
import com.melsato.assembly.view.multiplex.mids.ReadsAndSamplesModel;
import com.melsato.assembly.view.multiplex.mids.SampleSelectable;
import com.melsato.assembly.view.projectdata.IProjectDataView;
import com.melsato.assembly.view.projectdata.ProjectDataView;
import com.melsato.assembly.view.projectdata.ProjectReferencesView;
import com.melsato.assembly.view.projectdata.ReadData;
import com.melsato.assembly.view.projectdata.SampleView;
import com.melsato.assembly.view.projectdata.parser.Node;
import com.melsato.assembly.view.results.HCDiffsTableModel;
import com.melsato.assembly.view.results.MetadataTableModel;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.StandardWizard;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.forms.factories.CC;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MultiplexProjectView extends ProjectDataView implements IProjectDataView {
	private static final Log LOG = LogFactory.getLog(MultiplexProjectView.class);
	
	public static final String DEFAULT_MCF_GROUP_GSMIDS = "GSMIDs";	
	public static final String DEFAULT_MCF_GROUP_RLMIDS = "RLMIDs";
	
	/**
	 * Shared empty component that the context pane shows for nodes with no detail view, and as the
	 * fallback when a sample config view fails to build.
	 */
	private static final Component BLANK_VIEW = new JLabel();
	
	/**
	 * Views for the sample in selectedSample, filled by createSampleViews. The map is not cleared
	 * between samples: each key is overwritten when the next sample's views are built.
	 */
	private final Map<SampleView, Component> sampleViews = new EnumMap<SampleView, Component>(SampleView.class);
	
	/**
	 * Taken from the project's sub-projects manager. It holds the samples, looks them up by name
	 * and resolves each sample to its own Project.
	 */
	private final MultiplexProjectModel multiplexModel;
	/**
	 * Model behind sampleProjectTree. Paths built in this class start with its root followed by
	 * multiplexModel as the samples node.
	 */
	private final MultiplexTreeModel mTreeModel = new MultiplexTreeModel();
	
	/**
	 * Right-hand panel with a single growing cell. setContextView replaces its content.
	 */
	private final JPanel contextPane;
	
	/**
	 * Rows of the project's HC report grouped by sample name. processReportData rebuilds this map
	 * and setAlignmentPOI reads it.
	 */
	private final Map<String, List<Map<String,String>>> sampleHcPoiMap = new HashMap<>();
	/**
	 * Rows of the project's all report grouped by sample name. It is filled and read the same way
	 * as sampleHcPoiMap.
	 */
	private final Map<String, List<Map<String, String>>> sampleAllPoiMap = new HashMap<>();
	
	/**
	 * Passed on to each sample's results and alignment views.
	 */
	private final PresentationModel<Assembler> assemblyPM;
	
	/**
	 * Assigned only in createProjectTreeView and null before that, which is why the
	 * MultiplexSampleUpdate case checks it.
	 */
	private JTree sampleProjectTree;
	
	/**
	 * Sample whose presenter and cached views are current. setSelectedSample compares samples by
	 * name against this field to decide whether to rebuild.
	 */
	private Sample selectedSample;
	private SampleTreeProjectPresenter sampleProjectPresenter;
	
	/**
	 * The listener is attached to the project bean, so every later property change on the project
	 * is routed to handleModelPropertyChange. initActions only registers performers, so it is safe
	 * to call before multiplexModel is assigned.
	 */
	public MultiplexProjectView(ProjectPresentationModel projectPM, PresentationModel<Assembler> assemblyPM, IResultFile resultFile) {
		super(projectPM, resultFile);
		
		this.assemblyPM = assemblyPM;
		initActions();
		
		multiplexModel = project.getSubProjectsManager();
		
		projectPM.getBean().addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				handleModelPropertyChange(evt);
			}
		});
		
		contextPane = RocheBuilder.create("fill:default:grow", "fill:default:grow").getPanel();
	}

	/**
	 * Maps the event's property name to a Property constant and reacts to five of them; all other
	 * properties are ignored. For example, an HC report event carrying a
	 * MultiplexPositionOfInterest selects that sample's alignment node and then loads the HC rows
	 * as positions of interest.
	 */
	private void handleModelPropertyChange(PropertyChangeEvent evt) {
		Property property = Utilities.getProperty(Property.class, evt.getPropertyName());
		switch (property) {
		case RunComplete:
			// Sample states come from progress files on disk and report rows come from the
			// project. Both are re-read here because a finished run changes them.
			processData();
			sampleProjectTree.repaint();
			break;
	
		case MultiplexSampleUpdate:
			if (sampleProjectTree != null) {
				TreeModel tm = sampleProjectTree.getModel();
				// The cast holds because the tree is built on mTreeModel in createProjectTreeView.
				MultiplexTreeModel mtm = (MultiplexTreeModel) tm;
				Sample s = (Sample) evt.getNewValue();
				mtm.updateSample(s);
			}
			break;
			
		case MultiplexSampleFromSummaryGenotypes:
			if (evt.getNewValue() == null) {
				LOG.debug("sampleFromSummary is null"); 
				break;
			}
			String sampleName = evt.getNewValue().toString();
			setSampleFromSummary(sampleName);
			break;
			
		case MultiplexSampleFromSummaryAllReport:
		case MultiplexSampleFromSummaryHCReport:
			if (evt.getNewValue() == null) {
				LOG.debug("sampleFromReport is null");
				break;
			}
			// New values of any other type are ignored without logging.
			if (evt.getNewValue() instanceof MultiplexPositionOfInterest) {
				MultiplexPositionOfInterest mpoi = (MultiplexPositionOfInterest) evt.getNewValue();
				LOG.info("sample from report:" + mpoi.getSample());
				setSampleFromReport(mpoi.getSample().getName());
				// The boolean chooses the row source: true for the all-report rows, false for the
				// HC-report rows.
				setAlignmentPOI(mpoi, property == Property.MultiplexSampleFromSummaryAllReport);
			}
			break;
			
		default:
			break;
		}		
	}
	
	/**
	 * Selects the named sample and shows its config view, then selects the path that ends at the
	 * Alignment view under the sample's first child. The tree listener then replaces the config
	 * view with the alignment view. An unknown name only logs an error.
	 */
	private void setSampleFromSummary(String sampleName) {
		Sample sample = multiplexModel.getSample(sampleName);
		if (sample == null) {
			LOG.error("setSampleFromSummary - no sample:" + sampleName);
			return;
		}
		LOG.info("setSampleFromSummary:" + sampleName);
		setSelectedSample(sample);
		setContextView(createSampleContext(sample));
		
		int index = mTreeModel.getSampleIndex(sampleName);
		LOG.info("sample from summary:" + sampleName + " index:" + index);
		// The path is root, samples node, the sample child at the sample's index, the sample's
		// first child, and then the Alignment view.
		TreePath samplePath = new TreePath( new Object[] { mTreeModel.getRoot(), multiplexModel, mTreeModel.getChild(multiplexModel, index), 
				mTreeModel.getChild(sample, 0), SampleView.Alignment });
		
		sampleProjectTree.setExpandsSelectedPaths(true);
		TreePath prevPath = sampleProjectTree.getSelectionPath();
		// Selecting a path equal to the current one fires no selection event, so the alignment
		// view would not replace the config view just shown. Clearing the selection first forces a
		// change, and the listener only logs the null lead path this produces.
		if (samplePath.equals(prevPath)) {
			LOG.debug("sample from summary same path:" + samplePath);
			sampleProjectTree.setSelectionPath(null);
		}
		sampleProjectTree.setSelectionPath(samplePath);		
	}
	
	/**
	 * Same steps as setSampleFromSummary, including the forced reselection of an unchanged path;
	 * only the log text differs.
	 */
	private void setSampleFromReport(String sampleName) {
		Sample sample = multiplexModel.getSample(sampleName);
		if (sample == null) {
			LOG.error("setSampleFromReport - no sample:" + sampleName);
			return;
		}
		LOG.info("setSampleFromReport sample:" + sample);
		setSelectedSample(sample);
		setContextView(createSampleContext(sample));
		
		int index = mTreeModel.getSampleIndex(sampleName);
		LOG.info("setSampleFromReport:" + sampleName + " index:" + index);
		TreePath samplePath = new TreePath( new Object[] { mTreeModel.getRoot(), multiplexModel, mTreeModel.getChild(multiplexModel, index), 
				mTreeModel.getChild(sample, 0), SampleView.Alignment });
		
		sampleProjectTree.setExpandsSelectedPaths(true);
		TreePath prevPath = sampleProjectTree.getSelectionPath();
		if (samplePath.equals(prevPath)) {
			LOG.debug("sample from path same path:" + samplePath);
			sampleProjectTree.setSelectionPath(null);
		}
		sampleProjectTree.setSelectionPath(samplePath);		
	}
	
	public Component build() throws BuilderException {
		Component comp = super.build();
		
		// The tree is registered under both the samples and the references properties, because
		// nodes of both kinds live in it.
		annotations.put(Property.MultiplexSamples, sampleProjectTree);
		annotations.put(Property.References, sampleProjectTree);
		annotations.initialize();
		
		return comp;
	}
	
	public String[] getLayoutSpecs() {
		return LAYOUT;
	}
	
	/**
	 * Registers the four performers in the actions map. disable and disableIfActive later fetch
	 * them by ProjectAction key and change their enabled state.
	 */
	protected void initActions() {		
		actions.put( new ActionPerformer(ProjectAction.AddSamples) {			
			public void actionPerformed(ActionEvent event) {
				importSamples(UIUtilities.getFrame(event));
			}
		});
		
		actions.put( new ActionPerformer(ProjectAction.RemoveSamples) {			
			public void actionPerformed(ActionEvent event) {
				removeSamples();
			}
		});
		
		actions.put( new ActionPerformer(ProjectAction.AddReferences) {			
			public void actionPerformed(ActionEvent event) {
				addReferences(UIUtilities.getFrame(event));
			}
		});
		
		actions.put( new ActionPerformer(ProjectAction.RemoveReferences) {			
			public void actionPerformed(ActionEvent event) {
				removeReferences();
			}
		});
	}

	/**
	 * Opens the add-samples wizard and reads its result as soon as setVisible returns. For each
	 * selected entry it sets the chosen paired-end status, then adds a new sample or merges into
	 * an existing one. Finally it refreshes the tree, writes the samples table into the project
	 * folder, and expands and selects the samples node. A wizard that fails to build is logged and
	 * nothing changes.
	 */
	private void importSamples(Frame frame) {
		boolean addingSamplesToProject = true;
		AddReadsSamplesPresenter presenter = new AddReadsSamplesPresenter(addingSamplesToProject, multiplexModel);
		StandardWizard wizard;
		try {
			wizard = presenter.create(frame);
		} catch (BuilderException e) {
			LOG.error(e.getMessage(), e);
			return;
		}
		
		wizard.setVisible(true);
		
		if (wizard.isCommitted()) {
			ReadsAndSamplesModel rasm = presenter.getModel();
			PairedEndStatus pes = rasm.getPairedEndStatus();
			for (SampleSelectable sampleSelectable : rasm.getSamples()) {
				if (sampleSelectable.isSelected()) {
					// Auto leaves each entry's own paired-end status as it is. Any other choice
					// overrides the status of every selected entry.
					if (pes != PairedEndStatus.Auto) {
						LOG.info(sampleSelectable.getName() + " setPES:" + pes ); 
						sampleSelectable.setPairedEndStatus(pes);
					}					
					
					LOG.debug("importSamples mcf:" + sampleSelectable.getMidConfigFile());
					Sample sample = multiplexModel.getSample(sampleSelectable.getFullName());
					if (sample == null) {
						log.info("import - add ss::" + sampleSelectable.getFullName());
						// A sample name not yet in the model gets a new Sample that copies the
						// entry's full name, paired-end status, MID config file, MID sequences and
						// read files.
						Sample newSample = new Sample();
						newSample.setName(sampleSelectable.getFullName());
						newSample.setPairedEndStatus(sampleSelectable.getPairedEndStatus());
						newSample.setMidConfigFile(sampleSelectable.getMidConfigFile());
						newSample.setMidSequences(sampleSelectable.getMidSequences());
						newSample.setReadFiles(sampleSelectable.getReadFiles());
						multiplexModel.addSample(newSample);
					} else if (sample.isExist() ) {
						LOG.error("import samples - samples exists:" + sample);
					} else {
						sample.merge(sampleSelectable);
					}
				}
			}
			
			// The tree is refreshed before the new path is built, so the expanded and selected
			// node belongs to the updated model.
			mTreeModel.updateAllData();
			multiplexModel.outputSamplesAsSampleTsv(project.getProjectFullPathAsFile());
			
			TreePath path = new TreePath(new Object[]{mTreeModel.getRoot(), multiplexModel});
			sampleProjectTree.expandPath(path);
			sampleProjectTree.setSelectionPath(path);			
		}
	}
	
	/**
	 * Splits the selected Sample nodes by isExist and ignores all other node kinds. For example,
	 * with A (isExist false) and B (isExist true) selected, A is only removed from the model and
	 * tree. B first has its sample project deleted under the project folder and is then removed.
	 * Returns 0 in every case, including when nothing is selected.
	 */
	private int removeSamples() {
		LOG.info("removeSamples");
		TreePath[] tp = sampleProjectTree.getSelectionPaths();
		if (tp == null)
			return 0;
		
		List<Sample> rmList = new ArrayList<Sample>(tp.length);
		List<Sample> existsList = new ArrayList<Sample>(tp.length);
		for(TreePath t : tp) {
			Object o = t.getLastPathComponent();
			if (o instanceof Sample) {
				Sample sample = (Sample) o;
				if (sample.isExist()) {
					LOG.info("removeData - exists - sample:" + sample);
					existsList.add(sample);
				} else {
					rmList.add((Sample) o);
				}
			}
		}
		
		LOG.info("removeData rmList:" + rmList.size());
		if (!rmList.isEmpty()) {
			multiplexModel.removeSamples(rmList);
			mTreeModel.samplesRemoved(rmList);
		}
		
		LOG.info("removeData existsList:" + existsList.size());
		if (!existsList.isEmpty()) {
			//remove projects 
			int deleted = multiplexModel.deleteSampleProjects(existsList, project.getProjectFullPathAsFile());
			LOG.info("removeData delete sample:" + deleted);
			
			//remove sample from model
			multiplexModel.removeSamples(existsList);
			mTreeModel.samplesRemoved(existsList);
		}
		
		// Selecting the samples node afterwards keeps the selection off nodes that were just
		// removed.
		TreePath path = new TreePath(new Object[]{mTreeModel.getRoot(), multiplexModel});
		sampleProjectTree.setSelectionPath(path);
		return 0;
	}
	
	/**
	 * Selects the given view under the current sample's result node. The tree listener then shows
	 * that view.
	 */
	public void setSampleView(SampleView sampleView) {
		setTreeSelection(selectedSample, sampleView);
	}
	
	private void setTreeSelection(Sample sample, SampleView sampleView) {
		LOG.debug("setTreeSelection s:" + sample + " sv:" + sampleView);
		// A fresh SampleResultNode is built for the path instead of being fetched from the tree
		// model.
		SampleResultNode sampleResultNode = new MultiplexTreeModel.SampleResultNode(sample);
		TreePath path = new TreePath(new Object[]{mTreeModel.getRoot(), multiplexModel, sample, sampleResultNode, sampleView});
		sampleProjectTree.setSelectionPath(path);	
	}
	
	/**
	 * Returns the count from ProjectReferencesView.addData, then refreshes the tree and expands
	 * the root's first child. The refresh and expand run even when nothing was added.
	 */
	private int addReferences(Frame frame) {
		int added = ProjectReferencesView.addData(project, frame);

		mTreeModel.updateAllData();
		TreePath path = new TreePath(new Object[]{mTreeModel.getRoot(), mTreeModel.getChild(mTreeModel.getRoot(), 0)});
		LOG.info("add ref expand tp:" + path);
		sampleProjectTree.expandPath(path);
		
		return added;
	}
	
	/**
	 * Removes every selected ReferenceFacade node from the project and ignores other nodes.
	 * Whatever was removed, it refreshes the tree, then selects and expands the root's first
	 * child. Returns 0 in every case.
	 */
	private int removeReferences() {
		LOG.info("removeReferences from tree");
		TreePath[] tp = sampleProjectTree.getSelectionPaths();
		if (tp == null)
			return 0;
		
		List<ReferenceFacade> rmList = new ArrayList<ReferenceFacade>(tp.length);
		for(TreePath t : tp) {
			Object o = t.getLastPathComponent();
			if (o instanceof ReferenceFacade) {
				rmList.add((ReferenceFacade) o);
			}
		}
		
		LOG.debug("removeRef rmList:" + rmList.size());
		if (!rmList.isEmpty()) {
			project.removeReferences(rmList);
		}
		
		mTreeModel.updateAllData();
		TreePath path = new TreePath(new Object[]{mTreeModel.getRoot(), mTreeModel.getChild(mTreeModel.getRoot(), 0)});
		LOG.info("remove ref expand-sel tp:" + path);
		sampleProjectTree.setSelectionPath(path);
		sampleProjectTree.expandPath(path);
		
		return 0;
	}
	
	/**
	 * Runs when the tree is first built and again on RunComplete. Sample states are set before the
	 * two report maps are regrouped.
	 */
	private void processData() {
		LOG.info("processData");
		Set<Sample> sSet = multiplexModel.getSamples();
		processSamples(sSet);
		
		List<Map<String,String>> allReportMap = project.getMultiplexAllReport();
		processReportData(allReportMap, sampleAllPoiMap);
		
		List<Map<String,String>> hcReportMap = project.getMultiplexHCReport();
		processReportData(hcReportMap, sampleHcPoiMap);
	}
	
	/**
	 * Groups report rows by sample name into samplePoiMap. The key column is chosen from the first
	 * row only: "Sample" if that row has a value there, otherwise the SampleName column key.
	 * Example: rows {Sample:A}, {Sample:B}, {Sample:A} become A -> [row 1, row 3] and B -> [row
	 * 2]. An empty report leaves the map as it was. A row without a value under the key is grouped
	 * under null.
	 */
	private void processReportData(List<Map<String,String>> reportMap, Map<String,List<Map<String,String>>> samplePoiMap) {		
		if (!reportMap.isEmpty()) {
			Map<String,String> frow = reportMap.get(0);
			String key = getSampleKey(frow);
			
			// The map is cleared only once a non-empty report is at hand, so old groupings never
			// mix with new ones.
			samplePoiMap.clear();
			for (Map<String,String>row : reportMap) {
				String sn = row.get(key);
				List<Map<String,String>> sRows = samplePoiMap.get(sn);
				if (sRows == null) {
					sRows = new ArrayList<Map<String,String>>(1);
					samplePoiMap.put(sn, sRows);
				}
				sRows.add(row);
			}
			
			if (LOG.isDebugEnabled()) {
				LOG.debug("report data - samples:" + samplePoiMap.size());
				for(Map.Entry<String,List<Map<String,String>>> sl : samplePoiMap.entrySet()) {
					LOG.debug("report s:" + sl.getKey() + " report data:" + sl.getValue().size());
				}
			}
		}
	}
	
	/**
	 * Sets each sample's state from its progress file when the file exists, then reports the
	 * sample to the project through setMultiplexSampleUpdate. Without the file, the state is left
	 * as it is. The subfolder is "assembly" for Assembler projects and "mapping" for every other
	 * type.
	 */
	private void processSamples(Iterable<Sample> samples) {
		for(Sample sample : samples) {
			File file = pathToNewblerProgress(sample, projectType == ProjectType.Assembler ? "assembly" : "mapping");
			LOG.debug("sample newbler progress:" + file.getPath());
			if (file.exists()) {
				ProgressState ps = RunProgress.determineState(file);
				LOG.debug("sample has been run ps:" + ps);
				// Completed, Error and Stopped map to the sample states of the same name. Any
				// other progress state, such as one still running, becomes Created.
				if (ps == ProgressState.Completed) {
					sample.setState(State.Completed);
				} else if (ps == ProgressState.Error) {
					sample.setState(State.Error);
				} else if (ps == ProgressState.Stopped) {
					sample.setState(State.Stopped);
				} else {
					log.debug("sample project - have progress file - not completed and not error - set to created");
					sample.setState(State.Created);
				}
				
				project.setMultiplexSampleUpdate(sample);
			} else {
				log.info("sample project - no progress file - either no created or created state:" + sample.getState());
			}
			LOG.debug("processSamples sample state:" + sample.getState());
		}
	}
	
	/**
	 * Builds projectPath/type/sampleName/type/progressFile. Example: sample S1, type "mapping" and
	 * project path P give P/mapping/S1/mapping/ followed by the file name. The String parameter
	 * shadows the projectType field.
	 */
	private File pathToNewblerProgress(Sample sample, String projectType) {
		File file = new File(new File(sample.getName(), projectType), "454NewblerProgress.txt");
		file = new File(new File(project.getProjectFullPath(), projectType), file.getPath());
		return file;
	}
	
	@Override
	protected TableModel getModel() {
		return null;
	}

	@Override
	protected Component createProjectDataList() {
		// processData runs before the tree exists, so the first rendering already sees the sample
		// states read from disk.
		processData();
		
		JSplitPane splitter = new JSplitPane();		
		splitter.setLeftComponent(createProjectTreeView());
		splitter.setRightComponent(contextPane);

		splitter.setContinuousLayout(true);
		// The tree gets a 300-pixel column and the context pane takes the rest.
		splitter.setDividerLocation(300);
		
		return splitter;
	}
	
	private Component createProjectTreeView() {
		// The model gets its data before the JTree is built on it.
		mTreeModel.setData(project, multiplexModel);
		sampleProjectTree = new JTree(mTreeModel);
		sampleProjectTree.setCellRenderer(new MultiplexTreeCellRenderer());
		
		// A JTree shows renderer tool tips only once it is registered with the shared
		// ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(sampleProjectTree);
		// Discontiguous selection lets removeSamples and removeReferences act on several nodes at
		// once.
		sampleProjectTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		// Row 0 is selected before the listener is added, so this first selection does not fill
		// the context pane.
		sampleProjectTree.setSelectionRow(0);
		
		sampleProjectTree.addTreeSelectionListener(new TreeSelectionListener() {			
			public void valueChanged(TreeSelectionEvent e) {
				TreePath ntp = e.getNewLeadSelectionPath();
				if (ntp == null) {
					LOG.debug("no tree selected paths");
				} else {
					LOG.debug("tree ntp-lpc:" + ntp.getLastPathComponent());
					Object selectedComp = ntp.getLastPathComponent();
					
					Object parentComp = null;
					// The root has no parent path, so it is reported with a null parent.
					if (ntp.getParentPath() != null) {
						parentComp = ntp.getParentPath().getLastPathComponent();
					}
					updateTreeContext(parentComp, selectedComp);
				}
			}
		});
		
		return new JScrollPane(sampleProjectTree,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}
	
	/**
	 * Swaps the context pane's content for comp in a vertical-only scroll pane. Since the
	 * horizontal bar is never shown, the content is laid out to the pane's width.
	 */
	private void setContextView(Component comp) {
		contextPane.removeAll();
		// Validating after removeAll drops the old child's layout before the new scroll pane is
		// added.
		contextPane.validate();
		
		JScrollPane scroller = new JScrollPane(comp, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroller.setBorder(BorderFactory.createEmptyBorder());
		contextPane.add(scroller, CC.xy(1,1));
		contextPane.validate();
		contextPane.repaint();
	}
	
	/**
	 * Rebuilds the presenter and views only when no sample was selected yet or the name differs.
	 * Reselecting the same sample does nothing, so the cached views and their state are kept. A
	 * wait cursor covers the rebuild.
	 */
	private void setSelectedSample(Sample sample) {
		
		JComponent component = sampleProjectTree;
		
		MapAsmUtil.startWaitCursor(component);
		
		LOG.debug("setSelectedSample current:" + selectedSample + " new:" + sample);
		
		if (selectedSample == null) {
			LOG.info("setSelectedSample null sample:" + sample);
			selectedSample = sample;
			sampleProjectPresenter = new SampleTreeProjectPresenter(this);
			Project sampleProject = multiplexModel.getSampleProject(sample);
			// On the first selection, a sample without a project still gets views built, but the
			// presenter stays uninitialized.
			if (sampleProject != null) {
				sampleProjectPresenter.initialize(sampleProject);
			}
			createSampleViews(sample);
			sampleProjectPresenter.initializeTableListeners();
			
		} else if (!selectedSample.getName().equals(sample.getName())) {
			log.info("change sample");
			selectedSample = sample;
			sampleProjectPresenter = new SampleTreeProjectPresenter(this);
			sampleProjectPresenter.initialize(multiplexModel.getSampleProject(sample));
			createSampleViews(sample);
			sampleProjectPresenter.initializeTableListeners();
		}
		
		MapAsmUtil.stopWaitCursor(component);
	}
	
	/**
	 * Every project type gets Files, Alignment and Flowgram. Mapper projects also get
	 * StructVariants, Rearrangements, HcDiffs and RefStatus, plus GeneStatus for cDNA sequence
	 * projects. A BuilderException stops the remaining puts, and views added before it stay in the
	 * map.
	 */
	private void createSampleViews(Sample sample) {
		LOG.info("createSampleViews sample:" + sample);
		ProjectPresentationModel samplePPM = sampleProjectPresenter.getPPM();
		
		try {		
			sampleViews.put(SampleView.Files, createProjectResultsView(samplePPM));
			if (project.getProjectType() == ProjectType.Mapper) {
				ProjectMappingHCSVView hcsvView = new ProjectMappingHCSVView(samplePPM);
				Component hcsvComp = hcsvView.get();
				sampleViews.put(SampleView.StructVariants, hcsvComp);
				
				ProjectMappingRearrangementView hcrrView = new ProjectMappingRearrangementView(samplePPM);
				Component hcrrComp = hcrrView.get();
				sampleViews.put(SampleView.Rearrangements, hcrrComp);
				
				Project sp = multiplexModel.getSampleProject(sample);
				ProjectHCDiffsView hcDiffsView = new ProjectHCDiffsView(samplePPM, new HCDiffsTableModel(sp), AppPresenter.getTableColumnDescriptors(TableDataRecordType.TdrHCDiff));
				Component hcDiffsComp = hcDiffsView.get();
				sampleViews.put(SampleView.HcDiffs, hcDiffsComp);
				
				ProjectMappingReferenceStatusView msRefView = new ProjectMappingReferenceStatusView(samplePPM);
				Component refStatus = msRefView.get();
				sampleViews.put(SampleView.RefStatus, refStatus);
				
				if (project.getProjectSequenceType() == ProjectSequenceType.cDNA) {
					ProjectMappingGeneStatusView msGeneView = new ProjectMappingGeneStatusView(samplePPM);
					Component geneStatus = msGeneView.get();
					sampleViews.put(SampleView.GeneStatus, geneStatus);
				}
			}
			 
			Component av = SampleProjectPane.createProjectAlignmentResultsView(assemblyPM, samplePPM);
			sampleViews.put(SampleView.Alignment, new JScrollPane(av));
			
			Component fgv = SampleProjectPane.createProjectFlowgramView(samplePPM);
			sampleViews.put(SampleView.Flowgram, new JScrollPane(fgv));
		} catch (BuilderException e) {
			LOG.error(e.getMessage(), e);
		}
	}
	
	/**
	 * The file list is hidden because the file to show comes from the tree's File nodes, through
	 * setResultContentFile.
	 */
	private Component createProjectResultsView(ProjectPresentationModel samplePPM) throws BuilderException {
		ProjectResults filesView = new ProjectResults(assemblyPM, samplePPM);
		filesView.setShowFileList(false);
		return filesView.get();
	}
	
	
	
	/**
	 * Chooses the context view from the selected node o, using its parent p to find the sample for
	 * file and view nodes. Nodes for the project, samples, references and any unknown kind show
	 * the blank view.
	 */
	private void updateTreeContext(Object p, Object o) {
		log.debug("updateTreeContext o:" + o);
		
		if (o instanceof Project) {
			setContextView(BLANK_VIEW);
		} else if (o instanceof MultiplexProjectModel) {
			setContextView(BLANK_VIEW);
		} else if (o instanceof Sample) {
			setContextView(createSampleContext((Sample) o));
		} else if (o instanceof File) {
			// File nodes are expected under a SampleResultFilesNode. The Files view is shown
			// before the file is set, so it is the current view when its content changes.
			SampleResultFilesNode srn = (SampleResultFilesNode) p;
			Project sp = multiplexModel.getSampleProject(srn.getSample());
			if (sp == null) {
				LOG.error("project null for sample:" + srn.getSample());
				return;
			}
			
			setSelectedSample(srn.getSample());
			setContextView(sampleViews.get(SampleView.Files));
			sp.setResultContentFile(((File) o).getAbsolutePath());
		} else if (o instanceof SampleView) {
			createSampleResultsView((SampleView) o, p);
		} else if (o instanceof ReferencesNode) {
			setContextView(BLANK_VIEW);
		} else if (o instanceof SampleResultNode) {
			createSampleResultView((SampleResultNode) o);
		} else if (o instanceof SampleResultVariantsNode) {
			SampleResultVariantsNode srvn = (SampleResultVariantsNode) o;
			createSampleResultVariantsView(srvn);
		} else {
			setContextView(BLANK_VIEW);
		}
	}
	
	/**
	 * Shown only while the "multiplextree" mode is enabled, otherwise blank. For ReferenceMeta
	 * entries, one grid holds a header and then one label per reference. Example: three reference
	 * metas give a four-row grid headed "Aligned reference results:3". Each non-reference meta
	 * adds a new three-row panel to CENTER, and BorderLayout keeps only the last one added there.
	 */
	private void createSampleResultView(SampleResultNode srn) {
		if (!Utilities.isEnableMode("multiplextree")) {
			setContextView(BLANK_VIEW);
			return;
		}
		
		JPanel panel = new JPanel(new BorderLayout());
		
		panel.add(new JLabel("Results "+ srn.getSample()), BorderLayout.NORTH);

		Project sp = multiplexModel.getSampleProject(srn.getSample());
		List<IAlignMeta> alignMetas = sp.getAlignMetaList();
		if (alignMetas.isEmpty()) {
			// Added without a constraint, so BorderLayout places the label in CENTER.
			panel.add(new JLabel("No results"));
			
			setContextView(panel);
		} else {
			boolean first = true;
			JPanel jrp = null;
			for(IAlignMeta alignMeta : alignMetas) {
				if (alignMeta instanceof ReferenceMeta) {
					if (first) {
						// One row is reserved for the header and one for each meta in the list.
						int rows = alignMetas.size()+1;
						jrp = new JPanel(new GridLayout(rows, 1));
						panel.add(jrp, BorderLayout.CENTER);
						jrp.add(new JLabel("Aligned reference results:" + sp.getAlignMetaList().size()));
						first = false;
					}
					ReferenceMeta rm = (ReferenceMeta) alignMeta;
					jrp.add(new JLabel(rm.getDisplayName() + " contigs:" + rm.getNumContigs()));
				} else {
					JPanel jcp = new JPanel(new GridLayout(3, 1));
					panel.add(jcp, BorderLayout.CENTER);
					jcp.add(new JLabel("Contigs:" + sp.getAlignMetaList().size()));
					jcp.add(new JLabel(alignMeta.getDisplayName() + " bases:" + alignMeta.getNumBases()));
					
					List<ReadDataFacade> rdList = sp.getReadDataLessRemovals();
					jcp.add(new JLabel("Read files:" + rdList.size()));
				}
			}
			
			setContextView(panel);
		}
	}
	
	/**
	 * Shown only in "multiplextree" mode. The ten-row grid holds the sample header and the counts
	 * of HC diffs, structural variants and rearrangements from the sample project.
	 */
	private void createSampleResultVariantsView(SampleResultVariantsNode srvn) {
		if (!Utilities.isEnableMode("multiplextree")) {
			setContextView(BLANK_VIEW);
			return;
		}
		
		JPanel panel = new JPanel(new GridLayout(10,1));
		panel.add(new JLabel("Variants "+ srvn.getSample()));

		Project sp = multiplexModel.getSampleProject(srvn.getSample());
		panel.add(new JLabel("HCDiffs:" + sp.getHcDiffsDataList().size()));
		panel.add(new JLabel("Structural Variants:" + sp.getHcStructVarsList().size()));
		panel.add(new JLabel("Rearrangements:" + sp.getHcRearrangementList().size()));

		setContextView(panel);
	}
	
	/**
	 * The tree must already exist, so callers need createProjectTreeView to have run first.
	 */
	public void addTreeSelectionListener(TreeSelectionListener tsl) {
		sampleProjectTree.addTreeSelectionListener(tsl);
	}
	
	/**
	 * Returns the add action that fits the selected node and sets its enabled state as a side
	 * effect. The samples node gives AddSamples, enabled unless the project is analyzing. The
	 * references node gives AddReferences: disabled once the master project has run, otherwise
	 * enabled unless analyzing. No selection or any other node gives a disabled AddReferences.
	 */
	public Action getAddAction() {
		TreePath tp = sampleProjectTree.getSelectionPath();
		if (tp == null)
			return disable(ProjectAction.AddReferences);
		
		Object o = tp.getLastPathComponent();
	
		if (o instanceof MultiplexProjectModel) {
			return disableIfActive(ProjectAction.AddSamples, project.isAnalyzing());
		} else if (o instanceof ReferencesNode) {
			if (project.isHasMasterProjectBeenRun()) {
				return disable(ProjectAction.AddReferences);
			}
			
			return disableIfActive(ProjectAction.AddReferences, project.isAnalyzing());
		} else {
			LOG.debug("getAddAction ? tp:" + o.getClass());
			return disable(ProjectAction.AddReferences);
		}
	}
	
	/**
	 * A Sample gives RemoveSamples, enabled unless the project is analyzing. A reference gives
	 * RemoveReferences, disabled once the master project has run. No selection or any other node
	 * gives a disabled RemoveReferences.
	 */
	public Action getRemoveAction() {
		TreePath tp = sampleProjectTree.getSelectionPath();
		if (tp == null)
			return disable(ProjectAction.RemoveReferences);
		
		Object o = tp.getLastPathComponent();
		
		if (o instanceof Sample) {
			return disableIfActive(ProjectAction.RemoveSamples, project.isAnalyzing());
		} else if (o instanceof ReferenceFacade) {
			return disableIfActive(ProjectAction.RemoveReferences, project.isHasMasterProjectBeenRun());
		} else {
			LOG.debug("getRemoveAction tp:" + o.getClass());
			return disable(ProjectAction.RemoveReferences);
		}
	}
	
	/**
	 * The parent's type depends on the view. Variant views sit under SampleResultVariantsNode,
	 * Alignment and Flowgram under SampleResultNode, and GeneStatus and RefStatus under
	 * SampleResultProfileNode. Any other SampleView, such as Files, shows a label naming the
	 * value.
	 */
	private void createSampleResultsView(SampleView sampleView, Object parent) {		
		switch (sampleView) {
			case StructVariants:
				apply(sampleView, ((SampleResultVariantsNode) parent).getSample());
				break;
			case Rearrangements:
				apply(sampleView, ((SampleResultVariantsNode) parent).getSample());
				break;
			case HcDiffs:
				apply(sampleView, ((SampleResultVariantsNode) parent).getSample());
				break;
			case Alignment:
				apply(sampleView, ((SampleResultNode) parent).getSample());
				break;
			case GeneStatus:
				apply(sampleView, ((SampleResultProfileNode) parent).getSample());
				break;
			case RefStatus:
				apply(sampleView, ((SampleResultProfileNode) parent).getSample());
				break;
			case Flowgram:
				apply(sampleView, ((SampleResultNode) parent).getSample());
				break;
			default:
				setContextView(new JLabel("SampleView enum context:"+sampleView));
				break;
		}
	}

	/**
	 * Does nothing but log when the sample has no project. Otherwise it makes sure the sample's
	 * views are built, then shows the cached view for sampleView.
	 */
	private void apply(SampleView sampleView, Sample sample) {
		if (multiplexModel.getSampleProject(sample) == null) {
			LOG.error("Project null for sample:" + sample);
			return;
		}
		
		log.debug("apply sv:" + sampleView + " sample:" + sample);
		setSelectedSample(sample);
		setContextView(sampleViews.get(sampleView));
	}
	
	/**
	 * Each call wraps the sample in a new PresentationModel and builds its config view against the
	 * project's model. A build failure falls back to the blank view.
	 */
	private Component createSampleContext(Sample sample) {
		PresentationModel<Sample> samplePM = new PresentationModel<Sample>(sample);
		Component view;
		try {
			view = new SampleConfigView(projectPM, samplePM).get();
		} catch (BuilderException e) {
			LOG.error(e.getMessage(), e);
			view = BLANK_VIEW;
		}
		return view;
	}
	
	/**
	 * Fills a read's metrics from the result file with up to three lookups, stopping at the first
	 * match. The first searches region nodes by region name, the second file nodes by full path,
	 * and the third paired-read file nodes by path. The matching lookup fixes searchNode and
	 * searchField. The final aligned or mapped counts are then read from the node list of that
	 * lookup. When none matches, processed is set false and an error is logged.
	 */
	public static void getFastaReadMetaData(IResultFile resultFile, ReadData fastaRead, boolean mapper) {
		LOG.info("getFastaReadMetaData:" + fastaRead.getPath());
		// getPath and getName are joined with nothing between them.
		String readPath = fastaRead.getPath() + fastaRead.getName();
		String regionName = fastaRead.getRegion();

		String nextSearchField;
		// look up the read by region name
		List<String> nodeNames = new ArrayList<String>(4);
		nodeNames.add("454NewblerMetrics.txt");
		// Both branches search by the name value; mapper only selects the mapping or the alignment
		// results section.
		if (mapper) {
			nodeNames.add("readMappingResults");
			nextSearchField = "name";
		} else {
			nodeNames.add("readAlignmentResults");
			nextSearchField = "name";
		}
		nodeNames.add("run");
		nodeNames.add("region");

		List<Node> nodes = resultFile.getNodes(nodeNames);
		
		List<List<String>> runNodePathList = getNodeValue(nodes, nextSearchField, regionName, "path");
		boolean readFound = false;
		String searchNode = null;
		String searchField = null;
		
		if ((runNodePathList != null) && (!runNodePathList.isEmpty())) {
			searchNode = "name";
			searchField = regionName;
			readFound = true;

			fastaRead.setProcessed(true);
			
			nodeNames = new ArrayList<String>(10);
			nodeNames.add("454NewblerMetrics.txt");
			nodeNames.add("runData");
			nodeNames.add("run");
			nodeNames.add("region");

			List<Node> regionNodes = resultFile.getNodes(nodeNames);
			
			List<List<String>> numReadsList = getNodeValue(regionNodes, "path", regionName, "numberOfReads");
			List<List<String>> numBasesList = getNodeValue(regionNodes, "path", regionName, "numberOfBases");
			
			if ((numReadsList != null) && (!numReadsList.isEmpty())) {
				// Only the first value of the first matched row is parsed.
				long numReads = Long.parseLong(numReadsList.get(0).get(0));
				fastaRead.setNumFileReads(numReads);
			}
			
			if ((numBasesList != null) && (!numBasesList.isEmpty())) {
				long numBases = Long.parseLong(numBasesList.get(0).get(0));
				fastaRead.setNumFileBases(numBases);
			}
		}
		
		if (!readFound) {
			// look up the read by file path
			nodeNames = new ArrayList<String>(10);
			nodeNames.add("454NewblerMetrics.txt");
			if (mapper) {
				nodeNames.add("readMappingResults");
				nextSearchField = "path";
			} else {
				nodeNames.add("readAlignmentResults");
				nextSearchField = "path";
			}
			nodeNames.add("file");

			nodes = resultFile.getNodes(nodeNames);

			List<List<String>> fileMatches = getNodeValue(nodes, nextSearchField, readPath, "path");

			if ((fileMatches != null) && (!fileMatches.isEmpty())) {
				searchNode = "path";
				searchField = readPath;
				readFound = true;
			}

			// The runData file counts are read here whether or not the path lookup matched.
			nodeNames = new ArrayList<String>(10);
			nodeNames.add("454NewblerMetrics.txt");
			nodeNames.add("runData");
			nodeNames.add("file");

			List<Node> fileNodes = resultFile.getNodes(nodeNames);

			List<List<String>> numReadsList = getNodeValue(fileNodes, "path", readPath, "numberOfReads");
			List<List<String>> numBasesList = getNodeValue(fileNodes, "path", readPath, "numberOfBases");
			
			if ((numReadsList != null) && (!numReadsList.isEmpty())) {
				long numReads = Long.parseLong(numReadsList.get(0).get(0));
				fastaRead.setNumFileReads(numReads);
			}
			
			if ((numBasesList != null) && (!numBasesList.isEmpty())) {
				long numBases = Long.parseLong(numBasesList.get(0).get(0));
				fastaRead.setNumFileBases(numBases);
			}
		}
		
		if (!readFound) {
			// look up the read in the paired read results
			nodeNames = new ArrayList<String>(10);
			nodeNames.add("454NewblerMetrics.txt");
			nodeNames.add("pairedReadResults");
			nodeNames.add("file");
			
			nodes = resultFile.getNodes(nodeNames);
			
			List<List<String>> pairedMatches = getNodeValue(nodes, "path", readPath, "path");
			List<List<String>> numWithBothMappedList = getNodeValue(nodes, "path", readPath,
					"numberWithBothMapped");

			if ((pairedMatches != null) && (!pairedMatches.isEmpty())) {
				searchNode = "path";
				searchField = readPath;
				readFound = true;
			
				nodeNames = new ArrayList<String>(10);
				nodeNames.add("454NewblerMetrics.txt");
				nodeNames.add("runData");
				nodeNames.add("file");

				List<Node> fileNodes = resultFile.getNodes(nodeNames);
				
				List<List<String>> numReadsList = getNodeValue(fileNodes, "path", readPath, "numberOfReads");
				List<List<String>> numBasesList = getNodeValue(fileNodes, "path", readPath, "numberOfBases");
				List<List<String>> numWithPairedReadList = getNodeValue(fileNodes, "path", readPath,
						"numWithPairedRead");

				long numReads = 0L;
				
				if ((numReadsList != null) && (!numReadsList.isEmpty())) {
					numReads = Long.parseLong(numReadsList.get(0).get(0));
					fastaRead.setNumFileReads(numReads);
				}
				
				if ((numBasesList != null) && (!numBasesList.isEmpty())) {
					long numBases = Long.parseLong(numBasesList.get(0).get(0));
					fastaRead.setNumFileBases(numBases);
				}
				
				long numWithPairedRead = 0L;
				if ((numWithPairedReadList != null) && (!numWithPairedReadList.isEmpty())) {
					numWithPairedRead = Long.parseLong(numWithPairedReadList.get(0).get(0));
					fastaRead.setNumWithPairedRead(numWithPairedRead);
				}

				// Example: 400 reads with a paired read out of 1000 gives 40.0. This is float
				// division, so a zero read count gives NaN or infinity instead of an exception.
				float percentPairedReads = 100f * ((float) numWithPairedRead / (float) numReads);

				fastaRead.setPercentPairedReads(percentPairedReads);

				// Example: 150 pairs with both mapped out of 200 paired reads gives 75.0.
				int numWithBothMapped = Integer.parseInt(numWithBothMappedList.get(0).get(0));
				float percentPairsBothMapped = 100f * ((float) numWithBothMapped / (float) numWithPairedRead);

				fastaRead.setPercentPairedReadsBothAligned(percentPairsBothMapped);
			}
		}
		
		// This overwrites the processed flag set during the region lookup, so processed ends up
		// equal to readFound.
		fastaRead.setProcessed(readFound);
		if (!readFound) {
			LOG.error(String.format("Error: Unable to find the metadata for read file %s.\n" +
					 "This file is present in the project XML file, but not in the 454NewblerMetrics.txt file.\n" +
					"This situation is normal if you added the read to the project, saved the project without running the project, then re-opened the project.", readPath));
			return;
		}
		
		// Find the corresponding numAligned mapped reads
		String valueName = mapper ? "numMappedReads" : "numAlignedReads";
		// Value rows hold the count at index 0 and percent text at index 1, with an optional
		// all-reads percent at index 2.
		List<List<String>> numReadsList = getNodeValue(nodes, searchNode, searchField, valueName);
		
		long numReads = Long.parseLong(numReadsList.get(0).get(0));
		fastaRead.setNumMappedOrAlignedReads(numReads);
		
		String pcStr = numReadsList.get(0).get(1);
		// Text after a '(' found past position 0 is cut off and the rest trimmed. The final
		// character is then dropped, so a value like "92.31%" parses as 92.31.
		int parenIndex = pcStr.indexOf('(');
		if (parenIndex > 0) {
			pcStr = pcStr.substring(0, parenIndex);
			pcStr = pcStr.trim();
		}
		pcStr = pcStr.substring(0, pcStr.length() - 1);
		float percent = Float.parseFloat(pcStr);
		
		fastaRead.setPercentReadsMappedOrAligned(percent);
		
		valueName = mapper ? "numMappedBases" : "numAlignedBases";
		List<List<String>> numBasesList = getNodeValue(nodes, searchNode, searchField, valueName);
		
		long numBases = Long.parseLong(numBasesList.get(0).get(0));
		fastaRead.setNumMappedOrAlignedBases(numBases);
		
		// The bases percent text is parsed further down with only its last character removed and
		// no parenthesis trimming.
		pcStr = numBasesList.get(0).get(1);
		
		// Set percent mapped of all reads
		if (numReadsList.get(0).size() > 2){
			String allPcStr = numReadsList.get(0).get(2);
			allPcStr = allPcStr.substring(0, allPcStr.length() - 1);
			float allPercent = Float.parseFloat(allPcStr);
			
			fastaRead.setPercentReadsMappedOrAlignedAll(allPercent);
		}
		
		percent = Float.parseFloat(pcStr.substring(0, pcStr.length() - 1));
		fastaRead.setPercentBasesMappedOrAligned(percent);

		valueName = "inferredReadError";
		List<List<String>> valuesList = getNodeValue(nodes, searchNode, searchField, valueName);		
		
		// The inferredReadError row holds percent text at index 0 and the error count at index 1.
		pcStr = valuesList.get(0).get(0);
		pcStr = pcStr.substring(0, pcStr.length() - 1);
		percent = Float.parseFloat(pcStr);
		fastaRead.setPercentInferredReadError(percent);
		
		long numInferredReadErrors = Long.parseLong(valuesList.get(0).get(1));
		fastaRead.setNumInferredReadErrors(numInferredReadErrors);
	}
	

	/**
	 * Returns the searchKey rows of a node whose first valueFilter value equals filterVal, taken
	 * from the node itself or else from its parent's values. Example: for nodes A (name r1, path
	 * p1) and B (name r2, path p2), asking for name r2 and key path returns [[p2]]. The break only
	 * leaves the inner loop, so later nodes are still checked and the last match wins. Returns
	 * null when nothing matches.
	 */
	public static List<List<String>> getNodeValue(Iterable<Node> nodes, String valueFilter, String filterVal, String searchKey) {
		List<List<String>> nodeValueList = null;
		for(Node node : nodes) {
			Map<String, List<List<String>>> values = node.getValues();
			int numValues = values.size();
			// A node whose values map is empty is never tested, because this loop runs zero times
			// for it.
			for(int j=0; j<numValues; j++) {
				if (node.hasValueName(valueFilter)) {
					List<List<String>> vals = node.getValues(valueFilter);
					
					String nPath = vals.get(0).get(0);
					// contentEquals compares the characters exactly, so case and surrounding
					// spaces count.
					if (nPath.contentEquals(filterVal)) {
						if (node.hasValueName(searchKey)) {
							nodeValueList = node.getValues(searchKey);
							break;
						} else {
							Map<String, List<List<String>>> parentVals = node.getParentValues();
							if (parentVals.containsKey(searchKey)) {
								nodeValueList = parentVals.get(searchKey);
								break;								
							}
							
						}
					}
				}
			}
		}
		return nodeValueList;
	}
	
	/**
	 * Same three-stage lookup as getFastaReadMetaData, but the paired stage reads its counts from
	 * pairedReadData nodes. It also stores pair counts for both aligned, one unaligned, multiply
	 * aligned and both unaligned. The fallback counts are read only after a match, and no error is
	 * logged when nothing is found.
	 */
	public static void getSffReadMetaData(IResultFile resultFile, ReadData gsRead, boolean mapper) {
		String readPath = gsRead.getPath() + gsRead.getName();
		String regionName = gsRead.getRegion();

		String nextSearchField;

		// look up the read by region name
		List<String> nodeNames = new ArrayList<String>(4);
		nodeNames.add("454NewblerMetrics.txt");
		if (mapper) {
			nodeNames.add("readMappingResults");
			nextSearchField = "name";
		} else {
			nodeNames.add("readAlignmentResults");
			nextSearchField = "name";
		}
		
		nodeNames.add("run");
		nodeNames.add("region");

		List<Node> nodes = resultFile.getNodes(nodeNames);
		
		List<List<String>> runNodePathList = getNodeValue(nodes, nextSearchField, regionName, "path");
		
		String searchNode = null;
		boolean readFound = false;
		String searchField = null;

		if (runNodePathList != null && !runNodePathList.isEmpty()) {
			searchNode = "name";
			searchField = regionName;
			readFound = true;

			nodeNames = new ArrayList<String>(10);
			nodeNames.add("454NewblerMetrics.txt");
			nodeNames.add("runData");
			nodeNames.add("run");
			nodeNames.add("region");
			
			List<Node> regionNodes = resultFile.getNodes(nodeNames);
			
			List<List<String>> numReadsList = getNodeValue(regionNodes, "path", regionName, "numberOfReads");
			List<List<String>> numBasesList = getNodeValue(regionNodes, "path", regionName, "numberOfBases");
			
			if (numReadsList != null && !numReadsList.isEmpty()) {
				long numReads = Long.parseLong(numReadsList.get(0).get(0));
				gsRead.setNumFileReads(numReads);
			}
			
			if (numBasesList != null && !numBasesList.isEmpty()) {
				long numBases = Long.parseLong(numBasesList.get(0).get(0));
				gsRead.setNumFileBases(numBases);
			}
		}
		
		if (!readFound) {
			// look up the read by file path
			nodeNames = new ArrayList<String>(10);
			nodeNames.add("454NewblerMetrics.txt");
			if (mapper) {
				nodeNames.add("readMappingResults");
				nextSearchField = "path";
			} else {
				nodeNames.add("readAlignmentResults");
				nextSearchField = "path";
			}
			nodeNames.add("file");
			
			nodes = resultFile.getNodes(nodeNames);
			
			List<List<String>> fileMatches = getNodeValue(nodes, nextSearchField, readPath, "path");
			
			if (fileMatches != null && !fileMatches.isEmpty()) {
				searchNode = "path";
				searchField = readPath;
				readFound = true;
			
				nodeNames = new ArrayList<String>(10);
				nodeNames.add("454NewblerMetrics.txt");
				nodeNames.add("runData");
				nodeNames.add("file");
				
				List<Node> fileNodes = resultFile.getNodes(nodeNames);
				
				List<List<String>> numReadsList = getNodeValue(fileNodes, "path", readPath, "numberOfReads");
				List<List<String>> numBasesList = getNodeValue(fileNodes, "path", readPath, "numberOfBases");
				
				if (numReadsList != null && !numReadsList.isEmpty()) {
					long numReads = Long.parseLong(numReadsList.get(0).get(0));
					gsRead.setNumFileReads(numReads);
				}
				
				if (numBasesList != null && !numBasesList.isEmpty()) {
					long numBases = Long.parseLong(numBasesList.get(0).get(0));
					gsRead.setNumFileBases(numBases);
				}
				
				nodeNames = new ArrayList<String>(10);
				nodeNames.add("454NewblerMetrics.txt");
				nodeNames.add("runData");
				nodeNames.add("file");
				
				List<Node> runNodes = resultFile.getNodes(nodeNames);
				
				// This repeats the lookup just above with the same node names, so it sets the same
				// counts again.
				numReadsList = getNodeValue(runNodes, "path", readPath, "numberOfReads");
				numBasesList = getNodeValue(runNodes, "path", readPath, "numberOfBases");
				
				
				if (numReadsList != null && !numReadsList.isEmpty()) {
					long numReads = Long.parseLong(numReadsList.get(0).get(0));
					gsRead.setNumFileReads(numReads);
				}
				
				if (numBasesList != null && !numBasesList.isEmpty()) {
					long numBases = Long.parseLong(numBasesList.get(0).get(0));
					gsRead.setNumFileBases(numBases);
				}
			}
		}
		
		if (!readFound) {
			// look up the read in the paired read results
			nodeNames = new ArrayList<String>(10);
			nodeNames.add("454NewblerMetrics.txt");
			nodeNames.add("pairedReadResults");
			nodeNames.add("file");
			
			nodes = resultFile.getNodes(nodeNames);
			
			List<List<String>> pairedMatches = getNodeValue(nodes, "path", readPath, "path");
			// These pair counts come from the pairedReadResults nodes and are used only when
			// pairedMatches finds the read.
			List<List<String>> numWithBothMappedList = getNodeValue(nodes, "path", readPath, "numberWithBothMapped");

			List<List<String>> numWithOneUnmappedList = getNodeValue(nodes, "path", readPath, "numWithOneUnmapped");
			List<List<String>> numWithMultiplyMappedList = getNodeValue(nodes, "path", readPath, "numWithMultiplyMapped");
			List<List<String>> numWithBothUnmappedList = getNodeValue(nodes, "path", readPath, "numWithBothUnmapped");
			
			if (pairedMatches != null && !pairedMatches.isEmpty()) {
				searchNode = "path";
				searchField = readPath;
				readFound = true;
				
				nodeNames = new ArrayList<String>(10);
				nodeNames.add("454NewblerMetrics.txt");
				nodeNames.add("pairedReadData");
				nodeNames.add("file");

				List<Node> fileNodes = resultFile.getNodes(nodeNames);
				
				List<List<String>> numReadsList = getNodeValue(fileNodes, "path", readPath, "numberOfReads");
				
				List<List<String>> numBasesList = getNodeValue(fileNodes, "path", readPath, "numberOfBases");
				List<List<String>> numWithPairedReadList = getNodeValue(fileNodes, "path", readPath, "numWithPairedRead");
				
				long numReads = 0L;
				if (numReadsList != null && !numReadsList.isEmpty()){
					// Parsed as an int and widened, so a value beyond the int range throws
					// NumberFormatException.
					numReads = Integer.parseInt(numReadsList.get(0).get(0));
					gsRead.setNumFileReads(numReads);
				}
				
				if (numBasesList != null && !numBasesList.isEmpty()) {
					long numBases = Long.parseLong(numBasesList.get(0).get(0));
					gsRead.setNumFileBases(numBases);
				}
				
				long numWithPairedRead = 0L;
				if (numWithPairedReadList != null && !numWithPairedReadList.isEmpty()) {
					numWithPairedRead = Long.parseLong(numWithPairedReadList.get(0).get(0));
					gsRead.setNumWithPairedRead(numWithPairedRead);
				}
				
				float percentPairedReads = 100f * ((float) numWithPairedRead / (float) numReads);
				gsRead.setPercentPairedReads(percentPairedReads);
				
				long numWithBothMapped = Long.parseLong(numWithBothMappedList.get(0).get(0));
				gsRead.setNumPairedReadsBothAligned(numWithBothMapped);
				
				long numWithOneUnmapped = Long.parseLong(numWithOneUnmappedList.get(0).get(0));
				gsRead.setNumPairedReadsOneUnaligned(numWithOneUnmapped);
				
				long numWithMultiplyMapped = Long.parseLong(numWithMultiplyMappedList.get(0).get(0));
				gsRead.setNumPairedReadsMultiplyAligned(numWithMultiplyMapped);
				
				long numWithBothUnmapped = Long.parseLong(numWithBothUnmappedList.get(0).get(0));
				gsRead.setNumPairedReadsBothUnaligned(numWithBothUnmapped);
				
				// Example: 90 pairs with both mapped out of 120 paired reads gives 75.0.
				float percentPairsBothMapped = 100f * ((float) numWithBothMapped / (float) numWithPairedRead);
				gsRead.setPercentPairedReadsBothAligned(percentPairsBothMapped);
			}
		}
		
		gsRead.setProcessed(readFound);
		
		if (!readFound) {
			return;
		}
		
		// Find the corresponding numAligned mapped reads
		String valueName = mapper ? "numMappedReads" : "numAlignedReads";
		// nodes holds the list from whichever lookup matched, so searchNode and searchField apply
		// to it.
		List<List<String>> numReadsList = getNodeValue(nodes, searchNode, searchField, valueName);
		
		long numReads = Long.parseLong(numReadsList.get(0).get(0));
		gsRead.setNumMappedOrAlignedReads(numReads);
		
		String pcStr = numReadsList.get(0).get(1);
		// Set percent mapped of all reads
		if (numReadsList.get(0).size() > 2){
			String allPcStr = numReadsList.get(0).get(2);
			allPcStr = allPcStr.substring(0, allPcStr.length() - 1);
			float allPercent = Float.parseFloat(allPcStr);
			gsRead.setPercentReadsMappedOrAlignedAll(allPercent);
		}
		
		pcStr = pcStr.substring(0, pcStr.length() - 1);
		float percent = Float.parseFloat(pcStr);
		gsRead.setPercentReadsMappedOrAligned(percent);
		

		valueName = mapper ? "numMappedBases" : "numAlignedBases";
		List<List<String>> numBasesList = getNodeValue(nodes, searchNode, searchField, valueName);
		
		long numBases = Long.parseLong(numBasesList.get(0).get(0));
		gsRead.setNumMappedOrAlignedBases(numBases);
		
		pcStr = numBasesList.get(0).get(1);
		// Here the parenthesis trimming applies to the bases percent, while the reads percent
		// above only loses its last character.
		int parenIndex = pcStr.indexOf('(');
		if (parenIndex > 0) {
			pcStr = pcStr.substring(0, parenIndex);
			pcStr = pcStr.trim();
		}
		
		percent = Float.parseFloat(pcStr.substring(0, pcStr.length() - 1));
		gsRead.setPercentBasesMappedOrAligned(percent);
		

		
		valueName = "inferredReadError";
		List<List<String>> valuesList = getNodeValue(nodes, searchNode, searchField, valueName);
		
		pcStr = valuesList.get(0).get(0);
		pcStr = pcStr.substring(0, pcStr.length() - 1);
		percent = Float.parseFloat(pcStr);
		gsRead.setPercentInferredReadError(percent);
		
		long numInferredReadErrors = Long.parseLong(valuesList.get(0).get(1));
		gsRead.setNumInferredReadErrors(numInferredReadErrors);
	}

	 /**
	  * Returns the sequence id of the first align meta whose name equals ref exactly, or 0 when
	  * none matches.
	  */
	 public static int getSeqIdForRefName(String ref, Project sp) {
     	List<IAlignMeta> alignMetas = sp.getAlignMetaList();
     	LOG.info("IMA:" + alignMetas.size());
     	for (IAlignMeta alignMeta : alignMetas) {
     		LOG.info("IAM alignMeta:" + alignMeta.getName() + " ref:" + ref);
     		// The match is exact and case-sensitive, and the first matching meta wins.
     		if (alignMeta.getName().equals(ref)) {
     			LOG.info("found IAM for ref:" + ref + ":" + alignMeta.getSeqId());
     			return alignMeta.getSeqId();
     		}
     	}
     	
     	LOG.error("did not find ref in IAM ref:" + ref);
     	
     	// 0 doubles as the not-found result, and setAlignmentPOI passes it straight into a
     	// SequenceId.
     	return 0;
     }
	
	
	
	/**
	 * Builds one position of interest per report row of the sample, each labelled sample:reference
	 * and carrying mpoi's description. It stores the list on the sample project's first align
	 * table and moves the alignment to the entry whose position and sequence id match mpoi.
	 * Example: for rows r1@100 and r2@1200 and mpoi at 1200 on r2's id, the second entry is
	 * selected.
	 */
	private void setAlignmentPOI(MultiplexPositionOfInterest mpoi, boolean all) {
		Sample sample = mpoi.getSample();
		// all picks the all-report rows; otherwise the HC-report rows are used. A sample with no
		// rows only logs an error.
		List<Map<String,String>> rows = all ? sampleAllPoiMap.get(sample.getName()) : sampleHcPoiMap.get(sample.getName());
		
		if (rows == null) {
			LOG.error("setAlignmentPOI no sample:" + sample);
			return;
		}
		
		LOG.debug("setAlignmentPOI sample:" + sample + " rows:" + rows.size());
		
		List<AlignmentPositionOfInterest> poiList = new ArrayList<AlignmentPositionOfInterest>(rows.size());
		Project sp = multiplexModel.getSampleProject(sample);
		
		AlignmentPositionOfInterest selPOI = null;
		for(Map<String,String> row : rows) {
			String ref = row.get(SummaryReportTableModel.Column.Reference.getKey());
			
			LOG.info("setAlignementPOI row ref:" + ref);
			
			String seqName = ref;
			int sid = getSeqIdForRefName(ref, sp);
			SequenceId seqId = new SequenceId(seqName, sid);
			
			String spos = row.get(SummaryReportTableModel.Column.StartPos.getKey());
			// The start position is trimmed and parsed as an int, then widened to long.
			long startPos = Integer.parseInt(spos.trim());
			
			AlignmentPositionOfInterest poi = new AlignmentPositionOfInterest(sample.getName() + ":" + ref, startPos, seqId, mpoi.getDescription());
			poiList.add(poi);
			
			if (mpoi.getPosition() == poi.getPosition() && mpoi.getSeqId().getId() == poi.getSeqId().getId()) {
				LOG.debug("setAlignmentPOI - found mpoi:" + poi);
				selPOI = poi;
			}
		}
		
		LOG.debug("setAlignmentPOI - poiList:" + poiList.size());
		
		AlignTableInfo ati = sp.getAlignTableInfoList().get(0);			
		ati.setAlignmentPositionsOfInterest(poiList);
		
		// When no row matches, the list is still stored but the alignment position is left as it
		// was.
		if (selPOI == null) {
			LOG.error("selected MPOI not found:" + mpoi);
		} else {
			sp.setAlignmentFromPOI(selPOI);
		}
	}
	
	/**
	 * Converts the view row to a model row, then uses the SampleName column key if that row has a
	 * value there, otherwise "Sample".
	 */
	public static String getSampleColumnKey(JTable table, MetadataTableModel tableModel, int row) {
		String sampleColKey = SummaryReportTableModel.Column.SampleName.getKey();
		int mRow = table.convertRowIndexToModel(row);
		if (tableModel.getValueForKeyAtRow(mRow, sampleColKey) == null) {
			sampleColKey = "Sample";
		}
		
		return sampleColKey;
	}
	
	public static String getSampleColumnValue(JTable table, MetadataTableModel tableModel, int row) {
		String sampleColKey = getSampleColumnKey(table, tableModel, row);
		// The view row is converted again because the model is indexed by model rows, which differ
		// from view rows once the table is sorted or filtered.
		int mRow = table.convertRowIndexToModel(row);		
		return tableModel.getValueForKeyAtRow(mRow, sampleColKey).toString();
	}
	
	/**
	 * Prefers "Sample" and falls back to the SampleName column key, the reverse of the order in
	 * getSampleColumnKey.
	 */
	public static String getSampleKey(Map<String, String> map) {
		String key = "Sample";
		if (map.get(key) == null)
			key = SummaryReportTableModel.Column.SampleName.getKey();
		
		return key;
	}
	
	/**
	 * The action is enabled exactly when active is false, and the same instance is returned so
	 * callers can bind it.
	 */
	private Action disableIfActive(ProjectAction actionKey, boolean active) {
		ActionPerformer action = (ActionPerformer) actions.get(actionKey);
		action.setEnabled(!active);
		return action;
	}
	
	/**
	 * Returns the registered action for actionKey after disabling it.
	 */
	private Action disable(ProjectAction actionKey) {
		ActionPerformer action = (ActionPerformer) actions.get(actionKey);
		action.setEnabled(false);
		return action;
	}
}
