package standin;

import java.io.ByteArrayOutputStream;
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
 * input feeder.
 */
public class I21bReader {

    private final InputStream fromApp;
    private final OutputStream toApp;
    private final ItronReader reader = new ItronReader();
    private volatile boolean running;

    public I21bReader(InputStream fromApp, OutputStream toApp) {
        this.fromApp = fromApp;
        this.toApp = toApp;
    }

    public void start() {
        running = true;
        Thread t = new Thread(this::serve, "I21bReader");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        running = false;
    }

    private void serve() {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        try {
            while (running) {
                // Read only what is there: a pipe whose writer thread has ended fails a blocking read.
                int n = fromApp.available();
                if (n == 0) {
                    Thread.sleep(5);
                    continue;
                }
                byte[] buf = new byte[n];
                n = fromApp.read(buf, 0, n);
                pending.write(buf, 0, n);
                byte[] data = pending.toByteArray();
                int used = 0;
                while (data.length - used >= 2) {
                    int len = ((data[used] & 0xFF) << 8) | (data[used + 1] & 0xFF);
                    if (data.length - used - 2 < len) {
                        break;
                    }
                    byte[] frame = Arrays.copyOfRange(data, used + 2, used + 2 + len);
                    used += 2 + len;
                    for (byte[] reply : reader.answer(frame)) {
                        toApp.write(new byte[] {(byte) (reply.length >> 8), (byte) reply.length});
                        toApp.write(reply);
                        toApp.flush();
                    }
                }
                pending.reset();
                pending.write(data, used, data.length - used);
            }
        } catch (IOException | InterruptedException e) {
            running = false;
        }
    }
}
