package com.melsato.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@code name { ... }} block: its keywords and its sub groups, each in file order.
 * <p>
 * Keywords and sub groups are walked with cursors: {@link #getNextKeyword()} returns the
 * keywords one after the other, and {@link #getNextSubGroup(String)} the sub groups of a given
 * name one after the other. The cursors are independent of each other, and the one for sub
 * groups is kept per name. A group is meant to be walked by one thread.
 */
public class ParserGroup
{
    private final String name;
    private final List<ParserKeyword> keywords = new ArrayList<ParserKeyword>();
    private final List<ParserGroup> subGroups = new ArrayList<ParserGroup>();
    private final Map<String, Integer> nextSubGroupIndex = new HashMap<String, Integer>();
    private int nextKeywordIndex;

    ParserGroup(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    void add(ParserKeyword keyword) {
        keywords.add(keyword);
    }

    void add(ParserGroup subGroup) {
        subGroups.add(subGroup);
    }

    /**
     * @return the first sub group called {@code groupName}, or null; the cursor is not moved
     */
    ParserGroup findSubGroup(String groupName) {
        for (ParserGroup subGroup : subGroups) {
            if (subGroup.name.equals(groupName)) {
                return subGroup;
            }
        }
        return null;
    }

    /**
     * @return number of sub groups, whatever their names
     */
    public int getSubGroupCount() {
        return subGroups.size();
    }

    /**
     * @return the next sub group called {@code groupName} not yet returned by this method, or
     *         null when none is left
     */
    public ParserGroup getNextSubGroup(String groupName) {
        Integer start = nextSubGroupIndex.get(groupName);
        for (int i = start == null ? 0 : start; i < subGroups.size(); i++) {
            if (subGroups.get(i).name.equals(groupName)) {
                nextSubGroupIndex.put(groupName, i + 1);
                return subGroups.get(i);
            }
        }
        nextSubGroupIndex.put(groupName, subGroups.size());
        return null;
    }

    public int getKeywordCount() {
        return keywords.size();
    }

    /**
     * @return the keyword after the one returned by the previous call, or null when none is left
     */
    public ParserKeyword getNextKeyword() {
        return nextKeywordIndex < keywords.size() ? keywords.get(nextKeywordIndex++) : null;
    }

    /**
     * @return the first keyword called {@code keywordName}
     * @throws ParserFileException if the group has no such keyword
     */
    public ParserKeyword findKeyword(String keywordName) throws ParserFileException {
        for (ParserKeyword keyword : keywords) {
            if (keyword.getKeywordName().equals(keywordName)) {
                return keyword;
            }
        }
        throw new ParserFileException("Keyword '" + keywordName + "' not found in group '" + name + "'");
    }

    /**
     * @return the first argument of the first keyword called {@code keywordName}
     * @throws ParserFileException if the group has no such keyword or the keyword has no argument
     */
    public String getArgumentString(String keywordName) throws ParserFileException {
        ParserKeyword keyword = findKeyword(keywordName);
        if (keyword.getArgumentCnt() == 0) {
            throw new ParserFileException("Keyword '" + keywordName + "' of group '" + name + "' has no value");
        }
        return keyword.getArgumentString(0);
    }
}
