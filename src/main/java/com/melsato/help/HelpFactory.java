package com.melsato.help;

import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Finds the help of a program part. The help for id {@code x} is the HTML page
 * {@code /com/melsato/help/x/index.html} on the class path, with the pages it links to.
 */
public final class HelpFactory
{
    private static final Log LOG = LogFactory.getLog(HelpFactory.class);

    private HelpFactory() {
    }

    /**
     * @param parent frame the help window belongs to, or null
     * @param helpId id of the help, e.g. "assembler"
     * @throws HelpException if there is no help page for the id
     */
    public static Help getHelp(JFrame parent, String helpId) throws HelpException {
        URL page = HelpFactory.class.getResource(helpId + "/index.html");
        if (page == null) {
            throw new HelpException("No help page for '" + helpId + "'");
        }
        return new Help(parent, page);
    }

    /**
     * The help pages of one id, shown in a window of their own in which links are followed.
     */
    public static class Help
    {
        private final JFrame parent;
        private final URL page;

        Help(JFrame parent, URL page) {
            this.parent = parent;
            this.page = page;
        }

        /**
         * Opens a non-modal window showing the help's first page.
         *
         * @throws HelpException if the page cannot be read
         */
        public void show() throws HelpException {
            final JEditorPane pane = new JEditorPane();
            pane.setEditable(false);
            try {
                pane.setPage(page);
            }
            catch (IOException e) {
                throw new HelpException("Cannot read help page " + page, e);
            }
            pane.addHyperlinkListener(new HyperlinkListener() {
                public void hyperlinkUpdate(HyperlinkEvent event) {
                    if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                        try {
                            pane.setPage(event.getURL());
                        }
                        catch (IOException e) {
                            LOG.error("Cannot follow help link " + event.getURL(), e);
                        }
                    }
                }
            });
            JDialog dialog = new JDialog(parent, "Help", false);
            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            dialog.getContentPane().add(new JScrollPane(pane));
            dialog.setSize(new Dimension(700, 600));
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
        }
    }
}
