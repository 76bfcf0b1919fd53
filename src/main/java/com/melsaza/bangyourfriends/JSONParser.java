/*
 * Sends one HTTP request and parses the reply body as a JSON object. The parameters are
 * URL-encoded into one query string. For POST that string is written as a form body; for any other
 * method it is appended to the URL. Every failure is logged and returned as null, so callers must
 * test for null. Failures include a bad URL, no connection, an error status that makes
 * getInputStream throw, and a body that is not a JSON object.
 */
package com.melsaza.bangyourfriends;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class JSONParser {

    /**
     * GET sends params in the query, POST form-encoded; returns the answer parsed, or null when the
     * request or the parse fails.
     */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder query = new StringBuilder();
            for (NameValuePair param : params) {
                // '&' goes only between pairs. For example, [uid=1, regId=a b] becomes
                // "uid=1&regId=a+b".
                if (query.length() > 0)
                    query.append('&');
                // A null value is encoded as an empty string, so the pair still goes out as
                // "name=".
                query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
            // The comparison is exact, so "post" in lower case or any other string takes the
            // query-string path.
            boolean post = "POST".equals(method);
            // A non-POST URL always gains a '?', even when params is empty.
            HttpURLConnection connection = (HttpURLConnection) new URL(post ? url : url + "?" + query).openConnection();
            try {
                if (post) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(query.toString().getBytes(StandardCharsets.UTF_8));
                    out.close();
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream, which ends the loop. The buffer is never
                // empty, so a 0 cannot cut the body short.
                for (int n; (n = in.read(buffer)) > 0; )
                    body.write(buffer, 0, n);
                in.close();
                // The whole body is decoded as UTF-8 before parsing. A reply that is a JSON array
                // or plain text throws here and ends in the null return below.
                return new JSONObject(body.toString("UTF-8"));
            } finally {
                // The finally block disconnects both after a successful read and after any
                // exception thrown once the connection exists.
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e("JSONParser", "Request to " + url + " failed: " + e);
            return null;
        }
    }
}
