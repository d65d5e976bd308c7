/*
 * Holds a public key record as eleven strings. Each field is public and also wrapped by a getter
 * and setter, so either path reaches the same value. There is no constructor, so every field
 * starts null, and nothing parses or checks the contents.
 */
package com.draromex.protol.android.pboc.data;

public class PublicKeyData {
	public String RID;
	public String dwState;
	public String expireDate;
	public String used;
	public String pkIndx;
	public String hashId;
	public String pkMethod;
	public String pkModLen;
	public String pkExp;
	public String reserved;
	public String pkMod;

	public String getDwState() {
		return dwState;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public String getHashId() {
		return hashId;
	}

	public String getPkExp() {
		return pkExp;
	}

	public String getPkIndx() {
		return pkIndx;
	}

	public String getPkMethod() {
		return pkMethod;
	}

	public String getPkMod() {
		return pkMod;
	}

	public String getPkModLen() {
		return pkModLen;
	}

	public String getRID() {
		return RID;
	}

	public String getReserved() {
		return reserved;
	}

	public String getUsed() {
		return used;
	}

	public void setDwState(String dwState) {
		this.dwState = dwState;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public void setHashId(String hashId) {
		this.hashId = hashId;
	}

	public void setPkExp(String pkExp) {
		this.pkExp = pkExp;
	}

	public void setPkIndx(String pkIndx) {
		this.pkIndx = pkIndx;
	}

	public void setPkMethod(String pkMethod) {
		this.pkMethod = pkMethod;
	}

	public void setPkMod(String pkMod) {
		this.pkMod = pkMod;
	}

	/**
	 * pkModLen is stored apart from pkMod, so setting one leaves the other unchanged and nothing
	 * checks that they agree.
	 */
	public void setPkModLen(String pkModLen) {
		this.pkModLen = pkModLen;
	}

	public void setRID(String RID) {
		this.RID = RID;
	}

	public void setReserved(String reserved) {
		this.reserved = reserved;
	}

	public void setUsed(String used) {
		this.used = used;
	}
}
