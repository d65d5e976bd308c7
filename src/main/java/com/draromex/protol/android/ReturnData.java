package com.draromex.protol.android;

/**
 * One reply of the reader as the parsers take it apart: the raw frame, its result byte and the
 * fields of the card, key and terminal answers.
 */
public class ReturnData {
	private byte[] receiveData;
	private byte ackResult;
	private byte backResult;
	private byte[] cardData;
	private byte cardDataLength;
	private byte[] cardNoData;
	private byte cardNoLength;
	private byte[] cardSeriNo;
	private byte cardSeriNoLength;
	private byte[] cardTrackEncypedLength;
	private byte[] cardTrackLength;
	private byte cardType;
	private byte[] cardValidDate;
	private byte[] controlFlag;
	private byte[] data;
	private byte[] ic55Data;
	private int ic55DataLength;
	private byte[] ksn;
	private byte ksnLength;
	private byte[] mac;
	private byte[] pan;
	private byte[] pasmNo;
	private byte[] random;
	private byte randomLen;
	private byte randomLength;
	private byte[] randomData;
	private byte[] scriptData;
	private byte[] scriptResult;
	private byte scriptResultLength;
	private byte[] terminalNum;
	private byte terminalType;
	private byte[] versionDate;
	private byte[] versionNum;
	private byte nfcResult;
	private byte[] cvm;
	private byte[] electronicCashBalances;
	private byte offlineTradeFailExcuse;
	private TradeType tradeTye;
	private byte[] btName;
	private byte[] btVersion;
	private byte[] macAddress;
	private byte[] psamNum;
	private boolean DESkey;
	private boolean MACkey;
	private boolean PINkey;
	private boolean TMK;

	public byte[] getReceiveData() { return receiveData; }
	public void setReceiveData(byte[] receiveData) { this.receiveData = receiveData; }
	public byte getAckResult() { return ackResult; }
	public void setAckResult(byte ackResult) { this.ackResult = ackResult; }
	public byte getBackResult() { return backResult; }
	public void setBackResult(byte backResult) { this.backResult = backResult; }
	public byte[] getCardData() { return cardData; }
	public void setCardData(byte[] cardData) { this.cardData = cardData; }
	public void setCardDataLength(byte cardDataLength) { this.cardDataLength = cardDataLength; }
	public byte[] getCardNoData() { return cardNoData; }
	public void setCardNoData(byte[] cardNoData) { this.cardNoData = cardNoData; }
	public void setCardNoLength(byte cardNoLength) { this.cardNoLength = cardNoLength; }
	public byte[] getCardSeriNo() { return cardSeriNo; }
	public void setCardSeriNo(byte[] cardSeriNo) { this.cardSeriNo = cardSeriNo; }
	public void setCardSeriNoLength(byte cardSeriNoLength) { this.cardSeriNoLength = cardSeriNoLength; }
	public byte[] getCardTrackEncypedLength() { return cardTrackEncypedLength; }
	public void setCardTrackEncypedLength(byte[] cardTrackEncypedLength) { this.cardTrackEncypedLength = cardTrackEncypedLength; }
	public byte[] getCardTrackLength() { return cardTrackLength; }
	public void setCardTrackLength(byte[] cardTrackLength) { this.cardTrackLength = cardTrackLength; }
	public byte getCardType() { return cardType; }
	public void setCardType(byte cardType) { this.cardType = cardType; }
	public byte[] getCardValidDate() { return cardValidDate; }
	public void setCardValidDate(byte[] cardValidDate) { this.cardValidDate = cardValidDate; }
	public byte[] getControlFlag() { return controlFlag; }
	public void setControlFlag(byte[] controlFlag) { this.controlFlag = controlFlag; }
	public byte[] getData() { return data; }
	public void setData(byte[] data) { this.data = data; }
	public byte[] getIc55Data() { return ic55Data; }
	public void setIc55Data(byte[] ic55Data) { this.ic55Data = ic55Data; }
	public void setIc55DataLength(int ic55DataLength) { this.ic55DataLength = ic55DataLength; }
	public byte[] getKsn() { return ksn; }
	public void setKsn(byte[] ksn) { this.ksn = ksn; }
	public void setKsnLength(byte ksnLength) { this.ksnLength = ksnLength; }
	public byte[] getMac() { return mac; }
	public void setMac(byte[] mac) { this.mac = mac; }
	public byte[] getPan() { return pan; }
	public void setPan(byte[] pan) { this.pan = pan; }
	public byte[] getPasmNo() { return pasmNo; }
	public void setPasmNo(byte[] pasmNo) { this.pasmNo = pasmNo; }
	public byte[] getRandom() { return random; }
	public void setRandom(byte[] random) { this.random = random; }
	public void setRandomLen(byte randomLen) { this.randomLen = randomLen; }
	public void setRandomLength(byte randomLength) { this.randomLength = randomLength; }
	public byte[] getRandomData() { return randomData; }
	public void setRandomData(byte[] randomData) { this.randomData = randomData; }
	public void setScriptData(byte[] scriptData) { this.scriptData = scriptData; }
	public byte[] getScriptResult() { return scriptResult; }
	public void setScriptResult(byte[] scriptResult) { this.scriptResult = scriptResult; }
	public void setScriptResultLength(byte scriptResultLength) { this.scriptResultLength = scriptResultLength; }
	public byte[] getTerminalNum() { return terminalNum; }
	public void setTerminalNum(byte[] terminalNum) { this.terminalNum = terminalNum; }
	public byte getTerminalType() { return terminalType; }
	public void setTerminalType(byte terminalType) { this.terminalType = terminalType; }
	public byte[] getVersionDate() { return versionDate; }
	public void setVersionDate(byte[] versionDate) { this.versionDate = versionDate; }
	public byte[] getVersionNum() { return versionNum; }
	public void setVersionNum(byte[] versionNum) { this.versionNum = versionNum; }
	public byte getNfcResult() { return nfcResult; }
	public void setNfcResult(byte nfcResult) { this.nfcResult = nfcResult; }
	public void setCvm(byte[] cvm) { this.cvm = cvm; }
	public void setElectronicCashBalances(byte[] electronicCashBalances) { this.electronicCashBalances = electronicCashBalances; }
	public void setOfflineTradeFailExcuse(byte offlineTradeFailExcuse) { this.offlineTradeFailExcuse = offlineTradeFailExcuse; }
	public void setTradeTye(TradeType tradeTye) { this.tradeTye = tradeTye; }
	public byte[] getBtName() { return btName; }
	public void setBtName(byte[] btName) { this.btName = btName; }
	public byte[] getBtVersion() { return btVersion; }
	public void setBtVersion(byte[] btVersion) { this.btVersion = btVersion; }
	public byte[] getMacAddress() { return macAddress; }
	public void setMacAddress(byte[] macAddress) { this.macAddress = macAddress; }
	public byte[] getPsamNum() { return psamNum; }
	public void setPsamNum(byte[] psamNum) { this.psamNum = psamNum; }
	public boolean isDESkey() { return DESkey; }
	public void setDESkey(boolean DESkey) { this.DESkey = DESkey; }
	public boolean isMACkey() { return MACkey; }
	public void setMACkey(boolean MACkey) { this.MACkey = MACkey; }
	public boolean isPINkey() { return PINkey; }
	public void setPINkey(boolean PINkey) { this.PINkey = PINkey; }
	public boolean isTMK() { return TMK; }
	public void setTMK(boolean TMK) { this.TMK = TMK; }
}
