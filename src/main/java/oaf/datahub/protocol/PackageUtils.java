/*
 * Builds and checks the frames of a binary request/acknowledge protocol: a three-byte STX, a zero
 * byte, a two-byte protocol version, a two-byte length, a type and command section, the value, ETX
 * and a two-byte CRC16-CCITT. genRequestData and newRespondFrameACK write frames, getDataLength
 * and extractRespondData read the value back, and verifyFrame with checkCRC validates incoming
 * ones. Both builders read the protocol version field, which setProtocolVersion must set before
 * any frame is built.
 */
package oaf.datahub.protocol;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.CRC16;

import java.util.concurrent.atomic.AtomicInteger;

public class PackageUtils {

    /**
     * Two-byte command codes; genRequestData copies them to bytes 10 and 11 of a request frame.
     */
    public static final byte[] CMD_SET_SN = new byte[]{0x2A, 0x01};
    public static final byte[] CMD_GET_BT_INFO = new byte[]{0x2A, 0x02};
    public static final byte[] CMD_SET_BT_INFO = new byte[]{0x2A, 0x03};
    public static final byte[] CMD_SET_LED = new byte[]{0x2A, 0x04};
    public static final byte[] CMD_GET_BAT = new byte[]{0x2A, 0x05};
    public static final byte[] NOTIFY_BAT = new byte[]{0x2A, 0x06};
    public static final byte[] CMD_SET_BAT = new byte[]{0x2A, 0x07};
    public static final byte[] CMD_POWER_OFF = new byte[]{0x2A, 0x08};
    public static final byte[] CMD_SET_SLEEP = new byte[]{0x2A, 0x09};
    public static final byte[] CMD_GET_HW_VER = new byte[]{0x2A, 0x0A};
    public static final byte[] CMD_ECHO = new byte[]{0x2A, 0x0B};
    public static final byte[] CMD_OP_BT = new byte[]{0x2A, 0x0C};

    public static final byte[] CMD_AUTH = new byte[]{0x2A, 0x0D};

    public static final byte[] CMD_CARD_IC_TRACK = new byte[]{0x2A, 0x0F};
    public static final byte[] CMD_CHECK_KEY = new byte[]{0x2A, 0x0E};
    public static final byte[] CMD_SET_SN_1 = new byte[]{0x2A, 0x10};

    public static final byte[] CMD_GET_SN = new byte[]{0x2A, 0x11};
    public static final byte[] CMD_SET_MAC = new byte[]{0x2A, 0x12};

    public static final byte[] CMD_WRITE_PIN = new byte[]{0x2A, 0x13};
    public static final byte[] CMD_ENCRYPT_IC_DATA = new byte[]{0x2A, 0x14};
    public static final byte[] CMD_100P_READ_CARD = new byte[]{0x2A, 0x15};


    public static final byte[] CMD_TERMINAL_TYPE = new byte[]{0x2A, 0x16};


    public static final byte[] CMD_CLEAN_SCEEN = new byte[]{(byte) 0xA1, 0x01};
    public static final byte[] CMD_SHOW_MULTI_LINE = new byte[]{(byte) 0xA1, (byte) 0xD8};
    public static final byte[] CMD_DISPLAY_QRCODE = new byte[]{(byte) 0xA1, (byte) 0xDA};

    public static final byte[] CMD_PERIPHERAL_INPUT_PIN = new byte[]{(byte) 0xB1, (byte) 0xD2};
    public static final byte[] CMD_PERIPHERAL_INPUT_MONEY = new byte[]{(byte) 0xB1, (byte) 0xD3};

    public static final byte[] CMD_RECORD_GET_COUNT = new byte[]{(byte) 0xC1, (byte) 0xD2};
    public static final byte[] CMD_RECORD_GET_RECORD = new byte[]{(byte) 0xC1, (byte) 0xD3};
    public static final byte[] CMD_RECORD_WRITE_RECORD = new byte[]{(byte) 0xC1, (byte) 0xD4};
    public static final byte[] CMD_RECORD_DELETE_RECRD = new byte[]{(byte) 0xC1, (byte) 0xD5};

    public static final byte[] CMD_CARD_CHECK = new byte[]{(byte) 0xD1, (byte) 0xD1};
    public static final byte[] CMD_CARD_CLOSE = new byte[]{(byte) 0xD1, (byte) 0xD2};

