package com.melsato.assembly.view.multiplex;

import com.melsato.assembly.AppAction;
import com.melsato.assembly.ProjectPresenter;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.service.ProjectType;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.JTable;

/**
 * Tabbed summary of a multiplex project: read data first, then the all and HC reports and
 * genotypes.
 */
public class MultiplexSummaryView extends RocheBuilder {
    /**
     * Default resources
     */
    private final Resources resources = ResourceFactory.get(getClass());

    /**
     * Layout for builder
     */
    private static final String[] LAYOUT = {
            "BRU, fill:default:grow, BRU",
            "BRU, fill:default:grow, BRU"};

    /* Project presentation model */
    private final ProjectPresentationModel projectPM;

    /* Constructor*/
    public MultiplexSummaryView(ProjectPresentationModel projectPM) {
        this.projectPM = projectPM;
    }

    @Override
    public String[] getLayoutSpecs() {
        return LAYOUT;
    }

    /*
           * Implementation of Builder method for managing sample details
           */
    @Override
    public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints)
            throws BuilderException {
        JTabbedPane jtp = new JTabbedPane();

        //read data summary
        ProjectMultiplexReadDataView rdView = new ProjectMultiplexReadDataView(projectPM);
        Component rdv = rdView.get();
        String rdTabTitle = resources.getString("multiplex.summary.readdata");

        // Read data is the first tab for every project type.
        jtp.add(rdv, rdTabTitle);

        // Assembler projects get only the read data tab and return here, so none of the report or
        // genotype tables are handed to projectPM.
        if (projectPM.getBean().getProjectType() == ProjectType.Assembler) {
            panelBuilder.add(jtp, constraints.xy(2, 2, CellConstraints.DEFAULT, CellConstraints.FILL));
            return panelBuilder;
        }


        //All report and genotypes
        ProjectMultiplexAllReportView marView = new ProjectMultiplexAllReportView(projectPM);

        Component tvc4 = marView.get();

        String testTabTitle4 = resources.getString("multiplex.summary.allreport");

        jtp.add(tvc4, testTabTitle4);

        ProjectMultiplexAllGenotypesView magView = new ProjectMultiplexAllGenotypesView(projectPM);

        jtp.add(magView.get(),resources.getString("multiplex.summary.allgenotypes"));
        
        //HC report and genotypes
        ProjectMultiplexHCReportView mhcrView = new ProjectMultiplexHCReportView(projectPM);
        jtp.add(mhcrView.get(),resources.getString("multiplex.summary.hcreport"));

        ProjectMultiplexHCGenotypesView mhcgView = new ProjectMultiplexHCGenotypesView(projectPM);
        Component tvc = mhcgView.get();
        String testTabTitle = resources.getString("multiplex.summary.hcgenotypes");
        jtp.add(tvc, testTabTitle);

        //add handler for all report selections
        JTable allrep = marView.getTable();
        // The report and genotype tables are stored in projectPM so other actions can reach them;
        // each gets a mouse listener tied to its own show-sample action.
        projectPM.setMultiplexAllReportTable(allrep);
        ProjectPresenter.addMouseListenerToTable(allrep, AppAction.ShowSampleFromSummaryAllReport, projectPM);


        //add handler for HC report selections
        JTable hcrep = mhcrView.getTable();
        projectPM.setMultiplexHCReportTable(hcrep);
        ProjectPresenter.addMouseListenerToTable(hcrep, AppAction.ShowSampleFromSummaryHCReport, projectPM);

        //get all genotypes table and set it in PM
        JTable allg = magView.getTable();
        projectPM.setMultiplexAllGenotypesTable(allg);
        ProjectPresenter.addMouseListenerToTable(allg, AppAction.ShowSampleFromSummaryAllGenotypes, projectPM);

        //the same for HC all genotypes
        JTable hcg = mhcgView.getTable();
        projectPM.setMultiplexHCGenotypesTable(hcg);
        ProjectPresenter.addMouseListenerToTable(hcg, AppAction.ShowSampleFromSummaryHCGenotypes, projectPM);

        // The tabs fill the single center cell of LAYOUT vertically.
        panelBuilder.add(jtp, constraints.xy(2, 2, CellConstraints.DEFAULT, CellConstraints.FILL));

        return panelBuilder;
    }

}
