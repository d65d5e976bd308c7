/*
 * Parses an XML string with SAX into the map that SaxContentHandler builds, with external entity
 * loading turned off where the parser allows it. Any exception, including a null input, is logged
 * and returns null.
 */
package com.talnevel.baselib.utils.xml;

import com.socks.library.KLog;

import java.io.StringReader;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SaxParser {

	private static final String TAG = "SaxParser";

	public static Map<String, String> parser(String info) {
		try {
			// 1.创建一个解析工厂
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 2.获取解析器
			SAXParser parser = factory.newSAXParser();
			// 3.获取xml解析的核心类
			XMLReader reader = parser.getXMLReader();
			// 禁止解析外部实体，解析器不支持时沿用默认设置
			try {
				// Each feature is set on its own, so a parser that rejects one still gets the
				// other.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch (Exception ignored) {
			}
			try {
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			// 4,通过reader设置解析器内容为我处理的类（定制的类，重写方法）
			SaxContentHandler handler = new SaxContentHandler();
			reader.setContentHandler(handler);
			// 5.开启解析
			reader.parse(new InputSource(new StringReader(info)));
			// The map is read only after parse returns, when the handler has seen the whole
			// document.
			Map<String, String> resultmap = handler.getMap();
			return resultmap;

		} catch (Exception e) {
			KLog.e(TAG, e.getMessage() + "报文解析异常");
		}
		return null;
	}
}