    public static final byte[] CMD_ICC_GET_STATE = new byte[]{(byte) 0xE1, (byte) 0x01};
    public static final byte[] CMD_ICC_POWER_ON = new byte[]{(byte) 0xE1, (byte) 0x03};
    public static final byte[] CMD_ICC_POWER_OFF = new byte[]{(byte) 0xE1, (byte) 0x04};
    public static final byte[] CMD_ICC_SEND_APDU = new byte[]{(byte) 0xE1, (byte) 0x05};
    public static final byte[] CMD_M1_AUTHORITY = new byte[]{(byte) 0xE1, (byte) 0x06};
    public static final byte[] CMD_M1_READBLOCK = new byte[]{(byte) 0xE1, (byte) 0x07};
    public static final byte[] CMD_M1_WRITEBLOCK = new byte[]{(byte) 0xE1, (byte) 0x08};
    public static final byte[] CMD_M1_OPERATION = new byte[]{(byte) 0xE1, (byte) 0x09};
    public static final byte[] CMD_M1_UPDATE_PASSWORD = new byte[]{(byte) 0xE1, (byte) 0x0A};

    public static final byte[] CMD_DEVICE_GET_INFO = new byte[]{(byte) 0xF1, (byte) 0xD1};
    public static final byte[] CMD_DEVICE_SET_PK_CERTIFICATE = new byte[]{(byte) 0xF1, (byte) 0xD2};
    public static final byte[] CMD_DEVICE_DATA_ENCRYANDDECRYPT = new byte[]{(byte) 0xF1, (byte) 0xD4};
    public static final byte[] CMD_DEVICE_CALCULATION_MAC = new byte[]{(byte) 0xF1, (byte) 0xD5};
    public static final byte[] CMD_DEVICE_UPDATE_MASTER_KEY = new byte[]{(byte) 0xF1, (byte) 0xD6};
    public static final byte[] CMD_DEVICE_UPDATE_WORKING_KEY = new byte[]{(byte) 0xF1, (byte) 0xD7};
    public static final byte[] CMD_DEVICE_CHECK_MAC = new byte[]{(byte) 0xF1, (byte) 0xD8};
    public static final byte[] CMD_DEVICE_UPDATE_ENC_MASTER_KEY = new byte[]{(byte) 0xF1, (byte) 0xDA};
    public static final byte[] CMD_DEVICE_DESBYTMSKEY = new byte[]{(byte) 0xF1, (byte) 0xDB};
    public static final byte[] CMD_GET_TWENTYONE_INFO = new byte[]{(byte) 0xF1, (byte) 0xDE};
    public static final byte[] CMD_DEVICE_AUTH = new byte[]{(byte) 0xF1, (byte) 0xDF};

    public static final byte[] CMD_PRINT_INIT = new byte[]{0x1B, 0x49};
    public static final byte[] CMD_PRINT_GET_STATE = new byte[]{0x1B, 0x47};
    public static final byte[] CMD_PRINT_MOVING_PAPER = new byte[]{0x1B, 0x46};
    public static final byte[] CMD_PRINT_WRITE_CONTENT = new byte[]{0x1B, (byte) 0xD4};
    public static final byte[] CMD_PRINT_SET_SPACE_LINE = new byte[]{0x1B, 0x53};
    public static final byte[] CMD_PRINT_SET_CONCENTRATION = new byte[]{0x1B, 0x53};
    public static final byte[] CMD_PRINT_INFO = new byte[]{0x1B, (byte) 0xD1};
    public static final byte[] CMD_PRINT_QRCODE = new byte[]{0x1B, (byte) 0xD2};

    public static final byte[] CMD_TERMINAL_SET_PUBLIC_KEY = new byte[]{0x1C, 0x01};
    public static final byte[] CMD_TERMINAL_SET_AID = new byte[]{0x1C, 0x02};
    public static final byte[] CMD_TERMINAL_SET_ATTRIBUTE = new byte[]{0x1C, 0x03};
    public static final byte[] CMD_TERMINAL_GET_ATTRIBUTE = new byte[]{0x1C, 0x04};

    public static final byte[] CMD_PBOC_START_PBOC_OPTION = new byte[]{0x1C, 0x05};
    public static final byte[] CMD_PBOC_SECOND_AUTHORIZE = new byte[]{0x1C, 0x06};
    public static final byte[] CMD_PBOC_END_PBOC_OPTION = new byte[]{0x1C, 0x07};

    public static final byte[] CMD_PBOC_START_QPBOC_OPTION = new byte[]{0x1C, 0x08};
    public static final byte[] CMD_ENCRYPT_IC_K200_DATA = new byte[]{0x1C, 0x10};


