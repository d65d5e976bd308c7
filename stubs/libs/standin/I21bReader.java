package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Stand-in, not a device: the I21B card reader at the far end of its Bluetooth serial link
 * (com.draromex.android.bluetooth.BluetoothService). It reads the frames the driver writes to the
 * socket, each with its length in front (2 bytes), has ItronReader answer them, and writes each
 * reply back the same way. Give it the two ends of the socket: what the app writes (fromApp) and
 * what the app reads (toApp); under Robolectric those are ShadowBluetoothSocket's output sink and
 * input feeder. ReaderLink.serve runs it.
 */
public class I21bReader {

    private final InputStream fromApp;
    private final OutputStream toApp;
    private final ItronReader reader = new ItronReader();
    private Runnable stop;

    public I21bReader(InputStream fromApp, OutputStream toApp) {
        this.fromApp = fromApp;
        this.toApp = toApp;
    }

    public void start() {
        stop = ReaderLink.serve("I21bReader", fromApp, toApp, this::frames);
    }

    public void stop() {
        if (stop != null) {
            stop.run();
        }
    }

    private int frames(byte[] data, OutputStream out) throws IOException {
        int used = 0;
        while (data.length - used >= 2) {
            int len = ((data[used] & 0xFF) << 8) | (data[used + 1] & 0xFF);
            if (data.length - used - 2 < len) {
                break;
            }
            byte[] frame = Arrays.copyOfRange(data, used + 2, used + 2 + len);
            used += 2 + len;
            for (byte[] reply : reader.answer(frame)) {
                out.write(new byte[] {(byte) (reply.length >> 8), (byte) reply.length});
                out.write(reply);
                out.flush();
            }
        }
        return used;
    }
}
