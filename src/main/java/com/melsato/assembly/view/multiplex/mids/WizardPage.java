/*
 * Describes each page of the wizard: its title, header and footer text and whether it ends the
 * wizard. All text is looked up from resources once, when the constant is built, and then served
 * by plain getters. The shorter constructors chain down to the four-argument one. The two-argument
 * one supplies an empty footer key, and the three-argument one supplies false for the last-page
 * flag.
 */
package com.melsato.assembly.view.multiplex.mids;

import com.melsato.StringUtilities;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

public enum WizardPage {
    ReadFileChooser("wizard.read.file.chooser.title", "wizard.read.file.chooser.header"),
    MidsChoice("wizard.mids.choice.title", "wizard.mids.choice.header", "wizard.mids.choice.footer"),
    MidsDefault("wizard.mids.choice.default.title", "wizard.mids.choice.default.header", "wizard.mids.choice.default.footer"),
    MidsCustom("wizard.mids.choice.custom.title", "wizard.mids.choice.custom.header", "wizard.mids.choice.custom.footer"),
    MidsMapping("wizard.mids.choice.mapping.title", "wizard.mids.choice.mapping.header", "wizard.mids.choice.mapping.footer"),
    /**
     * Only SamplesList and MidsList pass true, so isLastPage is true just for these two pages.
     */
    SamplesList("wizard.samples.list.title", "wizard.samples.list.header", "wizard.samples.list.footer", true),
    MidsList("wizard.mids.list.title", "wizard.mids.list.header", "wizard.mids.list.footer", true);

    private final String title;
    private final String header;
    private final String footer;
    private final boolean lastPage;

    WizardPage(final String titleRes, final String headerRes) {
        this(titleRes, headerRes, "");
    }

    WizardPage(final String titleRes, final String headerRes, final String footerRes) {
        this(titleRes, headerRes, footerRes, false);
    }

    WizardPage(final String titleRes, final String headerRes, final String footerRes, final boolean lastPage) {
        // The bundle is keyed on the enum's class and is fetched again for each constant during
        // class initialisation.
        final Resources resources = ResourceFactory.get(getClass());
        this.title = resources.getString(titleRes);
        // An empty key skips the lookup and gives "". For example, ReadFileChooser has no footer
        // key, so its footer is "".
        this.header = headerRes.isEmpty() ? "" : applyAppName(resources, headerRes);
        this.footer = footerRes.isEmpty() ? "" : resources.getString(footerRes);
        this.lastPage = lastPage;
    }

    /**
     * Fetches the header text and passes it to StringUtilities.replace with the "%" marker and a
     * one-element argument array.
     */
    private String applyAppName(final Resources resources, final String resourceKey) {
        return StringUtilities.replace(resources.getString(resourceKey), "%", new Object[]{"todo"});
    }


    public String getTitle() {
        return title;
    }

    public String getHeader() {
        return header;
    }

    public String getFooter() {
        return footer;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
