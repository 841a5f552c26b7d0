/* Stand-in for ksoap2 (not served): a small SOAP 1.1 client of just what SoapServiceProcessor calls, written on kxml2. */
package org.ksoap2.serialization;

public class PropertyInfo {
    String name;
    Object value;
    Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
