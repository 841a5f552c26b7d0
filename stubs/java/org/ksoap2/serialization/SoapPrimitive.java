/* Stand-in for ksoap2 (not served): a small SOAP 1.1 client of just what SoapServiceProcessor calls, written on kxml2. */
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
