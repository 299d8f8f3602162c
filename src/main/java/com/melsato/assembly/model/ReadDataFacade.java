package com.melsato.assembly.model;

import com.melsato.assembly.service.ReadDataFromService;
import com.melsato.assembly.service.ReadDataToService;
import com.jgoodies.validation.ValidationResult;

import java.io.File;
import java.io.IOException;

/**
 * A facade on the reads to includes states of validation and support for both from and to services.
 * 
 *
 */
public class ReadDataFacade implements Comparable{

	
	/**
	 * The validation results, if any, for this instance.
	 */
	private ValidationResult validationResult = new ValidationResult();
	
	
	
	/**
	 * The to service instance if this facade instance is using it.
	 */
	private final ReadDataToService toService;
	
	
	
	/**
	 * The from service instance if this facade instance is using it.
	 */
	private final ReadDataFromService fromService;

	/**
	 * true if the read is added during the analyis.
	 */
    private boolean isAddedDuringRun;

	
	/**
	 * Get the read data contained within the service instance.
	 * 
	 * @param toService The current to service instance associated with the read
	 *        data.
	 */
	public ReadDataFacade(final ReadDataToService toService) {
		// Exactly one of toService and fromService is set. Every accessor picks its branch by
		// checking fromService for null. If null is passed here, both fields stay null and later
		// calls throw NullPointerException.
		this.toService = toService;
		fromService = null;
	}


	/**
	 * Get the read data contained within the service instance.
	 * 
	 * @param fromService The current from service instance associated with the
	 *        read data.
	 */
	public ReadDataFacade(final ReadDataFromService fromService) {
		this.toService = null;
		this.fromService = fromService;
	}

	
	/**
	 * Returns the current validation result for the read in the project.
	 * 
	 * @return the current validation result for the read in the project.
	 */
	public ValidationResult getValidationResult() {
		return validationResult;
	}
	
	
	
	/**
	 * Instantiates a new validation result loosing all current validations.
	 */
	public void clearValidationResult(){
		validationResult = new ValidationResult();
	}

	
	
	/**
	 * Returns whether this read facade is a to service.
	 * 
	 * @return true if this read facade is a to service and false for a from
	 *         service facade.
	 */
	public boolean isToService(){
		return toService != null;
	}

	
	
	/**
	 * @return the canonical path to this read dataset, or the absolute path
	 *         if the canonical path cannot be resolved.
	 */
	public String getBestGuessAtCanonicalPath() {
        final File location = getLocation();
        String canonicalPath;
        try
        {
            // The canonical form resolves ".." and symbolic links, so different spellings of one
            // file compare equal. On IOException the absolute path is used instead, and it may not
            // equal another facade's canonical path for the same file.
            canonicalPath = location.getCanonicalPath();
        }
        catch (final IOException e1)
        {
            canonicalPath = location.getAbsolutePath();
        }
        return canonicalPath;
	}
	
	
    /**
     * @param other The other facade object to compare this one to.
     * @return Whether our readDataset is the same as the other
     */
    public boolean isSameReadData(final ReadDataFacade other){
        // Only the path strings are compared; the file contents are never read.
        return isSameReadData(other.getBestGuessAtCanonicalPath());
    }
    
    
    /**
     * @param otherCanonicalPath The other facade read data set to compare this one to.
     * @return whether the canonical path points to the same read.
     */
    public boolean isSameReadData(final String otherCanonicalPath){
        return getBestGuessAtCanonicalPath().equals(otherCanonicalPath);
    }
    
    
	/**
	 * Returns whether this read facade is a from service.
	 * 
	 * @return true if this read facade is a from service, false for a to
	 *         service.
	 */
	public boolean isFromService(){
		return fromService != null;
	}

	
    /**
     *
     * @param anotherObject The object to compare to
     * @return the comparison result
     */
	public int compareTo(final Object anotherObject) {
		// Sort on the name of the file, not the entire path
		final String thisName = getName();
		// Throws ClassCastException for anything that is not a ReadDataFacade. Only the file name
		// is compared, so equal names in different directories compare as 0.
		final String otherName = ((ReadDataFacade) anotherObject).getName();
		return thisName.compareTo(otherName);
	}
	

	
	/**
	 * @return the name of this read dataset file.
	 */
	public String getName(){
		return isFromService() ? 
				fromService.getReadFileName() : 
					toService.getFile().getName();
	}
	
	
	
	/**
	 * Returns the location of this read dataset. If the from service has a
	 * region, the read file inside its sff directory is used. Otherwise the
	 * service path or file is used.
	 * 
	 * @return the location of this read dataset. 
	 */
	public File getLocation(){

		final File location;
		if (isFromService()){
			
			final String reg = fromService.getRegion();
			// An empty region counts the same as no region.
			final boolean hasRegion = reg != null && !reg.isEmpty();
			
			if (hasRegion){
                // With a region, the read file sits in the "sff" subdirectory of the service path,
                // e.g. path /p and file a.sff give /p/sff/a.sff. Without a region, the service
                // path itself is the location.
                final File sffDir = new File(fromService.getPath(), "sff");
				location = new File(sffDir, fromService.getReadFileName());
			}
			else{
				location = fromService.getPath();
			}
		}
		else{
			location = toService.getFile();
		}
		
		return location;
	}
	
	
	/**
	 * @return The instance for this read data file.
	 */
	public ReadDataToService getToService(){
		return toService;
	}
	
	
	/**
	 * @return The instance for this read data file.
	 */
	public ReadDataFromService getFromService(){
		return fromService;
	}
	
	

	/**
	 * Returns this instance for display. Marked with an asterisk if it is a to service.
	 */
	public String toString(){
		// "[*]" marks a to service and "[ ]" marks a from service.
		return (isToService() ? "[*]" : "[ ]") + getName() + " (" + getLocation() + ')';
	}


	/**
	 * @param isAddedDuringRun Sets true if the read is added during the analyis.
	 */
    public void setAddedDuringRun(final boolean isAddedDuringRun) {
        this.isAddedDuringRun = isAddedDuringRun;
    }

	
	/**
	 * @return true if the read is added during the analyis.
	 */
    public boolean isAddedDuringRun() {
        return isAddedDuringRun;
    }


	public boolean isPairedEndReadStatusChanged() {
		// A to-service facade never reports a paired end status change.
		if (fromService != null && fromService.isPairedEndReadStatusChanged()) return true;
		
		return false;	
	}


	public void setPairedEndReadStatus(PairedEndStatus pers) {
		// Both the setter and the getter go to whichever service this facade holds.
		if (fromService == null)
			toService.setPairedEndStatus(pers);
		else 
			fromService.setPairedEndStatus(pers);
	}


	public PairedEndStatus getPairedEndReadStatus() {
		return fromService == null ? toService.getPairedEndStatus() : fromService.getPairedEndStatus();
	}

}
