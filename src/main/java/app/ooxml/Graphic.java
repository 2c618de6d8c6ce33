/*
 * XMLBeans graphical-object interface returning its graphic data and its chart as LinkTargets.
 */
package app.ooxml;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;

public interface Graphic extends XmlObject {

    /**
     * Resolved by handle from the same type system that Spacing, Table, TextParagraph and
     * Transform use.
     */
    SchemaType GRAPHIC_TYPE = (SchemaType) XmlBeans.typeSystemForClassLoader(
            Graphic.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sF1327CCA741569E70F9CA8C9AF9B44B2"
    ).resolveHandle("ctgraphicalobject1ce3type");

    LinkTarget getGraphicData();

    LinkTarget getChart();
}
