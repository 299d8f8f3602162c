/*
 * Declares the settings for a mapping assembly run, grouped into overlap discovery, assembler,
 * correction and output format parameters. Most numeric settings come as four methods: a setter, a
 * getter, an isValid check on a candidate value and an error-message getter. A few settings only
 * have some of these. The seed length and minimum seed count have no message getter, ace mode has
 * no getter, pair align mode has only a setter and a message, and the boolean flags have only a
 * setter and a getter.
 */
package com.melsato.assembly.service.util;

import com.melsato.assembly.service.AceMode;
import com.melsato.assembly.service.PairwiseAlignMode;

public interface IMapAsmConfigParam
{

	/**
	 * Three placeholder constants; no method in this interface takes or returns this type.
	 */
	public static enum ProgressPropertyType {TBD1, TBD2, TBD3};

	//
	// Overlap Discovery Params
	//
	public void setOverlapSeedStep(int overlapSeedStep);
	public int getOverlapSeedStep();
	public boolean isValidOverlapSeedStep(int overlapSeedStep);
	public String getOverlapSeedStepErrMsg();

	public void setOverlapSeedLength(int overlapSeedLength);
	public int getOverlapSeedLength();
	public boolean isValidOverlapSeedLength(int overlapSeedLength);

	public void setOverlapMinSeedCount(int overlapMinSeedCount);
	public int getOverlapMinSeedCount();
	public boolean isValidOverlapMinSeedCount(int overlapMinSeedCount);

	public void setOverlapSeedHitLimit(int overlapSeedHitLimit);
	public int getOverlapSeedHitLimit();
	public boolean isValidOverlapSeedHitLimit(int overlapSeedHitLimit);
	public String getOverlapSeedHitLimitErrMsg();

	public void setOverlapHitPositionLimit(int overlapHitPositionLimit);
	public int getOverlapHitPositionLimit();
	public boolean isValidOverlapHitPositionLimit(int overlapHitPositionLimit);
	public String getOverlapHitPositionLimitErrMsg();

	public void setOverlapSearchStep(int overlapSearchStep);
	public int getOverlapSearchStep();
	public boolean isValidOverlapSearchStep(int overlapSearchStep);
	public String getOverlapSearchStepErrMsg();

	/**
	 * Unlike its neighbours, the minimum match length is set, read and checked as a String.
	 */
	public void setOverlapMinMatchLength(String overlapMinMatchLength);
	public String getOverlapMinMatchLength();
	public boolean isValidOverlapMinMatchLength(String overlapMinMatchLength);
	public String getOverlapMinMatchLengthErrMsg();

	public void setOverlapMinMatchIdentity(int overlapMinMatchIdentity);
	public int getOverlapMinMatchIdentity();
	public boolean isValidOverlapMinMatchIdentity(int overlapMinMatchIdentity);
	public String getOverlapMinMatchIdentityErrMsg();

	public void setOverlapMatchIdentScore(int overlapMatchIdentScore);
	public int getOverlapMatchIdentScore();
	public boolean isValidOverlapMatchIdentScore(int overlapMatchIdentScore);
	public String getOverlapMatchIdentScoreErrMsg();

	public void setOverlapMatchDiffScore(int overlapMatchDiffScore);
	public int getOverlapMatchDiffScore();
	public boolean isValidOverlapMatchDiffScore(int overlapMatchDiffScore);
	public String getOverlapMatchDiffScoreErrMsg();

	public void setOverlapMatchUniqueThresh(int overlapMatchUniqueThresh);
	public int getOverlapMatchUniqueThresh();
	public boolean isValidOverlapMatchUniqueThresh(int overlapMatchUniqueThresh);
	public String getOverlapMatchUniqueThreshErrMsg();

	//
	// Assembler Params
	//
	public void setAssemblerBatchSize(int assemblerBatchSize);
	public int getAssemblerBatchSize();
	public boolean isValidAssemblerBatchSize(int assemblerBatchSize);
	public String getAssemblerBatchSizeErrMsg();

	/**
	 * The setter takes an AceMode, but the validity check takes a String.
	 */
	public void setAceMode(AceMode aceMode);
	public boolean isValidAceMode(String aceMode);
	public String getAceModeErrMsg();

	public void setPairAlignMode(PairwiseAlignMode pairAlignMode);
	public String getPairAlignModeErrMsg();

	public void setMapMinContigDepth(int mapMinContigDepth);
	public int getMapMinContigDepth();
	public boolean isValidMapMinContigDepth(int mapMinContigDepth);
	public String getMapMinContigDepthErrMsg();

	public void setLargeContigThresh(int largeContigThresh);
	public int getLargeContigThresh();
	public boolean isValidLargeContigThresh(int largeContigThresh);
	public String getLargeContigThreshErrMsg();

	public void setAllContigThresh(int allContigThresh);
	public int getAllContigThresh();
	public boolean isValidAllContigThresh(int allContigThresh);
	public String getAllContigThreshErrMsg();

	//
	// assembly correction options panel
	//
	public void setShowSingleReadVariations(boolean showSingleReadVariations);
	public boolean isSingleReadVariations();

	public void setShowNimblegenSequenceCapture(boolean showNimblegenSequenceCapture);
	public boolean isNimblegenSequenceCapture();

	public void setAutomaticTrimming(boolean automaticTrimming);
	public boolean isAutomaticTrimming();

	public void setTruePairDistanceThresh(int truePairDistanceThresh);
	public int getTruePairDistanceThresh();
	public boolean isValidTruePairDistanceThresh(int truePairDistanceThresh);
	public String getTruePairDistanceThreshErrMsg();

	//
	// Output Formats panel
	//
	public void setOutputPairAlignMode(PairwiseAlignMode outputPairAlignMode);
	public PairwiseAlignMode getOutputPairAlignMode();
	public boolean isValidOutputPairAlignMode(String outputPairAlignMode);
	public String getOutputPairAlignModeErrMsg();

}
