/*
 * Every call answers inside itself, on the caller's thread, and no command bytes cross the socket:
 * it is only opened, checked with isConnected and closed. The WisePad SDK instead sends commands
 * to the reader over Bluetooth, and its listener calls arrive later. So a listener that calls back
 * into the controller, such as setAmount from onRequestSetAmount, runs nested inside the first
 * call. The step field already holds the new state when the listener runs.
 */
package com.bbpos.wisepad;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.ChipData;
import standin.ReaderCrypto;
import standin.ReaderLink;
import standin.StandInCard;

/**
 * Stand-in for the BBPOS WisePad SDK (not served): the controller of a WisePad reader (M188/M368/M380), with
 * only the members that BBPosListener and BBPosAdapter use. The reader presents StandInCard's card and serial
 * (reported as emvKsn), keeps the session keys injected (or given with startEmv), encrypts tracks with the data
 * key, takes StandInCard's PIN on its own keypad as an X9.8 block under the PIN key and MACs with the MAC key
 * (standin.ReaderCrypto). A chip (or contactless) read runs the EMV steps one answer at a time: set amount,
 * PIN entry (on the keypad), final confirm, online process, then the batch data and the result.
 */
public class WisePadController {

    public interface WisePadControllerListener {
        void onAudioDeviceNotFound();

        void onBatteryLow(BatteryStatus batteryStatus);

        void onConnected(BluetoothDevice bluetoothDevice);

        void onDevicePlugged();

        void onDeviceUnplugged();

        void onDisconnected();

        void onError(Error error, String message);

        void onPrintDataCancelled();

        void onPrintDataEnd();

        void onRequestAdviceProcess(String s);

        void onRequestCheckServerConnectivity();

        void onRequestClearDisplay();

        void onRequestDisplayText(DisplayText displayText);

        void onRequestFinalConfirm();

        void onRequestInsertCard();

        void onRequestOnlineProcess(String tlv);

        void onRequestPinEntry(PinEntrySource pinEntrySource);

        void onRequestPrintData(int i, boolean b);

        void onRequestReferProcess(String s);

        void onRequestSelectApplication(ArrayList<String> arrayList);

        void onRequestSetAmount();

        void onRequestTerminalTime();

        void onRequestVerifyID(String s);

        void onReturnAmount(Hashtable<String, String> amountData);

        void onReturnAmountConfirmResult(boolean b);

        void onReturnApduResult(boolean b, String s, int i);

        void onReturnApduResultWithPkcs7Padding(boolean b, String s);

        void onReturnBatchData(String transactionData);

        void onReturnCancelCheckCardResult(boolean b);

        void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);

