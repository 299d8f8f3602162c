package com.melsato.assembly.model;

import com.melsato.assembly.service.FileToService;
import com.melsato.assembly.service.ReferenceFromService;
import com.melsato.assembly.service.util.ProjectUtils;
import com.jgoodies.validation.ValidationResult;

import java.io.File;

/**
 * A facade on the references to includes states of validation and support for both from and to services.
 * 

 */
public class ReferenceFacade {

	
	/**
	 * The validation results, if any, for this instance.
	 */
	private ValidationResult validationResult = new ValidationResult();
	
	
	
	/**
	 * The to service instance if this facade instance is using it.
	 */
	private final FileToService toService;
	
	/**
	 * The from service instance if this facade instance is using it.
	 */
	private final ReferenceFromService fromService;

	
	/**
	 * <tt>True</tt> if the reference data file exists and is readable.
	 */
	private boolean fileAccessable = true;


	/**
	 * true if the file is in the reference format.
	 */
    private boolean referenceFormat;


	/**
	 * Get the reference data contained within the service instance.
	 * 
	 * @param toService The current to service instance associated with the
	 *        reference data.
	 */
	public ReferenceFacade(final FileToService toService) {
		this.toService = toService;
		fromService = null;
		// initialize reads the location from the service, so it must run after the service field
		// is assigned. Its flags are computed once and are not refreshed if the file changes
		// later.
		initialize();
	}


	/**
	 * Get the reference data contained within the service instance.
	 * 
	 * @param fromService The current from service instance associated with the
	 *        reference data.
	 */
	public ReferenceFacade(final ReferenceFromService fromService) {
		this.toService = null;
		this.fromService = fromService;
		// Same order as the other constructor: the service is assigned first, then initialize
		// runs.
		initialize();
	}
	
	
	
    /**
     * @return the referenceFormat
     */
    public boolean isReferenceFormat() {
        return referenceFormat;
    }


    /**
	 * Returns the current validation result for the reference in the project.
	 * 
	 * @return the current validation result for the reference in the project.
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
	 * Initializes the reference by checking for additional validations.
	 * <ul>
	 * <li>Valid and accessible reference file.</li>
	 * </ul>
	 */
	private void initialize() {
		final File refFile = getLocation();
		boolean refFileExists = refFile.exists(); 
		// canRead is asked only when the file exists.
		boolean refFileReadable = refFileExists && refFile.canRead(); 
		if (refFileExists && refFileReadable)
			this.fileAccessable = true;
		else {
			this.fileAccessable = false;
		}
		
		// checkFastaFile is called only for an accessible file. A missing or unreadable file
		// therefore never counts as reference format.
		referenceFormat = fileAccessable && ProjectUtils.checkFastaFile(refFile);
		
	}

	
	/**
	 * @return whether this reference facade is a to service.
	 */
	public boolean isToService(){
		return toService != null;
	}

	
	/**
	 * @return whether this reference facade is a from service.
	 */
	public boolean isFromService(){
		return fromService != null;
	}
	
	/**
	 * Returns the location of this reference dataset, taking into account the
	 * difference between a from and a to service.
	 * 
	 * @return the location of this reference dataset.
	 */
	public File getLocation(){

		final File location;
		if (isFromService())
			location = fromService.getPath();
		else 
			location = toService.getFile();
		
		return location;
	}
	
    
    /**
     * @return the parent directory path of the reference, ending with a separator
     */
    public String getPath(){
        // Gives the parent directory with a trailing separator, e.g. /data/ref.fa gives "/data/".
        return getLocation().getParent() + File.separator;
    }
    
    /**
     * @return the full path of the reference without the filename at end
     */
    public File getPathFile(){
        // Returns null when the location has no parent component.
        return getLocation().getParentFile();
    }
	

	
	/**
	 * @return The instance for this reference data file.
	 */
	public FileToService getToService(){
		return toService;
	}
	
	
	/**
	 * @return The instance for this reference data file.
	 */
	public ReferenceFromService getFromService(){
		return fromService;
	}
	
	

	/**
	 * @return the name of this reference dataset file.
	 */
	public String getName(){
		return isFromService() ? 
				fromService.getReferenceDataFileName() : 
					toService.getFile().getName();
	}
	
	
	/**
	 * Returns this instance for display. Marked with an asterisk if it is a to service.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder(200);
		sb.append(isToService() ? "[*]" : "[ ]");
		// Uses the location's own file name, whereas getName asks the from service for its file
		// name.
		sb.append(getLocation().getName());
		sb.append(" (");
		sb.append(getLocation());
		sb.append(')');
		return sb.toString();
	}
}
