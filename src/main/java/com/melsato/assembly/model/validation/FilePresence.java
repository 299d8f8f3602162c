package com.melsato.assembly.model.validation;

/**
 * Specify whether file must exist or not
 * */
public enum FilePresence {
    Exist,
    NotExist,
    /**
     * Ignore skips all existence checks and is also handled by the default branch in the
     * validators.
     */
    Ignore;
}
