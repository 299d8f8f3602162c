/*
 * Builds the project parameters form and picks its controls from the cached project type (Mapper
 * or any other type) and the bean's sequence type (Genomic or any other). populate binds check
 * boxes, integer fields and reference-type radio buttons to value models from the presentation
 * model, then adds an input-files separator and a ConfigurationFilesPane two rows below the last
 * parameter row. Each integer field is stored in annotations by addField, and build initializes
 * annotations after super.build returns. build then wraps the form in a TabIconFeedbackPanel
 * driven by the validation result model.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.ProjectRefType;
import com.melsato.assembly.model.ProjectSequenceType;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.service.ProjectType;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JRadioButton;
import javax.swing.text.DefaultFormatterFactory;

/**
 * @class ProjectInputParameters 
 *
 * Project Parameters are specified from this panel.
 * 
 */
public class ProjectInputParameters extends RocheBuilder {
    private final Resources resources = ResourceFactory.get(getClass());    
    /**
     * Column 2 holds labels and check boxes, column 4 (60dlu) holds fields and radio buttons, and
     * column 5 grows. Counting the row specs puts pref rows at 2, 4, 6, 8, 10, 12, 14, 16 and 18,
     * with gaps at the odd rows and a 4dlu gap at row 11. The deepest branch ends at row 10, which
     * puts the separator at 12 and the file list at 14.
     */
    private static final String[] LAYOUT = new String[]{
            // Columns
            "BRU, pref, BRU, "
            + "60dlu,"
            + "pref:grow, BRU",
            // Rows
            "BRU, pref, "
            + "(B/2)RU, pref, "
            + "(B/2)RU, pref, "
            + "(B/2)RU, "
            + " pref, (B/2)RU, pref, 4dlu, pref, "
            + "(B/2)RU, pref, "
            + "(B/2)RU, pref, (B/2)RU, pref, (B/2)RU"
    };
    private final ProjectPresentationModel projectPM;
    /**
     * Read once in the constructor, whereas populate re-reads the sequence type from the bean each
     * time it runs.
     */
    private final ProjectType projectType;
    /**
     * Collects every integer field added by addField, keyed by its Property.
     */
    private final ComponentAnnotations annotations;
    
    /**
     * Creates a Project Parameters input panel form from 
     * specified ProjectPresentationModel.
     * @param projectPM the ProjectPresentation model
     */
    public ProjectInputParameters(final ProjectPresentationModel projectPM){
        this.projectPM = projectPM;
        this.annotations = new ComponentAnnotations();
        this.projectType = projectPM.getBean().getProjectType();
    }

    @Override
    public String[] getLayoutSpecs() {
        return LAYOUT;
    }

    @Override
    protected Component build() throws BuilderException {
       JComponent component = (JComponent)super.build();
       component.setBorder(BorderFactory.createEmptyBorder());

       // Runs after super.build, so it sees the fields that addField has put into annotations by
       // then.
       this.annotations.initialize();
       // Callers get this layered pane rather than the form, so validation feedback from the
       // presentation model's result model is drawn over the form.
       final JLayeredPane jlp = new TabIconFeedbackPanel(projectPM.getValidationResultModel(), component);
       jlp.setBorder(BorderFactory.createEmptyBorder());
       return jlp;
    }
    
