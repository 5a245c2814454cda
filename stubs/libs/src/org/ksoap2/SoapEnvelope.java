// Stand-in for ksoap2-android (org.ksoap2.SoapEnvelope): the SOAP envelope base that HttpTransportSE posts.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    protected final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** The request document, UTF-8 encoded. */
    public abstract byte[] createRequestData() throws IOException;

    /** Reads a reply document; a SOAP Fault is thrown as an IOException. */
    public abstract void parseResponse(InputStream in) throws IOException;
}
