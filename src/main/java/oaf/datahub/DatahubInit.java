package oaf.datahub;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.api.cardReader.CardInfoEntity;
import com.dorvovan.oaf.api.emv.ICCardEntity;
import com.dorvovan.oaf.api.emv.ICCardWriteResultEntity;
import com.dorvovan.oaf.api.pinpad.CaclMacFailEnum;
import com.dorvovan.oaf.api.pinpad.CalculationMacEntity;
import com.dorvovan.oaf.api.pinpad.DeviceTwentyOneEntity;
import com.dorvovan.oaf.api.pinpad.InputPinEntity;
import com.dorvovan.oaf.api.pinpad.InputPinFailEnum;
import com.dorvovan.oaf.api.pinpad.OnLoadKeyResultEnum;
import com.dorvovan.oaf.api.terminal.TerminalInfoEntity;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

import org.scf4a.ConnSession;
import org.scf4a.Event;

/**
 * The data hub between the SDK's modules and the link. A module posts a RequestData on EventBus; the hub frames it
 * (PackageUtils) and posts the frame to the link (Event.SendData). The bytes the link receives (Event.ReceivedData)
 * are cut into frames, and each reply is posted on EventBus as what its module waits for.
 * <p>
 * A reply frame carries its request's command. Its value is a status, two ASCII digits ("00": done), then the
 * reply's fields as BER-TLV: field n under tag DF0n (text in ASCII, numbers as decimal text); the card write-back
 * reply gives the card's own TLV (DF75, DF31).
 */
public class DatahubInit {

    private static final String DONE = "00";

    private static DatahubInit instance;

    private final PackageUtils packageUtils = new PackageUtils();
    /** Bytes received that are not yet a whole frame. */
    private byte[] received = new byte[0];
    private boolean is_api_library;

    private DatahubInit() {
        EventBus.getDefault().register(this);
    }

    public static synchronized DatahubInit getInstance() {
        if (instance == null) {
            instance = new DatahubInit();
        }
        return instance;
    }

    /** Whether the hub serves the SDK's API modules (rather than an app speaking the protocol itself). */
    public void setIs_api_library(boolean is_api_library) {
        this.is_api_library = is_api_library;
    }

