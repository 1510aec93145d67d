// Stand-in for ksoap2-android's org.ksoap2.HeaderProperty, which no registry serves: an HTTP
// header that HttpTransportSE adds to its request. Only the members the app calls.
package org.ksoap2;

public class HeaderProperty {
    private String key;
    private String value;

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
