package com.newland.mtype;

import android.util.Log;

import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.module.common.keyboard.KeyBoard;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.security.SecurityModule;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.tlv.TLVPackage;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInCard;

/**
 * Stand-in for the Newland ME3x SDK (not served): the ME3x reader itself. It presents StandInCard's card and serial, keeps the keys loaded
 * into it (public keys, transport keys, main keys, working keys by kind and index) and its parameters.
 */
public class Device {
    private static final Map<String, Device> READERS = new HashMap<>();

    private final Map<Integer, BigInteger[]> publicKeys = new HashMap<>();
    private final Map<Integer, byte[]> transportKeys = new HashMap<>();
    private final Map<Integer, byte[]> mainKeys = new HashMap<>();
    private final Map<WorkingKeyType, Map<Integer, byte[]>> workingKeys = new EnumMap<>(WorkingKeyType.class);
    private final TLVPackage params = new TLVPackage();
    private final List<byte[]> emvParams = new ArrayList<>();
    private int transactionCounter;
    private String screen = "";

    /** The reader at this address (one per address, for the life of the process). */
    public static synchronized Device at(String mac) {
        Device d = READERS.get(mac);
        if (d == null) READERS.put(mac, d = new Device());
        return d;
    }

    public Object getStandardModule(ModuleType type) {
        switch (type) {
            case COMMON_PININPUT: return new PinInput(this);
            case COMMON_SECURITY: return new SecurityModule(this);
            case COMMON_LCD: return new LCD(this);
            case COMMON_KEYBOARD: return new KeyBoard(this);
            case COMMON_CARDREADER: return new CardReader(this);
            case COMMON_SWIPER: return new Swiper(this);
            case COMMON_EMV: return new EmvModule(this);
            case COMMON_QPBOC: return new QPBOCModule(this);
            default: throw new IllegalArgumentException("no module " + type);
        }
    }

    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo(StandInCard.serial());
    }

    public BatteryInfoResult getBatteryInfo() {
        // A fixed "100" in this stub, whatever any battery holds; a real reader reports its
        // measured charge.
        return new BatteryInfoResult("100");
    }

    /** Ends what the reader is doing and clears its screen. */
    public void reset() {
        show("");
    }

    /**
     * Nothing is sent to a reader in this stub: an existing file gets a start, one progress call
     * at 100 and completion at once, and a missing one gets a download error, whereas a real
     * update transfers the file to the reader.
     */
    public void updateApp(File file, UpdateAppListener listener) {
        if (!file.isFile()) {
            listener.onDownloadError("no such file " + file, null);
            return;
        }
        listener.onDownloadStart(file.length());
        listener.onUpdateProgress(100, file.length());
        listener.onDownloadComplete();
    }

    /** Stores each value under its tag less a leading FF byte (the private-tag marker). */
    public void setDeviceParams(TLVPackage tlv) {
        for (Map.Entry<Integer, byte[]> e : tlv.values().entrySet()) params.append(plainTag(e.getKey()), e.getValue());
    }

    public TLVPackage getDeviceParams(int tag) {
        TLVPackage out = new TLVPackage();
        byte[] v = params.getValue(plainTag(tag));
        if (v != null) out.append(plainTag(tag), v);
        return out;
    }

    private static int plainTag(int tag) {
        if ((tag & 0xFF0000) == 0xFF0000) return tag & 0xFFFF;
        if ((tag & 0xFF00) == 0xFF00) return tag & 0xFF;
        return tag;
    }

    // The reader's own state, for its modules.

    public void show(String text) {
        screen = text;
        Log.d("ME3x", "screen: " + text);
    }

    public String screen() {
        return screen;
    }

    public void putPublicKey(int index, BigInteger modulus, BigInteger exponent) {
        publicKeys.put(index, new BigInteger[]{modulus, exponent});
    }

    public BigInteger[] publicKey(int index) {
        return publicKeys.get(index);
    }

    public void putTransportKey(int index, byte[] key) {
        transportKeys.put(index, key);
    }

    public byte[] transportKey(int index) {
        return transportKeys.get(index);
    }

    public void putMainKey(int index, byte[] key) {
        mainKeys.put(index, key);
    }

    public byte[] mainKey(int index) {
        return mainKeys.get(index);
    }

    public void putWorkingKey(WorkingKeyType type, int index, byte[] key) {
        Map<Integer, byte[]> m = workingKeys.get(type);
        if (m == null) workingKeys.put(type, m = new HashMap<>());
        m.put(index, key);
    }

    /** The working key of that kind and index; throws when none was loaded. */
    public byte[] workingKey(WorkingKeyType type, int index) {
        Map<Integer, byte[]> m = workingKeys.get(type);
        byte[] k = m == null ? null : m.get(index);
        if (k == null) throw new IllegalStateException("no " + type + " key at index " + index);
        return k;
    }

    public void addEmvParam(byte[] data) {
        emvParams.add(data);
    }

    public synchronized int nextTransactionCounter() {
        return ++transactionCounter;
    }
}
