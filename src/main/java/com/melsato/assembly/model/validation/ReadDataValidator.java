/*
 * Checks a list of read-data entries for a property: it warns when the list is empty, and it
 * reports files that are missing or unreadable and paths that are listed twice. Each error goes
 * both into the combined result and into the offending entry's own result. Those entry results are
 * cleared at the start of each run, so errors from an earlier run do not linger. Entries that come
 * from the service and are marked for removal are left out of the file and duplicate checks. The
 * warnings and errors flags passed to the constructor decide which kinds of message get reported.
 */
package com.melsato.assembly.model.validation;

import com.melsato.assembly.model.Property;
import com.melsato.assembly.model.ReadDataFacade;
import com.melsato.assembly.model.ReadType;
import com.melsato.ui.PropertyValidator;
import com.jgoodies.validation.ValidationResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Validates a list of ReadDataFacade objects.
 */
public class ReadDataValidator extends PropertyValidator<List<ReadDataFacade>> {

    private final Log log = LogFactory.getLog(getClass());

    private final Property property;

    /**
     * Both flags are always overwritten by the constructor, so these defaults never take effect.
     */
    private boolean warnings = true;
    private boolean errors = true;

    /**
     * Qualified ctor.
     *
     * @param property the validated property
     * @param warnings whether warnings are reported
     * @param errors whether errors are reported
     */
    public ReadDataValidator(Property property, boolean warnings, boolean errors) {
        this.property = property;
        this.warnings = warnings;
        this.errors = errors;
    }


    public ValidationResult validate() {

        ValidationResult validationResult = new ValidationResult();

        if (log.isDebugEnabled()) {
            log.debug("ReadDataValidator: value.size() == " + value.size() + " bad if 0 ");
        }
        log.debug("property:" + property + " value size:" + value.size());
        //only add a warning if warnings is set to true
        if (value.isEmpty() && warnings) {
            log.info("addWarning p:" + property);
            // When warnings is false, an empty list does not return here. It falls through, both
            // loops do nothing, and the later all-removed check is also gated by warnings, so the
            // result comes back empty.
            validationResult.addWarning(property.getValidation());
            return validationResult;
        }

        for (ReadDataFacade readdata : value) {
            // Every entry is cleared before any error is added, so an entry's result reflects only
            // this run.
            readdata.clearValidationResult();
        }

        int fromServiceAndIsRemove = 0;
        for (ReadDataFacade readdata : value) {
            // Removed service entries are counted so the method can tell later whether the whole
            // list is made up of them.
            if (readdata.isFromService() && readdata.getFromService().isRemove()) {
                fromServiceAndIsRemove++;
                continue;
            }

            final File readDataLocation = readdata.getLocation();
            // When errors is false, missing files are still looked at but never reported.
            if ((!readDataLocation.exists() || !readDataLocation.canRead()) && errors) {
                String errMsg =
                        "Read file does not exist or is not readable: " + readDataLocation.getPath();

                // The read type is taken from the service side if the entry has one, and from the
                // outgoing side otherwise. For example, a FASTQ entry at /r.fq gives "FASTQ Read
                // file does not exist or is not readable: /r.fq". Any other type leaves the
                // message without a prefix.
                final ReadType readType = readdata.isFromService()
                        ? readdata.getFromService().getReadType() : readdata.getToService().getReadType();
                if ( readType == ReadType.FASTA ){
                   errMsg = "FASTA "+errMsg;
                } else if ( readType == ReadType.FASTQ ){
                   errMsg = "FASTQ "+errMsg;
                } else if ( readType == ReadType.GS ){
                   errMsg = "GS "+errMsg;
                }

                if (log.isDebugEnabled()) {
                    log.debug("addError: " + errMsg);
                }

                validationResult.addError(errMsg);
                readdata.getValidationResult().addError(errMsg);
            }
        }

        // If every entry is a removed service entry, for example 3 of 3, the list is empty in
        // effect, so it gets the same warning as an empty list.
        if (fromServiceAndIsRemove == value.size() && warnings){
           log.info(" rd size:" + value.size() + " fromServiceAndIsRemove:" + fromServiceAndIsRemove);
           validationResult.addWarning(property.getValidation());
        }


        // Check for any duplicate files
        final Map<String, List<ReadDataFacade>> dupCheckList =
                new HashMap<String, List<ReadDataFacade>>(value.size());

        // Hash duplicates by filename
        for (ReadDataFacade rdf : value) {

            // Removed entries are skipped here too, so they cannot make a kept entry look like a
            // duplicate.
            if (rdf.isFromService() && rdf.getFromService().isRemove())
                continue;

            // The key is the path string as the File holds it, so one file written two ways, such
            // as a relative and an absolute path, is not seen as a duplicate.
            final String path = rdf.getLocation().getPath();
            List<ReadDataFacade> currentRDF = dupCheckList.get(path);

            if (currentRDF == null) {
                currentRDF = new ArrayList<ReadDataFacade>(1);
                dupCheckList.put(path, currentRDF);
            }

            currentRDF.add(rdf);
        }

        // Flag duplicates by filename
        for (Map.Entry<String, List<ReadDataFacade>> stringListEntry : dupCheckList.entrySet()) {
            List<ReadDataFacade> rdfs = stringListEntry.getValue();

            // If two entries share /a.sff, one error is added to the combined result and the same
            // error is added to both entries.
            if (rdfs.size() > 1) {
                String errMsg = "Duplicate read files found at path: " + stringListEntry.getKey();
                if (log.isDebugEnabled()) {
                    log.debug("ReadDataValidator: " + errMsg);
                }
                // Duplicates are always found, but when errors is false they are only logged.
                if (errors) {
                    validationResult.addError(errMsg);

                    for (ReadDataFacade rdf : rdfs) {
                        rdf.getValidationResult().addError(errMsg);
                    }
                }
            }
        }

        return validationResult;
    }
}
