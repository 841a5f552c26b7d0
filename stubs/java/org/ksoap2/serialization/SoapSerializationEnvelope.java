/* Stand-in for ksoap2 (not served): a small SOAP 1.1 client of just what SoapServiceProcessor calls, written on kxml2. */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Writes the request envelope (header elements, then the method element with one child per
 * property) and holds the answer's result.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public Object getResponse() {
        return bodyIn;
    }

    public void write(XmlSerializer xml) throws IOException {
        xml.setPrefix("soap", ENV);
        xml.startTag(ENV, "Envelope");
        xml.startTag(ENV, "Header");
        if (headerOut != null) {
            for (Element header : headerOut)
                header.write(xml);
        }
        xml.endTag(ENV, "Header");
        xml.startTag(ENV, "Body");
        SoapObject method = (SoapObject) bodyOut;
        // .NET services take the method's parameters in its own namespace.
        xml.setPrefix("", method.namespace);
        xml.startTag(method.namespace, method.name);
        for (PropertyInfo property : method.properties) {
            String namespace = dotNet ? method.namespace : "";
            xml.startTag(namespace, property.name);
            if (property.value != null)
                xml.text(property.value.toString());
            xml.endTag(namespace, property.name);
        }
        xml.endTag(method.namespace, method.name);
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
    }
}
