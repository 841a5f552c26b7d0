/* Stand-in for ksoap2 (not served): a small SOAP 1.1 client of just what SoapServiceProcessor calls, written on kxml2. */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs the envelope with its SOAPAction and reads the text of the method's result element, the
 * first element inside the answer's method element, or the fault string of a SOAP fault.
 */
public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws Exception {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        KXmlSerializer xml = new KXmlSerializer();
        xml.setOutput(new OutputStreamWriter(request, StandardCharsets.UTF_8));
        xml.startDocument("UTF-8", null);
        ((SoapSerializationEnvelope) envelope).write(xml);
        xml.endDocument();
        xml.flush();

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            request.writeTo(out);
        }
        int code = connection.getResponseCode();
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null)
            throw new IOException("HTTP " + code);
        try (InputStream answer = in) {
            KXmlParser parser = new KXmlParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new InputStreamReader(answer, StandardCharsets.UTF_8));
            // Unlike ksoap2, which parses the whole body into a SoapObject whose first property
            // getResponse returns, this stub keeps only the text of one result element as a
            // SoapPrimitive, so complex results lose their structure.
            envelope.bodyIn = new SoapPrimitive(readResult(parser, code));
        } finally {
            connection.disconnect();
        }
    }

    private static String readResult(XmlPullParser parser, int code) throws Exception {
        int depth = -1;
        boolean fault = false;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG)
                continue;
            // A SOAP fault's text is thrown here as a plain IOException, whereas ksoap2 reports
            // faults as SoapFault.
            if (parser.getName().equals("Fault"))
                fault = true;
            else if (parser.getName().equals("faultstring"))
                throw new IOException(parser.nextText());
            else if (parser.getName().equals("Body") && SoapEnvelope.ENV.equals(parser.getNamespace()))
                depth = parser.getDepth();
            else if (depth > 0 && !fault && parser.getDepth() == depth + 2)
                return parser.nextText();
        }
        throw new IOException("No result in the answer (HTTP " + code + ")");
    }
}
