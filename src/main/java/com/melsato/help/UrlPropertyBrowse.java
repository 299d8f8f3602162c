package com.melsato.help;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Opens web pages named by a context in the desktop's browser. The address for a context is the
 * value of the property of that name in the class path resource
 * {@code /com/melsato/help/UrlPropertyBrowse.properties}; a value starting with '/' is a page on
 * the class path.
 */
public class UrlPropertyBrowse
{
    private static final Log LOG = LogFactory.getLog(UrlPropertyBrowse.class);

    private static final String URL_PROPERTIES = "UrlPropertyBrowse.properties";

    /**
     * Opens the address of {@code context} in the browser. When there is no address for the
     * context or it cannot be opened, a message dialog says so.
     *
     * @param parent frame the message dialog belongs to, or null
     */
    public void launchBrowser(String context, JFrame parent) {
        String url = null;
        try {
            url = findUrl(context);
            if (url == null) {
                showProblem(parent, "No web address is known for '" + context + "'.");
            }
            else if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                showProblem(parent, "No web browser can be started here. Please open " + url + " yourself.");
            }
            else {
                Desktop.getDesktop().browse(new URI(url));
            }
        }
        catch (IOException | URISyntaxException e) {
            LOG.error("Cannot browse '" + context + "'", e);
            showProblem(parent, "Cannot open " + (url == null ? "the web address for '" + context + "'" : url)
                    + ": " + e.getMessage());
        }
    }

    private static String findUrl(String context) throws IOException {
        try (InputStream in = UrlPropertyBrowse.class.getResourceAsStream(URL_PROPERTIES)) {
            if (in == null) {
                return null;
            }
            Properties urls = new Properties();
            urls.load(in);
            String url = urls.getProperty(context);
            // An address starting with '/' names a page on the class path, such as the help pages.
            if (url != null && url.startsWith("/")) {
                URL page = UrlPropertyBrowse.class.getResource(url);
                url = page == null ? null : page.toString();
            }
            return url;
        }
    }

    private static void showProblem(JFrame parent, String message) {
        LOG.warn(message);
        JOptionPane.showMessageDialog(parent, message, "Web browser", JOptionPane.WARNING_MESSAGE);
    }
}
