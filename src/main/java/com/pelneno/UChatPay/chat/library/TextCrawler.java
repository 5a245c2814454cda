/*
 * makePreview starts one AsyncTask per call: onPreExecute calls onPre, and doInBackground takes
 * the first address from extractUrl and fetches it with Jsoup within a 10-second timeout. It then
 * fills a SourceContent, which onPostExecute passes to onPos with the task's isNull flag. The
 * title falls back from og:title to the title tag, and the description from og:description to the
 * description meta tag. The image list holds og:image, then every img src resolved to an absolute
 * address, without duplicates.
 */
package com.pelneno.UChatPay.chat.library;

import android.net.Uri;
import android.os.AsyncTask;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.List;

/**
 * Builds a link preview: fetches the first http(s) link of a text (a bare "host/path" gets
 * "http://"), follows redirects and reads the page's Open Graph or plain title, description and
 * images.
 */
public class TextCrawler {

    private static final int TIMEOUT_MS = 10000;

    public void makePreview(LinkPreviewCallback callback, String text) {
        new GetCode(callback).execute(text);
    }

    private static class GetCode extends AsyncTask<String, Void, SourceContent> {

        private final LinkPreviewCallback callback;
        /**
         * Stays true unless the page was fetched and parsed without error; the worker sets it and
         * onPostExecute reads it afterwards.
         */
        private boolean isNull = true;

        GetCode(LinkPreviewCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            if (callback != null) {
                callback.onPre();
            }
        }

        @Override
        protected SourceContent doInBackground(String... params) {
            SourceContent content = new SourceContent();
            String url = extractUrl(params[0]);
            content.setUrl(url);
            content.setFinalUrl(url);
            // No address in the text: the network is skipped and the empty content is reported
            // with isNull true.
            if (url.isEmpty()) {
                return content;
            }
            try {
                Connection.Response response = Jsoup.connect(url)
                        .userAgent("Mozilla")
                        .timeout(TIMEOUT_MS)
                        .followRedirects(true)
                        .execute();
                // After redirects this is the address that finally answered, which may differ from
                // url.
                String finalUrl = response.url().toString();
                content.setFinalUrl(finalUrl);
                content.setCannonicalUrl(cannonicalPage(finalUrl));
                Document doc = response.parse();

                content.setTitle(first(meta(doc, "og:title"), doc.title()));
                content.setDescription(first(meta(doc, "og:description"), meta(doc, "description")));

                List<String> images = content.getImages();
                String ogImage = meta(doc, "og:image");
                if (!ogImage.isEmpty()) {
                    images.add(ogImage);
                }
                for (Element img : doc.select("img[src]")) {
                    String src = img.absUrl("src");
                    // absUrl yields "" when src cannot be resolved, so those entries are dropped;
                    // contains also skips an og:image that is repeated as an img.
                    if (!src.isEmpty() && !images.contains(src)) {
                        images.add(src);
                    }
                }
                isNull = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return content;
        }

        @Override
        protected void onPostExecute(SourceContent content) {
            if (callback != null) {
                callback.onPos(content, isNull);
            }
        }
    }

    // the first whitespace-separated word that looks like a web address
    static String extractUrl(String text) {
        if (text == null) {
            return "";
        }
        // Trimming first keeps leading whitespace from producing an empty first word.
        for (String word : text.trim().split("\\s+")) {
            String lower = word.toLowerCase();
            if (lower.startsWith("http://") || lower.startsWith("https://")) {
                return word;
            }
            // a period that only ends the word ("Hello.") does not make it an address; "example.com." still is one
            if (lower.startsWith("www.") || (lower.replaceAll("\\.+$", "").contains(".") && !lower.startsWith("."))) {
                return "http://" + word;
            }
        }
        return "";
    }

    static String cannonicalPage(String url) {
        // getHost is null when the text has no scheme and authority, and then the whole url is
        // used instead.
        String host = Uri.parse(url).getHost();
        return host == null ? url : host;
    }

    private static String meta(Document doc, String name) {
        // Matches either attribute, because Open Graph tags use property and others use name; the
        // first match in document order wins.
        Element el = doc.selectFirst("meta[property=" + name + "], meta[name=" + name + "]");
        return el == null ? "" : el.attr("content").trim();
    }

    private static String first(String a, String b) {
        // a is already trimmed by meta; b may be null, and is trimmed when it is used.
        return a.isEmpty() ? (b == null ? "" : b.trim()) : a;
    }
}
