/*
 * Builds the multiplex re-run settings form for a project and returns it wrapped in a
 * validation-feedback panel. populate binds four radio buttons to one re-run-mode value model,
 * then adds a sample picker, a batch-size combo and, below a separator, an embedded
 * ProjectComputeParameters panel. The sample button shows selectSamplesDialog, reads the list that
 * dialog creates, and passes the chosen samples to the sub-projects manager. The Full and
 * summary-report modes and the sample picker stay disabled until the master project has run,
 * either already at build time or when the bean later reports RunComplete.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.model.Sample;
import com.melsato.assembly.model.SampleComparator;
import com.melsato.assembly.service.MultiplexReRunMode;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.StandardDialog;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectComputeMultiplexParameters extends RocheBuilder {

	private final Log log = LogFactory.getLog(getClass());

	/**
	 * populate places controls in columns 2, 4 and 6 and in rows 2 to 14; the double gap in row 9
	 * separates the mode group from the batch-size row in row 10.
	 */
	private static final String[] LAYOUT = { "BRU, pref, BRU, pref, BRU, pref, BRU, pref:grow, BRU" ,
		                                     "BRU, pref, (B/2)RU, pref, (B/2)RU, pref, (B/2)RU,  pref, (B*2)RU, pref, (B/2)RU, pref, (B/2)RU, pref, (B/2)RU" } ;
	
	private final ProjectPresentationModel projectPM;

	private final ComponentAnnotations annotations;

	private final JLabel selectedSamples = new JLabel("") ;
	/**
	 * Replaced by a new JList on each selectSamplesDialog call, so it is null until the dialog has
	 * been shown once.
	 */
	private JList multiplexSampleSelectionList ; 
		
	private JRadioButton incMRRM ;
	private JRadioButton fullMRRM ;
	private JRadioButton mrerunList ;
	private JRadioButton mrerunReport ;
	
	private JButton sampleButton ;
	
	public ProjectComputeMultiplexParameters(ProjectPresentationModel projectPM) {
		this.projectPM = projectPM ;
		annotations = new ComponentAnnotations();
	}

	public String[] getLayoutSpecs() {
		return LAYOUT;
	}

	@Override
	protected Component build() throws BuilderException {
		JComponent component = (JComponent)super.build();
		component.setBorder(BorderFactory.createEmptyBorder());
		
		annotations.initialize();
		return new TabIconFeedbackPanel(projectPM.getValidationResultModel(),component);
	}

	public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints cc) throws BuilderException {
			
		// All four radio buttons share this value model, and the model's current
		// MultiplexReRunMode value decides which one shows as selected.
		ValueModel mmrrmVM = projectPM.getModel(com.melsato.Utilities.beanName(Property.MultiplexReRunMode));
		
		incMRRM = BasicComponentFactory.createRadioButton(mmrrmVM, MultiplexReRunMode.Incremental, "Incremental") ;
		fullMRRM = BasicComponentFactory.createRadioButton(mmrrmVM, MultiplexReRunMode.Full, "Full sample re-compute") ;
		mrerunList = BasicComponentFactory.createRadioButton(mmrrmVM, MultiplexReRunMode.MreRunList, "Re-run sample list") ;
		mrerunReport = BasicComponentFactory.createRadioButton(mmrrmVM, MultiplexReRunMode.MreRunReport, "Re-run summary report") ;
		
		panelBuilder.add(incMRRM, cc.xy(2, 2)) ;
		panelBuilder.add(fullMRRM, cc.xy(2, 4)) ;
		panelBuilder.add(mrerunList, cc.xy(2, 6)) ;
		panelBuilder.add(mrerunReport, cc.xy(2, 8)) ;
		
		// The form starts in Incremental mode, and the re-run list choice stays disabled until at
		// least one sample has been picked.
		incMRRM.setSelected(true) ;
		
		mrerunList.setEnabled(false); 
		
		sampleButton = new JButton("Samples") ;
		panelBuilder.add(sampleButton, cc.xy(4, 6)) ;
		panelBuilder.add(selectedSamples, cc.xy(6, 6)) ;
		// On commit, an empty selection disables the re-run list option and falls back to
		// Incremental if that option was active, while a non-empty selection enables and selects
		// it. A cancelled dialog changes nothing.
		sampleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The candidates are all samples of the sub-projects manager, sorted by name for
				// display.
				Set<Sample> samples = projectPM.getBean().getSubProjectsManager().getSamples() ;
				List<Sample> sList = new ArrayList<Sample>(samples) ;
				Collections.sort(sList, new SampleComparator(SampleComparator.SortType.Name)) ;
				boolean commited = selectSamplesDialog(null,sList) ;
				if( commited) {
					Object[] selSamples = multiplexSampleSelectionList.getSelectedValues() ;
					if( selSamples.length == 0) {
						if( mrerunList.isSelected()) {
							incMRRM.setSelected(true) ;
						}
						mrerunList.setEnabled(false) ;
					}
					else {
						mrerunList.setEnabled(true) ;
						mrerunList.setSelected(true) ;
					}
					// Each name is followed by a space, so samples A and B give the label text "A
					// B "; 30 characters per sample is only the initial capacity.
					StringBuilder sb = new StringBuilder(selSamples.length * 30) ;
					Set<Sample> sampleSubset = new HashSet<Sample>(selSamples.length) ;
					for (Object s : selSamples) {
						log.debug("selected sample:" +  s) ;
						sb.append(((Sample)s).getName()).append(' ') ;
						sampleSubset.add((Sample)s) ;
					}
					selectedSamples.setText(sb.toString()) ;
					// The subset is handed over even when it is empty.
					projectPM.getBean().getSubProjectsManager().setReRunSamples(sampleSubset) ;
				}
			}
		}) ;
	
		JLabel jl = new JLabel(Property.MultiplexBatchSize.getPrompt());
		jl.setToolTipText(Property.MultiplexBatchSize.getInfo(projectPM.getBean().getProjectType()));
		panelBuilder.add(jl, cc.xy(2, 10));
		JComponent bsComp = createBatchSizeChoices() ;
		panelBuilder.add(bsComp, cc.xy(4, 10));
		
		panelBuilder.addSeparator("", cc.xyw(1, 12, 8)) ;
		
		ProjectComputeParameters computeParams = new ProjectComputeParameters(projectPM) ;
		panelBuilder.add(computeParams.get(), cc.xyw(1, 14, 8)) ;

		// If the master project has already run, the controls are enabled now; otherwise they wait
		// for the listener below.
		boolean hasBeenRun = projectPM.getBean().isHasMasterProjectBeenRun() ;
		enableFields(hasBeenRun) ;
		
		// Bean property names are mapped to Property constants, and only RunComplete reacts. It
		// only ever enables the controls and never disables them.
		projectPM.getBean().addPropertyChangeListener( new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent anEvent) {
				com.melsato.assembly.model.Property property = 
					com.melsato.Utilities.getProperty(com.melsato.assembly.model.Property.class, anEvent.getPropertyName()) ;
		        if( property == Property.RunComplete) {
		        	log.debug("property:" + property) ;
		        	enableFields(true) ;
		        }
			}
		}) ;
		
		
		return panelBuilder ;
	}
	
	/**
	 * Must run after populate has created these components. The Incremental and re-run list
	 * buttons and the batch-size combo are left as they are.
	 */
	private void enableFields(boolean enable) {
		fullMRRM.setEnabled(enable);
		mrerunReport.setEnabled(enable);
		sampleButton.setEnabled(enable);
		selectedSamples.setEnabled(enable);
	}
	
	private JComponent createBatchSizeChoices() {

		// Create the various choices for the multiplex batch size.
		// One might want to leave one CPU free for other tasks
		//
		int availableCPUs = Runtime.getRuntime().availableProcessors();
		int numCPUs = projectPM.getBean().getNumCPU();
		log.info( "available CPUs:" + availableCPUs);
		log.info( "defaul-project CPUs:" + numCPUs);

		JLabel bsLabel = new JLabel(Property.MultiplexBatchSize.getInfo(projectPM.getBean().getProjectType()));
		String chooseToolTip = Property.MultiplexBatchSize.getPrompt();
		bsLabel.setToolTipText(chooseToolTip);
		// Offers batch sizes from 1 to one less than the processor count, so 4 processors give 1,
		// 2 and 3. On a single-processor machine the list is empty.
		List<Integer> bsList = new ArrayList<Integer>(availableCPUs);
		for (int i = 1; i < availableCPUs; i++)
			bsList.add(i);

		ValueModel valueModel = projectPM.getModel(com.melsato.Utilities.beanName(Property.MultiplexBatchSize));
		SelectionInList<Integer> bsListVM = new SelectionInList<Integer>(bsList, valueModel);
		 return BasicComponentFactory.createComboBox(bsListVM);

	} 
	
	/**
	 * Puts every given sample into a new JList, which allows multiple selection by default. The
	 * caller reads that list's selection right after this returns, so it relies on setVisible
	 * blocking until the dialog closes. Returns whether the user committed.
	 */
	public boolean selectSamplesDialog(final JFrame frame, List<Sample> samples) {
	
		String addSampleDataDialogTitle = "Select samples to re-run.";
	
		final StandardDialog dialog = new StandardDialog(frame, addSampleDataDialogTitle, true) ;

		dialog.setResizable(true);
		
	    DefaultListModel sListModel = new DefaultListModel() ;
		for (Sample s : samples) {
			sListModel.addElement(s);
		}
		multiplexSampleSelectionList = new JList(sListModel);
		
		dialog.addForm(multiplexSampleSelectionList,null) ;
	
		dialog.setPreferredSize(new Dimension(500,400));
		
		dialog.setVisible(true);
		
		return dialog.isCommitted() ;
	}

}
