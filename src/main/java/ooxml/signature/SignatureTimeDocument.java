/*
 * Wraps a signature-time document. Its schema type is resolved from the same compiled type system
 * as RelationshipReference, Factory.create makes a new instance through POI's type loader with no
 * options, and getSignatureTime reaches the inner element.
 */
package ooxml.signature;

import org.apache.poi.POIXMLTypeLoader;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;

public interface SignatureTimeDocument extends XmlObject {
    public static final SchemaType signatureTimeType = ((SchemaType) XmlBeans.typeSystemForClassLoader(SignatureTimeDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s8C3F193EE11A2F798ACF65489B9E6078").resolveHandle("signaturetime9c91doctype"));

    final class Factory {
        public static SignatureTimeDocument create() {
            return (SignatureTimeDocument) POIXMLTypeLoader.newInstance(SignatureTimeDocument.signatureTimeType, null);
        }
    }

    SignatureTime getSignatureTime();
}
