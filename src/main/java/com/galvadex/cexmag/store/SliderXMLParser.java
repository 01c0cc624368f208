package com.galvadex.cexmag.store;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Fetches the store slider feed (StoreActivity.URL) and parses it into a DOM document.
 */
public class SliderXMLParser {

	/** Returns the feed text, or null when the fetch fails or the server answers other than 200. */
	public String getXmlFromUrl() {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(StoreActivity.URL).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			con.setUseCaches(false);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int c;
			while ((c = in.read(buffer)) != -1)
				out.write(buffer, 0, c);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.d("SliderXMLParser", "feed fetch failed: " + e);
			return null;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	/** Parses the feed text; returns null when it is not well-formed XML. */
	public Document getDomElement(String xml) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			return builder.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			Log.d("SliderXMLParser", "feed parse failed: " + e);
			return null;
		}
	}
}
