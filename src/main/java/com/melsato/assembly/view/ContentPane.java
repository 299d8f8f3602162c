/*
 * Lays out the main window content: a status area across the top, a vertical split below it with a
 * swappable central component above a message list, and a button column on the right. The enabled
 * state of the project and analysis buttons is bound to the assembler model's Analyzing and
 * Analyzable properties. The divider position is stored in the model and pushed upward when new
 * messages would otherwise be hidden. Callers replace the central view through setCentralComponent
 * and reach the status pane through getStatusPane after populate has run.
 */
package com.melsato.assembly.view;

import com.melsato.Utilities;
import com.melsato.assembly.AppAction;
import com.melsato.assembly.model.AssemblerPresentationModel;
import com.melsato.assembly.model.Property;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.PopupTriggerAdapter;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.TailingList;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ConverterFactory;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContentPane extends RocheBuilder
{
	private static final Resources RESOURCES = ResourceFactory.get(ContentPane.class);
	private final Log log = LogFactory.getLog(getClass());
	/**
	 * Columns are a leading margin, the growing main column, a gap, the toolbar column and a
	 * trailing margin. Rows are the status area, a gap and the growing content row. The status
	 * area spans columns 2 to 4, the toolbar takes column 4 of row 3, and the splitter spans
	 * columns 1 and 2 of row 3.
	 */
	private static final String[] LAYOUT
			= {"(B*2)RU, fill:default:grow, BRU, pref, BRU", // columns
			   "pref, BRU, fill:default:grow"}; // rows
	/**
	 * A single-cell GridLayout makes whichever one component is set here fill the top half of the
	 * splitter.
	 */
	private final Container centralContainer = new JPanel(new GridLayout());
	private final ActionInfoMap actions;
	private final AssemblerPresentationModel assemblerPM;
	/**
	 * Assigned in createStatusArea, so it stays null until populate has run.
	 */
	private StatusPane statusPane;

	public ContentPane(AssemblerPresentationModel assemblerPM, ActionInfoMap actions)
	{
		this.assemblerPM = assemblerPM;
		this.actions = actions;
	}

	public String[] getLayoutSpecs()
	{
		return LAYOUT;
	}


	@Override public Component build() throws BuilderException
	{
		JPanel panel = (JPanel) super.build();
		panel.setName("style:RocheLightBackground");
		return panel;
	}

	public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints)
			throws BuilderException
	{

		panelBuilder.add(createStatusArea(), constraints.xyw(2, 1, 3));
		panelBuilder.add(createToolbar(), constraints.xy(4, 3));
		panelBuilder.add(createCentralSplitter(), constraints.xyw(1, 3, 2));
		JComponent panel = panelBuilder.getPanel();
		panel.setName("style:RocheLightBackground");
		return panelBuilder;
	}

	private Component createCentralSplitter()
	{
		final JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitter.setTopComponent(centralContainer);
		splitter.setBottomComponent(createMessageArea(splitter));
		splitter.setContinuousLayout(true);
		// Gives the top component only 5% of any extra height on resize, so the message area takes
		// most of the growth.
		splitter.setResizeWeight(0.05);

		// Bind the divider location once the component hierarchy is available
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// The connection works both ways: the stored location is applied to the splitter,
				// and later drags of the divider are written back to the model.
				ValueModel dividerLocationVM = assemblerPM
						.getModel(Utilities.beanName(Property.StatusMessagesDividerLocation));
				PropertyConnector.connectAndUpdate(dividerLocationVM, splitter, "dividerLocation");
			}
		});
		return splitter;
	}

	private Component createMessageArea(final JSplitPane splitter)
	{
		ValueModel messageVM = assemblerPM.getModel(Utilities.beanName(Property.Messages));
		// A JList containing the messages

		JList list = new TailingList()
		{
			@Override
			public Dimension getPreferredSize()
			{
				Dimension d = super.getPreferredSize();
				if (d.height < 0)
				{
					// fixedcell size not set, causing the list to return a -1 as preferred
					// height. For use in a splitpane this causes the divider location to be out of
					// whack.
					log.info("TailingList fixcellheight:" + getFixedCellHeight() + " fixcw:"
							 + getFixedCellWidth());
					if (getFixedCellHeight() < 0)
						setFixedCellHeight(15);
					// When no cell height was ever set, it is fixed at 15, so 4 messages give a
					// preferred height of 15*4=60 pixels. The fixed height stays set, so later
					// calls reuse it.
					int h = getFixedCellHeight() * getModel().getSize();
					log.info("TailingList new h:" + h);
					d.height = h;
				}
				return d;
			}
		};
		list.setCellRenderer(new MessageListCellRenderer());
		// Shows the elements of the messages model as list rows.
		Bindings.bind(list, new SelectionInList(messageVM));
		// The popup is rebuilt on every trigger and offers a single Clear entry that empties the
		// model's messages.
		list.addMouseListener(new PopupTriggerAdapter()
		{
			@Override protected void popupTrigger(MouseEvent event)
			{
				JPopupMenu menu = new JPopupMenu();
				Action clearAction = new AbstractAction()
				{
					@Override public void actionPerformed(ActionEvent e)
					{
						assemblerPM.clearMessages();
					}
				};
				Utilities.setActionProperties(clearAction,
											  UIUtilities.fillActionProperties(
													  "Clear", "Clear the messages",
													  "Clear the messages",
													  null, null, null, KeyEvent.VK_C, true));
				menu.add(clearAction);
				menu.show(event.getComponent(), event.getX(), event.getY());
			}
		});
		list.setToolTipText("Analysis messages");
		// We need a minimum visible height for the messages in view for the analysis status
		final FontMetrics fm = list.getFontMetrics(list.getFont());
		// Room for up to 3 lines
		final int minRequiredHeight = fm.getHeight() * 3;
		final JScrollPane jsPane
				= new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
								  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// A zero minimum size lets the divider move far enough to collapse the message area
		// completely.
		jsPane.setMinimumSize(new Dimension(0, 0));
		// Whenever messages are added or changed, the divider is moved up if needed so that at
		// least three lines of messages stay visible.
		list.getModel().addListDataListener(new ListDataListener()
		{
			public void contentsChanged(ListDataEvent e)
			{
				assureVisible();
			}

			public void intervalAdded(ListDataEvent e)
			{
				assureVisible();
			}

			// Removals never move the divider, because it is only ever moved upward.
			public void intervalRemoved(ListDataEvent e)
			{ /* can ignore */ }

			private void assureVisible()
			{
				// Find the divider location that will show the minimumRequiredHeight
				int totalWindowHeight = (int) splitter.getSize().getHeight();
				int dividerHeight = splitter.getDividerSize();
				Insets contentInset = jsPane.getInsets();
				Insets listInset = list.getInsets();
				int marginOverhead = contentInset.top + contentInset.bottom + listInset.top
									 + listInset.bottom;
				// For example, a splitter 600 high with insets summing to 4, a divider of 5 and 3
				// lines of 16 gives 600-4-5-48=543. A divider at 570 moves to 543, while one at
				// 500 stays where it is. A result of zero or less, such as when the splitter has
				// not been sized yet, is ignored.
				int justVisibleDividerPosition
						= totalWindowHeight - marginOverhead - dividerHeight - minRequiredHeight;
				int dividerPosition = splitter.getDividerLocation();
				// If the messages take more room, move the divider, but only
				// UPwards (since needed height just gets taller..)
				if ((justVisibleDividerPosition > 0)
					&& (justVisibleDividerPosition < dividerPosition))
					splitter.setDividerLocation(justVisibleDividerPosition);
			}
		});
		return jsPane;
	}

	private Component createStatusArea() throws BuilderException
	{
		statusPane = new StatusPane();
		statusPane.setStatusView(getDefaultStatusView());
		return statusPane.get();
	}

	/**
	 * Static, so other code can restore the default instructions label from the resource bundle.
	 */
	public static Component getDefaultStatusView()
	{
		return new JLabel(RESOURCES.getString("status.area.new.instructions"));
	}

	private Component createToolbar()
	{
		// The toolbar is a single GridBag column with rows 1 to 7. Only the About row has weight 1
		// and a SOUTH anchor, so it takes all spare height and pushes About and Help to the
		// bottom. The 22-pixel top inset on Exit moves the whole stack down from the status row.
		JPanel toolbarPanel = new JPanel(new GridBagLayout());
		toolbarPanel.setName("style:RocheLightBackground");

		Component exitButton = UIUtilities
				.adjustRocheGlobalButton(new JButton(actions.get(AppAction.Exit)));
		toolbarPanel.add(exitButton,
						 new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTH,
												GridBagConstraints.NONE, new Insets(22, 0, 4, 0),
												0, 0));
		exitButton.setName("style:normalButton");

		Component newButton = UIUtilities
				.adjustRocheGlobalButton(new JButton(actions.get(AppAction.NewProject)));
		toolbarPanel.add(newButton,
						 new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTH,
												GridBagConstraints.NONE, new Insets(8, 0, 4, 0), 0,
												0));
		newButton.setName("style:normalButton");

		Action openProjectAction = actions.get(AppAction.OpenProject);
		Action newProjectAction = actions.get(AppAction.NewProject);
		// connectAndUpdate immediately overwrites these true values with the negation of
		// Analyzing, so opening or creating a project is disabled while an analysis runs. Each
		// action gets its own negator.
		openProjectAction.setEnabled(true);
		newProjectAction.setEnabled(true);
		ValueModel analyzingOpenVM = ConverterFactory.createBooleanNegator(
				assemblerPM.getModel(Utilities.beanName(Property.Analyzing)));
		PropertyConnector.connectAndUpdate(analyzingOpenVM, openProjectAction, "enabled");
		ValueModel analyzingNewVM = ConverterFactory.createBooleanNegator(
				assemblerPM.getModel(Utilities.beanName(Property.Analyzing)));
		PropertyConnector.connectAndUpdate(analyzingNewVM, newProjectAction, "enabled");
		Component openButton = UIUtilities
				.adjustRocheGlobalButton(new JButton(actions.get(AppAction.OpenProject)));
		toolbarPanel.add(openButton,
						 new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.NORTH,
												GridBagConstraints.NONE, new Insets(0, 0, 4, 0), 0,
												0));
		openButton.setName("style:normalButton");

		Component startButton = UIUtilities
				.adjustRocheGlobalButton(new JButton(actions.get(AppAction.StartAnalysis)));
		toolbarPanel.add(startButton,
						 new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.NORTH,
												GridBagConstraints.NONE, new Insets(8, 0, 4, 0), 0,
												0));
		startButton.setName("style:normalButton");
		Action startAnalysisAction = actions.get(AppAction.StartAnalysis);

		// The false set here is only an initial value: connectAndUpdate then pushes the current
		// Analyzable value and follows its changes.
		startAnalysisAction.setEnabled(false);
		ValueModel analyzableVM = assemblerPM.getModel(Utilities.beanName(Property.Analyzable));
		PropertyConnector.connectAndUpdate(analyzableVM, startAnalysisAction, "enabled");

		Component stopButton = UIUtilities
				.adjustRocheGlobalButton(new JButton(actions.get(AppAction.StopAnalysis)));
		toolbarPanel.add(stopButton,
						 new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.NORTH,
												GridBagConstraints.NONE, new Insets(0, 0, 4, 0), 0,
												0));
		stopButton.setName("style:normalButton");
		Action stopAnalysisAction = actions.get(AppAction.StopAnalysis);

		// Stop is enabled exactly while Analyzing is true, the opposite of Open and New.
		stopAnalysisAction.setEnabled(false);
		ValueModel analyzingVM = assemblerPM.getModel(Utilities.beanName(Property.Analyzing));
		PropertyConnector.connectAndUpdate(analyzingVM, stopAnalysisAction, "enabled");

		Component infoComponent = UIUtilities
				.adjustRocheGlobalButton(new JButton(actions.get(AppAction.About)));
		infoComponent.setName("style:normalButton");
		toolbarPanel.add(infoComponent, new GridBagConstraints(0, 6, 1, 1, 1, 1,
															   GridBagConstraints.SOUTH,
															   GridBagConstraints.NONE,
															   new Insets(8, 0, 4, 0), 0, 0));
		Component helpComponent = UIUtilities
				.adjustRocheGlobalButton(new JButton(actions.get(AppAction.Help)));
		helpComponent.setName("style:normalButton");
		toolbarPanel.add(helpComponent, new GridBagConstraints(0, 7, 1, 1, 0, 0,
															   GridBagConstraints.SOUTH,
															   GridBagConstraints.NONE,
															   new Insets(0, 0, 4, 0), 0, 0));
		return toolbarPanel;
	}

	/**
	 * Clears the container first, so it only ever holds one child. validate then lays out the new
	 * component at once.
	 */
	public void setCentralComponent(Component component)
	{
		centralContainer.removeAll();
		centralContainer.add(component);
		centralContainer.validate();
	}

	/**
	 * Returns null if populate has not yet created the status area.
	 */
	public StatusPane getStatusPane()
	{
		return statusPane;
	}
}
