/*
 * Names each project setting with its configuration key and default value, the defaults being of
 * mixed types: Integer, Boolean, String, File and several enums. Callers read a default with a
 * typed getter that must match the stored type, and map key text back to a constant with
 * valueOfIgnoreCase.
 */
package com.melsato.assembly.model;

import com.melsato.assembly.service.AlignmentInfoMode;

import java.io.File;

/**
 * Project properties with their keys and default values.
 */
public enum ProjectProperty {
    AceMode("aceMode", AceMode2.Auto),
    AceReadMode("aceReadMode", com.melsato.assembly.model.AceReadMode.Default),
    AllContigThresh("allContigThresh", 100),
    MapMinContigDepth("mapMinContigDepth", 1),
    // Assembler properties
    AssemblerBatchSize("assemblerBatchSize", 0),
    OverlapSeedStep("overlapSeedStep", 12),
    OverlapMinSeedCount("overlapMinSeedCount", 1),
    OverlapSeedLength("overlapSeedLength", 16),
    OverlapSeedHitLimit("overlapSeedHitLimit", 70),
    OverlapHitPositionLimit("overlapHitPositionLimit", 1000000),
    OverlapMatchIdentScore("overlapMatchIdentScore", 2),
    OverlapMatchDiffScore("overlapMatchDiffScore", -3),
    OverlapMatchUniqueThresh("overlapMatchUniqueThresh", 12),
    OverlapSearchStep("overlapSearchStep", 1),
    /**
     * Unlike the other numeric settings, this default is the String "40", so getDefaultAsInt
     * throws ClassCastException here, while getDefaultAsString gives "40".
     */
    OverlapMinMatchLength("overlapMinMatchLength", "40"),
    OverlapMinMatchIdentity("overlapMinMatchIdentity", 90),
    ExpectedDepth("expectedDepth", 0),
    LargeContigThresh("largeContigThresh", 500),
    UseSerialIO("UseSerialIO", false),
    SerialIOMinimizeDisk("SerialIOMinimizeDisk", false),
    SerialIOMemLimit("SerialIOMemLimit", 0),
    AnnotationFile("annotationFile", ""),
    BackwardCompatibleContigging("backwardCompatibleContigging", false),
    FinishMode("finishMode", ""),
    HaplotypeFile("haplotypeFile", ""),
    IsPairedEnd("IsPairedEnd", false),
    KnownSNPFile("knownSNPFile", ""),

    // MIDs
    Library("Library", ""),
    MID("MID", "?"),
    MIDChanged("Changed", false),
    MIDMultiplex("Multiplex", ""),
    MIDName("Name", ""),
    MIDError("Error", 0),
    MIDScheme("Scheme", ""),
    MIDSequence("Seq", ""),

    NumCPU("numCPU", 0),
    Path("Path", new File("")),
    ReadFileType("Type", ""),
    Region("Region", ""),
    RemoveFlag("removeFlag", false),
    RescoreConfigFile("RescoreConfigFile", new File("")),
    Rescore("Rescore", false),
    RunName("RunName", ""),
    SetReadCount("SetReadCount", 0),
    SetRefCount("SetRefCount", 0),
    SFFDirFilename("SFFDirFilename", ""),
    TargetedRegionFile("targetedRegionFile", ""),
    MultiplexMode("multiplexMode", false),
    PairAlignMode("pairAlignMode", com.melsato.assembly.service.PairAlignMode.None),
    CDNAMode("cDNAMode", false),
    AccessionRenameFile("accessionRenameFile",""),
    AlignInfoMode("alignInfoMode", AlignmentInfoMode.OutputSmall),
    ReferenceMode("referenceMode", ProjectRefType.Genomic),
    FilterExcludeFile("filterExcludeFile", ""),
    FilterIncludeFile("filterIncludeFile", ""),
    IsotigThresh ("isotigThresh", 100),
    IsogroupThresh ("isogroupThresh", 500),
    IsotigContigCountThresh ("isotigContigCountThresh", 100),
    IsotigContigLengthThresh ("isotigContigLengthThresh", 3),
    HeterozygoteMode ("heterozygoteMode", false),
    RipMode ("ripMode", false),
    MinimumReadLength ("minimumReadLength", 20),
    ShowSingleReadVariations ("showSingleReadVariations", false),
    TruePairDistanceThresh ("truePairDistanceThresh", 5000),
    AutoTrimming ("autoTrimming", true),
    LargeGenome ("largeGenome", false),
    NimblegenMappingMode ("nimblegenMappingMode", false),
    // Vector Screening fields
    ScreeningDatabase ("screeningDatabase", ""),

    VectorDatabase ("VectorDatabase", ""),
    IsotigDepthSplit ("isotigDepthSplit", false),
    ScaffoldLengthThreshold ("scaffoldLengthThreshold", 2000),
    NucleotideFreqTable ("nucleotideFreqTable", false),

    // Variant detection settings
    MinSampleVariantFreqPct ("minSampleVariantFreqPct", 0),
    MaxSampleVariantFreqPct ("maxSampleVariantFreqPct", 100)
    ;


    private final String key;
    /**
     * Stored as Object, so the typed getters below cast at call time and fail with
     * ClassCastException when the type does not match.
     */
    private final Object defaultValue;

    ProjectProperty(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    /**
     * The cast is unchecked, so a wrong T is not caught here but where the caller uses the result;
     * for example, assigning NumCPU's default to a String variable throws ClassCastException
     * there.
     */
    @SuppressWarnings({"unchecked"})
    public <T> T getDefault() {
        return (T)defaultValue;
    }

    /**
     * Works for constants with an Integer default: NumCPU gives 0 and OverlapMatchDiffScore gives
     * -3. A Boolean, String, File or enum default throws ClassCastException.
     */
    public int getDefaultAsInt() {
        return (Integer)defaultValue;
    }

    /**
     * Works for Boolean defaults such as AutoTrimming, which gives true; other types throw
     * ClassCastException.
     */
    public boolean getDefaultAsBoolean() {
        return (Boolean)defaultValue;
    }

    /**
     * Works for every constant because all defaults are non-null; an enum or File default gives
     * its toString form.
     */
    public String getDefaultAsString() {
        return defaultValue.toString();
    }

    /**
     * Scans constants in declaration order and returns the first whose key matches ignoring case,
     * so "NUMCPU" and "numcpu" both give NumCPU.
     */
    public static ProjectProperty valueOfIgnoreCase(String text) {
        for (ProjectProperty mode : values()) {
            if (mode.getKey().equalsIgnoreCase(text)) {
                return mode;
            }
        }
        // With assertions enabled, an unknown key fails here; without them it quietly maps to
        // AceMode.
        assert false : "Should never get here.";
        return ProjectProperty.AceMode;
    }
}
