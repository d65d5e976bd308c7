// Stand-in for Baidu speech's EventManagerFactory. With no speech engine, the "asr" manager recognizes the text set in
// the system property com.baidu.speech.input (a run chooses what the user "says"); without it, recognition ends with no match.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {

    public static final String INPUT_PROPERTY = "com.baidu.speech.input";

    public static EventManager create(Context context, String name) {
        // Only "asr" is built here. The SDK also creates other managers, such as "wp" for wake-up.
        if (!"asr".equals(name)) {
            throw new IllegalArgumentException("unsupported event manager " + name);
        }
        return new AsrManager();
    }

    private static final class AsrManager implements EventManager {
        private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean running;

        @Override
        public void registerListener(EventListener listener) {
            listeners.addIfAbsent(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        private void emit(final String name, final String params) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener l : listeners) {
                        l.onEvent(name, params, null, 0, 0);
                    }
                }
            });
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            // Every event of a run is posted at once, right after asr.start, so listeners get
            // asr.ready, both partials and asr.finish before any asr.stop the app sends. The SDK
            // spreads these events over the user's speech.
            if ("asr.start".equals(name)) {
                running = true;
                emit("asr.ready", "{}");
                String text = System.getProperty(INPUT_PROPERTY, "");
                try {
                    if (text.isEmpty()) {
                        emit("asr.finish", new JSONObject().put("error", 7).put("desc", "No recognition result match").toString());
                    } else {
                        JSONArray results = new JSONArray().put(text);
                        emit("asr.partial", new JSONObject().put("results_recognition", results).put("result_type", "partial_result").put("best_result", text).toString());
                        emit("asr.partial", new JSONObject().put("results_recognition", results).put("result_type", "final_result").put("best_result", text).toString());
                        emit("asr.finish", new JSONObject().put("error", 0).put("desc", "Speech Recognize success.").toString());
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            } else if (("asr.stop".equals(name) || "asr.cancel".equals(name)) && running) {
                running = false;
                emit("asr.exit", "{}");
            }
        }
    }
}
