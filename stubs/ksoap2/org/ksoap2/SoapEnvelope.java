// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope, which no registry serves: a SOAP 1.1
// envelope, written for the request and read from the reply by its subclass.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** The whole request envelope as XML. */
    public abstract String write();

    /** Reads the reply envelope into bodyIn; a SOAP fault throws. */
    public abstract void parse(InputStream in) throws IOException;
}
