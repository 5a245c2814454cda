// Stand-in for ksoap2-android (org.ksoap2.HeaderProperty): one HTTP header sent with or received from a SOAP call.
package org.ksoap2;

public class HeaderProperty {

    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
