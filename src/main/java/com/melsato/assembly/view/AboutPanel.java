package com.melsato.assembly.view;

import com.melsato.assembly.service.ProjectType;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.SplashContent;
import com.melsato.ui.SystemTable;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class AboutPanel extends RocheBuilder {
	private static final Resources RESOURCES = ResourceFactory.get(AboutPanel.class);
	/**
	 * Column and row specs: a padding track, a growing content track, then padding or a bottom
	 * spacer.
	 */
	private static final String[] LAYOUT = { "(B/2)RU, fill:pref:grow, (B/2)RU",
			"(B/2)RU, fill:pref:grow, BRU" };

	private final ProjectType projectType;

	public AboutPanel(ProjectType projectType) {
		this.projectType = projectType;
	}

	@Override
	public String[] getLayoutSpecs() {
		return LAYOUT;
	}

	private boolean isSystemViewAvailable() {
		return com.melsato.Utilities.isDiagnosticMode();
	}

	private Component[] getPanels() {
		boolean systemView = isSystemViewAvailable();

		// The array is sized to exactly the number of views, so populate uses its length to decide
		// whether tabs are needed.
		Component[] components = new Component[systemView ? 2 : 1];

		components[0] = createVersionView(projectType);
		if (systemView) {
			components[1] = createSystemView();
		}

		return components;
	}

	@Override
	public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints)
			throws BuilderException {
		Component[] components = getPanels();

		if (components.length > 1) {
			// JTabbedPane.add(Component) uses each component's name as its tab title, which the
			// create methods set beforehand.
			Container tabPane = new JTabbedPane();

			for (Component tabComponents : components) {
				tabPane.add(tabComponents);
			}

			panelBuilder.add(tabPane, constraints.xy(2, 2));
		} else {
			panelBuilder.add(components[0], constraints.xy(2, 2));
		}

		JComponent panel = panelBuilder.getPanel();
		// Made transparent so that the background behind the panel shows through.
		panel.setOpaque(false);

		return panelBuilder;
	}

	public static JComponent createVersionView(ProjectType projectType) {
		String title = "";
		String version = "";

		// Both cases use the same version text. For any other project type, the title and version
		// stay empty strings.
		switch(projectType) {
		case Assembler:
			title = RESOURCES.getString("frame_title_assembler");
			version = RESOURCES.getString("product.version.label") + ' ' + RESOURCES.getString("product.version");
			break;
		case Mapper:
			title = RESOURCES.getString("frame_title_mapper");
			version = RESOURCES.getString("product.version.label") + ' ' + RESOURCES.getString("product.version");
			break;
		}

		JLabel progress = SplashContent.createProgressLabel();
		progress.setText(RESOURCES.getString("copyright"));
		JComponent content = new SplashContent(new String[] { title, version },
				RESOURCES.getIcon("rochesplash"), progress);
		// The component name becomes the tab title when the system view is shown too.
		content.setName(RESOURCES.getString("about.tab.label.version"));

		return content;
	}

	private static Component createSystemView() {
		Component table = new SystemTable().getTable();
		table.setName(RESOURCES.getString("about.tab.label.system"));

		return table;
	}
}
