/*
 * Fetches an XML file by HTTP GET, with 5-second connect and read timeouts, and walks it with a
 * pull parser. The trimmed text of the versionid, versionmsg and versionurl elements is copied
 * into a MyVersionInfo. The stream and the connection are closed in a finally block whatever the
 * parse does, and a document without versionid yields null.
 */
package com.dalberen.study.util;

import android.util.Xml;

import com.dalberen.study.model.MyVersionInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the version record (versionid, versionmsg, versionurl) from an XML file on the server.
 * Does network I/O, so it must run on a worker thread.
 */
public class VersionService {

    /**
     * Returns null when the XML has no versionid.
     */
    public MyVersionInfo getVersionInfo(String url, String charset) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        MyVersionInfo info = new MyVersionInfo();
        InputStream in = conn.getInputStream();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, charset);
            int event = parser.getEventType();
            // Tags are matched at any depth in the document, and a repeated tag overwrites the
            // earlier value, so the last one wins.
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("versionid".equals(tag)) {
                        // nextText leaves the parser on the END_TAG, so the next() at the bottom
                        // of the loop moves past it.
                        info.versionid = parser.nextText().trim();
                    } else if ("versionmsg".equals(tag)) {
                        info.versionmsg = parser.nextText().trim();
                    } else if ("versionurl".equals(tag)) {
                        info.versionurl = parser.nextText().trim();
                    }
                }
                event = parser.next();
            }
        } finally {
            in.close();
            conn.disconnect();
        }
        if (info.versionid == null) {
            return null;
        }
        return info;
    }
}
