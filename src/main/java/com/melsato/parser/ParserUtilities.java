package com.melsato.parser;

/**
 * Helpers for reading a {@link ParserFile}.
 */
public final class ParserUtilities
{
    private ParserUtilities() {
    }

    /**
     * @return the first top-level group called {@code groupName}
     * @throws ParserFileException if the file has no such group
     */
    public static ParserGroup requiredGroup(ParserFile file, String groupName) throws ParserFileException {
        ParserGroup group = file.getGroup(groupName);
        if (group == null) {
            throw new ParserFileException("Group '" + groupName + "' not found in " + file.getFile());
        }
        return group;
    }
}
