package com.melsato.assembly.model;

import com.melsato.assembly.AssemblyException;
import com.melsato.assembly.model.validation.ValidatorFactory;
import com.melsato.assembly.service.ProjectType;
import com.melsato.ui.PropertyValidator;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;
import com.jgoodies.binding.beans.Model;
import com.jgoodies.validation.ValidationResult;

/**
 * Contains each property of the Project Model and associated computed properties,
 * together with whether it is displayed in the navigator, whether it is validated
 * and the project type it applies to.
 */
public enum Property {

	/**
	 * The first flag says whether the property is displayed in the navigator and the second
	 * whether it is validated. The optional third limits it to one project type. Entries without
	 * it apply to either type.
	 */
	ProjectName(true, true), 
	ProjectLocation(false, true), 
	NewProjectLocation(true, true),
	ProjectFullPath(true, false),
	MultiplexSamples(true, true),
	MultiplexMode(false, false),
	HasMasterProjectBeenRun(false, false),
	MultiplexReRunMode(false, false),
	MultiplexBatchSize(false, false),
	MultiplexSampleUpdate(false, true),
	MultiplexAllReport(false, false),
	MultiplexAllGenotypes(false, false),
	MultiplexHCReport(false, false),
	MultiplexHCGenotypes(false, false),
	MultiplexSampleFromSummaryGenotypes(false, false),
	MultiplexSampleFromSummaryHCReport(false, false),
	MultiplexSampleFromSummaryAllReport(false, false),
	MultiplexSampleTsvDataLocation(false, false),
	MultiplexSamplePOI(false, false),
	ProjectSequenceType(false, false),
	ProjectRefType(true, false),
	GeneStatsList(false, false, ProjectType.Mapper),
	RefStatsList(false, false, ProjectType.Mapper),
	HcStructVarsList(false, false, ProjectType.Mapper),
	HcRearrangementList(false, false, ProjectType.Mapper),
	StateDescription(false, false),
	ResultContent(false, false),
	ResultContentFile(false, false),
	Analyzing(false, false),
	AlignMetaList(false, false),
	HcDiffsDataList(false, false, ProjectType.Mapper),
	GetProjAlignDataStatus(false, false),
	ValidComputationResultsAvailable(false, false),
	ValidGraphResultsAvailable(false, false),
	FlowgramReadIdentifier(false, false),
	FlowgramReadList(false, false),
	FlowgramColumnOfInterest(false, false),
	AlignmentFromHCDiff(false, false),
	AlignmentFromHcStructVar(false, false),
	AlignmentFromScaffold(false, false),
	HcStructVarFromRR(false, false),
	AlignmentFromPOI(false, false),
	AlignTableInfoList(false, false),
	IncrementalAnalysis(true, false), 
	NimblegenSequenceCapture(true, false), 
	AutoTrimming(true, false), 
	LargeGenome(true, false),
	/**
	 * EitherExclusive passes isForProjectType for every type, just like Either. The difference is
	 * that getInfo reads a separate resource key for each type instead of one shared key.
	 */
	ExpectedDepth(true, true, ProjectType.EitherExclusive),
	NumCPU(true, true),
	QuickOutput(true, false),
	MinReadLength(true, true),
	ReadContigLimited(true, false, ProjectType.Assembler),
	HeterozygoticAssemblyMode(true, false, ProjectType.Assembler),
	ExcludeFilterFile(true, true),
	IncludeFilterFile(true, true),
	AccessionInfoFile(true, true, ProjectType.Mapper),
	IsotigThreshold(true, true),
	IsogroupThreshold(true, true),
	IsotigContigCountThreshold(true, true),
	IsotigContigLengthThreshold(true, true),
	MidConfigFile(false, false),
	FullDiffs(true, false),
	MinSampleVariantFreqPct(true, true), 
	MaxSampleVariantFreqPct(true, true), 
	NucleotideFreqTable(true, false),
	ScaffoldLengthThreshold(true, true),
	IsotigDepthSplit(true, false),
	UseMIDMultiplexFiltering(true, false),
	TrimmingDatabaseFile(true, true),
	ScreeningDatabaseFile(true, true),
	TargetedRegionsFile(true, true, ProjectType.Mapper),
	GenomeAnnotationFile(true, true, ProjectType.Mapper),
	KnownSNPFile(true, true, ProjectType.Mapper),
	SeedStep(true, true),
	SeedLength(true, true),
	MinSeedCount(true, true),
	HitPerSeedLimit(true, true, ProjectType.Mapper),
	HitLocationLimit(true, true, ProjectType.Mapper),
	MinOverlapLength(true, true, ProjectType.EitherExclusive),
	MinOverlapIdentity(true, true, ProjectType.EitherExclusive),
	OverlapMatchIdentScore(true, true),
	AlignDifferenceScore(true, true),
	RepeatScoreThreshold(true, true, ProjectType.Mapper),
	IncludeConsensus(true, false),
	PairAlignment(true, false),
	Ace(true, false),
	AceReadMode(true, false),
	SingleReadVariant(true, false),
	AlignInfoMode(true, false),
	Bam(true, false),
	BamSub(true, false),
	AllContigThreshold(true, true),
	LargeContigThreshold(true, true),
	MinContigsDepth(true, true, ProjectType.Mapper),
	UseSerialIO(true, false),
	UseDuplicateReads(true, false),
	OutputTrimmedReads(true, false),
	UseReadTips(true, false),
	OutputScaffolds(true, false),
	ReadData(true, true), 
	GsReadData(true, true), 
	FastaReadData(true, true), 
	References(true, true, ProjectType.Mapper), 
	AnalysisStep(false, false),
	AnalysisStepTotal(false, false),
	AnalysisStepLabel(false, false),
	State(false, false), 
	ResultFiles(false, false), 
	Messages(false, false), 
	RunComplete(false, false), 
	LastRunDate(false, false), 
	SoftwareRelease(false, false), 
	ResultsDividerLocation(false, false), 
	StatusMessagesDividerLocation(false, false),
	Analyzable(false, false), 
	Editable(false, false), 
	EditableTip(false, false), 
	Finished(false, false),
	ReadDataLocationGS(true, true), 
	ReadDataLocationFASTA(true, true), 
	ReferenceDataLocation(false, false), 
	TsvTextFileLocation(false, false),
	SffAndRegions(true, false),
	Valid(false, false), 
	ValidProjectLocation(false, false),
	LastProjectFoldersLocation(false, false);

