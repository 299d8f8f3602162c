/*
 * Builds a split view whose left side is a tree of reference names and start positions from the
 * project's multiplex report, and whose right side shows the alignment of one sample.
 * processReportData groups report rows into refPosMap (reference → start position → sample names),
 * and that map feeds the tree model. Selecting a position node rebuilds poiList with one position
 * of interest per completed sample, updates the first completed sample's alignment and then shows
 * the sample of the first list entry. Per-sample projects, presenters and alignment components are
 * built on first use and cached by sample, and a listener on each sample project shows another
 * sample when that project announces its position of interest. A RunComplete change on the main
 * project rebuilds the map and repaints the tree.
 */
package com.melsato.assembly.view.multiplex;

import com.melsato.Utilities;
import com.melsato.assembly.SampleProjectPresenter;
import com.melsato.assembly.model.AlignTableInfo;
import com.melsato.assembly.model.AlignmentPositionOfInterest;
import com.melsato.assembly.model.Assembler;
import com.melsato.assembly.model.MultiplexPOIComparator;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.model.Sample;
import com.melsato.assembly.model.SampleComparator;
import com.melsato.assembly.model.SequenceId;
import com.melsato.assembly.service.util.MapAsmUtil;
import com.melsato.assembly.view.ProjectAlignmentResults;
import com.melsato.assembly.view.ProjectPane;
import com.melsato.assembly.view.ProjectPaneTabs;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SamplesAlignmentView extends RocheBuilder {

	private final Log log = LogFactory.getLog(getClass());
	
    /**
     * Three columns and three rows with BRU borders; the content goes in the middle cell, which
     * populate addresses as xy(2, 2).
     */
    private static final String[] LAYOUT = {
        "BRU, fill:default:grow, BRU",
        "BRU, fill:default:grow, BRU"
    };

	private final PresentationModel<Assembler> assemblyPM;
	private final ProjectPresentationModel projectPM;
    private final ProjectPane projectPane;
    
    /**
     * Right side of the splitter; its content is replaced by the placeholder in populate and by
     * each showPAR call.
     */
    private final JComponent sampleComp = new JPanel();
    private final JLabel sampleLabel = new JLabel();
    
    /**
     * Presenter cache filled by getSamplePAR; updateProjectAlignmentView reads it and relies on
     * getSamplePAR having run for that sample first.
     */
    private final Map<Sample,SampleProjectPresenter> samplePPMap = 
        new HashMap<Sample,SampleProjectPresenter>();
    /**
     * Alignment component cache; a failed build stores null, which get cannot tell from a missing
     * entry, so the next request builds again.
     */
    private final Map<Sample,Component> sampleAVMap =
        new HashMap<Sample,Component>();
    
    /**
     * Rebuilt for each selected position: samples reported at the position come first, then the
     * others as no-result entries, each group sorted by sample name. The same list is set on every
     * shown sample project's align table.
     */
    private final List<AlignmentPositionOfInterest> poiList =
        new ArrayList<AlignmentPositionOfInterest>();
    
    /**
     * Reference name → start position string → names of the samples reported there; passed to
     * refPosTM in populate and refreshed through updateAllData after a run completes.
     */
    private final Map<String,Map<String,Set<String>>> refPosMap = 
        new HashMap<String,Map<String,Set<String>>>();
    
    private final RefPosTreeModel refPosTM = new RefPosTreeModel();
    
    private JTree refPosTree;
    /**
     * When true processReportData reads the all-rows report, otherwise the HC report.
     */
    private boolean allReports;
    /**
     * Last position chosen in the tree; also used as the position of the no-result entries.
     */
    private long selectedPosition;
    
	public SamplesAlignmentView(ProjectPresentationModel projectPM,
            PresentationModel<Assembler> assemblyPM, ProjectPane projectPane) {

		this.projectPM = projectPM;
		this.assemblyPM = assemblyPM;
		this.projectPane = projectPane;
		
		initActions();
	}
    
	@Override
    public String[] getLayoutSpecs() {
        return LAYOUT;
    }
	
	@Override
    public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints)
	throws BuilderException {

	    JSplitPane splitter = new JSplitPane();
	    
	    JPanel left = new JPanel(new BorderLayout());
        splitter.setLeftComponent(left);

        // The map must be filled before setData so the tree has content when it is created.
        processReportData(allReports);
        log.info("refPosMap size:" +refPosMap.size());
        
        refPosTM.setData(projectPM.getBean(), refPosMap);
        refPosTree = new JTree(refPosTM);
        refPosTree.setCellRenderer(new RefPosTreeCellRenderer());
        JScrollPane jsp2 = new JScrollPane(refPosTree);
        left.add(jsp2, BorderLayout.CENTER);
        
	    // Single selection keeps one position driving poiList at a time.
	    refPosTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        
	    
        refPosTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                
                TreePath ntp = e.getNewLeadSelectionPath();
                
                // The lead path is null when the selection is cleared.
                if (ntp == null) {
                    log.debug("no tree selected paths");
                    
                } else {
                    log.debug("tree ntp-lpc:"+ntp.getLastPathComponent());
                    Object selectedComp = ntp.getLastPathComponent();
                    // Only position nodes act; selecting a reference node does nothing.
                    if (selectedComp instanceof RefPosTreeModel.PositionNode) {
                        JComponent component = refPosTree;
                        MapAsmUtil.startWaitCursor(component);
                        
                        RefPosTreeModel.PositionNode pn = 
                            (RefPosTreeModel.PositionNode) selectedComp;
                        String posStr = pn.getPosition();
                        String ref = pn.getRefName();
                        log.info("ref:" + ref + " pos:" + posStr);

                        // A non-numeric position string throws NumberFormatException here, before
                        // poiList changes.
                        long pos = Long.parseLong(posStr);
                        selectedPosition = pos;
                        log.info("new position:" + pos);

                        // all samples @ pos
                        createAllSamplePosPOIList(ref, selectedPosition);
                        // The list is empty when no completed sample was reported at the position,
                        // and the right pane then keeps what it showed before.
                        if (poiList.isEmpty()) {
                            MapAsmUtil.stopWaitCursor(component);
                            return;
                        }
                        // Index 0 is the first reported sample by name, so that sample is shown
                        // after the first completed sample's table gets the new list.
                        updateFirstProjectAlignmentViews();
                        int poiIndex = 0;
                        showPAR(
                          (MultiplexPositionOfInterest) poiList.get(poiIndex));

                        MapAsmUtil.stopWaitCursor(component);
                    }
                }
            }
        });
        
	    
        // Placeholder until a position is selected.
        JLabel sppl = new JLabel("select a position");

        sampleComp.removeAll();
        sampleComp.setLayout(new BorderLayout());
        sampleComp.add(sppl, BorderLayout.CENTER);
        splitter.setRightComponent(sampleComp);
        
        projectPM.getBean().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                Property property = Utilities.getProperty(Property.class, evt.getPropertyName());
                // Only RunComplete changes anything: the report is reread and the tree refreshed;
                // the other two properties are only logged.
                if (property == Property.RunComplete) {
                    log.info("property:" + property);
                    processReportData(allReports);
                    refPosTM.updateAllData();
                    refPosTree.repaint();
                    
                } else if (property == Property.MultiplexSampleUpdate) {
                    log.debug("multiplex sample update:" + evt.getNewValue());
                } else if (property == Property.MultiplexSamplePOI) {
                    log.debug("drop property:" + property);
                }
            }
        });
        
        // Fills the middle layout cell, stretched vertically.
        panelBuilder.add(splitter, constraints.xy(2, 2, CellConstraints.DEFAULT, CellConstraints.FILL));
        
        return panelBuilder;
	}
	
	private void initActions() {
        
	}
	
	/**
	 * Cache lookup first; on a miss a sample project is created, a listener added, a presenter and
	 * alignment results built, and both cached. Returns null when building the component throws.
	 */
	private Component getSamplePAR(Sample sample) {
	    Component sav = sampleAVMap.get(sample);
        if (sav != null) {
            log.debug("getSamplePAR - have PAR s:" + sample);
            return sav;
        }

        log.info("getSamplePAR - new - s:" + sample);
        long t1 = System.currentTimeMillis();

        // 1) project from sample
        Project sp = projectPM.getBean().getSubProjectsManager().createSampleProject(sample, false);
        
        // Reacts when this sample's project publishes a position of interest, and shows that
        // entry's sample unless it has this sample's name, so a sample's own selection does not
        // show itself again.
        sp.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                Property property = Utilities.getProperty(Property.class, evt.getPropertyName());
                
                if (property == Property.MultiplexSamplePOI &&
                        evt.getNewValue() != null) {

                    MultiplexPositionOfInterest mpoi = 
                        (MultiplexPositionOfInterest) evt.getNewValue();
                    log.info("sp pc MPOI:" + mpoi);
                    Sample mpoiSample = mpoi.getSample();
                    if (mpoiSample.getName().equals(sample.getName())) {
                        log.info("drop MPOI change - self:" + sample);
                        return;
                    }

                    log.info("showPAR from MPOI change s:" + sample);
                    showPAR(mpoi);
                }
            }
        });

        // 2) PPM from S project
        SampleProjectPresenter sampleProjectPresenter = new SampleProjectPresenter(assemblyPM);
        sampleProjectPresenter.initialize(sp);
        // Stored before the component is built so updateProjectAlignmentView finds the presenter
        // even when the build fails.
        samplePPMap.put(sample, sampleProjectPresenter);

        ProjectAlignmentResults alignmentView = new ProjectAlignmentResults(
                                assemblyPM, sampleProjectPresenter.getPPM());

        Component sampleAV = null;
        try {
            sampleAV = alignmentView.get();
            
        } catch (BuilderException e) {
            log.error(e.getMessage(), e);
        }

        sampleAVMap.put(sample, sampleAV);

        if (log.isInfoEnabled()) {
            long t4 = System.currentTimeMillis();
            log.info("getSamplePAR t4-t1 ms:" + (t4 - t1));
        }

        return sampleAV;
	}

	/**
	 * Linear search matching by sample name; returns the first match, or null when the sample has
	 * no entry in poiList.
	 */
	private AlignmentPositionOfInterest getPOIforSample(Sample sample) {
        for (AlignmentPositionOfInterest apoi : poiList) {
            MultiplexPositionOfInterest mpoi = (MultiplexPositionOfInterest) apoi;
            if (mpoi.getSample().getName().equals(sample.getName())) {
                return mpoi;
            }
        }
        
        return null;
	}

    /**
     * Only completed samples are handled. The shared poiList is set on the sample project's first
     * align table, then the alignment is moved to this sample's own entry.
     */
    private void updateProjectAlignmentView(Sample sample) {
        log.debug("updatePAV sample:" + sample + " poiList:" + poiList.size());

        if (sample.getState() == Sample.State.Completed) {

            long t1 = System.currentTimeMillis();

            getSamplePAR(sample);

            SampleProjectPresenter spp = samplePPMap.get(sample);
            ProjectPresentationModel ppm = spp.getPPM();
            Project sp = ppm.getBean();
            // Assumes the project has at least one align table; an empty list throws
            // IndexOutOfBoundsException.
            AlignTableInfo ati = sp.getAlignTableInfoList().get(0);
            ati.setAlignmentPositionsOfInterest(poiList);

            // set pos for sample
            AlignmentPositionOfInterest apoi = getPOIforSample(sample);
            log.debug("updatePAV sample:" + sample+ " set apoi:" + apoi.getPosition());
            sp.setAlignmentFromPOI(apoi);

            if (log.isDebugEnabled()) {
                long t3 = System.currentTimeMillis();
                log.error("updatePAV sample:" + sample
                        + " t3-t1 ms:" + (t3 - t1));
            }

            // Selecting Overview first means the next call always changes the active tab to
            // CrossSampleAlignments instead of re-selecting the current tab.
            projectPane.setActiveTab(ProjectPaneTabs.Overview);
            projectPane.setActiveTab(ProjectPaneTabs.CrossSampleAlignments);

        } else {
            log.error("updatePAV - not complete - drop sample:" + sample);
        }
    }

	/**
	 * Samples are sorted by name and only the first completed one is updated; the break stops the
	 * loop there, and incomplete samples before it are only logged.
	 */
	private void updateFirstProjectAlignmentViews() {
        log.info("updateFirstPAR -------------");
        long t1 = System.currentTimeMillis();

        Set<Sample> sSet = projectPM.getBean().getSubProjectsManager().getSamples();
        List<Sample> sList = new ArrayList<Sample>(sSet);
        Collections.sort(sList, new SampleComparator(SampleComparator.SortType.Name));
        for (Sample sample : sList) {
            if (sample.getState() == Sample.State.Completed) {
                updateProjectAlignmentView(sample);
                break;
            }
            log.info("updateFirstPAR - sample not completed:" + sample);
        }

        long t2 = System.currentTimeMillis();
        log.error("updateFirstPAR - time ms:" + (t2 - t1));
	}
	
	/**
	 * The wait cursor is set on the tree; if no component can be built the pane is left unchanged.
	 */
	public void showPAR(MultiplexPositionOfInterest mpoi) {
		JComponent comp = refPosTree;
        MapAsmUtil.startWaitCursor(comp);
        
        Sample sample = mpoi.getSample();
        log.info("showPAR sample:" + sample + " --------------");
        Component sav = getSamplePAR(sample);
        if (sav == null) {
            MapAsmUtil.stopWaitCursor(comp);
            return;
        }

        updateProjectAlignmentView(sample);
        
        // set l&f
        sampleComp.removeAll();
        sampleComp.setLayout(new BorderLayout());
        sampleLabel.setText(sample.toString());
        sampleComp.add(sampleLabel, BorderLayout.NORTH);
        sampleComp.add(sav, BorderLayout.CENTER);
        sampleComp.revalidate();
        sampleComp.repaint();
        
        MapAsmUtil.stopWaitCursor(comp);
	}
	
    /**
     * Column keys are taken from the first row, so all rows are read with the sample key found
     * there. An empty report leaves refPosMap as it was, since the clear sits inside the check.
     * Rows (chr1,100,S1), (chr1,100,S2), (chr1,250,S1) give {chr1: {100: [S1, S2], 250: [S1]}},
     * and a repeated row adds nothing because the innermost collection is a set.
     */
    private void processReportData(boolean all) {
        List<Map<String, String>> repListMap = null;
        if (all) {
            repListMap = projectPM.getBean().getMultiplexAllReport();
        } else {
            repListMap = projectPM.getBean().getMultiplexHCReport();
        }

        if (!repListMap.isEmpty()) {

            Map<String, String> frow = repListMap.get(0);

            String sKey = MultiplexProjectView.getSampleKey(frow);
            String refKey = SummaryReportTableModel.Column.Reference.getKey();
            String startPosKey = SummaryReportTableModel.Column.StartPos.getKey();

            refPosMap.clear();

            for (Map<String, String> row : repListMap) {
                String ref = row.get(refKey);
                String startPos = row.get(startPosKey);
                String sample = row.get(sKey);
                
                Map<String, Set<String>> posMap = refPosMap.get(ref);
                if (posMap == null) {
                    posMap = new HashMap<String, Set<String>>();
                    refPosMap.put(ref, posMap);
                }
                
                Set<String> sSet = posMap.get(startPos);
                if (sSet == null) {
                    sSet = new HashSet<String>();
                    posMap.put(startPos, sSet);
                }
                
                sSet.add(sample);
            }

            log.info("REP refs:" + refPosMap.size());
            if (log.isDebugEnabled()) {
                for (Map.Entry<String, Map<String, Set<String>>> stringMapEntry :
                        refPosMap.entrySet())
                {
                    Map<String, Set<String>> posMap = stringMapEntry.getValue();
                    log.debug("REP    ref:" + stringMapEntry.getKey() + ":" + posMap.size());
                    for (Map.Entry<String, Set<String>> stringSetEntry : posMap.entrySet()) {
                        Set<String> sList = stringSetEntry.getValue();
                        log.debug("REP  ref:" + stringMapEntry.getKey() + " pos:" + stringSetEntry.getKey()
                                + ":" + sList.size() + ":" + sList);
                    }
                }
            }
        }
    }

    /**
     * samples from ref @ pos list
     * @param ref
     * @param targetPos
     */
    private void createAllSamplePosPOIList(String ref, long targetPos) {
        log.info("createAllSamplePosPOI ref:" + ref + " tpos:" + targetPos);
        long t1 = System.currentTimeMillis();

        // Cleared first, so the early return for a missing sequence id leaves the list empty,
        // which the tree listener checks.
        poiList.clear();
        List<AlignmentPositionOfInterest> poiWithVar = 
            new ArrayList<AlignmentPositionOfInterest>();
        List<AlignmentPositionOfInterest> poiWithoutVar = 
            new ArrayList<AlignmentPositionOfInterest>();
        
        log.error("fix me - poi from one ref or all???");
        // Positions are stored as strings and compared as numbers below after trimming, so a key
        // of " 100" matches target 100.
        Map<String, Set<String>> posMap = refPosMap.get(ref);
        
        // samples
        Set<Sample> sSet = new HashSet<Sample>(projectPM.getBean().getSubProjectsManager().getSamples());

        // Resolved once, from the project of the first completed sample reported at the position,
        // and reused for every entry.
        SequenceId seqId = null;

        for (Map.Entry<String,Set<String>> stringSetEntry : posMap.entrySet()) {
            // each pos w/ variant

            try {
                // The int is widened for the comparison with the long target; a non-numeric key
                // throws and the catch below skips that entry.
                int sp = Integer.parseInt(stringSetEntry.getKey().trim());
                if (sp == targetPos) {

                    Set<String> samples = stringSetEntry.getValue();

                    for (String sample : samples) {
                        Sample s = projectPM.getBean().getSubProjectsManager().getSample(sample);
                        
                        if (s == null) {
                            log.error("could not find sample:" + sample);
                            continue;
                        }
                        
                        // A sample name missing from the manager or not yet completed gets no
                        // entry at all.
                        if (s.getState() == Sample.State.Completed) {
                            log.info("createAllSamplePosPOI - sample:" + s);
    
                            if (seqId == null) {
                                // look up the sequence id for the reference name in the sample project
                                Project sp2 = projectPM.getBean().getSubProjectsManager().getSampleProject(s);
                                int sid = MultiplexProjectView.getSeqIdForRefName(ref, sp2);
                                log.info("createAllSamplePosPOIList - fix this ref:" + ref + " seqid:" + sid);
                                seqId = new SequenceId(ref, sid);
                            }
                            log.info("createAllSamplePosPOI seqId:" + seqId);
                            
                            // var:
                            MultiplexPositionOfInterest poi = new MultiplexPositionOfInterest(sample + ":" + ref, sp,
                                    seqId, "variant");
                            // The sample is attached so getPOIforSample and the sample project
                            // listener can match entries by name.
                            poi.setSample(s);
                            log.info("createAllSamplePosPOIList - add poi - pos:" + stringSetEntry.getKey() + 
                                        " sample:" + sample);
                            poiWithVar.add(poi);
    
                            // sSet is a copy of the manager's samples, so removing reported
                            // samples leaves the ones without a result at this position.
                            sSet.remove(s);
                        }
                    }
                }

            } catch (Exception ex) {
                log.error(ex);
            }
        }
        
        // No completed sample reported at the position, so nothing is added.
        if (seqId == null) {
            log.error("no SeqId for ref:" + ref + " pos:" + targetPos);
            return;
        }
        
        // no var:
        log.info("createAllSamplePosPOI - samples left over:" + sSet.size());
        // Remaining completed samples get a "no results" entry at the selected position, which in
        // the tree flow equals targetPos.
        for (Sample s : sSet) {
            if (s.getState() == Sample.State.Completed) {
                log.info("createAllSamplePosPOI - sample:" + s);
                long pos = selectedPosition;
                String mName = s.getName() + ":" + ref + ": no result";
                MultiplexPositionOfInterest poi = new MultiplexPositionOfInterest(
                        mName, pos,
                        seqId, "no results");
                poi.setSample(s);
                log.info("add missing - sample:" + s);
                poiWithoutVar.add(poi);

            } else {
                log.error("drop sample from POI list because not complete:" + s);
            }
        }
        
        // Each group is sorted on its own so reported samples stay ahead of the no-result ones.
        Collections.sort(poiWithVar, new MultiplexPOIComparator(MultiplexPOIComparator.SortType.SampleName));
        poiList.addAll(poiWithVar);
        
        Collections.sort(poiWithoutVar, new MultiplexPOIComparator(MultiplexPOIComparator.SortType.SampleName));
        poiList.addAll(poiWithoutVar);
        
        long t2 = System.currentTimeMillis();
        log.info("createAllSamplePosPOI poiList ms:" + (t2 - t1) + " size:"+
                poiList.size());
    }

}
