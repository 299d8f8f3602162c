/*
 * Holds a fixed list of eight property-name keys and lets callers either iterate them or test
 * whether a given name is one of them.
 */
package com.melsato.assembly.service.stateMachine;

import java.util.Arrays;
import java.util.Iterator;

public class ProjectStateProperties {

    private static final String NUMERIC_VALUE = "numericValue";
    private static final String TEXT_VALUE = "textValue";
    private static final String JOB_RUN_ID = "jobRunID";
    private static final String QUEUE_STATE_ASYNC = "queueState";
    private static final String QUEUE_STATE_TEXT_ASYNC = "queueStateText";
    private static final String IS_STATE_TEXT_ASYNC = "ISstateString";
    private static final String RESULT_CODE = "resultCode";
    private static final String RESULT_TEXT = "resultText";

    /**
     * The order of this array is the order in which getPropNames yields the keys.
     */
    private static final String[] mPropNames = { NUMERIC_VALUE, TEXT_VALUE,
            JOB_RUN_ID, QUEUE_STATE_ASYNC, QUEUE_STATE_TEXT_ASYNC,
            IS_STATE_TEXT_ASYNC, RESULT_CODE, RESULT_TEXT };

    /**
     * Returns a raw Iterator over a fixed-size list view of the array; calling remove on it throws
     * UnsupportedOperationException.
     */
    public static Iterator getPropNames() {
        return Arrays.asList(mPropNames).iterator();
    }

    /**
     * Linear, case-sensitive scan; a null propName yields false because equals is called on the
     * stored names, never on the argument.
     */
    public static boolean validProperty(final String propName) {
        for (final String mPropName : mPropNames) {
            if (mPropName.equals(propName)) {
                return true;
            }
        }
        return false;
    }

}
