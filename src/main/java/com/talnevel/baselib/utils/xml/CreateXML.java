/*
 * Serializes a string map into a flat XML document under an EPOSPROTOCOL root, one child element
 * per entry, named by the key and holding the value as text. Element order follows the map's
 * iteration order. Any serializer failure is printed and returns null.
 */
package com.talnevel.baselib.utils.xml;

import java.io.StringWriter;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Describe: xml 工具类
 */
public class CreateXML {

    private static final String TAG = "createXML";

    public static String create(Map<String, String> map) {
        try {
            XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
            XmlSerializer xmlSerializer = pullFactory.newSerializer();

            StringWriter xmlWriter = new StringWriter();
            xmlSerializer.setOutput(xmlWriter);
            xmlSerializer.startDocument("UTF-8" , null);
            xmlSerializer.startTag("" , "EPOSPROTOCOL");

            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Entries with a null key or value are silently left out, so they never appear in
                // the request.
                if(entry != null && entry.getValue() != null && entry.getKey() != null) {
                    xmlSerializer.startTag("", entry.getKey());
                    xmlSerializer.text(entry.getValue());
                    xmlSerializer.endTag("", entry.getKey());
                }
            }

            xmlSerializer.endTag("" , "EPOSPROTOCOL");
            xmlSerializer.endDocument();
            // The serializer writes the declaration with single quotes; these two replacements
            // turn it into <?xml version="1.0" encoding="UTF-8"?>.
            String str = xmlWriter.toString().replace("encoding=\'UTF-8\' ?", "encoding=\"UTF-8\"?");
            str = str.replace("version='1.0'", "version=\"1.0\"");
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
