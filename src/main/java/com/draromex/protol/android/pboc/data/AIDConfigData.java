/*
 * Groups AID configuration values as strings in package-private fields with no accessors, so only
 * classes in this package can set or read them. All start null.
 */
package com.draromex.protol.android.pboc.data;

public class AIDConfigData {
	String aid;
	String appVersionNumberTerminal;
	String TransLimit;
	String terminalFloorLimit;
	String tacDefault;
	String tacDenial;
	String tacOnLine;
	String targetPercentageForRandomSelection;
	String maxTargetPercentageForBiasedRandomSelection;
	String nciccTransLimit;
	String ecCapability;
	String thresholdValueForBiasedRandomSelection;
	String defaultDDOL;
	String selectIndicator;
	String nciccOffLineFloorLimit;
	String nciccCVMLimit;
	String coreConfigType;
	String onLinePinCapability;
}
