/*
 * Builds the application's main window for the current project type. The window gets a title and
 * icon chosen by type, the content pane's component in the center, F11 and F12 key bindings that
 * switch the look and feel, and bounds restored from the application properties. getFrame
 * retrieves the built frame through the base builder's get and turns a BuilderException into an
 * IllegalStateException. saveState writes the current bounds back to the same four properties and
 * saves the configuration, so it needs build to have run first, because frame is assigned only
 * there.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.AppConfiguration;
import com.melsato.assembly.service.ProjectType;
import com.melsato.roche.RocheBuilder;
import com.melsato.rochesynth.SynthLookAndFeelRoche;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.builder.BuilderException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AppFrame extends RocheBuilder {

    private final Log log = LogFactory.getLog(getClass());
    private final Resources resources = ResourceFactory.get(getClass());

    private final ContentPane contentPane;
    private final ProjectType projectType;
    /**
     * Assigned only in build; saveState reads it and throws NullPointerException if called
     * earlier.
     */
    private JFrame frame;

    public AppFrame(ContentPane contentPane, ProjectType projectType) {
        this.contentPane = contentPane;
        this.projectType = projectType;
    }

    public JFrame getFrame() {
        try {
            return (JFrame) get();
        } catch (BuilderException e) {
            log.error(e.getMessage(), e);
            throw new IllegalStateException("Frame should have been found.");
        }
    }


    protected Component build() throws BuilderException {

        String title;
        Image frameIcon;

        // Each project type picks its own title key and icon; any other type leaves an empty title
        // and no icon.
        switch (projectType) {
            case Assembler:
                title = resources.getString("frame.title.assembler");
                frameIcon = resources.getImage("assembly");
                break;
            case Mapper:
                title = resources.getString("frame.title.mapper");
                frameIcon = resources.getImage("mapper");
                break;
            default:
                // XXX: This should never occur.
                title = "";
                frameIcon = null;
                break;
        }

        frame = new JFrame(title);

        // Define and assign an icon for all of the frames managed by
        // this class.
        frame.setIconImage(frameIcon);
        // The close button does nothing by itself, so closing has to be handled by whatever
        // listens for window events.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.getContentPane().add(contentPane.get(), BorderLayout.CENTER);

        // F11 is standard
        Action normalLF = new AbstractAction("normalLF") {
            public void actionPerformed(ActionEvent event) {
                try {
                    // Switches to the cross-platform look and feel; each failure is only logged,
                    // and the component tree is refreshed either way.
                    UIManager.setLookAndFeel(
                            UIManager.getCrossPlatformLookAndFeelClassName());
                } catch (IllegalAccessException e) {
                    log.error(e.getMessage(), e);
                } catch (UnsupportedLookAndFeelException e) {
                    log.error(e.getMessage(), e);
                } catch (InstantiationException e) {
                    log.error(e.getMessage(), e);
                } catch (ClassNotFoundException e) {
                    log.error(e.getMessage(), e);
                }
                // The window is found from the event source, which for a root pane key binding is
                // the root pane.
                Window window = SwingUtilities.getWindowAncestor(
                        (Component) event.getSource());
                SwingUtilities.updateComponentTreeUI(window);
            }
        };
        // Binding in the root pane's WHEN_IN_FOCUSED_WINDOW map lets the key work wherever focus
        // is inside the frame; the action's name links the input map entry to the action map
        // entry.
        frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke("F11"),
                normalLF.getValue(Action.NAME));
        frame.getRootPane().getActionMap().put(normalLF.getValue(Action.NAME),
                normalLF);

        // F12 is custom
        Action synthLF = new AbstractAction("synthLF") {
            public void actionPerformed(ActionEvent event) {
                log.info("Refreshing Standard");
                SynthLookAndFeelRoche.refresh((Component) event.getSource());
                SynthLookAndFeelRoche.refresh((Component) event.getSource());
            }
        };
        frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke("F12"),
                synthLF.getValue(Action.NAME));
        frame.getRootPane().getActionMap().put(synthLF.getValue(Action.NAME),
                synthLF);

        // recall previous state from the properties
        recallState(frame);

        // Dynamic layout makes the toolkit lay out the content again while the window is being
        // resized, not only after.
        Toolkit.getDefaultToolkit().setDynamicLayout(true);

        return frame;
    }

    private static void recallState(JFrame frame) {
        Properties props = AppConfiguration.getInstance().getProperties();

        // Each property must hold an integer, because Integer.parseInt throws
        // NumberFormatException for a missing or non-numeric value; Integer.MIN_VALUE marks an
        // unset position or size.
        int x = Integer.parseInt(props.getProperty("app.x"));
        int y = Integer.parseInt(props.getProperty("app.y"));
        int w = Integer.parseInt(props.getProperty("app.width"));
        int h = Integer.parseInt(props.getProperty("app.height"));

        boolean centeringNeeded = false;
        if (x == Integer.MIN_VALUE || y == Integer.MIN_VALUE) {
            centeringNeeded = true;
        } else {
            frame.setLocation(x, y);
        }

        if (w == Integer.MIN_VALUE || h == Integer.MIN_VALUE) {
            centeringNeeded = true;
        } else {
            frame.setSize(w, h);
        }

        Rectangle bounds = frame.getBounds();
        // If either the position or the size is unset, the frame is centered: a saved width of
        // Integer.MIN_VALUE centers it even when x and y are valid. Otherwise the saved rectangle
        // is pinned to the screen.
        if (centeringNeeded) {
            UIUtilities.centerRectangleOnScreen(frame, bounds);
        } else {
            UIUtilities.pinRectangleToScreen(frame, bounds);
        }
        // The rectangle handed to the helper above becomes the final bounds.
        frame.setBounds(bounds);
    }

    /**
     * The values written here are what recallState parses on the next build.
     */
    public void saveState() {
        Point point = frame.getLocation();
        Dimension size = frame.getSize();
        Properties props = AppConfiguration.getInstance().getProperties();
        props.setProperty("app.x",
                Integer.toString(point.x));
        props.setProperty("app.y",
                Integer.toString(point.y));
        props.setProperty("app.width",
                Integer.toString(size.width));
        props.setProperty("app.height",
                Integer.toString(size.height));
        AppConfiguration.getInstance().save();
    }

}
