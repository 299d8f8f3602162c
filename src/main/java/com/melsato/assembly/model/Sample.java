package com.melsato.assembly.model;

import com.melsato.ChangeModel;
import com.melsato.assembly.view.multiplex.mids.SampleSelectable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;


/**
 * Represents a Sample entity in the navigation model
 * 
 *
 */
public class Sample extends ChangeModel<Sample.Property> { 
	
	/**
	 * The logger for the identifier
	 */
	private final Log log = LogFactory.getLog(this.getClass());

    /**
     * Representing the state that no sample exists, null object
     */
    public static final Sample NONE = new Sample();

	
	/**
	 * Copies information from sampleSelectable into itself.
	 *
	 * @param ss The sampleSelectable instance to draw information from
	 */
	public void merge(final SampleSelectable ss){
		// Read files and MIDs are merged by keeping the existing entries in order and appending
		// entries from ss that are not already present.
		setPairedEndStatus(ss.getPairedEndStatus());

		final List<File> ssRF = ss.getReadFiles();
		// Copied because the current list may be the immutable Collections.emptyList, and adding
		// to that would throw UnsupportedOperationException.
		final List<File> rfs = new ArrayList<File>(getReadFiles());
		
		for(File rf: ssRF)
			if (!rfs.contains(rf)) rfs.add(rf);
		
		setReadFiles(rfs);
		
		final List<String> ssMids = ss.getMidSequences();
		final List<String> mids = getMidSequences();
		// Copied for the same reason as the read files, since mids may be immutable.
		final List<String> modMids = new ArrayList<String>(mids);
		for(String mid : ssMids)
			if (!modMids.contains(mid)) modMids.add(mid);
		
		setMidSequences(modMids);
		
	}
	
    /** Changeable parameters belonging to the Sample entity **/
	public enum Property {

        /** Whether the sample exists or not */
		Exist,
		
		/** The name of this Sample as seen in the UI  */
		Name,
		
		/** The MID sequences of this Sample **/
		MidSequences,
		
		/** The read files associated with this Sample **/
		ReadFiles,
		
		/** List of possible paired end statuses */
		PairedEndStatusList,
		
		/** Current paired end status **/
		PairedEndStatus,
		
		/** The configuration file that lists the MIDs that belong in this sample. */
		MidConfigFile,

        /** State of the sample **/
		State,
	
		MidReadSubset,
		
		Selected,
		
		Selectable,
		
		DuplicateName,
		
		MergableName
		};
		
		public enum State {

			DoesNotExist,

			Created,

			Running, 

			Completed,

			Error, 

			Stopped,

			Ignore;

			
			/**
			 * A sample exists only if it is not in the DoesNotExist state.
			 * 
			 * @return true If the sample exists. Otherwise false.
			 */
			public boolean isExist() {
				return this != DoesNotExist;
			}
		};
	
	/*
	 * Represents an undefined file.
	 */
	final static public File UNDEFINED_FILE = new File(""); 

	
	private String name = "sample";
	
	
	/**
	 * Both lists start as immutable empty lists, so callers must build a new list and pass it to
	 * the setter rather than adding to the one returned.
	 */
	private List<String> midSequences = Collections.emptyList();

	private List<File> readFiles = Collections.emptyList();

	private PairedEndStatus pairedEndStatus = PairedEndStatus.Auto;

	private File midConfigFile = UNDEFINED_FILE;

	private Sample.State state = Sample.State.DoesNotExist;
	/**
	 * Initialised from state so the two agree from the start. setState keeps them in step
	 * afterwards.
	 */
	private boolean exist=this.state.isExist();

	private boolean midReadSubset = false;
	private String midReadSubsetMsg = "";
	
	/**
	 * Checks if this sample is valid
	 *
	 * @return true if the sample has a name and read files and is not a MID read subset
	 */
	public boolean isValid() {
		// A null or empty name, no read files, or being a MID read subset each make the sample
		// invalid.
		return (name != null && !name.isEmpty()) && (!readFiles.isEmpty()) && !midReadSubset; 
	}


	
	public String getName() {

		return name;
	}
	
	public void setName(String name) {
		// Setters go through changer with the matching Property constant rather than assigning the
		// field directly.
		changer.change(Property.Name, name);
	}

	public List<String> getMidSequences() {
		return midSequences;
	}

	public void setMidSequences(List<String> midSequences) {
		assert midSequences != null;
		log.info("setMidSeq size:" + midSequences.size());
		changer.change(Property.MidSequences, midSequences);
	}
	
	public List<PairedEndStatus> getPairedEndStatusList() {
		// Returns a new list on each call, in PairedEndStatus declaration order.
		return Arrays.asList(PairedEndStatus.values());
	}
	
	public PairedEndStatus getPairedEndStatus() {
		return pairedEndStatus;
	}

	public void setPairedEndStatus(PairedEndStatus pairedEndStatus) {
		changer.change(Property.PairedEndStatus, pairedEndStatus);
	}


	public List<File> getReadFiles() {
		return readFiles;
	}

	public void setReadFiles(List<File> readFiles) {
		changer.change(Property.ReadFiles, readFiles);
	}

	public File getMidConfigFile() {
		return midConfigFile;
	}

	public void setMidConfigFile(File midConfigFile) {
		// Use UNDEFINED_FILE to mean no config file, never null.
		assert midConfigFile != null : "Set to UNDEFINED_FILE instead.";
		changer.change(Property.MidConfigFile, midConfigFile);
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		changer.change(Property.State, state);
		// exist follows the new state, and is false only for DoesNotExist.
		setExist(state.isExist());
	}

	public String getMidReadSubsetMsg() {
		return midReadSubsetMsg;
	}

	public void setMidReadSubsetMsg(String msg) {
		// Unlike the other setters, this assigns the field directly without going through changer.
		this.midReadSubsetMsg = msg;
	}
	
	
	public boolean isMidReadSubset() {
		return midReadSubset;
	}

	public void setMidReadSubset(boolean midReadSubset) {
		changer.change(Property.MidReadSubset, midReadSubset);
	}

	public void setExist(final boolean exist) {
		changer.change(Property.Exist, exist);
	}

	public boolean isExist() {
		return exist;
	}


	public String toString() {
		return name + ':' + midSequences;
	}
}
