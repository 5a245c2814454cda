// Stand-in for ksoap2-android (org.ksoap2.serialization.SoapSerializationEnvelope): writes a SoapObject as a SOAP 1.1 request and reads the reply body.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the outgoing SoapObject as a SOAP 1.1 envelope with xsd type attributes. When reading a
 * reply, it goes to the Body's first child, turning elements that have children into SoapObjects
 * and leaf elements into their text, or null where xsi:nil is set.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET services expect the parameters in the operation's namespace. */
    public boolean dotNet;

    private Object bodyOut;
    private SoapObject bodyIn;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The reply's result: the text of a single simple result, the SoapObject of a single complex
     * one, a list when the reply holds several, null when it holds none.
     */
    public Object getResponse() throws IOException {
        // Unlike ksoap2, where an untyped leaf usually comes back as a SoapPrimitive and several
        // results as a Vector, this stub gives plain Strings and an ArrayList.
        if (bodyIn == null || bodyIn.properties.isEmpty()) {
            return null;
        }
        if (bodyIn.properties.size() == 1) {
            return bodyIn.properties.get(0).value;
        }
        List<Object> values = new ArrayList<>();
        for (PropertyInfo p : bodyIn.properties) {
            values.add(p.value);
        }
        return values;
    }

    @Override
    public byte[] createRequestData() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlSerializer xml;
        try {
            xml = XmlPullParserFactory.newInstance().newSerializer();
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
        xml.setOutput(out, "UTF-8");
        xml.startDocument("UTF-8", null);
        xml.setPrefix("i", XSI);
        xml.setPrefix("d", XSD);
        xml.setPrefix("c", ENC);
        xml.setPrefix("v", ENV);
        xml.startTag(ENV, "Envelope");
        xml.startTag(ENV, "Header");
        xml.endTag(ENV, "Header");
        xml.startTag(ENV, "Body");
        if (bodyOut instanceof SoapObject) {
            writeObject(xml, (SoapObject) bodyOut, true);
        }
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
        xml.endDocument();
        xml.flush();
        return out.toByteArray();
    }

    private void writeObject(XmlSerializer xml, SoapObject object, boolean operation) throws IOException {
        String ns = object.namespace == null ? "" : object.namespace;
        if (operation && !dotNet) {
            xml.setPrefix("n0", ns);
        } else if (dotNet) {
            xml.setPrefix("", ns);
        }
        String elementNs = operation || dotNet ? ns : "";
        xml.startTag(elementNs, object.name);
        for (PropertyInfo p : object.properties) {
            String childNs = dotNet ? ns : "";
            if (p.value instanceof SoapObject) {
                writeObject(xml, (SoapObject) p.value, false);
                continue;
            }
            xml.startTag(childNs, p.name);
            if (p.value == null) {
                xml.attribute(XSI, "nil", "true");
            } else {
                String type = xsdType(p.type != null ? p.type : p.value.getClass());
                if (type != null) {
                    xml.attribute(XSI, "type", "d:" + type);
                }
                xml.text(p.value.toString());
            }
            xml.endTag(childNs, p.name);
        }
        xml.endTag(elementNs, object.name);
    }

    private static String xsdType(Object type) {
        if (type == String.class) return "string";
        if (type == Integer.class || type == int.class) return "int";
        if (type == Long.class || type == long.class) return "long";
        if (type == Double.class || type == double.class) return "double";
        if (type == Float.class || type == float.class) return "float";
        if (type == Boolean.class || type == boolean.class) return "boolean";
        return null;
    }

    @Override
    public void parseResponse(InputStream in) throws IOException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in, null);
            // Move to the Body element, then to its first child.
            while (!(parser.getEventType() == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
                if (parser.next() == XmlPullParser.END_DOCUMENT) {
                    throw new IOException("SOAP reply has no Body");
                }
            }
            int type;
            do {
                type = parser.next();
            } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_TAG);
            if (type == XmlPullParser.END_TAG) {
                bodyIn = null;
                return;
            }
            Object body = readElement(parser);
            // A Fault fails here at parse time as a plain IOException carrying the faultstring,
            // whereas ksoap2 keeps it as the body and getResponse throws it as a SoapFault.
            if ("Fault".equals(parser.getName()) && body instanceof SoapObject) {
                throw new IOException("SOAP fault: " + faultString((SoapObject) body));
            }
            bodyIn = body instanceof SoapObject ? (SoapObject) body : null;
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }

    private static String faultString(SoapObject fault) {
        for (PropertyInfo p : fault.properties) {
            if ("faultstring".equals(p.name)) {
                return String.valueOf(p.value);
            }
        }
        return fault.toString();
    }

    /** Reads the element at START_TAG: its text, or a SoapObject when it has child elements. Ends on its END_TAG. */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        boolean hasChildren = false;
        StringBuilder text = new StringBuilder();
        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.START_TAG) {
                hasChildren = true;
                PropertyInfo p = new PropertyInfo();
                p.name = parser.getName();
                p.value = readElement(parser);
                object.properties.add(p);
            } else if (type == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (type == XmlPullParser.END_TAG || type == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        if (hasChildren) {
            return object;
        }
        return nil ? null : text.toString();
    }
}
