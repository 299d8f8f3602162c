/*
 * Starts the assembler build of the application. main installs exception handlers, loads the
 * configuration, honours a version request and shows the splash, then queues window construction
 * on the Swing event thread. The mapper entry point runs the same sequence with its own title and
 * project type.
 */
package com.melsato.assembly;

import com.melsato.BaseException;
import com.melsato.assembly.service.ProjectType;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.about.EnvironmentModel;

import java.awt.EventQueue;

import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Main entry point for assembly application.
 */
public class AssemblyMain
{
    private static final Log LOG = LogFactory.getLog(AssemblyMain.class);

    private static final Resources RESOURCES = ResourceFactory.get(AssemblyMain.class);

    public static void main(String[] args) {
        // Handlers are installed first so that failures during the remaining startup steps are
        // reported; the AWT handler is named by class, not passed as an instance.
        System.setProperty("sun.awt.exception.handler", "com.melsato.assembly.AWTExceptionHandler");
        Thread.setDefaultUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler());

        try {
            // Configuration must exist before anything calls AppConfiguration.getInstance; on
            // failure an error is shown and the process exits with status 1.
            AppConfiguration.validate();
        }
        catch (BaseException e) {
            String errMsg = RESOURCES.getString("config.access.error.message");
            UIUtilities.presentExceptionError(e, RESOURCES.getString("frame.title.assembler"), errMsg);
            System.exit(1);
        }

        String[] header = new String[] { RESOURCES.getString("frame.title.assembler"),
                                         RESOURCES.getString("product.version.label") + ' '
                                         + RESOURCES.getString("product.version") };

        // A version request exits with status 0 before the splash or any window appears.
        if (EnvironmentModel.checkForVersionRequest(args, RESOURCES.getString("frame.title.assembler"))) {
            System.exit(0);
        }
        MapperMain.presentSplash(header);

        LOG.info(header[0] + ", " + header[1]);

        // Keep tooltips visible for 15 seconds.
        int tooltipDismissMS=15000;
        LOG.info("set TooltipManager dismiss ms:" + tooltipDismissMS);
        ToolTipManager.sharedInstance().setDismissDelay(tooltipDismissMS);


        // Swing components are built on the event dispatch thread, and main returns right after
        // queuing this task. A build failure is logged, shown in a dialog without a parent window,
        // and ends the process with status 1.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try
                {
                    AssemblyApplication.buildApplication(ProjectType.Assembler);
                }
                catch (AssemblyException e) {
                    LOG.error(e.getMessage(), e);
                    JOptionPane.showMessageDialog(null, e.getMessage(),
                                                  RESOURCES.getString("frame.title.assembler"),
                                                  JOptionPane.ERROR_MESSAGE);
                    System.exit(1);
                }
            }
        });
    }

}
