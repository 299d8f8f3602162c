/*
 * Builds a panel, laid out by the specs in LAYOUT, that holds a list with two buttons beside it.
 * It then wraps the panel so that validation results from the project presentation model show as
 * icon feedback. The base builder is expected to call getLayoutSpecs and populate while build
 * runs. build then initialises the annotations and returns the wrapper instead of the bare panel.
 */
package com.melsato.assembly.view.projectdata;

import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.view.ComponentAnnotations;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.builder.BuilderException;
import com.melsato.ui.builder.IconFeedbackPanel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;

@Deprecated
public class ReferencesPane extends RocheBuilder
{
    /**
     * The first string has three entries and the second five, and the cell positions used in
     * populate index into them, so adding or removing an entry shifts where the list and buttons
     * land.
     */
    private static final String[] LAYOUT =
    { 
        "fill:default:grow, BRU, (B*10)RU",
        "pref, " +
        "(B/2)RU, pref, fill:pref:grow, BRU" 
    };
    
    ProjectPresentationModel presentationModel;
    ComponentAnnotations annotations;
    
    public ReferencesPane(ProjectPresentationModel projectPresentationModel)
    {
        this.presentationModel = projectPresentationModel; 
        annotations = new ComponentAnnotations();
    }
    
    public String[] getLayoutSpecs()
    {
        return LAYOUT;
    }
    
    public Component build() throws BuilderException
    {
        // The cast assumes the base builder produces a JPanel; any other component throws
        // ClassCastException here.
        JPanel panel = (JPanel)super.build(); 
        annotations.initialize();
        
        return new IconFeedbackPanel(presentationModel.getValidationResultModel(), panel);
    }

    public PanelBuilder populate(PanelBuilder builder, CellConstraints cc)
            throws BuilderException
    {
        Action ac1 = null;
        Action ac2 = null;
        
        JButton openButton = new JButton(ac1);  
        JButton cancelButton = new JButton(ac2);
        openButton.setName("style:Open");           
        
        // The list spans the first column over four rows, and the two buttons sit in column three
        // on rows one and three, with the row between them left as a gap.
        builder.add(createList(), cc.xywh(1,1,1,4));
        builder.add(openButton, cc.xy(3,1));
        builder.add(cancelButton, cc.xy(3,3));
        
        return builder;
    }


    private Component createList()
    {
        return new JList<Object>();
    }
}
