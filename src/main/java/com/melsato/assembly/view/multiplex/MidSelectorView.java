/*
 * Builds a panel for choosing one sample's MIDs in one of three ways: a group from the default
 * option model, a group from an imported MID config file, or custom rows typed into the table. The
 * constructor registers the actions. populate then builds the group radio buttons and the
 * imported-group panel before midsListing, because midsListing calls processSample, which clicks
 * or selects those buttons. Every radio button shares midGroupChoices. Each choice swaps
 * midTable's model and sets midSelectionType, which getSelectedMids reads to decide how table rows
 * become strings.
 */
package com.melsato.assembly.view.multiplex;

import com.melsato.StringUtilities;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.Sample;
import com.melsato.assembly.view.projectdata.MIDOption;
import com.melsato.assembly.view.projectdata.MIDOptionsTableModel;
import com.melsato.roche.RocheBuilder;
import com.melsato.rochesynth.IconFileChooserHack;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionInfo;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * UI for managing selected MIDs prior entering an assembly as well as reselecting MIDs
 * for a previously entered sample
 */
public class MidSelectorView extends RocheBuilder {
    /**
     * Default log and resources
     */
    private final Log log = LogFactory.getLog(getClass());
    /**
     * Supplies the instruction text, separator titles and file dialog strings.
     */
    private final Resources resources = ResourceFactory.get(getClass());

    /**
     * Column spec first, row spec second. Column 3 holds the group choices at rows 6 and 10, and
     * column 6 holds the MID table spanning rows 6 to 10.
     */
    private static final String[] LAYOUT = {
            "BRU, BRU, pref, (B*3)RU, BRU, fill:pref:grow, (B/2)RU, BRU",
            "BRU, pref, (B*2)RU, pref, BRU, pref, (B*2)RU, pref, BRU, fill:pref:grow, BRU"
    };
    /**
     * Joins a custom MID's sequence to its allowed error count in getSelectedMids, so sequence
     * ACGT with 2 errors becomes ACGT/2. With 0 errors no suffix is added.
     */
    public static final String NUM_ERRORS_SEP = "/";

    /**
     * Type of selection
     */
    public enum MidSelectionType {
        /**
         * DefaultFile reads defMidOptionsTableModel, which is never given a config file. AltFile
         * reads altMidOptionsTableModel after a file was set on it. Custom reads the rows of
         * midCustomTableModel.
         */
        DefaultFile,
        AltFile,
        Custom
    }

    /**
     * Changed only by setDefaultMidGroup and setAltMidGroup, when the group exists, and by
     * setCustomMids.
     */
    private MidSelectionType midSelectionType = MidSelectionType.DefaultFile;

    /*
    Sample for this view
     */
    private final Sample sample;

    /*
    Project for this view
     */
    private final PresentationModel<Project> projectPM;

    /*
    Actions for handling MID selections
     */
    private final ActionInfoMap actions = new ActionInfoMap(20);

    /*
    Operations for MIDS
    */
    private final ButtonGroup midGroupChoices = new ButtonGroup();

    /*
       Operations for Supplied imported MIDS
        */
    private final Collection<JRadioButton> altButtons = new ArrayList<JRadioButton>();

    /**
     * Both option models stay null until midsListing runs, so getSelectedMids and getMidConfigFile
     * need populate to have run first.
     */
    private MIDOptionsTableModel defMidOptionsTableModel;
    private MIDOptionsTableModel altMidOptionsTableModel;
    /**
     * Null until custom mode is first entered; setCustomMids replaces it with a new, empty model
     * each time.
     */
    private SampleCustomMidTableModel midCustomTableModel;

    /**
     * Its model is swapped among the three table models as the selection mode changes.
     */
    private JTable midTable;

    private JRadioButton gsRB;
    private JRadioButton rlRB;
    private JRadioButton customRB;

    /**
     * Its radio buttons are rebuilt by addAltGroups whenever the alt model gets a new config file.
     */
    private JPanel altGroupsPanel;

