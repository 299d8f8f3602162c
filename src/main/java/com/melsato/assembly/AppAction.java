/*
 * Lists the application-wide actions: tab switching, jumps from result tables to alignments,
 * structural variants or samples, project and run control, help, and the file-location browse
 * buttons. Each constant turns its constructor arguments into a Swing action property map once,
 * through UIUtilities.fillActionProperties. Constants also carry one mutable parameter slot,
 * written with setParam and read with getParam, so a value can be attached to an action and read
 * back by whoever handles it.
 */
package com.melsato.assembly;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionInfo;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Application actions.
 */
public enum AppAction implements ActionInfo {
    ShowFlowgramTab("ShowTab", "Show tab", "1_on_off", "T", KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK), KeyEvent.VK_T),
    /**
     * Entries without a keyboard shortcut pass a null accelerator and KeyEvent.CHAR_UNDEFINED as
     * the mnemonic, and a null imageRef so that no icon is loaded.
     */
    ShowAlignmentResultsTab("ShowAlignmentResultsTab", "Show Alignment Results tab", null, "l",null, KeyEvent.CHAR_UNDEFINED),
    ShowGraphResultsTab("ShowGraphResultsTab", "Show Graph Results tab", null, "l", null, KeyEvent.CHAR_UNDEFINED),
    /**
     * Several constants share the same visible name, such as Show Alignment here; only the
     * description and the constant itself tell them apart, so handlers should dispatch on the
     * constant rather than on the label.
     */
    ShowAlignmentFromScaffold("Show Alignment", "Show alignment for scaffold", null, "j", null, KeyEvent.CHAR_UNDEFINED),
    ShowAlignmentForRearrangementRegion("Show Alignment", "Show alignment for rearrangement", null ,"r", null, KeyEvent.CHAR_UNDEFINED),
    ShowAlignmentFromHCDiffs("Show Alignment", "Show alignment corresponding to HCDiff Variant", null, "l", null, KeyEvent.CHAR_UNDEFINED),
    ShowAlignmentFromHCStructVars("Show Alignment", "Show alignment corresponding to rearrangement point variant", null, "l", null, KeyEvent.CHAR_UNDEFINED),
    ShowSVFromRearrangementRegion("Show Structural Variant", "Show SV corresponding to rearrangement region variant", null, "l", null, KeyEvent.CHAR_UNDEFINED),


    ShowSampleFromSummaryAllReport("Show Sample Alignment", "Show sample alignment corresponding to summary All Report.", null, "l", null, KeyEvent.CHAR_UNDEFINED),
    ShowSampleFromSummaryHCReport("Show Sample Alignment", "Show sample alignment corresponding to summary HC Report.", null, "l", null, KeyEvent.CHAR_UNDEFINED),
    ShowSampleFromSummaryAllGenotypes("Show Sample Alignment", "Show sample alignment corresponding to summary All Variants.", null, "l", null, KeyEvent.CHAR_UNDEFINED),
    ShowSampleFromSummaryHCGenotypes("Show Sample Alignment", "Show sample alignment corresponding to summary HC Variants.", null, "l", null, KeyEvent.CHAR_UNDEFINED),




    // Main actions:

    Exit("Exit", "Exit application", "1_on_off", "X", KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK), KeyEvent.VK_X),

    NewProject("New", "Create a new project", "2_New", "N", KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK), KeyEvent.VK_N),
    OpenProject("Open", "Open a project, use shift key to open a recent project", "3_Open", "O", KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK), KeyEvent.VK_O),
    StartAnalysis("Start", "Start computation", "4_OperationStart", "S", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), KeyEvent.VK_S),
    StopAnalysis("Stop", "Stop computation", "4_OperationEnd", "O", KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK), KeyEvent.VK_P),

    //
    // Help application actions
    //
    About("About", "Application information", "1_Info", "A", KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.SHIFT_MASK), KeyEvent.VK_A),
    Help("Help", "Browse the help topics", "1_Help", "H", KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), KeyEvent.VK_H),

    //
    // Location browse actions
    //
    BrowseProjectLocation("", "Browse the project location", "3_Open_small", "B", null, KeyEvent.CHAR_UNDEFINED),

    /**
     * Browse entries have an empty name and all use the 3_Open_small icon and the B command key,
     * so their descriptions are the only text that differs between them.
     */
    BrowseReadDataLocation("", "Select the read data location", "3_Open_small", "B", null, KeyEvent.CHAR_UNDEFINED),

    BrowseGSReadDataLocation("", "Change the read data location", "3_Open_small", "B", null, KeyEvent.CHAR_UNDEFINED),
    BrowseFASTAReadDataLocation("", "Change the read data location", "3_Open_small", "B", null, KeyEvent.CHAR_UNDEFINED),
    BrowseTrimmingDatabaseLocation("", "Browse for trimming database file", "3_Open_small", "B", null, KeyEvent.CHAR_UNDEFINED),
    BrowseScreeningDatabaseLocation("", "Browse for screening database file", "3_Open_small", "B", null, KeyEvent.CHAR_UNDEFINED),
    BrowseTargetedRegions("", "Browse for targeteds region file", "3_Open_small", "B", null, KeyEvent.CHAR_UNDEFINED),
    BrowseGenomeAnnotation("", "Browse for genome annotation file", "3_Open_small", "B", null, KeyEvent.CHAR_UNDEFINED),
    BrowseKnownSNPfile("", "Browse for known SNP file", "3_Open_small", "B", null, KeyEvent.CHAR_UNDEFINED),
    BrowseAccessionInfoFile("", "Browse for accession info file", "3_Open_small", "B", null, KeyEvent.CHAR_UNDEFINED),
    BrowseExcludeFilterFile("", "Browse for exclude filter file", "3_Open_small", "B", null, KeyEvent.CHAR_UNDEFINED),
    BrowseIncludeFilterFile("", "Browse for include filter file", "3_Open_small", "B", null, KeyEvent.CHAR_UNDEFINED),
    BrowseMIDConfiguration("", "Browse for MID configuration file", "3_Open_small", "B", null, KeyEvent.CHAR_UNDEFINED),
    ;

    private final Map<String, Object> properties;
    /**
     * Not final and held on an enum constant, which is a single shared instance, so a value set by
     * one caller stays visible to every other user of the same constant until it is overwritten.
     */
    private Object param;

    AppAction(String name, String description, String imageRef, String commandKey, KeyStroke accelerator, int mnemonic) {
        // A null imageRef skips the ResourceFactory lookup; otherwise the icon is resolved for
        // AppAction, since getClass() of a constant without a body is the enum class itself.
        Icon icon = imageRef == null ? null : ResourceFactory.get(getClass()).getIcon(imageRef);

        properties = UIUtilities.fillActionProperties(name, description, description, icon, commandKey, accelerator, mnemonic,
                                                      false);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * @param param action parameter
     */
    public void setParam(Object param) {
        // Stores the value without checks; passing null simply clears the previous parameter.
        this.param = param;
    }

    /**
     * @see #setParam(Object)
     */
    public Object getParam() {
        // Returns whatever was last set on this constant, or null if setParam was never called.
        return param;
    }
}
