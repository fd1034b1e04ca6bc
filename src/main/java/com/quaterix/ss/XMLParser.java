package com.quaterix.ss;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Downloads a feed and reads it as DOM. None of the methods throws: the feed pages call
 * getDomElement outside any try and treat null as an unavailable section.
 */
public class XMLParser {

	/** HTTP GET of url; the body read as UTF-8, or null on any failure. */
	public String getXmlFromUrl(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			// Connect gives up after 5 s, and each read after 30 s without data.
			connection.setReadTimeout(30000);
			try {
				// HttpURLConnection throws here for error statuses such as 404, so those also give
				// null.
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				in.close();
				// Decoded as UTF-8, whatever charset the server declares.
				return body.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.e("Error", "getXmlFromUrl " + url + ": " + e);
			return null;
		}
	}

	/** The parsed document, or null when xml is null or not well-formed XML. */
	public Document getDomElement(String xml) {
		// A null xml makes the StringReader throw, and that is caught below as null.
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			Log.e("Error", "getDomElement: " + e);
			return null;
		}
	}

	/** Text of the first element named tag inside item, or "" when there is none. */
	public String getValue(Element item, String tag) {
		NodeList n = item.getElementsByTagName(tag);
		if (n.getLength() == 0) {
			return "";
		}
		// getTextContent joins the text of every descendant of the element.
		return n.item(0).getTextContent();
	}
}