    public static final byte[] CMD_SET_DEVICE_TIME = new byte[]{0x1D, 0x04};
    public static final byte[] CMD_GET_DEVICE_TIME = new byte[]{0x1D, 0x05};
    public static final byte[] CMD_DEVICE_RESET_MPOS = new byte[]{0x1D, 0x08};

    public static final byte[] CMD_TERMINAL_UPDATE_APP_FIRMWARE = new byte[]{0x1D, 0x09};

    public static final byte[] CMD_SET_TERMINAL_INFO = new byte[]{0x1D, 0x0D};
    public static final byte[] CMD_GET_TERMINAL_INFO = new byte[]{0x1D, 0x0E};

    // 下载文件
    public static final byte[] CMD_DOWNLOAD_FILE = new byte[]{0x1F, (byte) 0xD3};


    /**
     * Frame types: verifyFrame reads the type at byte 8 and newRespondFrameACK writes TYPE_ACK
     * there, while genRequestData writes a zero at byte 8 and puts msgType at byte 9.
     */
    public static final byte TYPE_MESSAGE = 0x00;
    public static final byte TYPE_ACK = 0x01;

    /**
     * Frame delimiters: STX fills bytes 0 to 2, and ETX follows the value just before the CRC.
     */
    public static final byte[] STX = new byte[]{0x04, 0x04, 0x04};
    public static final byte[] ETX = new byte[]{0x03};

    /**
     * Two ASCII digits written after the command byte of an acknowledge frame to report success or
     * a CRC failure.
     */
    public static final byte[] ERROR_SUCCESS = new byte[]{'0', '0'};
    public static final byte[] ERROR_CRC_FAIL = new byte[]{'0', '5'};

    /**
     * Bounds for the ASCII status digits accepted by verifyFrame in an acknowledge frame, '0' to
     * '9' after a leading '0'.
     */
    private static final byte[] ACK_STATUS_MIN = new byte[]{'0', '0'};
    private static final byte[] ACK_STATUS_MAX = new byte[]{'0', '9'};

    public enum ProtocolVersion {
        K100,
        K200
    }

    /**
     * Written at bytes 4 and 5 of every built frame; verifyFrame does not check them.
     */
    private static final byte[] PROTOCOL_VERSION_K100 = new byte[]{0x00, (byte) 0x94};
    private static final byte[] PROTOCOL_VERSION_K200 = new byte[]{0x02, 0x00};

    /**
     * Stays null until setProtocolVersion is called; both frame builders index it and would throw
     * a NullPointerException before then.
     */
    private byte[] protocolVersion = null;

    /**
     * Maps the enum to its two version bytes; a null argument throws when the switch reads it.
     */
    public void setProtocolVersion(PackageUtils.ProtocolVersion p) {
        switch (p) {
            case K100:
                this.protocolVersion = PROTOCOL_VERSION_K100;
                break;
            case K200:
                this.protocolVersion = PROTOCOL_VERSION_K200;
                break;
        }
    }

    private final AtomicInteger requestCounter = new AtomicInteger();


    public byte[] genRequestData(byte msgType, byte[] cmd, byte[] value) {
        int valueLength = value.length;
        // The length field counts the four bytes at positions 8 to 11 plus the value; a 3-byte
        // value gives 7, written as 0x00 0x07.
        int msgLength = 4 + valueLength;
        byte[] lengthBytes = new byte[2];
        // Big-endian in two bytes, so only the low 16 bits of msgLength are kept.
        lengthBytes[0] = (byte) ((msgLength >> 8) & 0xFF);
        lengthBytes[1] = (byte) (msgLength & 0xFF);
        // 12 header bytes, the value, ETX and two CRC bytes; a 3-byte value makes an 18-byte frame
        // with ETX at 15 and CRC at 16 and 17.
        byte[] requestByte = new byte[15 + valueLength];
        int index = 0;

        requestByte[index++] = STX[0];
        requestByte[index++] = STX[1];
        requestByte[index++] = STX[2];

        requestByte[index++] = 0x00;
        requestByte[index++] = protocolVersion[0];
        requestByte[index++] = protocolVersion[1];
        requestByte[index++] = lengthBytes[0];
        requestByte[index++] = lengthBytes[1];
        requestByte[index++] = 0x00;
        requestByte[index++] = msgType;
        requestByte[index++] = cmd[0];
        requestByte[index++] = cmd[1];

        System.arraycopy(value, 0, requestByte, index, valueLength);

        index += valueLength;

        requestByte[index++] = ETX[0];

        // Skips the three STX bytes; index here is the position just past ETX.
        byte[] crcValue = CRC16.Crc16CCITT(requestByte, 3, index);

        requestByte[index++] = crcValue[0];
        requestByte[index++] = crcValue[1];

        return requestByte;
    }

