package com.pelneno.UChatPay.upay.old.adapter;

/**
 * A security image offered at sign-up or in the security settings: its id, the image the grid
 * shows, and the image path stored as the chosen one.
 */
public class SecurityImagesObject {

    private final String id;
    private final String uba_image;
    private final String image_path;

    public SecurityImagesObject(String id, String uba_image, String image_path) {
        this.id = id;
        this.uba_image = uba_image;
        this.image_path = image_path;
    }

    public String getId() {
        return id;
    }

    public String getUba_image() {
        return uba_image;
    }

    public String getImage_path() {
        return image_path;
    }
}
