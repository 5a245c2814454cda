package com.pelneno.UChatPay.upay.old.others;

import com.pelneno.UChatPay.chat.activity.BaseActivityChat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * One HTTP request to the main API: new RestClient(url), AddHeader and AddParam, then Execute or
 * Execute1 (the same request) with GET, which sends the parameters as the query string, or POST,
 * which sends them as a url-encoded form. The body is kept whatever the status code, since error
 * answers carry {"error": ...}; getResponse() returns it, or null when no answer came.
 */
public class RestClient {

    public enum RequestMethod {
        GET,
        POST
    }

    private final ArrayList<String[]> params = new ArrayList<>();
    private final ArrayList<String[]> headers = new ArrayList<>();
    private final String url;
    private String response;
    private int responseCode;
    private byte[] responseBytes;
    private String contentType;

    public RestClient(String url) {
        this.url = url;
    }

    public String getResponse() {
        return response;
    }

    public void AddParam(String name, String value) {
        params.add(new String[]{name, value});
    }

    public void AddHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void Execute(RequestMethod method) throws Exception {
        executeRequest(method);
        response = new String(responseBytes, "UTF-8");
    }

    public void Execute1(RequestMethod method) throws Exception {
        Execute(method);
    }

    /**
     * Posts the request and saves the answer's bytes as the profile picture file of id (the file
     * BaseActivityChat.getProfilePicture names), returning its path; "" when the answer is an
     * error, JSON or empty, that is, when there is no picture.
     */
    public String Executenewdownload(RequestMethod method, String id) throws Exception {
        executeRequest(method);
        if (responseCode != HttpURLConnection.HTTP_OK || responseBytes.length == 0
                || (contentType != null && (contentType.contains("json") || contentType.contains("text")))) {
            response = new String(responseBytes, "UTF-8");
            return "";
        }
        File file = BaseActivityChat.getProfilePicture(id);
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(responseBytes);
        } finally {
            out.close();
        }
        response = file.getAbsolutePath();
        return response;
    }

    private void executeRequest(RequestMethod method) throws Exception {
        String query = encodeParams();
        String target = url;
        if (method == RequestMethod.GET && query.length() > 0) {
            target = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        connection.setRequestMethod(method.name());
        for (String[] header : headers) {
            connection.addRequestProperty(header[0], header[1]);
        }
        try {
            if (method == RequestMethod.POST) {
                byte[] body = query.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            responseCode = connection.getResponseCode();
            contentType = connection.getContentType();
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            responseBytes = in == null ? new byte[0] : readAll(in);
        } finally {
            connection.disconnect();
        }
    }

    private String encodeParams() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String[] param : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(param[1] == null ? "" : param[1], "UTF-8"));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
