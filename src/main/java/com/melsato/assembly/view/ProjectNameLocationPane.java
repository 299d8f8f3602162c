/*
 * Fills a two-row form with read-only project details bound through a JGoodies PresentationModel.
 * Row 1 holds a hyperlink prompt, the project name and a bracketed sequence-type label; row 3
 * holds a location prompt and the project's full path. Each label is created from a ValueModel for
 * one project property, so its text follows that property.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.Property;
import com.melsato.converter.ReadOnlyAbstractConverter;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.HyperlinkPanel;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Point;

import javax.swing.JComponent;

public class ProjectNameLocationPane extends RocheBuilder
{
    private final Resources resources = ResourceFactory.get( getClass() );
    private static final String LAYOUT[] = { "pref, BRU, pref, BRU, pref, 160dlu, pref:grow" 
                                             , "pref, BRU, pref:grow" };
    private final PresentationModel<Project> presentationModel;

    public ProjectNameLocationPane( PresentationModel<Project> presentationModel ) {

        this.presentationModel = presentationModel;

    }

    public String[] getLayoutSpecs()
    {
        return LAYOUT;
    }

    public PanelBuilder populate( final PanelBuilder panelBuilder, CellConstraints cc ) {

        ValueModel projectNameVM = presentationModel.getModel( com.melsato.Utilities.beanName( Property.ProjectName ) );
        ValueModel projectLocationVM = presentationModel.getModel( com.melsato.Utilities.beanName( Property.ProjectFullPath ) );

	HyperlinkPanel projectNamePrompt = new HyperlinkPanel()
	    {
		// Commands are matched by prefix against the lowercased string donewproject, so only
		// commands starting with it react.
		protected void hyperlink( String command, Point point ) {
		    if ( command.startsWith( "doNewProject".toLowerCase() ))
			com.melsato.Utilities.todo();
		}
	    };

	String page = resources.getString("new.project.project");
	projectNamePrompt.setText( page );
        JComponent projectNameLabel = BasicComponentFactory.createLabel( projectNameVM );

        panelBuilder.add( projectNamePrompt, cc.xy( 1, 1 ) );
        panelBuilder.add( projectNameLabel, cc.xy( 3, 1 ) );

	ValueModel projectSequenceTypeVM = presentationModel.getModel( com.melsato.Utilities.beanName( Property.ProjectSequenceType ) );
	ValueModel formatConverter = new ReadOnlyAbstractConverter( projectSequenceTypeVM )
	    {		
		// Turns the sequence type into label text. Null or empty gives ????; otherwise the type is
		// shown in brackets, with Multiplex added when the MultiplexMode model holds true. For
		// example, a type printing as cDNA in multiplex mode shows as [cDNA, Multiplex].
		public Object convertFromSubject( Object input )
		{
		    String inputStr = input != null ? input.toString() : null;
		    if ( inputStr == null || inputStr.isEmpty() )
			return "????";
		    else {
			ValueModel mm = presentationModel.getModel( com.melsato.Utilities.beanName( Property.MultiplexMode ));
			Boolean b = (Boolean) mm.getValue();
			if ( b )
			{
			    String mp = "Multiplex";
			    return "["  + inputStr  + ", " + mp + "]";
			} else
			    return "["  + inputStr + "]";
		    }
		}
	    };
	JComponent projectSequenceTypeLabel = BasicComponentFactory.createLabel( formatConverter );
	panelBuilder.add( projectSequenceTypeLabel, cc.xy( 5, 1 ) );

	panelBuilder.addLabel( UIUtilities.toPrompt(resources.getString("prompt.project.location")), cc.xy(1,3) );
	JComponent projectLocationLabel = BasicComponentFactory.createLabel( projectLocationVM );
	// Spans columns 3 through 6, reaching the fixed 160dlu column but not the growing last column.
	panelBuilder.add( projectLocationLabel, cc.xyw( 3, 3, 4 ) );

        return panelBuilder;

    }
}
