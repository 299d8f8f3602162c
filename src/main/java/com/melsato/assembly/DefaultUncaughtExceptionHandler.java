package com.melsato.assembly;

import com.melsato.analysis.AllGlobal;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default handler for exceptions that are not otherwise handled.
 *
 * By holding onto a 1M spare block of memory that is released when an OutOfMemoryError is detected, processing
 * (such as reporting the error) has a better chance to complete without further OutOfMemoryError events. There's
 * no guarantee, but it greatly increases the probability that the failure gets reported.
 */
public class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final Log LOG = LogFactory.getLog(DefaultUncaughtExceptionHandler.class);

    /** Reserve some spare memory to handle OutOfMemory failures */
    private static byte[] spareTank = new byte[1*1024*1024]; // 1M

    private boolean isGUI;


    /**
     * By default, out-of-memory failures are also reported in a dialog.
     */
    public DefaultUncaughtExceptionHandler() {
        this(true);
    }

    /**
     * @param isGUI flag indicating whether a failure is reported using a message dialog box
     */
    public DefaultUncaughtExceptionHandler(boolean isGUI) {
        this.isGUI = isGUI;
    }

    /**
     * Logs the exception. Out of memory conditions are difficult if not impossible to continue from, so
     * they are reported and the application is shut down.
     */
    @Override
    public void uncaughtException(Thread t, Throwable exception) {
        // Every uncaught exception is logged. Anything other than out-of-memory is only logged,
        // and the thread that threw it still ends.
        LOG.error("Uncaught exception Thread=[" + t.getName() + "]", exception);

        // Only the exception and its direct cause are checked.
        boolean oOOM = (exception instanceof OutOfMemoryError || exception.getCause() instanceof OutOfMemoryError);

        if (oOOM) {
            System.err.println("ERROR: OUT OF MEMORY "+exception);
            System.err.println("ERROR: Application Shutting Down for Safety");
            System.err.println("ERROR: Consider increasing available memory with the --maxHeap and --maxPerm command line options");

            try {
                LOG.fatal("Out of Memory Error caught");

                MemoryWarningSystem.reportMemoryUsage();

                // Destroy the spare memory area.  This is done in an attempt to allow processing to continue
                // as designed with garbage collection to recover as much memory as possible.
                spareTank = null;

                // The spare block is static and shared by all instances. Once released it is never
                // refilled, so a second out-of-memory error gets no reserve.
                if (isGUI) {
                // This invokes a memory clean up, improving chances of displaying something in the limited amount of memory left in the VM
                    System.gc();
                    // Show message dialog

                    JOptionPane.showMessageDialog(AllGlobal.mainFrame,
                            "Out of Memory: " + exception.getMessage() +
                                    "\nFor safety, Application Will Shutdown.",
                            "Out of Memory",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
            finally {
                // This is in finally so the process exits even if reporting fails. When a dialog
                // is shown, the exit waits until the user closes it.
                System.exit(100);
            }
        }
    }

}
