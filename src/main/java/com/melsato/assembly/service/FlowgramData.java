/*
 * Holds one pyrosequencing read: its base sequence, flowgram values with their indices, raw clip
 * points and a left-read flag, all fixed at construction. Flow order (default "TACG") and raw
 * sequence can be set later. The constructor stores the caller's arrays as given and the getters
 * return those same arrays.
 */
package com.melsato.assembly.service;

/**
 * Container for pyrosequencing read data.
 */
public class FlowgramData {

    /**
     * Shared by all instances and exposed through the static getKeySequence.
     */
    private static final String KEY_SEQUENCE = "TCAG";
    private final char[] sequence;
    private final boolean isLeftRead;
    private final float[] flowgram;
    private final int[] indices;
    /**
     * The -1 initializers on both clip points are always replaced by the constructor's arguments.
     */
    private int rawLeftClipPoint = -1; // not initialized
    private int rawRightClipPoint = -1;
    private String flowOrder = "TACG";
    /**
     * Stays null until setRawSequence is called.
     */
    private String rawSequence;

    public FlowgramData(char[] sequence, boolean isLeftRead,
            int rawLeftClipPoint, int rawRightClipPoint, float[] values, int[] indices) {
        this.sequence = sequence;
        this.flowgram = values;
        this.indices = indices;
        this.rawLeftClipPoint = rawLeftClipPoint;
        this.rawRightClipPoint = rawRightClipPoint;
        this.isLeftRead = isLeftRead;
    }

    public char[] getSequence() {
        return sequence;
    }

    public float[] getFlowgram() {
        return flowgram;
    }

    public int[] getFlowgramIndices() {
        return indices;
    }

    public int getRawLeftClipPoint() {
        return rawLeftClipPoint;
    }

    public int getRawRightClipPoint() {
        return rawRightClipPoint;
    }

    public boolean isLeftRead() {
        return isLeftRead;
    } // isLeftRead
    
    public String getFlowOrder() {
        return flowOrder;
    }

    public void setFlowOrder(String flowOrder) {
        this.flowOrder = flowOrder;
    }

    public String getRawSequence() {
        return rawSequence;
    }

    public void setRawSequence(String rawSequence) {
        this.rawSequence = rawSequence;
    }

    public static String getKeySequence() {
        return KEY_SEQUENCE;
    }
}
