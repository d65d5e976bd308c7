package com.fennevia.xms.mpos.xmsreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.comm.api.DeviceInfo;
import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.AbstractMposReader;
import com.fennevia.xms.mpos.reader.MposCardInfo;
import com.fennevia.xms.mpos.reader.MposDeviceInfo;
import com.fennevia.xms.mpos.reader.PublicInterface;
import com.fennevia.xms.mpos.reader.basic.BasicReader;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.basecommand.MPosDeviceInfo;
import com.fennevia.xms.mpos.reader.basic.command.cardcommand.MPosTrackParameter;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.CardHolderValidationStep;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.MPosCardHolderValidResult;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.MPosEMVContinueTradeResult;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.MPosEMVProcessResult;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.MPosEMVStartParameter;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.MPosQPBOCStartTradeParameter;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.MPosSelectApplicationResult;
import com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans.QpbocResultData;
import com.fennevia.xms.mpos.reader.basic.command.pinpadcommand.EncryptPinData;
import com.fennevia.xms.mpos.reader.basic.command.pinpadcommand.MPocCalculateMacDataIn;
import com.fennevia.xms.mpos.reader.basic.command.pinpadcommand.MPosInputPinDataIn;
import com.fennevia.xms.mpos.reader.basic.command.pinpadcommand.MPosTusnInfo;
import com.fennevia.xms.mpos.reader.customer.CustomerReader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The HM30 reader as the app sees it: a Bluetooth link to one reader, and the card read of a trade
 * (wait for a card, read it as a magnetic, contact (EMV) or contactless (qPBOC) card, PIN on the
 * reader's pad, TUSN for field 59) put together from the BasicReader commands. The getters and key
 * calls block until the reader answers; the card read runs on its own thread and reports to its
 * ReadCardListener on the main thread.
 */
public class XmsMposReader extends AbstractMposReader {

	private static final String TAG = "XmsMposReader";

	/** Broadcast CommandMachine sends when the link is lost. */
	private static final String ACTION_LINK_STATE = "com.xms.wellpay.bleBroadcast";

	/** The working keys sit under master key 0, work key 0; the command's type tells them apart. */
	private static final byte KEY_INDEX = 0;

	/** Longest wait for a command that needs no one at the reader (seconds). */
	private static final int COMMAND_WAIT = 15;

	private static XmsMposReader sInstance;

	private BasicReader mReader;
	private BroadcastReceiver mLinkReceiver;
	private volatile boolean mCancelled;

	public static synchronized XmsMposReader getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new XmsMposReader(context.getApplicationContext());
		}
		return sInstance;
	}

	private XmsMposReader(Context context) {
		super(context);
	}

	@Override
	protected BasicReader getReaderImpl() {
		return mReader;
	}

	@Override
	protected void createReaderImpl(Context context) {
		mReader = new CustomerReader(context);
	}

	public boolean isConnect() {
		return mReader.isConnected();
	}

	/**
	 * Opens the Bluetooth link to the reader at address. The result, and a later loss of the link,
	 * come to listener on the main thread.
	 */
	public void connectDeviceWithBluetooth(String address, final PublicInterface.ConnectDeviceListener listener) {
		DeviceInfo info = new DeviceInfo();
		info.setIdentifier(address);
		info.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
		watchLink(listener);
		mReader.openDevice(info, new BasicReaderListeners.OpenDeviceListener() {
			@Override
			public void openSucc() {
				listener.connectSuccess();
			}

			@Override
			public void openFail() {
				listener.connectFailed("连接设备失败");
			}
		});
	}

	private synchronized void watchLink(final PublicInterface.ConnectDeviceListener listener) {
		unwatchLink();
		mLinkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("close".equals(intent.getStringExtra("deviceState"))) {
					listener.deviceDisconnect();
				}
			}
		};
		mContext.registerReceiver(mLinkReceiver, new IntentFilter(ACTION_LINK_STATE));
	}

	private synchronized void unwatchLink() {
		if (mLinkReceiver != null) {
			mContext.unregisterReceiver(mLinkReceiver);
			mLinkReceiver = null;
		}
	}

	/**
	 * @return the reader's identity, or an empty one (no CSN) when it did not answer
	 */
	public MposDeviceInfo getDeviceInfo() {
		final Waiter<MPosDeviceInfo> w = new Waiter<MPosDeviceInfo>();
		mReader.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {
			@Override
			public void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo) {
				w.done(deviceInfo);
			}

			@Override
			public void onError(int code, String msg) {
				w.fail(code, msg);
			}
		});
		MposDeviceInfo info = new MposDeviceInfo();
		MPosDeviceInfo dev = w.await(COMMAND_WAIT);
		if (dev != null) {
			info.setCSN(dev.clientSN);
			info.setDeviceSn(dev.deviceSN);
			info.setBtMac(dev.macAddress);
			info.setUserVer(dev.userSoftVer);
			info.setBootVer(dev.bootSoftVer);
			info.setCtrlVer(dev.ctrlSoftVer);
			info.setDevTyoe(dev.productModel);
			if (dev.electPercent != null && dev.electPercent.length() > 0) {
				info.setBatteryPercent(Integer.parseInt(dev.electPercent));
			}
		}
		return info;
	}

	/**
	 * Loads one working key: the key as the host holds it, followed by its check value, which the
	 * reader verifies.
	 */
	public boolean loadKey(PublicInterface.KeyType keyType, byte[] key, byte[] checkValue) {
		byte[] keyData = key;
		if (checkValue != null) {
			keyData = new byte[key.length + checkValue.length];
			System.arraycopy(key, 0, keyData, 0, key.length);
			System.arraycopy(checkValue, 0, keyData, key.length, checkValue.length);
		}
		final Waiter<Boolean> w = new Waiter<Boolean>();
		mReader.loadKey(BasicReaderListeners.KeyType.valueOf(keyType.name()), KEY_INDEX, KEY_INDEX, keyData,
				new BasicReaderListeners.LoadKeyListener() {
					@Override
					public void onLoadKeySucc() {
						w.done(true);
					}

					@Override
					public void onError(int code, String msg) {
						w.fail(code, msg);
					}
				});
		return w.await(COMMAND_WAIT) != null;
	}

	/**
	 * @return the MAC of data under the loaded MAC key, or null
	 */
	public byte[] calMac(byte[] data) {
		MPocCalculateMacDataIn in = new MPocCalculateMacDataIn();
		in.setMacDataIn(data);
		in.setMacKeyIndex(KEY_INDEX);
		final Waiter<byte[]> w = new Waiter<byte[]>();
		mReader.calculateMac(in, new BasicReaderListeners.CalcMacListener() {
			@Override
			public void onCalcMacSucc(byte[] mac) {
				w.done(mac);
			}

			@Override
			public void onError(int code, String msg) {
				w.fail(code, msg);
			}
		});
		return w.await(COMMAND_WAIT);
	}

	/**
	 * @return the PIN block of pin and pan under the loaded PIN key, in hex, or null
	 */
	public String encClearPin(String pin, String pan) {
		EncryptPinData data = new EncryptPinData();
		data.setPinData(pin);
		data.setPinKeyIndex(KEY_INDEX);
		data.setCardNO(pan);
		final Waiter<String> w = new Waiter<String>();
		mReader.encryptPin(data, new BasicReaderListeners.EncryptPinDataListener() {
			@Override
			public void onEncryptPinSucc(String encryptData) {
				w.done(encryptData);
			}

			@Override
			public void onError(int code, String msg) {
				w.fail(code, msg);
			}
		});
		return w.await(COMMAND_WAIT);
	}

	/**
	 * Reads the card of one trade. Every outcome reaches listener once, on the main thread:
	 * readCardSuccess with the card, or one of the fail/cancel/time-out calls.
	 *
	 * @param amount     amount in fen
	 * @param timeout    how long the reader waits for the card, and for the PIN (seconds)
	 * @param title      the line the reader shows while it waits
	 * @param needPin    the holder types the PIN on the reader's pad
	 * @param needTusn   the reader adds its TUSN and its cipher over the card (field 59)
	 */
	public void readCard(final PublicInterface.TradeType tradeType, final long amount, final int timeout,
			final String title, final boolean needPin, final boolean needTusn,
			final PublicInterface.ReadCardListener listener) {
		mCancelled = false;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("XmsMposReader-readCard") {
			@Override
			public void run() {
				new CardRead(tradeType, amount, timeout, title, needPin, needTusn, listener, main).run();
			}
		}.start();
	}

	/**
	 * Stops the card read in progress; its listener hears cancelReadCard or cancelInputPin.
	 */
	public void cancelTrade() {
		mCancelled = true;
		mReader.cancelExchange();
	}

	/**
	 * Closes the link. The reader can be connected again afterwards.
	 */
	public void closeDevice() {
		unwatchLink();
		mReader.closeDevice();
		createReaderImpl(mContext);
	}

	/** The steps of one card read, each waiting for the reader's answer before the next. */
	private class CardRead implements Runnable {
		private final PublicInterface.TradeType tradeType;
		private final long amount;
		private final int timeout;
		private final String title;
		private final boolean needPin;
		private final boolean needTusn;
		private final PublicInterface.ReadCardListener listener;
		private final Handler main;
		private final String amount12;
		private final MposCardInfo card = new MposCardInfo();
		private boolean pinStep;

		CardRead(PublicInterface.TradeType tradeType, long amount, int timeout, String title, boolean needPin,
				boolean needTusn, PublicInterface.ReadCardListener listener, Handler main) {
			this.tradeType = tradeType;
			this.amount = amount;
			this.timeout = timeout;
			this.title = title;
			this.needPin = needPin;
			this.needTusn = needTusn;
			this.listener = listener;
			this.main = main;
			this.amount12 = String.format(Locale.US, "%012d", amount);
		}

		@Override
		public void run() {
			BasicReaderListeners.CardType type = waitCard();
			if (type == null) {
				return;
			}
			card.setCardType(type);
			boolean read;
			if (type == BasicReaderListeners.CardType.MAGNETIC_CARD) {
				read = readMagnetic();
			} else if (type == BasicReaderListeners.CardType.IC_CARD) {
				read = readContact();
			} else {
				read = readContactless();
			}
			if (!read || (needPin && !inputPin()) || (needTusn && !readTusn())) {
				return;
			}
			post(new Runnable() {
				@Override
				public void run() {
					listener.readCardSuccess(card);
				}
			});
		}

		private BasicReaderListeners.CardType waitCard() {
			final Waiter<BasicReaderListeners.CardType> w = new Waiter<BasicReaderListeners.CardType>();
			mReader.waitingCard(BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD_RFCARD, amount12, title, timeout,
					new BasicReaderListeners.WaitingCardListener() {
						@Override
						public void onWaitingCardSucc(BasicReaderListeners.CardType cardType) {
							w.done(cardType);
						}

						@Override
						public void onProgressMsg(String msg) {
							progress(msg);
						}

						@Override
						public void onError(int code, String msg) {
							w.fail(code, msg);
						}
					});
			return result(w, timeout);
		}

		private boolean readMagnetic() {
			MPosTrackParameter param = new MPosTrackParameter();
			param.setTrackKeyIndex(KEY_INDEX);
			final Waiter<String[]> tracks = new Waiter<String[]>();
			mReader.getTrackDataCipher(param, new BasicReaderListeners.GetTrackDataCipherListener() {
				@Override
				public void onGetTrackDataCipherSucc(String track1, String track2, String track3, String ksn) {
					tracks.done(new String[]{track1, track2, track3});
				}

				@Override
				public void onError(int code, String msg) {
					tracks.fail(code, msg);
				}
			});
			String[] t = result(tracks, COMMAND_WAIT);
			if (t == null) {
				return false;
			}
			final Waiter<String> pan = new Waiter<String>();
			mReader.getPANPlain(new BasicReaderListeners.GetPANListener() {
				@Override
				public void onGetPANSucc(String p) {
					pan.done(p);
				}

				@Override
				public void onError(int code, String msg) {
					pan.fail(code, msg);
				}
			});
			String p = result(pan, COMMAND_WAIT);
			if (p == null) {
				return false;
			}
			card.setAccount(p);
			card.setTrack1Data(t[0]);
			card.setTrack2Data(t[1]);
			card.setTrack3Data(t[2]);
			return true;
		}

		/** EMV: select the application, read the card's records, end cardholder verification for an online request. */
		private boolean readContact() {
			String[] now = dateTime();
			MPosEMVStartParameter param = new MPosEMVStartParameter();
			param.setForceOnline(true);
			param.setTransactionType(tradeType.value());
			param.setAuthorizedAmount(amount12);
			param.setOtherAmount("000000000000");
			param.setDate(now[0]);
			param.setTime(now[1]);
			param.setPinkeyIndex(KEY_INDEX);
			final Waiter<MPosSelectApplicationResult> select = new Waiter<MPosSelectApplicationResult>();
			mReader.startEMVTrade(param, new BasicReaderListeners.StartEmvTradeListener() {
				@Override
				public void onStartEmvTradeSucc(MPosSelectApplicationResult applicationResult) {
					select.done(applicationResult);
				}

				@Override
				public void onError(int code, String msg) {
					select.fail(code, msg);
				}
			});
			MPosSelectApplicationResult selected = result(select, COMMAND_WAIT);
			if (selected == null) {
				return false;
			}
			final Waiter<MPosEMVProcessResult> process = new Waiter<MPosEMVProcessResult>();
			mReader.EMVProcess(null, new BasicReaderListeners.EMVProcessListener() {
				@Override
				public void onEMVProcessSucc(MPosEMVProcessResult r) {
					process.done(r);
				}

				@Override
				public void onError(int code, String msg) {
					process.fail(code, msg);
				}
			});
			MPosEMVProcessResult processed = result(process, COMMAND_WAIT);
			if (processed == null) {
				return false;
			}
			MPosCardHolderValidResult valid = new MPosCardHolderValidResult();
			valid.setStep(CardHolderValidationStep.COMPLETE);
			valid.setWay(processed.getAuthentication());
			final Waiter<MPosEMVContinueTradeResult> cont = new Waiter<MPosEMVContinueTradeResult>();
			mReader.EMVContinueTrade(valid, new BasicReaderListeners.EMVContinueTradeListener() {
				@Override
				public void onEMVContinueTradeSucc(MPosEMVContinueTradeResult r) {
					cont.done(r);
				}

				@Override
				public void onError(int code, String msg) {
					cont.fail(code, msg);
				}
			});
			MPosEMVContinueTradeResult continued = result(cont, COMMAND_WAIT);
			if (continued == null) {
				return false;
			}
			if (continued.getOption() == MPosEMVContinueTradeResult.EMVContinueTradeOption.DENIAL) {
				failCard();
				return false;
			}
			card.setAccount(processed.getPan());
			String cipher = selected.getTracke2Cipher();
			card.setTrack2Data(cipher != null && cipher.length() > 0 ? cipher : processed.getTrack2());
			card.setCardExpDate(processed.getExpireData());
			card.setIcCardSeqNumber(processed.getPanSerial());
			card.setCardHolderName(processed.getCardHolderName());
			card.setIcTag55Data(continued.getDol());
			return true;
		}

		private boolean readContactless() {
			String[] now = dateTime();
			MPosQPBOCStartTradeParameter param = new MPosQPBOCStartTradeParameter();
			param.setTradeType(tradeType.value());
			param.setTradeAmount(amount12);
			param.setDate(now[0]);
			param.setTime(now[1]);
			param.setOnlineFlag((byte) 1);
			final Waiter<QpbocResultData> q = new Waiter<QpbocResultData>();
			mReader.qpbocStartTrade(param, new BasicReaderListeners.QpbocStartListener() {
				@Override
				public void onQpbocStartSucc(QpbocResultData resultData) {
					q.done(resultData);
				}

				@Override
				public void onError(int code, String msg) {
					q.fail(code, msg);
				}
			});
			QpbocResultData r = result(q, COMMAND_WAIT);
			if (r == null) {
				return false;
			}
			switch (r.getOfflineTradeRlt()) {
				case TURN_PAYOFF:
					// the card asks for the contact interface
					post(new Runnable() {
						@Override
						public void run() {
							listener.insertICcard();
						}
					});
					return false;
				case OFFLINE_REFUSE:
				case FAILURE:
					failCard();
					return false;
				default:
					break;
			}
			card.setAccount(r.getPan());
			card.setTrack2Data(r.getTrack2Enc() != null && r.getTrack2Enc().length() > 0 ? r.getTrack2Enc() : r.getTrack2());
			card.setCardExpDate(r.getExpDate());
			card.setIcCardSeqNumber(r.getPanSer());
			card.setCardHolderName(r.getCardHolderName());
			if (r.getQpbocDol() != null && r.getQpbocDol().length() > 0) {
				card.setIcTag55Data(StringUtil.hexStr2Bytes(r.getQpbocDol()));
			}
			return true;
		}

		private boolean inputPin() {
			pinStep = true;
			MPosInputPinDataIn in = new MPosInputPinDataIn();
			in.setPan(card.getAccount().getBytes());
			in.setAmount(amount12.getBytes());
			in.setPinKeyIndex(KEY_INDEX);
			in.setTimeout((byte) timeout);
			in.setMinPinLen(4);
			in.setMaxPinLen(12);
			final Waiter<byte[]> w = new Waiter<byte[]>();
			mReader.inputPin(in, new BasicReaderListeners.InputPinListener() {
				@Override
				public void onInputPinSucc(byte[] pinBlock) {
					w.done(pinBlock == null ? new byte[0] : pinBlock);
				}

				@Override
				public void onError(int code, String msg) {
					w.fail(code, msg);
				}
			});
			byte[] pinBlock = result(w, timeout);
			if (pinBlock == null) {
				return false;
			}
			// an empty block: the holder confirmed without a PIN
			card.setEncrypPin(pinBlock.length > 0 ? pinBlock : null);
			pinStep = false;
			return true;
		}

		/** The TUSN and its cipher over the card's last six digits, as field 59 carries them. */
		private boolean readTusn() {
			String pan = card.getAccount();
			final Waiter<MPosTusnInfo> w = new Waiter<MPosTusnInfo>();
			mReader.getTusnInfo(pan.substring(Math.max(0, pan.length() - 6)), new BasicReaderListeners.GetTusnInfoListener() {
				@Override
				public void onGetTusnInfoSucc(MPosTusnInfo tusnInfo) {
					w.done(tusnInfo);
				}

				@Override
				public void onError(int code, String msg) {
					w.fail(code, msg);
				}
			});
			MPosTusnInfo tusn = result(w, COMMAND_WAIT);
			if (tusn == null) {
				return false;
			}
			if (tusn.isSupportTusn()) {
				card.setTusn(tusn.getTusn());
				card.setTusnEnc(tusn.getTusnEnc());
			}
			return true;
		}

		/** The reader's prompts (CommandMachine's texts of CE01..CE13) as listener calls. */
		private void progress(String msg) {
			if (msg == null) {
				return;
			}
			final Runnable call;
			if (msg.contains("电量低")) {
				call = new Runnable() {
					@Override
					public void run() {
						listener.notifyReadCardAndLowPower();
					}
				};
			} else if (msg.equals("请刷卡") || msg.equals("请刷卡或插入IC卡")) {
				call = new Runnable() {
					@Override
					public void run() {
						listener.notifyReadCard();
					}
				};
			} else if (msg.equals("请插卡") || msg.equals("请插入IC卡")) {
				call = new Runnable() {
					@Override
					public void run() {
						listener.insertICcard();
					}
				};
			} else if (msg.equals("请重刷")) {
				call = new Runnable() {
					@Override
					public void run() {
						listener.reswipeCard();
					}
				};
			} else if (msg.equals("请输入密码")) {
				call = new Runnable() {
					@Override
					public void run() {
						listener.notifyInputPin();
					}
				};
			} else {
				return;
			}
			post(call);
		}

		/** The answer of w, or null after telling the listener why there is none. */
		private <T> T result(Waiter<T> w, int seconds) {
			T value = w.await(seconds + COMMAND_WAIT);
			if (value != null) {
				return value;
			}
			if (!w.answered) {
				mReader.cancelExchange();
			}
			Log.d(TAG, "read card stopped: " + w.code + " " + w.msg);
			final int code = w.code;
			post(new Runnable() {
				@Override
				public void run() {
					if (code == 0x8E11 || code == 0x8E12 || mCancelled) {
						if (pinStep) {
							listener.cancelInputPin();
						} else {
							listener.cancelReadCard();
						}
					} else if (code == 0x8E10 || code == -1 || !w.answered) {
						listener.operaTimeOut();
					} else if (pinStep) {
						listener.failReadPin();
					} else {
						listener.failReadCard();
					}
				}
			});
			return null;
		}

		private void failCard() {
			post(new Runnable() {
				@Override
				public void run() {
					listener.failReadCard();
				}
			});
		}

		private void post(Runnable r) {
			main.post(r);
		}

		private String[] dateTime() {
			Date now = new Date();
			return new String[]{new SimpleDateFormat("yyMMdd", Locale.US).format(now),
					new SimpleDateFormat("HHmmss", Locale.US).format(now)};
		}
	}

	/** One command's answer, waited for by the calling thread. */
	private static class Waiter<T> {
		private final CountDownLatch latch = new CountDownLatch(1);
		private volatile T value;
		private volatile boolean answered;
		private volatile int code;
		private volatile String msg;

		void done(T v) {
			value = v;
			answered = true;
			latch.countDown();
		}

		void fail(int code, String msg) {
			this.code = code;
			this.msg = msg;
			answered = true;
			latch.countDown();
		}

		/** @return the answer, or null on an error or when none came within seconds */
		T await(int seconds) {
			try {
				latch.await(seconds, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return value;
		}
	}

}
