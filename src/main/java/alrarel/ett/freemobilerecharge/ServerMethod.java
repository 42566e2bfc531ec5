/*
 * Performs the app's blocking HTTP calls. postParams turns a map into a URL-encoded form body, and
 * request sends it, or sends a GET when there is no body, returning the answer text. Every failure
 * becomes "", from encoding to timeouts to a non-2xx status, and callers treat "" as no answer.
 * Both methods must run off the main thread, as Globals.backend arranges.
 */
package alrarel.ett.freemobilerecharge;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class ServerMethod {

    /**
     * Sends the values as a form POST and returns the body of the answer, or "" on any failure.
     */
    public static String postParams(String url, Map<String, String> values) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> value : values.entrySet()) {
                // Pairs are joined with & in the map's iteration order, and keys and values are
                // encoded, e.g. a value "a b&c" becomes "a+b%26c".
                if (form.length() > 0) form.append('&');
                // A null value is sent as an empty value, e.g. "key=".
                form.append(URLEncoder.encode(value.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value.getValue() == null ? "" : value.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
        return request(url, form.toString());
    }

    /**
     * A GET when form is null, else a form POST; the body of a 2xx answer, or "" on any failure.
     */
    static String request(String url, String form) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (form != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // Any status outside 200 to 299, such as 404 or 500, returns "" without reading the
            // body.
            if (conn.getResponseCode() / 100 != 2) return "";
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies in 4 KB chunks until read signals the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            // Runs on every path, including the early "" returns and exceptions.
            if (conn != null) conn.disconnect();
        }
    }
}
