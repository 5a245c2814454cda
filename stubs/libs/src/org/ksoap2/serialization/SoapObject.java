// Stand-in for ksoap2-android (org.ksoap2.serialization.SoapObject): a SOAP element (operation call or complex reply) and its properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a namespace, a name and ordered properties; toString prints name{key=value; }.
 */
public class SoapObject {

    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (PropertyInfo p : properties) {
            sb.append(p.name).append('=').append(p.value).append("; ");
        }
        return sb.append('}').toString();
    }
}
