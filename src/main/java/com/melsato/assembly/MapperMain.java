package com.melsato.assembly;

import com.melsato.BaseException;
import com.melsato.assembly.service.ProjectType;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.SplashContent;
import com.melsato.ui.SplashWindow;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.about.EnvironmentModel;

import java.awt.EventQueue;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Main entry point for mapper application.
 */
public class MapperMain
{
    private static final Log LOG = LogFactory.getLog(MapperMain.class);

    private static final Resources RESOURCES = ResourceFactory.get(MapperMain.class);

    public static void main(String[] args) {
        // The handlers are installed before anything else so failures during startup are caught.
        System.setProperty("sun.awt.exception.handler", "com.melsato.assembly.AWTExceptionHandler");
        Thread.setDefaultUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler());

        try {
            // On failure the error is shown and the process exits with code 1.
            AppConfiguration.validate();
        }
        catch (BaseException e) {
            String errMsg = RESOURCES.getString("config.access.error.message");
            UIUtilities.presentExceptionError(e, RESOURCES.getString("frame.title.mapper"), errMsg);
            System.exit(1);
        }

        String[] header = new String[] { RESOURCES.getString("frame.title.mapper"),
                                         RESOURCES.getString("product.version.label") + ' '
                                         + RESOURCES.getString("product.version") };

        // Checked after configuration, so a version request also needs readable configuration. A
        // version request exits with code 0.
        if (EnvironmentModel.checkForVersionRequest(args, RESOURCES.getString("frame.title.mapper"))) {
            System.exit(0);
        }
        presentSplash(header);

        LOG.info(header[0] + ", " + header[1]);

        // Keep tooltips visible for 15 seconds.
        int tooltipDismissMS=15000;
        LOG.info("set TooltipManager dismiss msec:" + tooltipDismissMS);
        ToolTipManager.sharedInstance().setDismissDelay(tooltipDismissMS);


        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try
                {
                    AssemblyApplication.buildApplication(ProjectType.Mapper);
                }
                catch (AssemblyException e) {
                    LOG.error(e.getMessage(), e);
                    JOptionPane.showMessageDialog(null, e.getMessage(),
                                                  RESOURCES.getString("frame.title.mapper"),
                                                  JOptionPane.ERROR_MESSAGE);
                    System.exit(1);
                }
            }
        });
    }

    public static void presentSplash(String[] header) {
        final JLabel progress = SplashContent.createProgressLabel();

        progress.setText(RESOURCES.getString("splash.start"));
        JComponent content = new SplashContent(header, RESOURCES.getIcon("rochesplash"), progress);

        // Display for 4.5 seconds
        SplashWindow.show(content, 4500);

        // TODO add progress text updater ... as new tasks are added to the event queue.
        // Then the user can see that the app is doing something at all time
        // so they don't terminate the application unnecessarily because they think it's hung.

        // After 3 seconds, replace the start message with the copyright text.
        TimerTask updateMessageTask = new TimerTask() {
            public void run() {
                // The task runs on the timer's own thread, so the label change is handed to the
                // event thread.
                UIUtilities.invokeLater(new Runnable() {
                    public void run() {
                        progress.setText(RESOURCES.getString("copyright"));
                    }
                });
            }
        };
        // This is a one-shot task. The 3000 ms delay must stay below the 4500 ms splash time or
        // the text change is never seen. The timer's thread is a daemon, so it does not keep the
        // program alive when the main window could not be built.
        new Timer(true).schedule(updateMessageTask, 3000);
    }

}