        void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);

        void onReturnDisableInputAmountResult(boolean b);

        void onReturnEmvCardBalance(boolean b, String s);

        void onReturnEmvCardDataResult(boolean flag, String data);

        void onReturnEmvCardNumber(String s);

        void onReturnEmvLoadLog(String[] strings);

        void onReturnEmvTransactionLog(String[] strings);

        void onReturnEnableInputAmountResult(boolean b);

        void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data);

        void onReturnEncryptPinResult(Hashtable<String, String> data);

        void onReturnInjectSessionKeyResult(boolean b, Hashtable<String, String> hashtable);

        void onReturnMagStripeCardNumber(CheckCardResult checkCardResult, String s);

        void onReturnPhoneNumber(PhoneEntryResult phoneEntryResult, String s);

        void onReturnPinEntryResult(PinEntryResult pinEntryResult, Hashtable<String, String> pinDecodeData);

        void onReturnPowerOffIccResult(boolean b);

        void onReturnPowerOnIccResult(boolean b, String s, String s1, int i);

        void onReturnPrintResult(PrintResult printResult);

        void onReturnReadTerminalSettingResult(TerminalSettingStatus terminalSettingStatus, String s);

        void onReturnReversalData(String s);

        void onReturnScanResults(List<BluetoothDevice> list);

        void onReturnStartEmvResult(StartEmvResult startEmvResult, String cardType);

        void onReturnTransactionLog(String s);

        void onReturnTransactionResult(TransactionResult transactionResult);

        void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> data);

        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus terminalSettingStatus);

        void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> hashtable);

        void onReturnViposExchangeApduResult(String s);

        void onScanStopped();

        void onScanTimeout();

        void onWaitingForCard(CheckCardMode checkCardMode);

        void onWaitingReprintOrPrintNext();
    }

    public enum CheckCardMode {SWIPE_OR_INSERT}

    public enum CheckCardResult {NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, NO_RESPONSE, TRACK2_ONLY}

    public enum EmvOption {START}

    public enum PinEntryResult {ENTERED, BYPASS, CANCEL, TIMEOUT, KEY_ERROR, NO_PIN}

    public enum PinEntrySource {KEYPAD}

    public enum StartEmvResult {SUCCESS}

    public enum TransactionResult {APPROVED, TERMINATED, DECLINED, CANCEL, CARD_BLOCKED, DEVICE_ERROR, CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, INVALID_ICC_DATA, ICC_CARD_REMOVED}

    public enum Error {BTV2_ALREADY_STARTED, BTV4_ALREADY_STARTED, BTV4_NOT_SUPPORTED, CASHBACK_NOT_SUPPORTED, CMD_NOT_AVAILABLE, COMM_ERROR, COMM_LINK_UNINITIALIZED, CRC_ERROR, DEVICE_BUSY, DEVICE_RESET, FAIL_TO_START_AUDIO, FAIL_TO_START_BTV2, FAIL_TO_START_BTV4, INPUT_INVALID, INPUT_INVALID_FORMAT, INPUT_OUT_OF_RANGE, INPUT_ZERO_VALUES, INVALID_FUNCTION_IN_CURRENT_MODE, TIMEOUT, UNKNOWN}

    public enum BatteryStatus {LOW, CRITICALLY_LOW}

    public enum DisplayText {}

    public enum PhoneEntryResult {}

    public enum PrintResult {}

    public enum TerminalSettingStatus {}

    private enum Step {IDLE, SET_AMOUNT, FINAL_CONFIRM, ONLINE}

    private final Context context;
    private final WisePadControllerListener listener;
    private BluetoothSocket socket;
    private BluetoothDevice device;
    private Runnable scanStop;
    private final Map<String, byte[]> keys = new LinkedHashMap<>();
    private Step step = Step.IDLE;
    private long amountFen;
    private String pinBlock;
    private Map<Integer, byte[]> read;
    private String lastPan;
    private int transactionCounter;

    public WisePadController(Context context, WisePadControllerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Parses a BER-TLV hex string into tag -> hex value; C4 (masked card number) also as maskedPAN. */
    public static Hashtable<String, String> decodeTlv(String tlv) {
        Hashtable<String, String> out = new Hashtable<>(ChipData.unpack(ReaderCrypto.hex(tlv)));
        if (out.containsKey("C4")) out.put("maskedPAN", new String(ReaderCrypto.hex(out.get("C4"))));
        return out;
    }

    public void startBTv2Scan(int timeoutSeconds) {
        scanStop = ReaderLink.discover(context, timeoutSeconds * 1000L, new ReaderLink.Scan() {
            @Override
            public void onFound(List<BluetoothDevice> found) {
                listener.onReturnScanResults(found);
            }

            @Override
            public void onStopped(boolean timedOut) {
                if (timedOut) listener.onScanTimeout();
                else listener.onScanStopped();
            }
        });
    }

    public void stopBTv2Scan() {
        if (scanStop != null) scanStop.run();
    }

    public void startBTv2(String address) {
        try {
            socket = ReaderLink.open(address);
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            listener.onConnected(device);
        } catch (Exception e) {
            listener.onError(Error.FAIL_TO_START_BTV2, e.getMessage());
        }
    }

    public void stopBTv2() {
        if (socket == null) return;
        ReaderLink.close(socket);
        socket = null;
        step = Step.IDLE;
        listener.onDisconnected();
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    public void getDeviceInfo() {
        if (!linked()) return;
        Hashtable<String, String> info = new Hashtable<>();
        info.put("emvKsn", StandInCard.serial());
        info.put("serialNumber", StandInCard.serial());
        listener.onReturnDeviceInfo(info);
    }

    /** Keeps the keys given as encPinKey, encDataKey, encMacKey (hex, optionally with check value). */
    public void injectSessionKey(Hashtable<String, String> data) {
        if (!linked()) return;
        try {
            for (String name : new String[]{"encPinKey", "encDataKey", "encMacKey"}) {
                if (data.get(name) != null) keys.put(name, ReaderCrypto.key(data.get(name)));
            }
            listener.onReturnInjectSessionKeyResult(true, new Hashtable<String, String>());
        } catch (IllegalArgumentException e) {
            listener.onReturnInjectSessionKeyResult(false, new Hashtable<String, String>());
        }
    }

    /**
     * The card is presented at once without waiting, and the mode is only passed on to
     * onWaitingForCard. A chip card gives ICC with empty decode data, and nothing more is read
     * until startEmv.
     */
    public void checkCard(CheckCardMode mode) {
        if (!linked()) return;
        listener.onWaitingForCard(mode);
        lastPan = StandInCard.pan();
        if (!"MAG".equals(StandInCard.type())) {
            listener.onReturnCheckCardResult(CheckCardResult.ICC, new Hashtable<String, String>());
            return;
        }
        if (!keys.containsKey("encDataKey")) {
            listener.onError(Error.CMD_NOT_AVAILABLE, "no data key");
            return;
        }
        String pan = StandInCard.pan(), track2 = StandInCard.track2();
        Hashtable<String, String> data = new Hashtable<>();
        data.put("maskedPAN", ReaderCrypto.mask(pan));
        data.put("PAN", pan);
        data.put("expiryDate", StandInCard.expiry());
        data.put("serviceCode", track2.substring(track2.indexOf('=') + 5, track2.indexOf('=') + 8));
        data.put("encTrack2", ReaderCrypto.hex(ReaderCrypto.encryptTrack(keys.get("encDataKey"), track2)));
        data.put("randomNumber", ReaderCrypto.randomHex(8));
        listener.onReturnCheckCardResult(CheckCardResult.MCR, data);
    }

    public void cancelCheckCard() {
        step = Step.IDLE;
        lastPan = null;
        listener.onReturnCancelCheckCardResult(true);
    }

    /** Starts the chip read; the keys given with it replace the ones kept. */
    public void startEmv(Hashtable<String, Object> data) {
        if (!linked()) return;
        try {
            for (String name : new String[]{"encPinKey", "encDataKey", "encMacKey"}) {
                if (data.get(name) != null) keys.put(name, ReaderCrypto.key((String) data.get(name)));
            }
        } catch (IllegalArgumentException e) {
            listener.onError(Error.INPUT_INVALID, e.getMessage());
            return;
        }
        listener.onReturnStartEmvResult(StartEmvResult.SUCCESS, StandInCard.type());
        step = Step.SET_AMOUNT;
        listener.onRequestSetAmount();
    }

    /** The amount in yuan ("12.34"). The reader then takes the PIN on its keypad and asks for the final confirm. */
    public void setAmount(String amount) {
        if (!expect(Step.SET_AMOUNT)) return;
        amountFen = new java.math.BigDecimal(amount).movePointRight(2).longValueExact();
        listener.onReturnAmountConfirmResult(true);
        listener.onRequestPinEntry(PinEntrySource.KEYPAD);
        byte[] pinKey = keys.get("encPinKey");
        pinBlock = pinKey == null ? null : ReaderCrypto.hex(ReaderCrypto.pinBlock(pinKey, StandInCard.pin(), StandInCard.pan()));
        step = Step.FINAL_CONFIRM;
        listener.onRequestFinalConfirm();
    }

    /** The phone's answer to a PIN entry request; this reader takes the PIN on its own keypad. */
    public void bypassPinEntry() {
        listener.onError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "PIN taken on the keypad");
    }

    public void sendFinalConfirmResult(boolean confirmed) {
        if (!expect(Step.FINAL_CONFIRM)) return;
        if (!confirmed) {
            step = Step.IDLE;
            listener.onReturnTransactionResult(TransactionResult.CANCEL);
            return;
        }
        if (!keys.containsKey("encDataKey")) {
            step = Step.IDLE;
            listener.onReturnTransactionResult(TransactionResult.DEVICE_ERROR);
            return;
        }
        step = Step.ONLINE;
        read = cardTags();
        listener.onRequestOnlineProcess(ReaderCrypto.hex(ChipData.pack(read)));
    }

    /** The host's answer (TLV hex with 8A): 3030 approves; then the batch data and the result. */
    public void sendOnlineProcessResult(String tlv) {
        if (!expect(Step.ONLINE)) return;
        step = Step.IDLE;
        String rc = decodeTlv(tlv).get("8A");
        Map<Integer, byte[]> batch = new LinkedHashMap<>(read);
        if (rc != null) batch.put(0x8A, ReaderCrypto.hex(rc));
        listener.onReturnBatchData(ReaderCrypto.hex(ChipData.pack(batch)));
        listener.onReturnTransactionResult("3030".equals(rc) ? TransactionResult.APPROVED : TransactionResult.DECLINED);
    }

    /** PIN entry on the keypad for the card last swiped. */
    public void startPinEntry() {
        if (!linked()) return;
        Hashtable<String, String> data = new Hashtable<>();
        byte[] pinKey = keys.get("encPinKey");
        if (pinKey == null) {
            listener.onReturnPinEntryResult(PinEntryResult.KEY_ERROR, data);
            return;
        }
        data.put("epb", ReaderCrypto.hex(ReaderCrypto.pinBlock(pinKey, StandInCard.pin(), StandInCard.pan())));
        data.put("ksn", StandInCard.serial());
        data.put("randomNumber", ReaderCrypto.randomHex(8));
        listener.onReturnPinEntryResult(PinEntryResult.ENTERED, data);
    }

    /** Encrypts a PIN typed on the phone for the card the reader read last. */
    public void encryptPin(String pin) {
        if (!linked()) return;
        Hashtable<String, String> data = new Hashtable<>();
        byte[] pinKey = keys.get("encPinKey");
        if (pinKey != null && lastPan != null) data.put("epb", ReaderCrypto.hex(ReaderCrypto.pinBlock(pinKey, pin, lastPan)));
        listener.onReturnEncryptPinResult(data);
    }

    /** MAC (bank-card ECB algorithm) of data (hex) under the MAC key. */
    public void encryptData(String data) {
        if (!linked()) return;
        byte[] macKey = keys.get("encMacKey");
        Hashtable<String, String> out = new Hashtable<>();
        if (macKey == null) {
            listener.onReturnEncryptDataResult(false, out);
            return;
        }
        out.put("mac", ReaderCrypto.hex(ReaderCrypto.ecbMac(macKey, ReaderCrypto.hex(data))));
        listener.onReturnEncryptDataResult(true, out);
    }

    private Map<Integer, byte[]> cardTags() {
        String seq = StandInCard.sequence();
        Map<Integer, byte[]> t = new LinkedHashMap<>();
        t.put(0x5F34, ReaderCrypto.hex(seq.substring(seq.length() - 2)));
        t.put(0xC4, ReaderCrypto.mask(StandInCard.pan()).getBytes());
        t.put(0xC8, ReaderCrypto.encryptTrack(keys.get("encDataKey"), StandInCard.track2()));
        t.put(0xDF823E, ChipData.pack(ChipData.read(amountFen, ++transactionCounter)));
        if (pinBlock != null) t.put(0x99, ReaderCrypto.hex(pinBlock));
        return t;
    }

    private boolean linked() {
        if (isConnected()) return true;
        listener.onError(Error.COMM_LINK_UNINITIALIZED, "not connected");
        return false;
    }

    private boolean expect(Step s) {
        if (step == s) return true;
        listener.onError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "not waiting for " + s);
        return false;
    }
}
