/*
 * Plain mutable bean for merchant and terminal parameters. Every field is a String that starts
 * null and is stored unchecked by its setter.
 */
package com.fennevia.xms.mpos.reader;

/**
 * 商户参数信息
 *
 */
public class TerminalBaseParam {
	/**
	 * The numbers are held as Strings, so leading zeros are kept and no length or numeric range is
	 * enforced.
	 */
	private String merchantNO;
	private String merchantName;
	private String terminalNO;
	private String serialNO;
	private String bathcNO;
	private String customParam;

	public String getMerchantNO() {
		return merchantNO;
	}

	public void setMerchantNO(String merchantNO) {
		this.merchantNO = merchantNO;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getTerminalNO() {
		return terminalNO;
	}

	public void setTerminalNO(String terminalNO) {
		this.terminalNO = terminalNO;
	}

	public String getSerialNO() {
		return serialNO;
	}

	public void setSerialNO(String serialNO) {
		this.serialNO = serialNO;
	}

	/**
	 * The field and both accessors use the spelling bathcNO, so callers must write getBathcNO and
	 * setBathcNO.
	 */
	public String getBathcNO() {
		return bathcNO;
	}

	public void setBathcNO(String bathcNO) {
		this.bathcNO = bathcNO;
	}

	/**
	 * 交易自定义参数
	 */
	public String getCustomParam() {
		return customParam;
	}

	public void setCustomParam(String customParam) {
		this.customParam = customParam;
	}

}
