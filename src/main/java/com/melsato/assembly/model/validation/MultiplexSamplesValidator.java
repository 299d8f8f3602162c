/*
 * Checks a set of multiplex samples and reports problems in a JGoodies result. A null set gives an
 * empty result and an empty set gives a single warning. Otherwise duplicate names become errors,
 * and checkForSubsets flags samples that claim the same MID sequence for the same read file. A
 * final pass then reports invalid samples and invalid sample names. checkForSubsets changes flags
 * on the Sample objects themselves, so validation has side effects on the value being checked.
 */
package com.melsato.assembly.model.validation;

import com.melsato.Pair;
import com.melsato.PairImpl;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.model.Sample;
import com.melsato.ui.PropertyValidator;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.jgoodies.validation.ValidationResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * validator for multiplex samples, with sample and subset name checks
 * 
 */
public class MultiplexSamplesValidator extends PropertyValidator<Set<Sample>> {
    private final Log log = LogFactory.getLog(getClass());
    private final Resources resources = ResourceFactory.get(getClass());
    private final Property property;

    /**
     * constructor
     *
     * @param property multiplexSamples
     */
    public MultiplexSamplesValidator(Property property) {
        this.property = property;
    }

    @Override
    public ValidationResult validate() {
        log.debug("validate value:" + value);
        ValidationResult validationResult = new ValidationResult();

        // A null value is accepted silently: the result has no messages.
        if (value == null) {
            return validationResult;
        }
        // An empty set produces only a warning and skips every later check.
        if (value.isEmpty()) {
            log.info("addWarning p:" + property + " tip:" + property.getValidation());
            validationResult.addWarning(property.getValidation());
            return validationResult;
        }

        log.debug("validate ---- property:" + property + " value size:" + value.size());

        List<String> errMsgs = checkForDuplicateNames(value);
        for (String msg : errMsgs) {
            validationResult.addError(msg);
        }


        // Must run before the loop below, because the loop reads the flags and messages it sets
        // through isMidReadSubset and getMidReadSubsetMsg.
        checkForSubsets(value);

        for (Sample sample : value) {
            String errMsg;
            if (sample.isValid()) {
                // A valid sample can still fail on its name alone. An invalid sample is reported
                // with its subset message when flagged, or with a generic message otherwise.
                if (!SampleValidator.isValidSampleName(sample.getName())) {
                    errMsg = "Sample name is not valid: " + sample.getName();
                    validationResult.addError(errMsg);                    
                }
            } else {
                log.info("sample not valid:" + sample);
                if (sample.isMidReadSubset()) {
                    errMsg = sample.getName() + " " + sample.getMidReadSubsetMsg();
                    validationResult.addError(errMsg);                    
                } else {
                    errMsg = "Sample is not valid: " + sample.getName();
                    validationResult.addError(errMsg);
                }

            }
        }
        return validationResult;
    }

    /**
     * The first sample with a name is remembered, and each later repeat adds one message, so names
     * A, A, A give two "duplicate sample name:A" errors.
     */
    private List<String> checkForDuplicateNames(Collection<Sample> samples) {
        log.debug("checkForDuplicateNames");
        List<String> errorMessages = new ArrayList<String>(samples.size());
        Set<String> nameSet = new HashSet<String>(samples.size());
        for (Sample sample : samples) {
            String name = sample.getName();
            if (nameSet.contains(name)) {
                errorMessages.add("duplicate sample name:" + name);
            } else {
                nameSet.add(name);
            }
        }
        return errorMessages;
    }

    /**
     * Counts the samples whose name equals the given sample's name and returns true as soon as the
     * count passes 1. If the sample is in the collection it counts itself, so for [A, B, A] and
     * sample A the third element returns true.
     */
    public static boolean isDuplicateName(Iterable<Sample> samples, Sample sample) {
        int nameCount = 0;
        for (Sample s : samples) {
            if (s.getName().equals(sample.getName())) {
                nameCount++;
            }
            if (nameCount > 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each (MID sequence, read file) pair is assigned to the first sample that claims it. A later
     * sample with the same pair marks both samples and gives each a message naming the other.
     * Example: S1 and S2 both list MID M1 for file f, so S2 finds S1 in the map and both end up
     * flagged.
     */
    private void checkForSubsets(Collection<Sample> samples) {
        Map<Pair<String, String>, Sample> pairSampleMap = new HashMap<Pair<String, String>, Sample>(samples.size());
        for (Sample sample : samples) {
            // Clears any flag from an earlier validation before this sample's pairs are checked.
            // Earlier samples keep flags set during this pass.
            sample.setMidReadSubset(false);
            List<String> midsSeqs = sample.getMidSequences();
            List<File> readFiles = sample.getReadFiles();
            for (String midSequence : midsSeqs) {
                for (File readFile : readFiles) {
                    // Absolute paths let a relative and an absolute name for the same file
                    // collide.
                    Pair<String, String> pair = new PairImpl<String, String>(midSequence, readFile.getAbsolutePath());
                    Sample otherSample = pairSampleMap.get(pair);
                    if (otherSample != null) {
                        log.error("subset " + pair.getFirst() + ":" + pair.getSecond() + " in sample " + otherSample + " and " + sample);
                        String part1 = resources.getString("multiplex.tree.subset.part1");
                        String part2 = resources.getString("multiplex.tree.subset.part2");

                        sample.setMidReadSubset(true);
                        // If a sample overlaps several others, only the message for the last
                        // overlap found is kept.
                        sample.setMidReadSubsetMsg(part1 + " " + otherSample.getName() + ". " + part2);

                        otherSample.setMidReadSubset(true);
                        otherSample.setMidReadSubsetMsg(part1 + " " + sample.getName() + ". " + part2);
                    } else {
                        pairSampleMap.put(pair, sample);
                    }
                }
            }
        }
    }
}
