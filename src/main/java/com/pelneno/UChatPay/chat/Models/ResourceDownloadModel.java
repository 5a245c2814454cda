/*
 * Holds a resource URL, its type and a downloaded flag, and makes them Parcelable so they can
 * travel in Intents or Bundles; writeToParcel and the Parcel constructor handle the same three
 * fields in the same order.
 */
package com.pelneno.UChatPay.chat.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class ResourceDownloadModel implements Parcelable {

    private String url = "";
    private String res_type = "";
    private boolean download_status = false;

    /**
     * Fields must be read in exactly the order writeToParcel writes them (url, res_type, then the
     * flag byte); reordering either side would mix up the values.
     */
    protected ResourceDownloadModel(Parcel in) {
        url = in.readString();
        res_type = in.readString();
        download_status = in.readByte() != 0;
    }

    /**
     * download_status keeps its default of false.
     */
    public ResourceDownloadModel(String url, String res_type) {
        this.url = url;
        this.res_type = res_type;


    }

    public ResourceDownloadModel(String url, String res_type, boolean download_status) {
        this.url = url;
        this.res_type = res_type;
        this.download_status = download_status;


    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRes_type() {
        return res_type;
    }

    public void setRes_type(String res_type) {
        this.res_type = res_type;
    }

    public boolean isDownload_status() {
        return download_status;
    }

    public void setDownload_status(boolean download_status) {
        this.download_status = download_status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(res_type);
        // The flag is stored as byte 1 or 0, and the Parcel constructor reads any nonzero byte
        // back as true.
        dest.writeByte((byte) (download_status ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResourceDownloadModel> CREATOR = new Creator<ResourceDownloadModel>() {
        @Override
        public ResourceDownloadModel createFromParcel(Parcel in) {
            return new ResourceDownloadModel(in);
        }

        @Override
        public ResourceDownloadModel[] newArray(int size) {
            return new ResourceDownloadModel[size];
        }
    };
}
