package com.melsato.collections.registry;

import com.melsato.analysis.gui.util.SaveFileFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The file types a save dialog offers, as file filters, in the order registered.
 */
public class FileFilterPluginRegistry
{
    private final List<SaveFileFilter> filters = new ArrayList<SaveFileFilter>();

    public void register(SaveFileFilter filter) {
        filters.add(filter);
    }

    /**
     * @return the filters in the order registered
     */
    public List<SaveFileFilter> getFilters() {
        return Collections.unmodifiableList(filters);
    }
}
