package oaf.datahub.protocol;

/**
 * A command for the reader, as a module posts it on EventBus; DatahubInit frames and sends it.
 */
public class RequestData {

    private final byte[] cmd;
    private final byte[] data;

    public RequestData(byte[] cmd, byte[] data) {
        this.cmd = cmd;
        this.data = data;
    }

    public byte[] getCmd() {
        return cmd;
    }

    public byte[] getData() {
        return data;
    }
}
