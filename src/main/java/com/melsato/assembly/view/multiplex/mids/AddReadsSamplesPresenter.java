/*
 * Builds and runs a multi-page wizard for picking read files, a MID source and samples or MID
 * options, all backed by one shared ReadsAndSamplesModel. The constructor creates the model and
 * registers one Swing action handler per AdderAction. create() then builds the wizard, ties the
 * enabled state of Next and Finish to the model's Proceedable property, and adds one form per page
 * view. Page moves go through calculateNext, which branches on the MID choice, and pageChange,
 * which prepares sample data and records the visited pages. The browse handlers remember the last
 * folder in application properties and write the chosen file into the model.
 */
package com.melsato.assembly.view.multiplex.mids;

import com.melsato.Utilities;
import com.melsato.assembly.AppConfiguration;
import com.melsato.assembly.model.MultiplexProjectModel;
import com.melsato.assembly.service.util.MapAsmUtil;
import com.melsato.assembly.view.multiplex.FastaReadFileFilter;
import com.melsato.assembly.view.multiplex.SffReadFileFilter;
import com.melsato.assembly.view.projectdata.MIDOption;
import com.melsato.converter.InvokeLaterValueModel;
import com.melsato.roche.RocheBuilder;
import com.melsato.rochesynth.IconFileChooserHack;
import com.melsato.ui.BaseDialog;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.StandardWizard;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AddReadsSamplesPresenter {

    private final Log log = LogFactory.getLog(this.getClass());
    private final Resources resources = ResourceFactory.get(this.getClass());

    public static final String DIALOG_NAME = AddReadsSamplesPresenter.class.getName();

    /**
     * The handlers here, the page views and the wizard bindings all share this one presentation
     * model, so a change made through one of them shows up in the others.
     */
    private final ReadsAndSamplesPresentationModel readsAndSamplesPM;
    /**
     * Keyed by AdderAction. The same map is handed to several page views, and initActions
     * registers eleven actions, which fit within the initial capacity of 20.
     */
    private final ActionInfoMap actions = new ActionInfoMap(20);

    /**
     * Set by addPages and used to map a wizard form back to its page in the index-based callbacks.
     * It stays null until create() has run, so pageChange and getVisitedPages depend on create()
     * being called first.
     */
    private Map<JComponent, WizardPage> pagesByComponent;

    /**
     * mpm is forwarded to the model unchanged; the one-argument constructor passes null here.
     */
    public AddReadsSamplesPresenter(boolean addingSamplesToProject, MultiplexProjectModel mpm) {
        readsAndSamplesPM = new ReadsAndSamplesPresentationModel(new ReadsAndSamplesModel(addingSamplesToProject, mpm));
        initActions();
    }

    public AddReadsSamplesPresenter(boolean addingSamplesToProject) {
        this(addingSamplesToProject, null);
    }

    /**
     * Browse and add handlers get the frame from the event, so their dialogs open over the window
     * the action came from.
     */
    private void initActions() {
        actions.put(new ActionPerformer(AdderAction.AddReadFiles) {
            @Override
            public void actionPerformed(ActionEvent event) {
                addReadFiles(UIUtilities.getFrame(event));
            }
        });
        actions.put(new ActionPerformer(AdderAction.RemoveReadFile) {
            @Override
            public void actionPerformed(ActionEvent event) {
                removeSelectedReadFile();
            }
        });

        actions.put(new ActionPerformer(AdderAction.BrowseSampleAssociationFile) {
            @Override
            public void actionPerformed(ActionEvent event) {
                browseTsvFile(UIUtilities.getFrame(event));
            }
        });
        actions.put(new ActionPerformer(AdderAction.BrowseMidConfigFile) {
            @Override
            public void actionPerformed(ActionEvent event) {
                browseMIDConfigFile(UIUtilities.getFrame(event));
            }
        });
        actions.put(new ActionPerformer(AdderAction.BrowseMappingMidConfigFile) {
            @Override
            public void actionPerformed(ActionEvent event) {
                browseMappingMIDConfigFile(UIUtilities.getFrame(event));
            }
        });
        actions.put(new ActionPerformer(AdderAction.ClearMappingMidConfigFile) {
            @Override
            public void actionPerformed(ActionEvent event) {
                clearMappingMIDConfigFile(UIUtilities.getFrame(event));
            }
        });

        actions.put(new ActionPerformer(AdderAction.AddSample) {
            @Override
            public void actionPerformed(ActionEvent event) {
                addSample();
            }
        });
        actions.put(new ActionPerformer(AdderAction.RemoveSample) {
            @Override
            public void actionPerformed(ActionEvent event) {
                removeSample();
            }
        });
        actions.put(new ActionPerformer(AdderAction.SelectAllSamples) {
            @Override
            public void actionPerformed(ActionEvent event) {
                selectAllSamples();
            }
        });
        actions.put(new ActionPerformer(AdderAction.AddMidOption) {
            @Override
            public void actionPerformed(ActionEvent event) {
                addMidOption();
            }
        });
        actions.put(new ActionPerformer(AdderAction.SelectAllMidOption) {
            @Override
            public void actionPerformed(ActionEvent event) {
                selectAllMidOption();
            }
        });

        // RemoveReadFile is enabled only while the model reports a valid read-file selection;
        // connectAndUpdate also copies the current value at once, so the start state is right.
        enable(ReadsAndSamplesModel.Property.ReadFileSelectionValid, AdderAction.RemoveReadFile);

        // Watches the MidOptions list so that SelectAllMidOption is enabled only while at least
        // one MID option exists.
        final SelectionInList<File> selectionInList = new SelectionInList(
                readsAndSamplesPM.getModel(Utilities.beanName(ReadsAndSamplesModel.Property.MidOptions)));
        selectionInList.addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                adjustment();
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                adjustment();
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
            }

            // Reads the list from the bean rather than from the event, so the result reflects the
            // list after the add or remove.
            private void adjustment(){
                ((ActionPerformer) actions.get(AdderAction.SelectAllMidOption))
                        .setEnabled(!readsAndSamplesPM.getBean().getMidOptions().isEmpty());
            }
        });
    }

    /**
     * Binds an action's enabled flag to a boolean model property: a true value of
     * ReadFileSelectionValid enables RemoveReadFile, and false disables it.
     */
    private void enable(ReadsAndSamplesModel.Property validProperty, AdderAction actionID) {
        PropertyConnector.connectAndUpdate(
                readsAndSamplesPM.getModel(Utilities.beanName(validProperty)),
                actions.get(actionID), "enabled");
    }

    private void selectAllMidOption() {
        readsAndSamplesPM.getBean().selectAllMidOption();
    }

    private void selectAllSamples() {
        readsAndSamplesPM.getBean().selectAllSamples();
    }

    /**
     * Builds the wizard and fills pagesByComponent; the title comes from a different resource key
     * depending on whether samples are being added to a project.
     */
    public StandardWizard create(Component referenceComponent) throws BuilderException {
        // dynamically choose wizard title
        String title = "";
        if (readsAndSamplesPM.getBean().isAddingSamplesToProject()) {
            title = resources.getString("add.reads.samples.wizard.title");
        } else {
            title = resources.getString("add.reads.config.wizard.title");
        }
        // Finish runs only while its button has focus; a finish request that arrives while focus
        // is elsewhere is logged and dropped.
        StandardWizard wizard = new StandardWizard(referenceComponent, title, true) {
            @Override
            public void onFinish() {
                if (getButton(StandardWizard.ButtonTypes.Finish).hasFocus()) {
                    super.onFinish();
                } else {
                    AddReadsSamplesPresenter.this.log.info("onFinish - drop - finish does not have focus");
                }
            }

            @Override
            public void adjustButtons() {
                super.adjustButtons();
            }

            // pageChange runs before the base class switches page, so data for the samples page is
            // processed before that page is shown.
            @Override
            public void setSelectedIndex(int index) {
                pageChange(this, index);
                super.setSelectedIndex(index);
            }

            // From MidsChoice the next page follows the model's MID choice: Default goes to
            // MidsDefault, Customized to MidsCustom and MappingFile to MidsMapping. From any of
            // those three pages, next is set to the ordinal of SamplesList. Enum ordinals are used
            // directly as form indexes, and on every other page the base class's choice stands.
            @Override
            protected int calculateNext() {
                int next = super.calculateNext();
                int currentIndex = getCurrentPageIndex();

                if(currentIndex == WizardPage.MidsChoice.ordinal()) {
                    // adjust mids panel
                    switch (readsAndSamplesPM.getBean().getMidChoice()) {
                        case Default:
                            next = WizardPage.MidsDefault.ordinal();
                            break;
                        case Customized:
                            next = WizardPage.MidsCustom.ordinal();
                            break;
                        case MappingFile:
                            next = WizardPage.MidsMapping.ordinal();
                            break;
                    }
                } else if(currentIndex == WizardPage.MidsDefault.ordinal()
                        || currentIndex == WizardPage.MidsCustom.ordinal()
                        || currentIndex == WizardPage.MidsMapping.ordinal()) {
                    if(readsAndSamplesPM.getBean().isAddingSamplesToProject()){
                        next = WizardPage.SamplesList.ordinal();
                    } else {
                        next = WizardPage.SamplesList.ordinal();
                    }

                }

                return next;
            }
        };
        wizard.setName(DIALOG_NAME);

        Action finish = wizard.getButton(StandardWizard.ButtonTypes.Finish).getAction();
        Action next = wizard.getButton(StandardWizard.ButtonTypes.Next).getAction();

        // Next and Finish share one wrapped Proceedable value model, so they are always enabled or
        // disabled together.
        ValueModel proceedableVM =
                new InvokeLaterValueModel(readsAndSamplesPM.getModel(
                        Utilities.beanName(ReadsAndSamplesModel.Property.Proceedable)));
        PropertyConnector.connectAndUpdate(proceedableVM, next, "enabled");
        PropertyConnector.connectAndUpdate(proceedableVM, finish, "enabled");

        // The Finish button's icon follows the Thresholding property through
        // ThresholdingIconConverter, and connectAndUpdate sets the first icon at once.
        ValueModel thresholdingVM = readsAndSamplesPM.getModel(Utilities.beanName(ReadsAndSamplesModel.Property.Thresholding));
        ValueModel thresholdingIconVM = new ThresholdingIconConverter(thresholdingVM);
        JButton finishB = wizard.getButton(StandardWizard.ButtonTypes.Finish);

        PropertyConnector.connectAndUpdate(thresholdingIconVM, finishB, "icon");

        // Views must exist before addPages, which builds each one into a form.
        Map<WizardPage, RocheBuilder> pages = createWizardPageViews();
        addPages(wizard, pages);

        // One image label is shared as the description of every form.
        Icon wizardImage = this.resources.getIcon("wizard");
        JComponent wizardImageComp = new JLabel(wizardImage);
        wizardImageComp.setBorder(BorderFactory.createEmptyBorder());
        for (JComponent jComponent : wizard.getForms()) {
            wizard.setFormDescription(jComponent, wizardImageComp);
        }

        // The size comes from the wizard image: the height is the icon height plus 40, and the
        // width is 1.8 times that, truncated. For example, a 260 px icon gives a height of 300 and
        // a width of 540.
        int height = wizardImage.getIconHeight() + 40;
        wizard.setPreferredSize(new Dimension((int) (height * 1.8), height));
        return wizard;
    }

    /**
     * Only one of SamplesList and MidsList gets a view, depending on whether samples are being
     * added to a project. addPages skips the page that has no view.
     */
    private Map<WizardPage, RocheBuilder> createWizardPageViews() {
        Map<WizardPage, RocheBuilder> views = new EnumMap(WizardPage.class);
        views.put(WizardPage.ReadFileChooser, 		new ReadFilesView(this.readsAndSamplesPM, this.actions));
        views.put(WizardPage.MidsChoice,            new MidsChoiceView(this.readsAndSamplesPM));
        views.put(WizardPage.MidsDefault,  			new MidsDefaultView(this.readsAndSamplesPM));
        views.put(WizardPage.MidsCustom,    		new MidsCustomizedView(this.readsAndSamplesPM, this.actions));
        views.put(WizardPage.MidsMapping,    		new MidsMappingFileView(this.readsAndSamplesPM, this.actions));

        if(readsAndSamplesPM.getBean().isAddingSamplesToProject()) {
            views.put(WizardPage.SamplesList, new SamplesListView(this.readsAndSamplesPM, this.actions));
        } else {
            views.put(WizardPage.MidsList, new MidsListView(this.readsAndSamplesPM, this.actions));
        }

        return views;
    }

    /**
     * An empty array means the dialog was not approved, and the model is then left untouched.
     */
    private void addReadFiles(Component referenceComponent) {
        File[] selectedFiles = selectReadFiles(referenceComponent);
        if(selectedFiles.length > 0) {
            readsAndSamplesPM.getBean().addReadFiles(selectedFiles);
        }
    }

    private void removeSelectedReadFile() {
        readsAndSamplesPM.getBean().removeReadFile();
    }

    /**
     * The new sample is built with true, given a name made unique from the base "addedSample", and
     * assigned the current read files, with all of them counted as valid. For example, three read
     * files give a valid-file count of 3.
     */
    private void addSample() {
        log.info("addSample - new");
        SampleSelectable newSampleS = new SampleSelectable(true);
        newSampleS.setName(getModel().getUniqueName("addedSample"));

        newSampleS.setReadFiles(readsAndSamplesPM.getBean().getReadFiles());
        newSampleS.setValidFiles(newSampleS.getReadFiles().size());

        readsAndSamplesPM.getBean().addSample(newSampleS);
    }

    /**
     * Each call appends one new option marked custom, named by the localized custom-name resource;
     * its other constructor values are fixed.
     */
    private void addMidOption() {
        log.info("addMidOption");

        String customName = resources.getString("wizard.config.custom.name");
        MIDOption n = new MIDOption(true, "group", customName, "", "", 0);
        n.setCustom(true);

        readsAndSamplesPM.getBean().addMidOption(n);
    }

    private void removeSample() {
        readsAndSamplesPM.getBean().removeSample();
    }

    private void removeMidOption() {
        readsAndSamplesPM.getBean().removeMidOption();
    }

    /**
     * Opens in the last read-data folder, or the user's home folder if none is stored, with
     * multi-selection of files only. It returns an empty array when the dialog is not approved.
     */
    private File[] selectReadFiles(Component referenceComponent) {
        String readDataLocationGS = AppConfiguration.getInstance().getProperties().getProperty("app.lastGSReadDataLocation",
                System.getProperty("user.home"));
        File readDataLoc = new File(readDataLocationGS);

        // The UIManager setting is global, so it also affects file choosers created later anywhere
        // in the application.
        UIManager.put("FileChooser.readOnly", Boolean.valueOf(true));
        JFileChooser chooser = new IconFileChooserHack(readDataLoc);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogTitle(resources.getString("readdata.selector.title.any"));
        chooser.setMultiSelectionEnabled(true);

        // FASTA is offered as an extra filter, while SFF is the filter selected when the dialog
        // opens.
        chooser.addChoosableFileFilter(new FastaReadFileFilter());
        chooser.setFileFilter(new SffReadFileFilter());

        String confirmLabel = resources.getString("project.readfile.dialog.confirm");
        int choice = chooser.showDialog(referenceComponent, confirmLabel);
        File[] selectedFiles = new File[0];
        if (choice == JFileChooser.APPROVE_OPTION) {
            // The parent folder of the primary selection is stored, so the next call starts there.
            AppConfiguration.getInstance().getProperties().setProperty("app.lastGSReadDataLocation", chooser.getSelectedFile().getParentFile().getAbsolutePath());
            selectedFiles = chooser.getSelectedFiles();
        }
        return selectedFiles;
    }

    /**
     * Receives the target index before the switch. Entering SamplesList runs
     * processReadsAndSamples under a wait cursor on the form, and in every case the visited-page
     * list is then recomputed and pushed to the presentation model.
     */
    private void pageChange(StandardWizard wizard, int index) {
        JComponent form = wizard.getForms().get(index);
        WizardPage wizardPage = pagesByComponent.get(form);

        log.debug("pageChange wizardPage:" + wizardPage);
        if (wizardPage == WizardPage.SamplesList) {

            MapAsmUtil.startWaitCursor(form);
            readsAndSamplesPM.getBean().processReadsAndSamples();
            MapAsmUtil.stopWaitCursor(form);
        }
        this.readsAndSamplesPM.setVisitedPages(getVisitedPages(wizard));
    }

    /**
     * Index i maps to the page of the i-th form (a mode skips SamplesList or MidsList).
     */
    public List<WizardPage> getVisitedPages(StandardWizard wizard) {
        // Each index from getPageIndexes is turned into the form at that index and then into its
        // page through pagesByComponent; the returned list cannot be modified.
        List<Integer> pageIndexes = wizard.getPageIndexes();
        List<WizardPage> pages = new ArrayList(pageIndexes.size());

        for (Integer integer : pageIndexes) {
            int index = integer.intValue();
            pages.add(pagesByComponent.get(wizard.getForms().get(index)));
        }
        return Collections.unmodifiableList(pages);
    }

    /**
     * Walks WizardPage.values(), so forms are added in enum order whatever order the map was
     * filled in, and pages without a builder are skipped. Each builder's get() is called here
     * once, and its panel is keyed in pagesByComponent before the form is added with the page's
     * title, header and footer.
     */
    private void addPages(BaseDialog wizard, Map<WizardPage, RocheBuilder> pages) throws BuilderException {
        this.pagesByComponent = Collections.synchronizedMap(new HashMap(WizardPage.values().length));
        for (WizardPage wizardPage : WizardPage.values()) {
            RocheBuilder builder = pages.get(wizardPage);
            if (builder != null) {
                JComponent panel = (JComponent) builder.get();
                this.pagesByComponent.put(panel, wizardPage);
                wizard.setFormTitle(panel, wizardPage.getTitle());
                wizard.setFormHeader(panel, wizardPage.getHeader());
                wizard.setFormFooter(panel, wizardPage.getFooter());
                wizard.addForm(panel, null, wizardPage.name());
            }
        }
    }

    /**
     * Choosing a file also sets the MID choice to MappingFile, so that from MidsChoice the wizard
     * goes on to MidsMapping. If the dialog is not approved, the model and the stored folder stay
     * unchanged.
     */
    private void browseTsvFile(Component referenceComponent) {
        UIManager.put("FileChooser.readOnly", Boolean.valueOf(true));
        JFileChooser chooser = new IconFileChooserHack();

        String lastTsv = AppConfiguration.getInstance().getProperties().getProperty("app.lastMultiplexSampleTsvLocation",
                System.getProperty("user.home"));
        log.debug("lastTsv:" + lastTsv);
        chooser.setCurrentDirectory(new File(lastTsv));
        chooser.setDialogTitle(resources.getString("mapping.file.dialog.title"));


        FileFilter tsvFilter = new FileFilter() {
            public boolean accept(File tf) {
                // Folders stay visible for navigation. Files match when the lower-cased name ends
                // in "tsv", for example DATA.TSV.
                return tf.isDirectory() || tf.getName().toLowerCase().endsWith("tsv");
            }

            public String getDescription() {
                return "Sample-MID/Seq TSV files";
            }
        };
        chooser.setFileFilter(tsvFilter);

        int choice = chooser.showDialog(referenceComponent, resources.getString("mapping.file.dialog.confirm"));
        if (choice == JFileChooser.APPROVE_OPTION) {
            AppConfiguration.getInstance().getProperties().setProperty(
                    "app.lastMultiplexSampleTsvLocation", chooser.getSelectedFile().getParentFile().getAbsolutePath());
            readsAndSamplesPM.getBean().setSampleAssociationFile(chooser.getSelectedFile());
            // file selected, set to reference choice
            readsAndSamplesPM.getBean().setMidChoice(MIDChoice.MappingFile);
        }

    }

    /**
     * Works the same way as the TSV browser but for parse files: it stores the file as the custom
     * file and switches the MID choice to Customized. It shares the app.midConfigLocation key with
     * browseMappingMIDConfigFile, so both open in the same last folder.
     */
    private void browseMIDConfigFile(Component referenceComponent) {
        UIManager.put("FileChooser.readOnly", Boolean.valueOf(true));
        JFileChooser chooser = new IconFileChooserHack();

        String lastMcf = AppConfiguration.getInstance().getProperties().getProperty("app.midConfigLocation",
                System.getProperty("user.home"));
        log.debug("lastMcf:" + lastMcf);
        chooser.setCurrentDirectory(new File(lastMcf));
        chooser.setDialogTitle(resources.getString("midconfig.file.dialog.title"));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);


        FileFilter parseFilter = new FileFilter() {
            public boolean accept(File tf) {
                return tf.isDirectory() || tf.getName().toLowerCase().endsWith("parse");
            }

            public String getDescription() {
                return "MID config parse files";
            }
        };
        chooser.setFileFilter(parseFilter);

        int choice = chooser.showDialog(referenceComponent, resources.getString("midconfig.file.dialog.confirm"));
        if (choice == JFileChooser.APPROVE_OPTION) {
            AppConfiguration.getInstance().getProperties().setProperty(
                    "app.midConfigLocation", chooser.getSelectedFile().getParentFile().getAbsolutePath());
            readsAndSamplesPM.getBean().setCustomFile(chooser.getSelectedFile());
            // file selected, set to reference choice
            readsAndSamplesPM.getBean().setMidChoice(MIDChoice.Customized);
        }

    }

    /**
     * Sets no file filter and leaves the MID choice as it is; only mappingCustomFile and the
     * stored folder change.
     */
    private void browseMappingMIDConfigFile(Component referenceComponent) {
        UIManager.put("FileChooser.readOnly", Boolean.valueOf(true));
        JFileChooser chooser = new IconFileChooserHack();

        String lastMcf = AppConfiguration.getInstance().getProperties().getProperty("app.midConfigLocation",
                System.getProperty("user.home"));
        log.debug("lastMcf:" + lastMcf);
        chooser.setCurrentDirectory(new File(lastMcf));
        chooser.setDialogTitle(resources.getString("midconfig.file.dialog.title"));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        int choice = chooser.showDialog(referenceComponent, resources.getString("midconfig.file.dialog.confirm"));
        if (choice == JFileChooser.APPROVE_OPTION) {
            AppConfiguration.getInstance().getProperties().setProperty(
                    "app.midConfigLocation", chooser.getSelectedFile().getParentFile().getAbsolutePath());
            readsAndSamplesPM.getBean().setMappingCustomFile(chooser.getSelectedFile());
        }

    }

    /**
     * Resets mappingCustomFile to the model's UNDEFINED_FILE value rather than to null.
     */
    private void clearMappingMIDConfigFile(Component referenceComponent) {
        readsAndSamplesPM.getBean().setMappingCustomFile(ReadsAndSamplesModel.UNDEFINED_FILE);
    }

    /**
     * Returns the shared bean itself; addSample uses it to get unique sample names.
     */
    public ReadsAndSamplesModel getModel() {
        return readsAndSamplesPM.getBean();
    }

}
