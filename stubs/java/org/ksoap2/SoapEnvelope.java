/* Stand-in for ksoap2 (not served): a small SOAP 1.1 client of just what SoapServiceProcessor calls, written on kxml2. */
package org.ksoap2;

import org.kxml2.kdom.Element;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Element[] headerOut;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }
}
