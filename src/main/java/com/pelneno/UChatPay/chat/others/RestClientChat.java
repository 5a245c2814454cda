/*
 * Collects parameters and headers in the order they are added. Execute builds one url-encoded
 * query string and appends it to the address for GET, or sends it as a fixed-length body for POST.
 * It then stores the decoded body in response, reading the error stream for status 400 and above
 * so the caller sees the server's error text. Execute blocks the calling thread, with a 30-second
 * connect limit and a 60-second read limit. Both read helpers decode UTF-8 and end every line with
 * a newline.
 */
package com.pelneno.UChatPay.chat.others;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * One HTTP request from the chat's wallet screens to the main API: new RestClientChat(url),
 * AddHeader and AddParam, then Execute with GET (parameters as the query string) or POST
 * (parameters as a url-encoded form). The body is kept whatever the status code; getResponse()
 * returns it, or null when no answer came. convertStreamToString reads the chat uploads' answers.
 */
public class RestClientChat {

    public enum RequestMethod {
        GET,
        POST
    }

    /**
     * Pairs rather than a map, so repeated names are all sent, in order.
     */
    private final ArrayList<String[]> params = new ArrayList<>();
    private final ArrayList<String[]> headers = new ArrayList<>();
    private final String url;
    /**
     * null until an Execute reads an answer; an Execute that throws leaves the earlier value in
     * place.
     */
    private String response;

    public RestClientChat(String url) {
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
        StringBuilder query = new StringBuilder();
        for (String[] param : params) {
            if (query.length() > 0) {
                query.append('&');
            }
            // A null value is sent as an empty one ("name="). Example: name "a b" with value "x&y"
            // is encoded as a+b=x%26y.
            query.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(param[1] == null ? "" : param[1], "UTF-8"));
        }
        String target = url;
        if (method == RequestMethod.GET && query.length() > 0) {
            // Joins with & when the address already has a query: "/api?v=1" plus "id=5" gives
            // "/api?v=1&id=5".
            target = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        connection.setRequestMethod(method.name());
        for (String[] header : headers) {
            // addRequestProperty keeps earlier values for the same name instead of replacing them.
            connection.addRequestProperty(header[0], header[1]);
        }
        try {
            if (method == RequestMethod.POST) {
                byte[] body = query.toString().getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length mode sends a Content-Length; a POST with no parameters sends an
                // empty body.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // getInputStream throws for error codes, so those are read from getErrorStream, which
            // can be null when there is no body; response is then "".
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response = in == null ? "" : readFully(in);
        } finally {
            connection.disconnect();
        }
    }

    private static String readFully(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so every line, the last included, gets "\n" back,
                // and "\r\n" becomes "\n".
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * The stream's text, each line ended with "\n"; the stream is closed.
     */
    public static String convertStreamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
