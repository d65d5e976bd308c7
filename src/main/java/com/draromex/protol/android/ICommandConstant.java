package com.draromex.protol.android;

import com.draromex.android.ftf.Util;

import java.nio.charset.Charset;

/**
 * Request frames of the I21 reader, in the layout of the audio reader's CommandConstant:
 * [00 flag][command class][command code][command type][data length, 2 bytes][data]. The reader
 * answers [version][command class][command code][result][data length, 2 bytes][data], result
 * 0x80 meaning "command taken, the answer follows". Constants of 4 bytes (or 3) are headers the
 * caller completes with length and data; the others are whole frames.
 */
public class ICommandConstant {

	public static final byte[] GET_TERMINAL_TYPE = Util.HexToBin("00091B040000");
	public static final byte[] RQUEST_GETKSN = Util.HexToBin("000200040000");
	public static final byte[] I21_RRQUEST_GETKSN = Util.HexToBin("000201040000");
	public static final byte[] RQUEST_VT = Util.HexToBin("000205040000");
	public static final byte[] RQUEST_BATLEVEL = Util.HexToBin("000206040000");
	public static final byte[] RQUEST_PRTSTATE = Util.HexToBin("000207040000");
	public static final byte[] RQUEST_RETRANS = Util.HexToBin("000909040000");
	public static final byte[] GET_TERMINAL_TIME = Util.HexToBin("000925040000");
	public static final byte[] GET_ICDETAIL = Util.HexToBin("000929040000");
	public static final byte[] GET_CHECKSUM = Util.HexToBin("00092D040000");
	public static final byte[] LONGDATA = Util.HexToBin("0009FF040000");
	/** The 7 BCD bytes of yyyyMMddHHmmss follow. */
	public static final byte[] SYNC_TIME = Util.HexToBin("000924040007");
	/** The index of the record follows. */
	public static final byte[] UPLOAD_OFFLINE_TRADE_RECORD = Util.HexToBin("000928040001");
	/** Headers: length and data follow. */
	public static final byte[] GET_TERMINAL_PARAMETERS = Util.HexToBin("00092004");
	public static final byte[] INIT_STORE = Util.HexToBin("00092A04");
	public static final byte[] SAVE_PARAMETER = Util.HexToBin("00092B04");
	public static final byte[] SET_SHOW_MSG = Util.HexToBin("00092C04");
	public static final byte[] TRANS_PIN = Util.HexToBin("00092E04");
	/** Header: the record kind, then length and data follow. */
	public static final byte[] QUERY_IC_RECORD = Util.HexToBin("000927");

	public static final byte[] RQUEST_EXIT = Util.HexToBin("000907040000");
	public static final byte[] RQUEST_GEEXTTKSN = Util.HexToBin("000202040000");

	/** The command bytes (class, code) a reply repeats, by request. */
	public static class Trans_cmd {
		public static final byte[] CMD_PSAMNO = {0x02, 0x00};
		public static final byte[] CMD_EXTPSAMNO = {0x02, 0x02};
		public static final byte[] CMD_CARD = {0x02, 0x03};
		public static final byte[] CMD_DES = {0x02, 0x04};
		public static final byte[] CMD_GETVT = {0x02, 0x05};
		public static final byte[] CMD_CARDNO = {0x02, 0x08};
		public static final byte[] CMD_PIN = {0x02, 0x0D};
		public static final byte[] CMD_MAC = {0x02, 0x0E};
		public static final byte[] CMD_CONOPER = {0x02, 0x0F};
		public static final byte[] CMD_EXTCTRLCONOPER = {0x02, 0x10};
		public static final byte[] CMD_PSAMRANDOM = {0x02, 0x12};
		public static final byte[] CMD_EXTCONOPER = {0x02, 0x14};
	}

	/** A frame of class cls, code and type, whose data are the parts one after the other (null parts left out). */
	static byte[] frame(int cls, int code, int type, byte[]... parts) {
		int len = 0;
		for (byte[] p : parts) {
			len += p == null ? 0 : p.length;
		}
		byte[] f = new byte[6 + len];
		f[1] = (byte) cls;
		f[2] = (byte) code;
		f[3] = (byte) type;
		f[4] = (byte) (len >> 8);
		f[5] = (byte) len;
		int i = 6;
		for (byte[] p : parts) {
			if (p != null) {
				System.arraycopy(p, 0, f, i, p.length);
				i += p.length;
			}
		}
		return f;
	}

	/** The value with its length in front (one byte); an empty value for null. */
	static byte[] lv(byte[] value) {
		byte[] v = value == null ? new byte[0] : value;
		byte[] out = new byte[v.length + 1];
		out[0] = (byte) v.length;
		System.arraycopy(v, 0, out, 1, v.length);
		return out;
	}

