/*
 * Holds one settings row: an ID string, a drawable resource id for the icon, a title and extra
 * text shown under the title.
 */
package com.pelneno.UChatPay.chat.adapter;

public class SettingsObject {
    public String settingsID;
    public int settingsImage;
    public String settingsName;
    public String settingsOthers;

    public SettingsObject(String settingsID, int settingsImage,String settingsName,String settingsOthers){
        this.settingsID = settingsID;
        this.settingsImage = settingsImage;
        this.settingsName = settingsName;
        this.settingsOthers = settingsOthers;
    }
}