	/**
	 * The resources for this enum.
	 */
	private final Resources resources = ResourceFactory.get(this.getClass());
	
	
	/**
	 * True if property is rendered in the navigator.
	 */
	private final boolean displayed;
	
	/**
	 * True if the property is validated.
	 */
	private final boolean validated;
	
	/**
	 * The ValidatorFactory used by the validated properties to get validators
	 * for their model.
	 */
	private final static ValidatorFactory validatorFactory = ValidatorFactory.getInstance();

    /**
     * Defines which property is applicable to which project type
     */
    private final ProjectType exclusiveProjectType;

	/**
	 * Whether that Property should be displayed in the navigator, or not.
	 * 
	 * @param displayed
	 *            True if the Property should be displayed in the navigator,
	 *            false otherwise.
	 * @param validated
	 *            True if the Property is validated, otherwise false.
	 */
	private Property(final boolean displayed, final boolean validated) {
		// Two-flag entries default to ProjectType.Either. For them isForProjectType is true for
		// any type, and getInfo uses the shared ".info" key.
		this(displayed, validated, ProjectType.Either);
	}

    /**
     * Constructor
     * @param displayed whether this should be displayed
     * @param validated whether it should be validated
     * @param exclusiveProjectType <tt>Indicates the project type to which this property belongs</tt>
     */
    private Property(final boolean displayed, final boolean validated, final ProjectType exclusiveProjectType) {
        this.displayed = displayed;
        this.validated = validated;
        this.exclusiveProjectType = exclusiveProjectType;
    }
	
	
	/**
	 * Whether the Property is validated. If true, validation rules exist associated 
	 * and the property can be validated 
	 * 
	 * @return true if the property is validated. Otherwise false 
	 */
	public boolean isValidated() {
		return validated;
	}
	
	
	/**
	 * Validates this Property's value against the validation rules associated with it.
	 *   
	 * @param  model the model holding the value of this property
	 * 
	 * @return the validation result instance for this property.
	 */	
	public ValidationResult validate(final Model model) throws AssemblyException {

		// isValidated is not checked here, so the factory alone decides what a non-validated
		// property gets. The value comes from the model bean, and the validator is chosen for this
		// model and this property.
		final Object value = ValidatorFactory.getBeanPropertyValue(model, this);
		final PropertyValidator<Object> pv = validatorFactory.getValidator(model, this);

		return pv.validate(value);
	}


