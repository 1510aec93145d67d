// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapPrimitive, which no registry serves:
// a simple value read from a SOAP reply.
package org.ksoap2.serialization;

public class SoapPrimitive {
    String namespace;
    String name;
    Object value;

    public SoapPrimitive(String namespace, String name, Object value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? null : value.toString();
    }
}
