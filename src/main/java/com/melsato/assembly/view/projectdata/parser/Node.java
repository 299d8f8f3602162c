/*
 * Holds one parsed node: a mutable name, its own map from keys to lists of value lists, and an
 * optional reference to its parent's value map.
 */
package com.melsato.assembly.view.projectdata.parser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Node {

    private String nodeName;
    private final Map<String, List<List<String>>> values;
    /**
     * Stays null until setParentValues is called; the given map is stored directly, not copied.
     */
    private Map<String, List<List<String>>> parentValues;



    public Node(String nodeName) {
        this.nodeName = nodeName;
        this.values = new HashMap<String, List<List<String>>>();
    }

    public String getName() {
        return nodeName;
    }

    public void setName(String name) {
        this.nodeName = name;
    }

    public int addValue(String valueName, List<List<String>> value) {
        // A repeated key replaces the previous lists, and the returned size counts distinct keys;
        // for example, adding key a twice returns 1 both times.
        values.put(valueName, value);
        return values.size();
    }

    public Map<String, List<List<String>>> getValues() {
        return values;
    }

    public boolean hasValueName(String key) {
        return values.containsKey(key);
    }

    public List<List<String>> getValues(String valueName) {
        return values.get(valueName);
    }

    public Map<String, List<List<String>>> getParentValues() {
        return parentValues;
    }

    public void setParentValues(Map<String, List<List<String>>> values) {
        this.parentValues = values;
    }

}