    /**
     * Whether this property is valid for a particular project type
     * @param type <tt>The project type to check this property against</tt>
     * @return true if the property is valid for the project type
     */
    public boolean isForProjectType(final ProjectType type) {
        // Either and EitherExclusive match every type. Any other value matches only itself, so a
        // Mapper entry returns false for ProjectType.Assembler.
        return (exclusiveProjectType == ProjectType.Either) ||
                (exclusiveProjectType == ProjectType.EitherExclusive) || (type == exclusiveProjectType);
    }


    /**
	 * @return the detailed validation text for this property.
	 */
    public String getValidation() {
        // Resource keys are the constant name plus a suffix, e.g. "ProjectName.validation".
        // Renaming a constant means renaming its keys as well. The assert only runs when
        // assertions are enabled.
        assert  displayed : "Method should not be called for " + this + " property that is not displayed";
		return resources.getString(this.toString() + ".validation");
	}

	
	/**
	 * @return the validation tip for this property.
	 */
    public String getValidationTip() {
		// Uses the key "<constant>.validation.tip", e.g. "ProjectName.validation.tip".
		assert displayed : "Method should not be called for " + this + " property that is not displayed";
        return resources.getString(this.toString() + ".validation.tip");
	}

	
	/**
	 * Returns the information for the information action
	 * on the navigator.
	 * 
	 * 
	 * @param projectType <i>The project type to which we want the information</i>
	 * @return the information for display on the navigator information action.
	 */
    public String getInfo(final ProjectType projectType) {
        assert  displayed : "Method should not be called for " + this + " property that is not displayed";
        // The caller must pass a concrete type, never Either, and it must be one the property
        // applies to. For example, a Mapper-only property accepts only ProjectType.Mapper here.
        assert (projectType != ProjectType.Either) && isForProjectType(projectType) : "Request for property " + this + " that has an exclusiveProjectType of " 
                + exclusiveProjectType + ". Yet the requested property was " + projectType;
        // The default case
        if (exclusiveProjectType == ProjectType.Either)
            return getInfo();
        // This line is reached by EitherExclusive and type-specific entries. The requested type's
        // string form sits between the constant name and "info", so each type needs its own key.
        return resources.getString(this + "." + projectType + "." + "info");
    }

	
	/**
	 * @return the information for the information action
	 * on the navigator.
	 */
	private String getInfo() {
        assert  displayed : "Method should not be called for " + this + " property that is not displayed";
		return resources.getString(this.toString() + ".info");
	}

	
	/**
	 * @return the prompt for display in the navigator associated with this property. 
	 */
	public String getPrompt() {
		// getPrompt, getPromptRequired and getPromptPlain all read the same ".prompt" key and
		// differ only in how UIUtilities formats it.
		return UIUtilities.toPrompt(getPromptPlain());
	}
	
	/**
	 * This is the variant of getPrompt for required fields
	 * 
	 * @return the prompt for display in the navigator associated with this property. 
	 */
	public String getPromptRequired() {
		return UIUtilities.toRequiredPrompt(getPromptPlain());
	}
	
	/**
	 * This is the plain variant of getPrompt.
	 * 
	 * @return the prompt for display in the navigator associated with this property. 
	 */
	public String getPromptPlain() {
        assert  displayed : "Method should not be called for a property that is not displayed";
		return resources.getString(this.toString() + ".prompt");
	}
	

	/**
	 * Whether the property should be displayed in the navigator, or not.
	 * 
	 * @return true if the property is to be displayed in the navigator, false
	 *         otherwise.
	 */
	public boolean isDisplayed() {
		return displayed;
	}
}
