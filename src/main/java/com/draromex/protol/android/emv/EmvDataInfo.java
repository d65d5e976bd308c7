/*
 * Carries EMV transaction data elements as public fields with no methods, so code fills and reads
 * them directly. Each byte array stays null until it is assigned, and assigning one stores the
 * reference, so later changes to that array show through here.
 */
package com.draromex.protol.android.emv;

public class EmvDataInfo {
	public byte[] cardProductIdatification;
	public byte[] appVersionNumberTerminal;
	public byte[] terminalCountryCode;
	public byte[] transactionCurrencyCode;
	public byte[] interface_device_serial_number;
	public byte[] transactionType;
	public byte[] amountAuthorisedNumeric;
	public byte[] amountOtherNumeric;
	public byte[] unpredictableNumber;
	public byte[] applicationInterchangeProfile;
	public byte[] appTransactionCounter;
	public byte[] terminalVerificationResults;
	public byte[] transactionDate;
	public byte[] transactionSequenceCounter;
	public byte[] dedicatedFileName;
	public byte[] terminal_capabilities;
	public byte[] appCryptogram;
	public byte[] CardholderVerficationMethod;
	/**
	 * A single byte rather than an array, so it defaults to 0 instead of null.
	 */
	public byte cryptogramInformationData;
	public byte[] issuerApplicationData;
	public byte[] issuerAuthenticationData;
	public byte[] CvmRslt;
	public byte[] scriptExecuteRslt;
	public byte[] issuerScriptTemplate1;
	public byte[] issuerScriptTemplate2;
	public byte[] terminalType;
}
