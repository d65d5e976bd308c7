/*
 * A SAX handler that flattens a document into a map from element name to its trimmed text, built
 * as the parser reports start, text and end events. Parse with it, then read the result from
 * getMap.
 */
package com.talnevel.baselib.utils.xml;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Description: 把报文中每个元素的文本按元素名放入 Map（同名元素取最后一个）
 */
public class SaxContentHandler extends DefaultHandler {

    private final Map<String, String> map = new HashMap<>();
    private final StringBuilder text = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Clearing here means a parent's own text before its first child is lost. The parent ends
        // up with only the text after its last child.
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Uses the qualified name, and falls back to the local name when the parser gives no
        // qName.
        String name = qName == null || qName.isEmpty() ? localName : qName;
        String value = text.toString().trim();
        // An empty element does not overwrite an earlier non-empty value. <A>1</A><A/> keeps "1",
        // while <A>1</A><A>2</A> keeps "2".
        if (!value.isEmpty() || !map.containsKey(name)) {
            map.put(name, value);
        }
        text.setLength(0);
    }

    /**
     * Returns the same map the handler fills, not a copy.
     */
    public Map<String, String> getMap() {
        return map;
    }
}
