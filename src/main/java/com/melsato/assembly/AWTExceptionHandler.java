package com.melsato.assembly;

import com.melsato.analysis.AllGlobal;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Out-of-memory errors end the process with exit code 100. Any other exception is only logged, and
 * the event thread carries on.
 */
public class AWTExceptionHandler
{
    private static final Log LOG = LogFactory.getLog(AWTExceptionHandler.class);

    private final boolean isGUI;

    /**
     * @param isGUI if true, display message dialog on global main frame if out of memory occurs
     */
    public AWTExceptionHandler(boolean isGUI)
    {
        this.isGUI = isGUI;
    }

    public void handle(Throwable exception) {
        // WARNING! Don't throw exceptions from this method or your at risk for infinite recursion!

        boolean oOOM = (exception instanceof OutOfMemoryError || exception.getCause() instanceof OutOfMemoryError);

        if (oOOM) {   // Out of Memory
            System.err.println("ERROR: OUT OF MEMORY "+exception);
            System.err.println("ERROR: Application Shutting Down for Safety");
            System.err.println("ERROR: Consider increasing available memory with the --maxHeap and --maxPerm command line options");

            try {
                LOG.fatal("Out of Memory Error caught in AWT " + exception, exception);

                MemoryWarningSystem.reportMemoryUsage();

                if (isGUI) {
                    // Show message dialog

                    JOptionPane.showMessageDialog(AllGlobal.mainFrame,
                            "Out of Memory: " + exception.getMessage() +
                                    "\nFor safety, Application Will Shutdown.",
                            "Out of Memory",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
            finally {
                // This is in finally so the process exits even when logging, the memory report or
                // the dialog fails.
                System.exit(100);
            }
        } else {
            try {
                LOG.error("Exception caught in AWT " + exception, exception);
            } catch (Throwable ignore) {
            }
        }
    }
}
