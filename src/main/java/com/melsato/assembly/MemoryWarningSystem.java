package com.melsato.assembly;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reports the virtual machine's memory use, for example after an out of memory error. It
 * allocates as little as it can.
 */
public final class MemoryWarningSystem
{
    private static final Log LOG = LogFactory.getLog(MemoryWarningSystem.class);

    private MemoryWarningSystem() {
    }

    /**
     * Logs the heap and non-heap memory use.
     */
    public static void reportMemoryUsage() {
        MemoryMXBean memory = ManagementFactory.getMemoryMXBean();
        LOG.fatal("Heap memory: " + memory.getHeapMemoryUsage());
        LOG.fatal("Non-heap memory: " + memory.getNonHeapMemoryUsage());
    }
}
