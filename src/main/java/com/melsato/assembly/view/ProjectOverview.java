/*
 * Lays out the project overview page: a titled separator across columns 2 and 3 of row 2, and
 * below it, in column 3 of row 3, the component from an OverviewParameters built on the project
 * presentation model. populate leaves the further rows and columns declared in LAYOUT empty.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

public class ProjectOverview extends RocheBuilder
{
    private final Resources resources = ResourceFactory.get( getClass() );
    private final static String LAYOUT[] = {
	    
	    "(B*2)RU, (B*2)RU, pref:grow, DRU, (B*2)RU, pref:grow, (B*2)RU"		
	    //
	    ,	"(B*2)RU, pref, top:pref, bottom:FRU pref, fill:pref:grow, (B*2)RU, pref, fill:pref:grow, (B*2)RU, pref, fill:pref:grow, (B*2)RU"
	    
    };
	
    private final ProjectPresentationModel projectPM;
    
    public ProjectOverview( ProjectPresentationModel projectPM ) {
	
	this.projectPM = projectPM;
    }
    
    public String[] getLayoutSpecs()
    {
        return LAYOUT;
    }
    
    public PanelBuilder populate( final PanelBuilder panelBuilder, CellConstraints cc ) throws BuilderException {
	
	panelBuilder.addSeparator( resources.getString( "overview.project" ), cc.xyw( 2, 2, 2 ) );

	OverviewParameters ovp = new OverviewParameters( projectPM );
	// A new OverviewParameters is built on each populate call, and its component goes into column
	// 3, the first growing column.
	panelBuilder.add( ovp.get(), cc.xy( 3, 3 ) );

	return panelBuilder;
    }
}