    public synchronized void uninit() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        instance = null;
    }

    public void onEvent(RequestData request) {
        Event.ConnectMachine machine = ConnSession.getInstance().getConnectMachine();
        packageUtils.setProtocolVersion(machine == Event.ConnectMachine.K100 || machine == Event.ConnectMachine.K100S
                ? PackageUtils.ProtocolVersion.K100 : PackageUtils.ProtocolVersion.K200);
        byte[] frame = packageUtils.genRequestData(PackageUtils.TYPE_MESSAGE, request.getCmd(), request.getData());
        EventBus.getDefault().post(new Event.SendData(frame));
    }

    public synchronized void onEvent(Event.ReceivedData data) {
        byte[] bytes = data.getData();
        received = Arrays.copyOf(received, received.length + bytes.length);
        System.arraycopy(bytes, 0, received, received.length - bytes.length, bytes.length);
        while (true) {
            int start = 0;
            while (start + 2 < received.length && !(received[start] == PackageUtils.STX[0]
                    && received[start + 1] == PackageUtils.STX[1] && received[start + 2] == PackageUtils.STX[2])) {
                start++;
            }
            received = Arrays.copyOfRange(received, start, received.length);
            if (received.length < 12) {
                return;
            }
            int length = packageUtils.getDataLength(received) + 15;
            if (received.length < length) {
                return;
            }
            byte[] frame = Arrays.copyOf(received, length);
            received = Arrays.copyOfRange(received, length, received.length);
            onFrame(frame);
        }
    }

    private void onFrame(byte[] frame) {
        byte[] crc = Arrays.copyOfRange(frame, frame.length - 2, frame.length);
        if (!packageUtils.verifyFrame(frame)
                || !packageUtils.checkCRC(Arrays.copyOfRange(frame, 3, frame.length - 2), crc)) {
            LogUtils.error("bad frame {}", ByteUtils.byteArray2HexString(frame));
            return;
        }
        byte[] value = packageUtils.extractRespondData(frame);
        String status = ByteUtils.asciiByteArray2String(Arrays.copyOf(value, 2));
        String tlv = ByteUtils.byteArray2HexString(Arrays.copyOfRange(value, 2, value.length));
        byte[] cmd = new byte[]{frame[10], frame[11]};
        LogUtils.debug("reply {} status {}", ByteUtils.byteArray2HexString(cmd), status);
        Object reply = null;
        if (Arrays.equals(cmd, PackageUtils.CMD_GET_TERMINAL_INFO) && DONE.equals(status)) {
            TerminalInfoEntity info = new TerminalInfoEntity(text(tlv, 1), text(tlv, 2), text(tlv, 3), text(tlv, 4),
                    text(tlv, 5), text(tlv, 6), text(tlv, 7), text(tlv, 8));
            info.setTypes(number(tlv, 9), number(tlv, 10), number(tlv, 11), number(tlv, 12), number(tlv, 13));
            reply = info;
        } else if (Arrays.equals(cmd, PackageUtils.CMD_CARD_CHECK)) {
            reply = DONE.equals(status)
                    ? new CardInfoEntity(number(tlv, 1), text(tlv, 2), text(tlv, 3), text(tlv, 4), text(tlv, 5))
                    : new CardInfoEntity(49, null, null, null, null);
        } else if (Arrays.equals(cmd, PackageUtils.CMD_PBOC_START_PBOC_OPTION)) {
            reply = DONE.equals(status)
                    ? new ICCardEntity(number(tlv, 1), text(tlv, 2), field(tlv, 3), text(tlv, 4), field(tlv, 5),
                    text(tlv, 6), text(tlv, 7))
                    : new ICCardEntity(1, null, null, null, null, null, null);
        } else if (Arrays.equals(cmd, PackageUtils.CMD_PBOC_SECOND_AUTHORIZE) && DONE.equals(status)) {
            reply = new ICCardWriteResultEntity(ByteUtils.hexString2ByteArray(tlv));
        } else if (Arrays.equals(cmd, PackageUtils.CMD_DEVICE_UPDATE_WORKING_KEY)) {
            reply = DONE.equals(status) ? OnLoadKeyResultEnum.SUCCESS : OnLoadKeyResultEnum.FAIL;
        } else if (Arrays.equals(cmd, PackageUtils.CMD_DEVICE_CALCULATION_MAC)) {
            reply = DONE.equals(status) ? new CalculationMacEntity(ByteUtils.hexString2ByteArray(field(tlv, 1)))
                    : CaclMacFailEnum.MACKEY_NOT_EXIST;
        } else if (Arrays.equals(cmd, PackageUtils.CMD_GET_TWENTYONE_INFO) && DONE.equals(status)) {
            reply = new DeviceTwentyOneEntity(text(tlv, 1));
        } else if (Arrays.equals(cmd, PackageUtils.CMD_PERIPHERAL_INPUT_PIN)) {
            InputPinFailEnum[] fails = {null, InputPinFailEnum.CANCEL_INPUT, InputPinFailEnum.INPUT_TIMEOUT,
                    InputPinFailEnum.ENTER_BYPASS, InputPinFailEnum.PINKEY_NOT_EXIST};
            int code = Integer.parseInt(status);
            reply = code == 0 ? new InputPinEntity(ByteUtils.hexString2ByteArray(field(tlv, 1)))
                    : code < fails.length ? fails[code] : InputPinFailEnum.OTHER_ERROR;
        }
        if (reply != null) {
            EventBus.getDefault().post(reply);
        }
    }

    /** Field n (hex). */
    private static String field(String tlv, int n) {
        return ByteUtils.decodingTLV(tlv, String.format("DF%02X", n));
    }

    private static String text(String tlv, int n) {
        return ByteUtils.asciiByteArray2String(ByteUtils.hexString2ByteArray(field(tlv, n)));
    }

    private static int number(String tlv, int n) {
        String text = text(tlv, n);
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }
}
