/*
 * Exposes the XmlBeans schema type for a relationship reference element, resolved once when the
 * interface is initialized from a compiled type system loaded through this interface's class
 * loader.
 */
package ooxml.signature;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;

public interface RelationshipReference extends XmlObject {
    public static final SchemaType relationshipReferenceType = ((SchemaType) XmlBeans.typeSystemForClassLoader(RelationshipReference.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s8C3F193EE11A2F798ACF65489B9E6078").resolveHandle("relationshipreference8903doctype"));
}