    /**
     * The add and remove buttons are enabled only by setCustomMode, and the default and alt group
     * setters disable them again.
     */
    private JButton addCustom;
    private JButton rmCustom;

    private JButton selectAll;


    /*
    Constructor
     */
    public MidSelectorView(Sample sample, PresentationModel<Project> projectPM) {
        this.sample = sample;
        this.projectPM = projectPM;
        // Must run before populate, because the component builders fetch their Actions from this
        // map.
        initActions();
    }

    public String[] getLayoutSpecs() {
        return LAYOUT;
    }

    /*
     * Implementation of Builder method for managing sample list
     */
    @Override
    public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints)
            throws BuilderException {
        //help message
        String instruction = resources.getString("multiplex.mid.selection.instruction");
        // Replaces the % placeholder in the resource text with the sample name.
        instruction = StringUtilities.replace(instruction, "%", new Object[]{sample.getName()});
        panelBuilder.addLabel(instruction, constraints.xyw(2, 2, 6));

        //separator
        panelBuilder.addSeparator(resources.getString("multiplex.mid.selection.common"), constraints.xyw(2, 4, 2));

        //column specifying default group
        panelBuilder.add(midChoices(), constraints.xy(3, 6, "left, top"));

        //separator
        panelBuilder.addSeparator(resources.getString("multiplex.mid.selection.import"), constraints.xyw(2, 8, 2));

        //column specifying import  group
        panelBuilder.add(importedMidChoices(), constraints.xy(3, 10));

        //separator
        panelBuilder.addSeparator(resources.getString("multiplex.mid.selection.selections"), constraints.xyw(5, 4, 2));

        //column specifying mids
        panelBuilder.add(midsListing(), constraints.xywh(6, 6, 1, 5));

        return panelBuilder;
    }

    /*
   Component that lists selected mids
   */
    private Component midsListing() {
        // The table fills column 1 across all six rows, and the add, remove and select-all buttons
        // sit in column 3 at rows 1, 3 and 5.
        String columns = "fill:pref:grow, (B/2)RU, pref";
        String rows = "pref, (B/2)RU, pref, (B/2)RU, pref, fill:pref:grow";
        PanelBuilder builder = RocheBuilder.create(columns, rows);

        //table model for views with default or alt files
        defMidOptionsTableModel = new MIDOptionsTableModel();
        // Two separate models, so loading an imported file never disturbs the default group list.
        altMidOptionsTableModel = new MIDOptionsTableModel();

        midTable = new JTable(defMidOptionsTableModel);
        midTable.getTableHeader().setReorderingAllowed(false);
        JScrollPane scroller = new JScrollPane(midTable,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        builder.add(scroller, CC.xywh(1, 1, 1, 6));

        Action addCustomAction = actions.get(MidSelectorAction.AddMid);
        addCustom = new JButton(addCustomAction);

        Action rmCustomAction = actions.get(MidSelectorAction.RemoveMid);
        rmCustom = new JButton(rmCustomAction);

        // Both start disabled; only custom mode enables them.
        addCustom.setEnabled(false);
        rmCustom.setEnabled(false);

        builder.add(addCustom, CC.xy(3, 1));
        builder.add(rmCustom, CC.xy(3, 3));

        Action selectAllAction = actions.get(MidSelectorAction.SelectAllMids);
        selectAll = new JButton(selectAllAction);
        builder.add(selectAll, CC.xy(3, 5));

        //make selections
        processSample();

        // processSample has already preselected a group and ticked rows here, using buttons and
        // altGroupsPanel built earlier by populate.
        return builder.getPanel();
    }


    /*
   Create and fill Mid choices
   */
    private Component midChoices() {
        String columns = "pref";
        String rows = "pref, BRU, pref, BRU, pref";
        PanelBuilder builder = RocheBuilder.create(columns, rows);

        // Each radio button takes its text and handler from the actions map, so clicking one runs
        // setDefaultMidGroup or setCustomMode as registered in initActions.
        Action gsAction = actions.get(MidSelectorAction.FillGsMids);
        gsRB = new JRadioButton(gsAction);
        builder.add(gsRB, CC.xy(1, 1));

        Action rlAction = actions.get(MidSelectorAction.FillRlMids);
        rlRB = new JRadioButton(rlAction);
        builder.add(rlRB, CC.xy(1, 3));

        Action customAction = actions.get(MidSelectorAction.CustomMids);
        customRB = new JRadioButton(customAction);
        builder.add(customRB, CC.xy(1, 5));

        // One shared group, which addAltGroups also joins, so at most one default, custom or
        // imported choice is selected.
        midGroupChoices.add(gsRB);
        midGroupChoices.add(rlRB);
        midGroupChoices.add(customRB);

        return builder.getPanel();
    }

    /*
   Create and fill imported Mid choices
   */
    private Component importedMidChoices() {
        String columns = "pref, (B/2)RU, pref, (B/2)RU, pref";
        String rows = "pref, BRU, pref";

        PanelBuilder builder = RocheBuilder.create(columns, rows);

        //Label
        builder.addLabel(UIUtilities.toPrompt("MID parse file"), CC.xy(1, 1));
        builder.addLabel("(click to specify)", CC.xy(3, 1));
        Action browseMidConfigFileAction = actions.get(MidSelectorAction.BrowseMidConfigFile);
        JButton browseMIDConfigFileButton = new JButton(browseMidConfigFileAction);
        browseMIDConfigFileButton.setName("style:Open");

        builder.add(browseMIDConfigFileButton, CC.xy(5, 1));

        //Group panel
        altGroupsPanel = new JPanel();

        // Empty at first; addAltGroups fills it once a config file is known.
        JScrollPane scroller = new JScrollPane(altGroupsPanel,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        builder.add(scroller, CC.xyw(1, 3, 5));

        return builder.getPanel();
    }

    /*
    Initialize UI based on sample with mids
     */
    private void processSample() {
        // With null or no stored MIDs, doClick fires the GS action, so the GSMIDs group is loaded
        // as well as selected. Otherwise the mode is worked out from the first stored MID.
        log.error("processSample:" + sample);
        List<String> mids = sample.getMidSequences();
        if (mids == null) {
            gsRB.doClick();
            return;
        }

        if (mids.isEmpty()) {
            gsRB.doClick();
            return;
        }

        boolean defaultMcf = true;
        File sampleMcf = sample.getMidConfigFile();
        List<MIDOption> moList;
        // The sample's config file must be non-null. UNDEFINED_FILE means options come from the
        // default model; any other file is loaded into the alt model.
        if (sampleMcf.equals(Sample.UNDEFINED_FILE)) {
            moList = defMidOptionsTableModel.getAllMIDOptions();
        } else {
            defaultMcf = false;
            log.error("processSample smcf:" + sampleMcf.getAbsolutePath());
            altMidOptionsTableModel.setMIDOptionConfigFile(sampleMcf.getAbsolutePath());
            moList = altMidOptionsTableModel.getAllMIDOptions();
        }

        //look for group name
        String firstMid = mids.get(0);
        String groupName = null;

        // Finds options named like the first MID and keeps the part after the first colon of their
        // group name, so A:GSMIDs gives GSMIDs. A match without a colon keeps its whole group name
        // and the search goes on.
        for (MIDOption mo : moList) {
            log.error("firstMid:" + firstMid + ":" + mo.getName());
            if (!mo.getName().equals(firstMid)) {
                continue;
            }

            groupName = mo.getGroupName();

            String[] tokens = groupName.split(":");

            if (tokens.length > 1) {
                groupName = tokens[1];
                break;
            }
        }

        // A null group means the first MID matched no known option name, so the sample is treated
        // as custom.
        if (groupName != null) {
            log.error(" found group:" + groupName);
            if (defaultMcf) {
                // Any other group selects the RL button, but setDefaultMidGroup loads it only if
                // the default model lists that name.
                if (groupName.equals("GSMIDs")) {
                    gsRB.setSelected(true);
                } else {
                    rlRB.setSelected(true);
                }
                setDefaultMidGroup(groupName);
            } else {//set imported default group
                // The alt buttons must be rebuilt from the file just set before one can be found
                // by its text.
                addAltGroups();

                for (JRadioButton rb : altButtons) {
                    if (rb.getText().equals(groupName)) {
                        rb.setSelected(true);
                    }
                }
                // setSelected fires no action event, so the group is loaded here directly.
                setAltMidGroup(groupName);
            }
            // Runs after the model is loaded. It ticks column 0 wherever column 1 equals a stored
            // MID, so a stored MID absent from the group is skipped.
            for (String smid : mids) {
                for (int ri = 0; ri < midTable.getRowCount(); ri++) {
                    String midName = midTable.getValueAt(ri, 1).toString();
                    if (smid.equals(midName)) {
                        midTable.setValueAt(Boolean.TRUE, ri, 0);
                    }
                }
            }
        } else {   // this is a custom mid group
            // The custom table starts empty, and the stored MIDs are only logged.
            customRB.setSelected(true);
            setCustomMode();
            for (String smid : mids) {
                log.error("custom mid:" + smid);
            }

        }
    }

    /**
     * Disables the custom buttons even when the group is unknown; in that case the mode and table
     * model stay as they were.
     */
    private void setDefaultMidGroup(String groupName) {
        addCustom.setEnabled(false);
        rmCustom.setEnabled(false);

        List<String> midGroups = defMidOptionsTableModel.getMIDGroups();
        if (midGroups.contains(groupName)) {
            midSelectionType = MidSelectionType.DefaultFile;
            addCustom.setEnabled(false);
            rmCustom.setEnabled(false);
            selectAll.setEnabled(true);

            defMidOptionsTableModel.loadMIDsOfGroup(groupName, false);
            midTable.setModel(defMidOptionsTableModel);
        } else {
            log.error(" no default group with name:" + groupName);
        }
    }

    /**
     * When the group is unknown, nothing changes, not even the button states.
     */
    private void setAltMidGroup(String groupName) {
        List<String> midGroups = altMidOptionsTableModel.getMIDGroups();
        if (midGroups.contains(groupName)) {
            midSelectionType = MidSelectionType.AltFile;
            addCustom.setEnabled(false);
            rmCustom.setEnabled(false);
            selectAll.setEnabled(true);

            altMidOptionsTableModel.loadMIDsOfGroup(groupName, false);
            midTable.setModel(altMidOptionsTableModel);
        } else {
            log.error(" no alt group with name:" + groupName);
        }
    }

    /**
     * Set up custom MIDs
     */
    private void setCustomMids() {
        // A new model each time, so leaving custom mode and coming back starts with no rows.
        midSelectionType = MidSelectionType.Custom;
        midCustomTableModel = new SampleCustomMidTableModel();
        midTable.setModel(midCustomTableModel);
    }


    private void browseMIDConfigFile() {
        // UIManager defaults are shared, so this property applies to file choosers made later in
        // the application too.
        UIManager.put("FileChooser.readOnly", Boolean.TRUE);
        JFileChooser chooser = new IconFileChooserHack();
        // The dialog opens in the project's default MID config directory.
        chooser.setCurrentDirectory(new File(projectPM.getBean().getMIDConfigFileDefaultDir()));
        chooser.setDialogTitle(resources.getString("midconfig.file.dialog.title"));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        int choice = chooser.showDialog(midTable,
                resources.getString("midconfig.file.dialog.confirm"));

        // On cancel nothing changes. On approve the alt model gets the file and its groups become
        // buttons, but the mode stays as it is until one is clicked.
        if (choice == JFileChooser.APPROVE_OPTION) {
            // The user selected a file. Get a handle to it.
            File mcf = chooser.getSelectedFile();
            log.error("browseMDCF mcf:" + mcf.getPath());

            altMidOptionsTableModel.setMIDOptionConfigFile(mcf.getAbsolutePath());
            addAltGroups();
        }

    }

    /**
     * Reset radio buttons list
     */
    private void addAltGroups() {
        // Old buttons leave the shared ButtonGroup first, so stale choices cannot stay in the
        // exclusive set.
        for (JRadioButton b : altButtons) {
            midGroupChoices.remove(b);
        }
        altButtons.clear();
        altGroupsPanel.removeAll();

        List<String> midGroups = altMidOptionsTableModel.getMIDGroups();
        // A single-column grid with one row per group and 20 pixels of height each, so 5 groups
        // give a 60 by 100 preferred size that the scroll pane scrolls.
        altGroupsPanel.setLayout(new GridLayout(midGroups.size(), 1));
        altGroupsPanel.setPreferredSize(new Dimension(60, 20 * midGroups.size()));

        for (String group : midGroups) {
            final JRadioButton rb = new JRadioButton(group);
            altButtons.add(rb);
            altGroupsPanel.add(rb);
            // Reacts only when its button becomes selected, loading that group into the table.
            rb.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (rb.isSelected()) {
                        setAltMidGroup(rb.getText());
                    }
                }
            });
        }

        // Joining the shared group means choosing an imported group deselects the default and
        // custom buttons.
        for (JRadioButton b : altButtons) {
            midGroupChoices.add(b);
        }
        // Components were swapped after display, so layout and painting are redone.
        altGroupsPanel.invalidate();
        altGroupsPanel.validate();
        altGroupsPanel.repaint();

    }

    /**
     * Provide list of selected MIDS
     *
     * @return selected MIDs
     */
    public List<String> getSelectedMids() {
        // Custom mode returns sequences, with an optional error suffix, while both file modes
        // return the option names the model reports as selected and defined.
        java.util.List<String> ml = new ArrayList<String>();

        if (midSelectionType == MidSelectionType.Custom) {
            //get model
            List<MIDOption> mol = midCustomTableModel.getMIDs();
            for (MIDOption mo : mol) {
                log.debug("custom mid:" + mo);
                String midStr = mo.getSequence();
                // Errors of 0 or less add no suffix.
                if (mo.getErrorsAllowed() > 0) {
                    midStr += NUM_ERRORS_SEP + mo.getErrorsAllowed();
                }
                log.info("custom mid str:" + midStr);
                ml.add(midStr);
            }
        } else if (midSelectionType == MidSelectionType.DefaultFile) {

            List<MIDOption> mol = defMidOptionsTableModel.getSelectedAndDefinedMIDs();
            for (MIDOption mo : mol) {
                ml.add(mo.getName());
            }
        } else if (midSelectionType == MidSelectionType.AltFile) {

            List<MIDOption> mol = altMidOptionsTableModel.getSelectedAndDefinedMIDs();
            for (MIDOption mo : mol) {
                ml.add(mo.getName());
            }
        }

        for (String mid : ml) {
            log.error("selected mids mid:" + mid);
        }
        return ml;
    }

    /**
     * Provide selection method
     *
     * @return selection type
     */
    public MidSelectionType getMidSelectionType() {
        return midSelectionType;
    }

    /**
     * Provide mid config file if it was selected
     *
     * @return mid config file
     */
    public File getMidConfigFile() {
        // Returns the alt model's file whatever the mode, so it describes the selection only when
        // the mode is AltFile.
        return altMidOptionsTableModel.getMIDOptionsConfigFile();
    }


    /**
     * Actions
     */
    public enum MidSelectorAction implements ActionInfo {
        /**
         * Each constant carries the Swing action properties: name, description, icon key, command
         * key, accelerator and mnemonic.
         */
        AddMid("", "Add MID", "add",
                "N", KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK), KeyEvent.VK_N),
        RemoveMid("", "Remove MID.", "remove",
                "P", KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK), KeyEvent.VK_P),
        SelectAllMids("", "Select all MIDs.", "check",
                "C", KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK), KeyEvent.VK_C),
        FillGsMids("Genome Sequencer MIDs", "Use GS MIDs", "gsmids",
                "P", KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK), KeyEvent.VK_P),
        FillRlMids("Rapid Library MIDs", "Use RL MIDs", "rlmids",
                "P", KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK), KeyEvent.VK_P),
        CustomMids("Custom MIDs", "Create custom MIDs", "rlmids",
                "P", KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK), KeyEvent.VK_P),
        BrowseMidConfigFile("", "Browse MID Config.", "open_small",
                "C", KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK), KeyEvent.VK_C);

        /**
         * Enum constants are single shared instances, so param set by one user is seen by every
         * user of that constant.
         */
        private final Map<String, Object> properties;
        private Object param;

        MidSelectorAction(String name, String description, String imageRef,
                          String commandKey, KeyStroke accelerator, int mnemonic) {
            // A null image key gives no icon; otherwise the icon is loaded from this class's
            // resources.
            Icon icon = imageRef == null ? null : ResourceFactory.get(getClass()).getIcon(imageRef);
            // The description is used for both the short and long description properties.
            properties = UIUtilities.fillActionProperties(
                    name, description, description, icon,
                    commandKey, accelerator, mnemonic, false);
        }

        public Map<String, Object> getProperties() {
            return properties;
        }

        public void setParam(Object value) {
            param = value;
        }

        public Object getParam() {
            return param;
        }
    }

    /**
     * Actions implementation
     */
    private void initActions() {

        // Binds each action constant to its handler; the builder methods get these Actions back
        // from the map.
        actions.put(new ActionPerformer(MidSelectorAction.AddMid) {
            public void actionPerformed(ActionEvent event) {
                addMid();
            }
        });

        actions.put(new ActionPerformer(MidSelectorAction.RemoveMid) {
            public void actionPerformed(ActionEvent event) {
                removeMids();
            }
        });

        actions.put(new ActionPerformer(MidSelectorAction.SelectAllMids) {
            public void actionPerformed(ActionEvent event) {
                selectAllMids(true);
            }
        });

        actions.put(new ActionPerformer(MidSelectorAction.BrowseMidConfigFile) {
            public void actionPerformed(ActionEvent event) {
                browseMIDConfigFile();
            }
        });

        actions.put(new ActionPerformer(MidSelectorAction.FillGsMids) {
            public void actionPerformed(ActionEvent event) {
                // These group names are the same ones processSample compares against.
                setDefaultMidGroup("GSMIDs");
            }
        });

        actions.put(new ActionPerformer(MidSelectorAction.FillRlMids) {
            public void actionPerformed(ActionEvent event) {
                setDefaultMidGroup("RLMIDs");
            }
        });

        actions.put(new ActionPerformer(MidSelectorAction.CustomMids) {
            public void actionPerformed(ActionEvent event) {
                setCustomMode();
            }
        });
    }

    /**
     * Builds the fresh custom model, then enables add and remove and disables select-all, which
     * applies only to option tables.
     */
    private void setCustomMode() {
        log.error("custom mode");

        setCustomMids();
        addCustom.setEnabled(true);
        rmCustom.setEnabled(true);
        selectAll.setEnabled(false);
    }

    private void addMid() {
        // Appends a blank row with 0 errors. It needs the custom model, which exists whenever the
        // add button is enabled.
        MIDOption midOption = new MIDOption(true, "", "", "", "", 0);
        midCustomTableModel.addRow(midOption);
    }

    private void removeMids() {
        // The rows are collected before any deletion, because deleting by index inside the loop
        // would shift the later indices.
        int[] selRows = midTable.getSelectedRows();
        Collection<MIDOption> rmList = new ArrayList<MIDOption>(selRows.length);

        for (int i : selRows) {
            rmList.add(midCustomTableModel.getRow(i));
        }

        for (MIDOption midOption : rmList) {
            midCustomTableModel.deleteRow(midOption);
        }
        midTable.repaint();
    }


    /**
     * Writes value into column 0 of every row of the current model; the only caller passes true.
     */
    private void selectAllMids(boolean value) {
        int rows = midTable.getRowCount();
        for (int i = 0; i < rows; i++) {
            midTable.setValueAt(value, i, 0);
        }
        midTable.repaint();
    }

}
