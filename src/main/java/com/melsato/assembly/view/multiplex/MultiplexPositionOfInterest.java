/*
 * Adds a settable sample to an alignment position of interest, so a single position can be tied to
 * one particular sample. The sample is null after construction until setSample is called.
 */
package com.melsato.assembly.view.multiplex;

import com.melsato.assembly.model.AlignmentPositionOfInterest;
import com.melsato.assembly.model.Sample;
import com.melsato.assembly.model.SequenceId;

/**
 * An alignment position of interest that also allows specifying a position-specific sample
 */
public class MultiplexPositionOfInterest extends AlignmentPositionOfInterest {
    private Sample sample;

    public MultiplexPositionOfInterest(String name,
                                       long position,
                                       SequenceId seqId,
                                       String description) {
        super(name, position, seqId, description);
    }

    public void setSample(Sample sample) {
        this.sample = sample;
    }

    public Sample getSample() {
        return sample;
    }
}
