package com.pelneno.UChatPay.chat.Models;

/**
 * One sticker of a pack: its id (the file name), its path relative to the sticker folder
 * ("packId/name") and its search tags.
 */
public class ResourceElementModel {

    private String id = "";
    private String path = "";
    private String tags = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