    @Override
    public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints) throws BuilderException {

        // Holds the last even row the chosen branch used, so the separator and file list land two
        // and four rows below it. Mapper/Genomic ends at 8 (rows 10, 12), Mapper/other at 10 (12,
        // 14), Assembler/Genomic at 8 (10, 12), Assembler/other at 2 (4, 6).
        int lastRow = 0;
        // Every project type other than Mapper falls through to the assembler layout.
        if( projectType == ProjectType.Mapper){
        	//Mapper
        	if( projectPM.getBean().getProjectSequenceType() == ProjectSequenceType.Genomic) {
        		//Cell 2,2
                // Nimblegen
                ValueModel valueModelNimblegen = projectPM.getModel(com.melsato.Utilities.beanName(Property.NimblegenSequenceCapture));
                JCheckBox cbng = BasicComponentFactory.createCheckBox(valueModelNimblegen, Property.NimblegenSequenceCapture.getPromptPlain());
                cbng.setToolTipText(Property.NimblegenSequenceCapture.getInfo(projectPM.getBean().getProjectType()));
                panelBuilder.add( cbng, constraints.xyw(2, 2, 3));
                //Cell 2,4
                //Auto Trimming
                ValueModel valueModelAutoTrimming = projectPM.getModel(com.melsato.Utilities.beanName(Property.AutoTrimming));
                JCheckBox cbat = BasicComponentFactory.createCheckBox(valueModelAutoTrimming, Property.AutoTrimming.getPromptPlain());
                cbat.setToolTipText(Property.AutoTrimming.getInfo(projectPM.getBean().getProjectType()));
                // Spans four columns, unlike the three-column Nimblegen box above, so it reaches
                // into the growing column 5.
                panelBuilder.add( cbat, constraints.xyw(2, 4, 4));
                //Cell 2,6
                // Expected Depth
                addField(panelBuilder, constraints, 6, Property.ExpectedDepth, this.projectType);
                //Cell 2,8
                //Min Read Length
                addField(panelBuilder, constraints, 8, Property.MinReadLength);
                lastRow = 8;

        	} else {
        		//CDNA RNASeq
        		// Cell 2,2
                //Auto Trimming
                ValueModel valueModelAutoTrimming = projectPM.getModel(com.melsato.Utilities.beanName(Property.AutoTrimming));
                JCheckBox cb = BasicComponentFactory.createCheckBox(valueModelAutoTrimming, Property.AutoTrimming.getPromptPlain());
                cb.setToolTipText(Property.AutoTrimming.getInfo(projectPM.getBean().getProjectType()));
                panelBuilder.add( cb, constraints.xyw(2, 2, 3));

                // Cell 2,4
                //Min Read Length
                addField(panelBuilder, constraints, 4, Property.MinReadLength);

                //Cell 2,6-10
                //Project Reference Type
                ValueModel refTypeVM = projectPM.getModel(com.melsato.Utilities.beanName(Property.ProjectRefType));
                // All three buttons share one value model, so each is selected exactly when the
                // model holds its enum constant, and clicking one writes that constant back. No
                // ButtonGroup is needed.
                JRadioButton rtCDNA = BasicComponentFactory.createRadioButton(refTypeVM, ProjectRefType.cDNA, resources.getString("form.radio.button.label.reftype.cdna"));
                JRadioButton rtGenomic = BasicComponentFactory.createRadioButton(refTypeVM,ProjectRefType.Genomic, resources.getString("form.radio.button.label.reftype.genomic"));
                JRadioButton rtAuto = BasicComponentFactory.createRadioButton(refTypeVM,ProjectRefType.Unknown, resources.getString("form.radio.button.label.reftype.unknown"));
                JLabel jlrt = new JLabel( Property.ProjectRefType.getPrompt() );
                jlrt.setToolTipText( Property.ProjectRefType.getInfo(projectPM.getBean().getProjectType()) );
                rtCDNA.setToolTipText( resources.getString("ProjectRefType.tip.cdna"));
                rtGenomic.setToolTipText( resources.getString("ProjectRefType.tip.genomic"));
                rtAuto.setToolTipText( resources.getString("ProjectRefType.tip.auto"));
                // The label sits in row 6 and the buttons stack in rows 6, 8 and 10 of columns 4
                // and 5, so this branch ends at row 10.
                panelBuilder.add( jlrt, constraints.xy(2,6));
                panelBuilder.add( rtCDNA, constraints.xyw(4, 6,2));
                panelBuilder.add( rtGenomic, constraints.xyw(4, 8,2));
                panelBuilder.add( rtAuto, constraints.xyw(4, 10, 2));
                lastRow = 10;
        	}
            
        } else {
            //Assembler
	        if( projectPM.getBean().getProjectSequenceType() == ProjectSequenceType.Genomic) {
	        	
	        	//Cell 2,2
                //Large Genome
                ValueModel valueModelLargeGenome = projectPM.getModel(com.melsato.Utilities.beanName(Property.LargeGenome));
                JCheckBox cblg = BasicComponentFactory.createCheckBox(valueModelLargeGenome, Property.LargeGenome.getPromptPlain());
                cblg.setToolTipText(Property.LargeGenome.getInfo(projectPM.getBean().getProjectType()));
                panelBuilder.add( cblg, constraints.xyw(2, 2, 3));
                
                //Cell 2,4
                //Heterozygotic Assembly Mode
                ValueModel valueModelHZM = projectPM.getModel(com.melsato.Utilities.beanName(Property.HeterozygoticAssemblyMode));
                JCheckBox cbhet = BasicComponentFactory.createCheckBox(valueModelHZM, Property.HeterozygoticAssemblyMode.getPromptPlain());
                cbhet.setToolTipText(Property.HeterozygoticAssemblyMode.getInfo(projectPM.getBean().getProjectType()));
                panelBuilder.add( cbhet, constraints.xyw(2, 4, 3));
                
	        	//Cell 2,6
	            // Expected Depth
	            addField(panelBuilder, constraints, 6, Property.ExpectedDepth, this.projectType);
	            //Cell 2,8
	            //Min Read Length
	            addField(panelBuilder, constraints, 8, Property.MinReadLength);
	            lastRow = 8;
	        } else { //cDNA RNASeq
	
	        	//Cell 2,2
                //Min Read Length
                addField(panelBuilder, constraints, 2, Property.MinReadLength);
                lastRow = 2;
	        }
        }
        lastRow = lastRow + 2;
        //Input Files separator
        panelBuilder.addSeparator(resources.getString("parameters.input.files"), constraints.xyw( 2, lastRow, 4));
        lastRow = lastRow + 2;
        //Input Files list
        ConfigurationFilesPane configurationFilesView = new ConfigurationFilesPane(projectPM);
        panelBuilder.add(configurationFilesView.get(), constraints.xyw( 2,lastRow, 4));
       
        return panelBuilder;
    }

    
    /**
     * Helper method for adding parameters to the Parameters panel. 
     * 
     * @param panelBuilder panel to add parameters to
     * @param constraints constraints for the panel
     * @param row number to add parameters in
     * @param property property to add to panel
     */
    private void addField(PanelBuilder panelBuilder, CellConstraints constraints, int row, Property property){
        // Passes a null project type, so only ExpectedDepth, which uses the other overload, gets a
        // type-specific tooltip. MinReadLength tooltips come from getInfo(null).
        addField(panelBuilder, constraints, row, property, null);
    }
    
    /**
     * Helper method for adding parameters to the Parameters panel. 
     * 
     * @param panelBuilder panel to add parameters to
     * @param constraints constraints for the panel
     * @param row number to add parameters in
     * @param property property to add to panel
     * @param pType project type used for the tool tip text
     */
    private void addField(PanelBuilder panelBuilder, CellConstraints constraints, int row, Property property, ProjectType pType){
        
        ValueModel valueModel = this.projectPM.getModel(com.melsato.Utilities.beanName(property));
        JLabel jl = new JLabel( property.getPrompt());
        jl.setToolTipText(property.getInfo(pType));
        panelBuilder.add( jl, constraints.xy(2, row));
        // The integer field is bound to the property's value model, and the same getInfo text is
        // used for both the label and the field tooltip.
        final JFormattedTextField field = BasicComponentFactory.createIntegerField(valueModel);
        field.setToolTipText(property.getInfo(pType));
        
        // Formatter that turns blank or invalid input into null.
        final MaxIntFormat baseFormat = new MaxIntFormat();
        // Every formatter state (default, display, edit) uses this one instance, which replaces
        // whatever formatter createIntegerField installed.
        field.setFormatterFactory(new DefaultFormatterFactory(baseFormat));
        field.addKeyListener( new KeyAdapter( ) {
            @Override
            public void keyReleased(KeyEvent e){
                // Calls Utilities.commit after every key release instead of waiting for focus loss
                // or Enter.
                Utilities.commit(field);
            }
        });
        
       // panelBuilder.add returns the component it placed, and that field is what gets recorded
       // under the property.
       this.annotations.put(property, (JComponent) panelBuilder.add( field, constraints.xy(4, row)));
    }
    
    /**
     * Integer formatter that never rejects text: anything it cannot parse becomes a null value.
     */
    public static class MaxIntFormat extends JFormattedTextField.AbstractFormatter{

        public String valueToString(Object object) {
            // A null value displays as an empty field.
            return (object == null) ? "" : object.toString();
        }

        /**
         * Parses the trimmed text as an Integer; returns null
         * if the text is not a valid integer.
         */
        public Object stringToValue(String string) throws ParseException {
            try {
                // Surrounding spaces are trimmed first, so " 42 " gives 42. "", "4x" and
                // "2147483648" (above the int range) all throw NumberFormatException.
                return Integer.parseInt(string.trim());
            } catch (NumberFormatException ex) {
                // Returning null instead of throwing means the field accepts the text and its
                // value becomes null.
                return null;
            }
        }
    }
}
