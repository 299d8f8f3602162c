/*
 * Orders positions of interest for the multiplex view, either by position or by sample name, with
 * the choice fixed at construction. Every argument must be a MultiplexPositionOfInterest, because
 * compare casts both and a plain AlignmentPositionOfInterest throws ClassCastException.
 */
package com.melsato.assembly.model;

import com.melsato.NumericalStringComparator;
import com.melsato.assembly.view.multiplex.MultiplexPositionOfInterest;

import java.util.Comparator;

public class MultiplexPOIComparator implements Comparator<AlignmentPositionOfInterest> {
    public static enum SortType {
        SampleName,
        Position
    }

    private final Comparator<String> comparator = new NumericalStringComparator();
    private final SortType sortType;

    public MultiplexPOIComparator(SortType sortType) {
        this.sortType = sortType;
    }

    @Override
    public int compare(AlignmentPositionOfInterest apo1, AlignmentPositionOfInterest apo2) {
        MultiplexPositionOfInterest mpoi1 = (MultiplexPositionOfInterest) apo1;
        MultiplexPositionOfInterest mpoi2 = (MultiplexPositionOfInterest) apo2;
        switch (sortType) {
            case Position:
                // Uses explicit greater-than and less-than tests, so the result is always -1, 0 or
                // 1.
                if(mpoi1.getPosition() > mpoi2.getPosition()) {
                    return 1;
                } else if(mpoi1.getPosition() < mpoi2.getPosition()) {
                    return -1;
                }
                return 0;
            case SampleName:
                // Sample names are compared with NumericalStringComparator.
                return comparator.compare(mpoi1.getSample().getName(), mpoi2.getSample().getName());
        }
        return 0;
    }
}
