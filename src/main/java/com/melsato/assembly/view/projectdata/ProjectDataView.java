package com.melsato.assembly.view.projectdata;

import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.util.IResultFile;
import com.melsato.assembly.view.ComponentAnnotations;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.builder.BuilderException;
import com.melsato.ui.builder.IconFeedbackPanel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract class associated with ProjectView and manages project data
 * 
 */
@SuppressWarnings("serial")
public abstract class ProjectDataView
	extends RocheBuilder
{
	/**
	 * Logger is named after the runtime class, so entries written from this base class carry the
	 * concrete view's name.
	 */
	protected final Log log = LogFactory.getLog(getClass());

	protected static final Resources RESOURCES = ResourceFactory.get(ProjectDataView.class);
	protected static final Color RocheColor01_BrightGray = new Color(247, 247, 247);

	protected final ProjectType projectType;
	protected final Project project;
	protected final IResultFile resultFile; // Result File from an assembly run

	protected final ActionInfoMap actions;

	/**
	 * Static fields initialize in textual order, so RESOURCES must stay declared above these icon
	 * fields or getIcon would run against a null RESOURCES.
	 */
	protected static final Icon FILE_OLD_ICON = getIconGrayedOut("file");
	protected static final Icon READFILE_NEW_ICON = getIcon("readdata");
	protected static final Icon READFILE_OLD_ICON = getIconGrayedOut("readdata");

	protected static final String DESELECT_FG = "#A0A0A0"; // foreground color for deselected file names

	private static Icon getIcon(String imageFile) {
		return RESOURCES.getIcon(imageFile);
	}

	// Returns the icon with a half-transparent white overlay
	private static Icon getIconGrayedOut(String imageFile) {
		Icon icon = RESOURCES.getIcon(imageFile);
		if (!(icon instanceof ImageIcon)) {
			return icon;
		}

		ImageIcon imageIcon = (ImageIcon) icon;
		Image image = imageIcon.getImage();

		int width = image.getWidth(null);
		int height = image.getHeight(null);
		BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);		
		Graphics graphics = bufferedImage.getGraphics();
		graphics.drawImage(image, 0, 0, null);

		// White at alpha 128 of 255 blends each pixel about halfway to white; a black pixel
		// becomes roughly (128, 128, 128).
		graphics.setColor(new Color(255, 255, 255, 128));
		graphics.fillRect(0, 0, width, height);
		
		return new ImageIcon(bufferedImage);
	}

	/**
	 * First string is the column spec, second the row spec; only the middle cell grows, and
	 * populate puts the data list there.
	 */
	protected static final String[] LAYOUT =
	// One column with 0 dlu borders in columns 1 and 3; the data list goes in column 2
	{
		"0dlu, fill:default:grow, 0dlu",
		"0dlu, fill:default:grow, 0dlu"
	};

	/**
	 * Cell (2, 2) is 1-based and must stay the growing middle cell of LAYOUT.
	 */
	protected PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints)
		throws BuilderException
	{
		panelBuilder.add(createProjectDataList(), constraints.xy(2, 2));
		return panelBuilder;
	}

	protected final ProjectPresentationModel projectPM;
	protected final ComponentAnnotations annotations;

	/**
	 * Subclasses set their own fields before calling initActions.
	 */
	protected ProjectDataView(ProjectPresentationModel projectPM, IResultFile resultFile) {
		this.resultFile = resultFile;
		this.projectPM = projectPM;
		this.annotations = new ComponentAnnotations();
		project = projectPM.getBean();
		projectType = project.getProjectType();
		actions = new ActionInfoMap(10);
	}

	@Override
	public Component build() throws BuilderException {
		// The panel must exist before annotations.initialize runs, and the IconFeedbackPanel wraps
		// the finished panel.
		JPanel thisPanel = (JPanel) super.build();

		// Initializing any component references that the subclass wants to store
        annotations.initialize();
        
        // Final packaging: put IconFeedbackPanel around Component
		IconFeedbackPanel result = new IconFeedbackPanel(
			projectPM.getValidationResultModel(),
			thisPanel);

		set(result);

		return result;
	}

	protected abstract Component createProjectDataList();

	protected abstract String[] getLayoutSpecs();

	/**
	 * These functions must be implemented by the subclass; it initializes the actions that are
	 * applicable for the current project
	 */
	protected abstract void initActions();

	protected abstract Action getAddAction();

	protected abstract Action getRemoveAction();

	protected abstract TableModel getModel();

	public ProjectPresentationModel getProjectPM() {
		return projectPM;
	}

	public IResultFile getResultFile() {
		return resultFile;
	}
}
