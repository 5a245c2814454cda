// Stand-in for GDriveRest (com.ammarptn.gdriverest.GoogleDriveFileHolder): what the Drive stand-in reports about one stored file or folder.
package com.ammarptn.gdriverest;

/** Read by the app through Gson, by field name: id, name, modifiedTime.value, size. */
public class GoogleDriveFileHolder {

    private String id;
    private String name;
    private ModifiedTime modifiedTime;
    private long size;

    GoogleDriveFileHolder(String id, String name, long modifiedMillis, long size) {
        this.id = id;
        this.name = name;
        this.modifiedTime = new ModifiedTime(modifiedMillis);
        this.size = size;
    }

    /** A time as milliseconds since the epoch, in "value". */
    static class ModifiedTime {
        private long value;

        ModifiedTime(long value) {
            this.value = value;
        }
    }
}
