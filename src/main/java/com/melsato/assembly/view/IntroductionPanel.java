/*
 * Builds a scrollable, borderless page loaded from a URL and passes each hyperlink the page
 * reports to the subclass's hyperlink method, together with the text component and the point. Each
 * call to build creates a new panel.
 */
package com.melsato.assembly.view;

import com.melsato.roche.RocheBuilder;
import com.melsato.ui.HyperlinkPanel;
import com.melsato.ui.builder.BuilderException;

import java.awt.Component;
import java.awt.Point;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds a scrollable introduction page whose hyperlinks are handled by subclasses.
 */
public abstract class IntroductionPanel extends RocheBuilder {

    private static final Log LOG = LogFactory.getLog(IntroductionPanel.class);
    private final URL introductionURL;

    protected IntroductionPanel(URL introductionURL) {
        this.introductionURL = introductionURL;
    }

    public Component build() throws BuilderException {
        final HyperlinkPanel textComponent = new HyperlinkPanel() {
            protected void hyperlink(final String command, final Point point) {
                LOG.info("Introduction hyperlink: " + command);
                // Passes the text component itself as the component argument.
                IntroductionPanel.this.hyperlink(command, this, point);
            }
        };
        try {
            // If loading fails, the error is logged with the URL and the panel is still returned
            // without the page.
            textComponent.setPage(introductionURL);
        }
        catch (IOException e) {
            LOG.error(e.getMessage() + ": " + introductionURL, e);
        }
        // Empty borders on both the text and the scroll pane leave no frame around the page.
        textComponent.setBorder(BorderFactory.createEmptyBorder());
        JScrollPane scroller = new JScrollPane(textComponent);
        scroller.setBorder(BorderFactory.createEmptyBorder());
        return scroller;
    }

    /**
     * Receives the link command, the text component it came from and the point reported with the
     * link.
     */
    protected abstract void hyperlink(final String command, final Component component, final Point point);
}
