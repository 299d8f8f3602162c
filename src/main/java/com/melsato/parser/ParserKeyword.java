package com.melsato.parser;

import java.util.List;

/**
 * One {@code name = argument, argument, ...;} entry of a group.
 */
public class ParserKeyword
{
    private final String name;
    private final List<String> arguments;

    ParserKeyword(String name, List<String> arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    public String getKeywordName() {
        return name;
    }

    public int getArgumentCnt() {
        return arguments.size();
    }

    /**
     * @param index 0-based position of the argument, below {@link #getArgumentCnt()}
     */
    public String getArgumentString(int index) {
        return arguments.get(index);
    }
}
