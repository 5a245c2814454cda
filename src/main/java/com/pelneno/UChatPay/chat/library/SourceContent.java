package com.pelneno.UChatPay.chat.library;

import java.util.ArrayList;
import java.util.List;

/**
 * What a link preview found: the link as given, the address after redirects, its host
 * (cannonicalUrl), the page title and description, and the image addresses it names (og:image
 * first). Every text field is "" when nothing was found.
 */
public class SourceContent {

    private String url = "";
    private String finalUrl = "";
    private String cannonicalUrl = "";
    private String title = "";
    private String description = "";
    private List<String> images = new ArrayList<>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFinalUrl() {
        return finalUrl;
    }

    public void setFinalUrl(String finalUrl) {
        this.finalUrl = finalUrl;
    }

    public String getCannonicalUrl() {
        return cannonicalUrl;
    }

    public void setCannonicalUrl(String cannonicalUrl) {
        this.cannonicalUrl = cannonicalUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
