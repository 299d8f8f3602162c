/*
 * Sorts samples by name, handing the comparison to NumericalStringComparator.
 */
package com.melsato.assembly.model;

import com.melsato.NumericalStringComparator;

import java.util.Comparator;

/**
 * Compares samples by their names using numerical string ordering.
 */
public class SampleComparator implements Comparator<Sample> {

    public enum SortType{
        Name,
        Date
    }

    private final NumericalStringComparator nsc = new NumericalStringComparator();
    private final SortType sortType;

    public SampleComparator(final SortType sortType){
        this.sortType = sortType;
    }

    public int compare(Sample s1, Sample s2) {
        switch(sortType){
            case Name:
            // Date falls through to Name, so both sort types order by name and no date is read.
            case Date:
                return nsc.compare(s1.getName(),  s2.getName());
        }
        return 0;
    }
}
