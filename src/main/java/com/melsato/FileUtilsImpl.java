package com.melsato;

import java.io.Closeable;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * File helpers.
 */
public class FileUtilsImpl
{
    private static final Log LOG = LogFactory.getLog(FileUtilsImpl.class);

    /**
     * Closes each non-null closeable. A failure to close is logged and does not stop the others,
     * so this can be called in a finally block.
     */
    public void close(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                }
                catch (IOException e) {
                    LOG.warn("Could not close " + closeable, e);
                }
            }
        }
    }
}