	static byte[] b(int... values) {
		byte[] out = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			out[i] = (byte) values[i];
		}
		return out;
	}

	static byte[] gbk(String s) {
		return s == null ? new byte[0] : s.getBytes(Charset.forName("GB2312"));
	}

	/** Loads working keys: key index, then each key with its length (PIN, MAC, track). */
	public static byte[] RQUEST_RENEWKEY(int keyIndex, byte[] key1, byte[] key2, byte[] key3) {
		return frame(0x02, 0x0A, 0x04, b(keyIndex), lv(key1), lv(key2), lv(key3));
	}

	public static byte[] updateHomeScreenCommand(String title, String text) {
		return frame(0x09, 0x30, 0x04, lv(gbk(title)), lv(gbk(text)));
	}

	public byte[] RQUEST_PRTDATA(int groupno, int packageno, int cursorid, byte[] data) {
		return frame(0x09, 0x05, 0x04, b(groupno, packageno, cursorid), data);
	}

	public byte[] RQUEST_CARD(int timeoutSec) {
		return frame(0x02, 0x03, 0x04, b(timeoutSec));
	}

	public byte[] RQUEST_GETDES(int mode, int keyIndex, byte[] randomData, int timeOutSec) {
		return frame(0x02, 0x04, 0x04, b(mode, keyIndex, timeOutSec), lv(randomData));
	}

	public byte[] RQUEST_GETCASH(int timeoutSec) {
		return frame(0x09, 0x08, 0x04, b(timeoutSec));
	}

	/** Card, PIN and the other operations the card-input flags ask for, in one command. */
	public byte[] RQUEST_ConOper(int cardInput, byte[] cardNoMin, byte[] cardNoMax, byte[] timeout, int timeoutSec) {
		return frame(0x02, 0x0F, 0x04, b(cardInput, timeoutSec), lv(cardNoMin), lv(cardNoMax), lv(timeout));
	}

	public byte[] RQUEST_ExtConOper(int cardInput, byte[] cardNoMin, byte[] cardNoMax, byte[] timeout, int timeoutSec) {
		return frame(0x02, 0x14, 0x04, b(cardInput, timeoutSec), lv(cardNoMin), lv(cardNoMax), lv(timeout));
	}

	public byte[] RQUEST_USERINPUT(int input1, int input2, int input3, int input4, byte[] cardNoMin, byte[] cardNoMax,
			int timeoutSec) {
		return frame(0x09, 0x0A, 0x04, b(input1, input2, input3, input4, timeoutSec), lv(cardNoMin), lv(cardNoMax));
	}

	public byte[] RQUEST_GETCARDNO(int timeoutSec) {
		return frame(0x02, 0x08, 0x04, b(timeoutSec));
	}

	public byte[] RQUEST_CHECKMAC(int mode, int posSeq, byte[] workKey, byte[] mac) {
		return frame(0x02, 0x0C, 0x04, b(mode, posSeq), lv(workKey), lv(mac));
	}

	public byte[] RQUEST_GETPIN(int mode, int posSeq, byte[] mainKey, byte[] workKey, byte[] cardNo, int timeOutSec) {
		return frame(0x02, 0x0D, 0x04, b(mode, posSeq, timeOutSec), lv(mainKey), lv(workKey), lv(cardNo));
	}

	public static byte[] RQUEST_GETMAC(int mode, int posSeq, byte[] mainKey, byte[] workKey) {
		return frame(0x02, 0x0E, 0x04, b(mode, posSeq), lv(mainKey), lv(workKey));
	}

	public byte[] RQUEST_ExtCtrlConOper(int mode, int bSlot, int OPType, int modeofKeyInfo, byte keyIndex,
			byte[] keySerialNo, byte[] KeyInfo, byte[] OPTypeData, int timeOutSec) {
		return frame(0x02, 0x10, 0x04, b(mode, bSlot, OPType, modeofKeyInfo, keyIndex, timeOutSec),
				lv(keySerialNo), lv(KeyInfo), lv(OPTypeData));
	}

	public byte[] RQUEST_GETDATAENC(int mode, int timeOutSec, byte[] data, byte[] isVerifyPin) {
		return frame(0x02, 0x11, 0x04, b(mode, timeOutSec), lv(data), lv(isVerifyPin));
	}

	public byte[] RQUEST_GETRANDOM(int length) {
		return frame(0x02, 0x12, 0x04, b(length));
	}

	public byte[] RQUEST_DISPLAY(byte[] displayData, int timeoutSec) {
		return frame(0x09, 0x06, 0x04, b(timeoutSec), displayData);
	}

	public byte[] RQUEST_RENEWVT(byte[] vendor, byte[] terminalId) {
		return frame(0x02, 0x13, 0x04, lv(vendor), lv(terminalId));
	}

	public byte[] RQUEST_UPDATETMK(int count, byte[] tmks) {
		return frame(0x09, 0x26, 0x04, b(count), tmks);
	}

	public byte[] RQUEST_UPDATETMK2(byte[] psamRandom) {
		return frame(0x09, 0x26, 0x05, psamRandom);
	}

	public byte[] RQUEST_ThroughOrders(int length, int timeout, byte[] content, int ackLength) {
		return frame(0x02, 0xFF, 0x04, b(length, timeout, ackLength), content);
	}

	public byte[] RQUEST_Standby(int updateMode, byte[] datas, int dataLength) {
		return frame(0x09, 0x31, 0x04, b(updateMode, dataLength >> 8, dataLength), datas);
	}

	/**
	 * MAC with the loaded MAC key over data and block: mode, data length, MAC pointer, then the
	 * vector, and data and block each with a 2-byte length.
	 */
	public byte[] GET_MAC_ForAndpay(int macMode, int datasLength, int macPointer, byte[] vector, byte[] data,
			byte[] block) {
		int n = data == null ? 0 : data.length;
		int m = block == null ? 0 : block.length;
		return frame(0x02, 0x0B, 0x04, b(macMode, datasLength, macPointer), lv(vector), b(n >> 8, n), data,
				b(m >> 8, m), block);
	}

	public byte[] getSecondIssuanceCommand(String responseCode, byte[] issuerData) {
		return frame(0x09, 0x23, 0x10, responseCode == null ? null : responseCode.getBytes(), issuerData);
	}

	public byte[] getStatEmvSwiperCommand(byte flag, int money, int currency, int defaultPwd, byte[] wLen,
			byte[] source, String moneyText, byte[] cardPwd, TransactionInfo info, int timeoutSec) {
		return frame(0x02, 0xA0, 0x04, b(flag, timeoutSec, defaultPwd, currency >> 8, currency), lv(wLen), lv(source),
				lv(Util.StringToBcd(String.format("%012d", money))), lv(gbk(moneyText)), lv(cardPwd),
				lv(info == null ? null : Util.HexToBin(info.getAllData())));
	}

	public byte[] getStatEmvSwiperCommandForYeepay(byte flag, int money, int currency, int defaultPwd, byte[] wLen,
			byte[] source, String moneyText, byte[] cardPwd, TransactionInfo info, int timeoutSec,
			String readCardMsg, String inputPinMsg) {
		byte[] cmd = getStatEmvSwiperCommand(flag, money, currency, defaultPwd, wLen, source, moneyText, cardPwd,
				info, timeoutSec);
		return frame(0x02, 0xA2, 0x04, java.util.Arrays.copyOfRange(cmd, 6, cmd.length), lv(gbk(readCardMsg)),
				lv(gbk(inputPinMsg)));
	}

	/**
	 * The I21 card command: timeout (s), transaction type, the 4 flag bytes, then with their lengths
	 * the random (index) bytes, the PIN or time text, the amount and the transaction's EMV data.
	 */
	public byte[] getStatEmvSwiperCommandI21(int timeoutSec, byte type, byte[] flags, byte[] random, String text,
			byte[] amount, TransactionInfo info) {
		return frame(0x02, 0xA1, 0x04, b(timeoutSec, type), flags, lv(random), lv(gbk(text)), lv(amount),
				lv(info == null ? null : Util.HexToBin(info.getAllData())));
	}

	public byte[] getStatEmvSwiperCommandI21(int timeoutSec, byte type, byte[] flags, byte[] random, String text,
			byte[] amount, TransactionInfo info, Customer customer) {
		byte[] cmd = getStatEmvSwiperCommandI21(timeoutSec, type, flags, random, text, amount, info);
		cmd[3] = (byte) (customer == null ? 0x04 : 0x10 + customer.ordinal());
		return cmd;
	}

	public byte[] getStatEmvSwiperCommandI21ForHanxin(int timeoutSec, byte type, byte[] flags, byte[] random,
			String text, byte[] amount, TransactionInfo info) {
		return getStatEmvSwiperCommandI21(timeoutSec, type, flags, random, text, amount, info, Customer.HAN_XIN);
	}

	public byte[] getUpdateTerminalParametersCommand(int p1, int p2, byte[] data) {
		return frame(0x09, 0x22, 0x10, b(p1, p2), data);
	}
}