    /**
     * Reads the length field at bytes 6 and 7 and removes the four fixed bytes it counts, leaving
     * the value length; frames built by genRequestData give back value.length.
     */
    public int getDataLength(byte[] requestData) {
        return ByteUtils.byte2int(requestData[6], requestData[7]) - 4;

    }


    public byte[] extractRespondData(byte[] requestData) {
        int valueLength = getDataLength(requestData);
        byte[] value = new byte[valueLength];
        // The value starts at byte 12, right after the two command bytes, matching the layout
        // genRequestData writes.
        System.arraycopy(requestData, 12, value, 0, valueLength);
        return value;
    }

    /**
     * 生成应答帧对应的确认帧
     *
     * @param cmd     确认帧中的命令字节
     * @param success 是否成功
     * @return bytes
     */
    public byte[] newRespondFrameACK(byte cmd, boolean success) {

        // Fixed 15-byte frame: STX, zero, version, length 4, type, one command byte, two status
        // digits, ETX and CRC.
        byte[] array = new byte[15];
        int pos = 0;

        array[pos++] = STX[0];
        array[pos++] = STX[1];
        array[pos++] = STX[2];

        array[pos++] = 0x00;
        array[pos++] = protocolVersion[0];
        array[pos++] = protocolVersion[1];
        // The length is always 4 here, covering the type, the command byte and the two status
        // digits at bytes 8 to 11.
        array[pos++] = 0x00;
        array[pos++] = 0x04;
        array[pos++] = TYPE_ACK;

        // Unlike a request, the ACK carries a single command byte at 9 with no leading zero, so
        // the status sits at 10 and 11.
        array[pos++] = cmd;
        if (success) {
            array[pos++] = ERROR_SUCCESS[0];
            array[pos++] = ERROR_SUCCESS[1];
        } else {
            array[pos++] = ERROR_CRC_FAIL[0];
            array[pos++] = ERROR_CRC_FAIL[1];
        }
        array[pos++] = ETX[0];

        // Same CRC span as genRequestData: from byte 3 up to the position after ETX, here 13.
        byte[] crc = CRC16.Crc16CCITT(array, 3, pos);
        array[pos++] = crc[0];
        array[pos] = crc[1];
        return array;
    }

    /**
     * Checks STX and the zero at byte 3, then the type at byte 8; message frames pass on these
     * header checks alone, while acknowledge frames also need a valid status and CRC. Frames
     * shorter than 9 bytes make the indexing throw.
     */
    public Boolean verifyFrame(byte[] requestData) {

        if (requestData[0] != STX[0]) {
            return false;
        }
        if ((requestData[1] != STX[1]) || (requestData[2] != STX[2])) {
            return false;
        }

        if (requestData[3] != 0x00) {
            return false;
        }


        if (requestData[8] != TYPE_ACK && requestData[8] != TYPE_MESSAGE) {
            return false;
        } else if (requestData[8] == TYPE_ACK) {

            // For an ACK frame, byte 9 must be '0' and byte 10 a digit from '0' to '9'.
            byte[] cmd = new byte[]{requestData[9], requestData[10]};

            if (cmd[0] != ACK_STATUS_MIN[0] || cmd[1] < ACK_STATUS_MIN[1] || cmd[1] > ACK_STATUS_MAX[1])
                return false;

            // CRC input is the 10 bytes from 3 to 12, which in a 15-byte ACK frame runs through
            // ETX; the expected CRC is always read from the last two bytes of the array, whatever
            // its length, and arrays shorter than 13 bytes make the copy throw.
            byte[] crcData = new byte[10];

            System.arraycopy(requestData, 3, crcData, 0, 10);
            byte[] requestCrc = new byte[]{requestData[requestData.length - 2], requestData[requestData.length - 1]};

            if (!checkCRC(crcData, requestCrc)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Recomputes CRC16-CCITT over the whole array and compares both bytes with the supplied pair;
     * reqCrcByte needs at least two bytes.
     */
    public boolean checkCRC(byte[] requestData, byte[] reqCrcByte) {
        byte[] crcByte = CRC16.Crc16CCITT(requestData, 0, requestData.length);

        return (crcByte[0] == reqCrcByte[0]) && (crcByte[1] == reqCrcByte[1]);

    }

}
