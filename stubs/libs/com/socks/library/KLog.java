// Stand-in for KLog (com.socks.library.KLog): tagged logging to android.util.Log.
package com.socks.library;

import android.util.Log;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Passes only the message text to android.util.Log, unlike KLog, which adds a header naming the
 * calling file, line and method. This stub also has no init switch to turn logging off.
 */
public final class KLog {

    private static final String DEFAULT_TAG = "KLog";

    private KLog() {
    }

    private static String join(Object... objects) {
        if (objects == null) {
            return "null";
        }
        if (objects.length == 1) {
            return String.valueOf(objects[0]);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < objects.length; i++) {
            sb.append(" param[").append(i).append("] = ").append(objects[i]).append('\n');
        }
        return sb.toString();
    }

    public static void d(Object msg) {
        Log.d(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void d(String tag, Object... objects) {
        Log.d(tag, join(objects));
    }

    public static void e(Object msg) {
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void e(String tag, Object... objects) {
        Log.e(tag, join(objects));
    }

    public static void xml(String tag, String xml) {
        String text = xml;
        if (xml != null) {
            try {
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                StringWriter writer = new StringWriter();
                transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(writer));
                text = writer.toString();
            } catch (Exception e) {
                text = xml;
            }
        }
        Log.d(tag, String.valueOf(text));
    }
}
