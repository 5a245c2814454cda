/*
 * Plain bean for one sticker pack: the string fields start empty and the list starts empty, so
 * nothing here is null unless a setter passes null.
 */
package com.pelneno.UChatPay.chat.Models;

import java.util.ArrayList;

/**
 * One sticker pack: its id, name, thumbnail path ("packId/name") and its stickers.
 */
public class ResourceMasterModel {

    private String id = "";
    private String name = "";
    private String thumbnail = "";
    private ArrayList<ResourceElementModel> resourceElement = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public ArrayList<ResourceElementModel> getResourceElement() {
        return resourceElement;
    }

    /**
     * Replaces the list reference; getResourceElement hands back this same list, so adding to it
     * changes the pack.
     */
    public void setResourceElement(ArrayList<ResourceElementModel> resourceElement) {
        this.resourceElement = resourceElement;
    }
}
