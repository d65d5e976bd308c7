/*
 * Defines the public listener contracts for device connection, firmware updates and the
 * card-reading flow, along with two enums for trade and key types. The interfaces and enums are
 * implicitly public static members. Card data reaches the app as MposCardInfo through the
 * ReadCardListener callbacks.
 */
package com.fennevia.xms.mpos.reader;

public interface PublicInterface {

	interface ConnectDeviceListener {
		void connectSuccess();

		void connectFailed(String error);

		void deviceDisconnect();
	}

	interface UpdateFirmwareListener {
		void onUpdateFirmwareSuccess();

		void onUpdateFirmwareFailed(String error);

		void onUpdateFirmwarePercent(int percent);
	}

	interface ReadCardListener {
		/**
		 * 读卡超时
		 */
		void operaTimeOut();

		/**
		 * 开始读卡
		 */
		void notifyReadCard();

		/**
		 * 开始读卡，并提示电量低
		 */
		void notifyReadCardAndLowPower();

		/**
		 * 插入IC卡，或重新刷磁条卡
		 */
		void insertICcard();

		/**
		 * 读卡失败
		 */
		void failReadCard();

		/**
		 * 用户取消刷卡
		 */
		void cancelReadCard();

		/**
		 * 请用户重新刷卡
		 */
		void reswipeCard();

		/**
		 * 请求用户输入密码
		 */
		void requestInputPin(MposCardInfo cardInfo);

		/**
		 * 请用户输入密码
		 */
		void notifyInputPin();

		/**
		 * 用户取消输入密码
		 */
		void cancelInputPin();

		/**
		 * 输入密码失败
		 */
		void failReadPin();

		/**
		 * EMV 二次发卡成功
		 */
		void emvSecondIssuanceSuccess(MposCardInfo cardInfo);

		/**
		 * 刷卡成功
		 */
		void readCardSuccess(MposCardInfo cardInfo);

		/**
		 * Unlike the other failure callbacks here, this one also receives the card data, as its
		 * success counterpart does.
		 */
		void emvSecondIssuanceFail(MposCardInfo cardInfo);
	}

	/**
	 * Each constant carries a fixed byte code, which value() returns and fromValue maps back to
	 * the constant.
	 */
	public enum TradeType {
		GOODS_AND_SERVER((byte) 0x00), CHEQUE_GUARANTEE((byte) 0x03), RETURNS(
				(byte) 0x20), BALANCE_INQUIRY((byte) 0x31);
		private final byte value;

		private TradeType(byte value) {
			this.value = value;
		}

		public byte value() {
			return this.value;
		}

		/**
		 * Linear scan over the four constants. For example, fromValue((byte) 0x20) gives RETURNS,
		 * while a byte no constant uses, such as 0x01, gives null. Callers must handle the null.
		 */
		public static TradeType fromValue(byte l) {
			for (TradeType state : values()) {
				if (state.value() == l) {
					return state;
				}
			}
			return null;
		}

	}

	/**
	 * A separate type from BasicReaderListeners.KeyType, which has an extra Session_KEY constant,
	 * so values cannot be passed between the two.
	 */
	public enum KeyType {
		MASTER_KEY, PIN_KEY, MAC_KEY, TDK_KEY
	}
}
