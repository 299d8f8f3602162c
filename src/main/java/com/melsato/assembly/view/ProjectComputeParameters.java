/*
 * Builds the general compute settings form for a project: checkboxes bound to the project's value
 * models, a CPU-count combo and an embedded overlap-detection subpanel. Which checkboxes appear
 * depends on multiplex mode, the project type read at construction, and the project's sequence
 * type. The file also holds a builder for an integer field with a right-click reset menu: addField
 * creates the field and calls createResetMenu, whose popup item is a SetDefaultAA that writes a
 * stored text back into the field.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.ProjectSequenceType;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.service.ProjectType;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatterFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectComputeParameters extends RocheBuilder {

	private final Log log = LogFactory.getLog(getClass());
	
	private final Resources resources = ResourceFactory.get(getClass());

	/**
	 * Columns 4 and 5 have fixed widths, so a span of three cells from column 2 (xyw(2, row, 3))
	 * covers the label column and both fixed columns. Controls are placed in rows 2, 4, 6 and 8.
	 */
	private static final String[] LAYOUT = { "BRU, pref, BRU, 60dlu, 30dlu, pref, BRU, pref:grow, BRU" ,
		                                     "BRU, pref, (B/2)RU, pref, (B/2)RU, pref, (B/2)RU,  pref, (B/2)RU" } ;
	
	private final ProjectPresentationModel projectPM;

	private final ComponentAnnotations annotations;

	private final ProjectType projectType ;


	public ProjectComputeParameters(ProjectPresentationModel projectPM) {
		this.projectPM = projectPM ;
		annotations = new ComponentAnnotations();
		// The project type is read once here; every later type test in populate and
		// createNumCPUsChoices uses this copy.
		projectType = projectPM.getBean().getProjectType() ;
	}



	/**
	 * Returns the default column and row layout specification of this
	 * presentation.
	 * 
	 * @return the default layout specs
	 */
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
		
		// The incremental-analysis checkbox appears only outside multiplex mode. Its label uses
		// the assembly wording for Assembler projects and the mapping wording for every other
		// type.
		if( ! projectPM.getBean().isMultiplexMode()) {
			ValueModel valueModelIncrementalAnalysis = projectPM.getModel(com.melsato.Utilities.beanName(Property.IncrementalAnalysis));
			// phrase for assembly is different than that for map
			String incrementalAnalysisLabel = resources.getString("form.prompt.incremental.reference.mapping.analysis") ;
		    if( projectType == ProjectType.Assembler) {
		    	incrementalAnalysisLabel = resources.getString("form.prompt.incremental.reference.assembly.analysis");
		    }
			JCheckBox cb = BasicComponentFactory.createCheckBox(valueModelIncrementalAnalysis, incrementalAnalysisLabel );
			cb.setToolTipText(Property.IncrementalAnalysis.getInfo(projectPM.getBean().getProjectType()));
		
			panelBuilder.add(cb, cc.xyw(2, 2, 3));
		}
			
		// The duplicate-reads checkbox is always shown, in column 6 of row 2.
		ValueModel valueModelUDR = projectPM.getModel(com.melsato.Utilities.beanName(Property.UseDuplicateReads));
		JCheckBox udr = BasicComponentFactory.createCheckBox(valueModelUDR, Property.UseDuplicateReads.getPromptPlain());
		udr.setToolTipText(Property.UseDuplicateReads.getInfo(projectPM.getBean().getProjectType()));
	
		panelBuilder.add(udr, cc.xy(6, 2));
	
		// The isotig depth-split option appears only when the project is both an Assembler project
		// and a cDNA project.
		if( projectType == ProjectType.Assembler && 
				projectPM.getBean().getProjectSequenceType() == ProjectSequenceType.cDNA) {
			ValueModel valueModelIsplit = projectPM.getModel(com.melsato.Utilities.beanName(Property.IsotigDepthSplit));
			JCheckBox isplit = BasicComponentFactory.createCheckBox(valueModelIsplit, Property.IsotigDepthSplit.getPromptPlain());
			isplit.setToolTipText(Property.IsotigDepthSplit.getInfo(projectPM.getBean().getProjectType()));
			panelBuilder.add(isplit, cc.xy(8, 2));
		}
		
		JLabel jlnpus = new JLabel(Property.NumCPU.getPrompt());
		jlnpus.setToolTipText(Property.NumCPU.getInfo(projectPM.getBean().getProjectType()));
		panelBuilder.add(jlnpus, cc.xy(2, 4));

		JComponent ncpus = createNumCPUsChoices() ;
		panelBuilder.add(ncpus, cc.xy(4, 4));

		// The overlap-detection panel comes from its own builder and sits under this titled
		// separator, spanning columns 2 to 4.
		panelBuilder.addSeparator(resources.getString("parameters.overlap.detection"), cc.xyw(2, 6, 3));
		
		OverlapDetectionParameters overlapDetectionParams = new OverlapDetectionParameters (projectPM) ;
		Component odc = overlapDetectionParams.get() ;
		panelBuilder.add(odc, cc.xyw(2, 8, 3)) ;
		
		ValueModel useSerialIOVM = projectPM.getModel(com.melsato.Utilities.beanName(Property.UseSerialIO));
		JCheckBox useSerialIO = BasicComponentFactory.createCheckBox(useSerialIOVM, Property.UseSerialIO.getPromptPlain());
		String tt = Property.UseSerialIO.getInfo(projectPM.getBean().getProjectType()) ;
		useSerialIO.setToolTipText(tt);
		
		// The empty label fills the second cell of the 1x2 grid, so the serial-IO checkbox gets
		// only half the cell width.
		JPanel siojp = new JPanel(new GridLayout(1,2)) ;
		siojp.add(useSerialIO) ;
		siojp.add(new JLabel("")) ;
		panelBuilder.add(siojp, cc.xyw(6, 4,1));
		
		// read tips option only for assembler projects
		if (projectType == ProjectType.Assembler) {
			ValueModel valueModelURT = projectPM.getModel(com.melsato.Utilities.beanName(Property.UseReadTips));
			JCheckBox urt = BasicComponentFactory.createCheckBox(valueModelURT, Property.UseReadTips.getPromptPlain());
			String info = Property.UseReadTips.getInfo(projectPM.getBean().getProjectType()) ;
			urt.setToolTipText(info);
			panelBuilder.add(urt, cc.xy(6, 6));
		}

		return panelBuilder ;
	}
	
	
	/**
	 * Adds a labelled integer field in column 4 of the given row. The field is bound to the
	 * property's value model and formatted by MaxIntFormat, and it is committed on every key
	 * release, so the model follows typing without waiting for focus loss. The field is registered
	 * in annotations under the property, and the label gets a reset menu.
	 */
	private void addField(PanelBuilder panelBuilder, CellConstraints cc, int row, Property property) {
		
		ValueModel valueModel = projectPM.getModel(com.melsato.Utilities.beanName(property));

		JLabel jl = new JLabel(property.getPrompt());
		jl.setToolTipText(property.getInfo(projectPM.getBean().getProjectType()));
		panelBuilder.add(jl, cc.xy(2, row));

		final JFormattedTextField field = BasicComponentFactory
				.createIntegerField(valueModel);
		field.setToolTipText(property.getInfo(projectPM.getBean().getProjectType()));
		ProjectInputParameters.MaxIntFormat baseFormat = new ProjectInputParameters.MaxIntFormat() ;
 		field.setFormatterFactory(new DefaultFormatterFactory(baseFormat)) ;
		
		field.addKeyListener(new KeyAdapter() {
			   @Override
			   public void keyReleased(KeyEvent e) {
				   Utilities.commit(field) ;
			   }
		});
		JComponent jc = (JComponent)panelBuilder.add( field, cc.xy(4, row)) ;
		annotations.put(property, jc);
		
		// The reset value is the field's text at creation time. For example, a field showing 40
		// gets the menu item "Reset <prompt> 40", which puts 40 back.
		String paramName = jl.getText() ;
		String value = field.getText() ;
		String l = "Reset "+paramName + " " + value ;
	    createResetMenu(jl, field, l, value) ;
	}
	
	/**
	 * Add a reset menu on the specified label. Each time the menu is displayed, create a menu item
	 * that will set the value of the parameter component to the specified value.
	 * <p>
	 * @param paramLabel the component the menu is attached to
	 * @param paramValue the component whose value is reset
	 * @param paramName the menu item label
	 * @param value the value to reset to
	 */
	private void createResetMenu(final JComponent paramLabel, final JComponent paramValue , final String paramName , final String value )
	{
	    MouseListener mp = new MouseAdapter()
	    {
	        @Override
	        public void mousePressed(MouseEvent me)
	        {
	        	log.debug("JJK menu mp:" + me.getButton()) ;
	            // Only the third mouse button opens the menu. Each press builds a new one-item
	            // popup at the press point, in the label's coordinates.
	            if (me.getButton() != MouseEvent.BUTTON3) return;
	            int x = me.getX(), y = me.getY();
	            JPopupMenu menu = new JPopupMenu();
	            JMenuItem menuItem = new JMenuItem(new ProjectComputeParameters.SetDefaultAA(paramName, value,paramValue ));
	            menu.add(menuItem);
	            int xPopup = x ;
	            int yPopup = y ;
	            menu.show(paramLabel, xPopup, yPopup);
	        }
	    };
	 
	    paramLabel.addMouseListener(mp);
	}
	
	 /**
	  * A menu action that uses the menu text as its name and, when triggered, writes the stored
	  * text into the component. It acts only on JTextField and its subclasses, such as the
	  * JFormattedTextField from addField; any other component is left unchanged.
	  */
	 private static class SetDefaultAA extends AbstractAction
	    {
	        private final String value;
	        private final JComponent paramComp ;
	        SetDefaultAA(String label, String value , JComponent paramComp  )
	        {
	            super(label);
	            this.value = value;
	            this.paramComp = paramComp ;
	        }
	 
	        public void actionPerformed(ActionEvent e)
	        {
	        	if( paramComp instanceof JTextField ) {
	        		JTextField jtf = (JTextField) paramComp ;
	        		jtf.setText(value) ;
	        	}
	        }
	    }
	    
	    
	    


		private JComponent createNumCPUsChoices() {

			// Create the various choices for the number of CPUs used.
			// One might want to leave one CPU free for other tasks
			//
			int availableCPUs = Runtime.getRuntime().availableProcessors();
			int numCPUs = projectPM.getBean().getNumCPU();
			log.info( "available CPUs:" + availableCPUs);
			log.info( "default-project CPUs:" + numCPUs);
	
			JLabel numCPUsLabel = new JLabel(Property.NumCPU.getInfo(projectType));
			String chooseCPUToolTip = Property.NumCPU.getPrompt();
			numCPUsLabel.setToolTipText(chooseCPUToolTip);
			List<Integer> cpuList = new ArrayList<Integer>(availableCPUs);
			// Choices run from 0 up to the processor count inclusive, so 4 processors give 0, 1,
			// 2, 3 and 4, which is five entries.
			for (int i = 0; i < availableCPUs + 1; i++)
				cpuList.add(i);
	
			ValueModel valueModel = projectPM.getModel(com.melsato.Utilities.beanName(Property.NumCPU));
			// SelectionInList keeps the combo's selection and the NumCPU value model in step, in
			// both directions.
			SelectionInList<Integer> cpuListVM = new SelectionInList<Integer>(cpuList, valueModel);
			 return BasicComponentFactory.createComboBox(cpuListVM);
	
		} 


}
