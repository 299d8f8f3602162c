package com.melsato.assembly.model;

/**
 * Common base class for records that will serve as the underlying data for tables with different columns.
 */

public abstract class TableDataRecord implements Comparable<TableDataRecord> {

    // Default for records; probably want to override

    public boolean isMarkedDeleted() {
        // Records are never marked deleted unless a subclass overrides this.
        return false;
    }

}
