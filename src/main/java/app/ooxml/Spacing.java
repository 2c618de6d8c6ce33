/*
 * XMLBeans text-spacing element: it reports whether before spacing is present and whether spacing
 * is automatic, returns the before and after rules and the after and line widths, and can unset
 * the after and line parts. SpacingFactory creates empty instances of the schema type resolved at
 * the bottom.
 */
package app.ooxml;

import org.apache.poi.POIXMLTypeLoader;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;

public interface Spacing extends XmlObject {



    public boolean hasBeforeSpacing();

    boolean isAutoSpacing();


    IntValue getBeforeRule();

    LineWidth getAfterValue();

    void unsetAfter();

    LineWidth getLineProps();

    void unsetLine();


    final class SpacingFactory {
        public static Spacing newInstance() {
            return (Spacing) POIXMLTypeLoader.newInstance(Spacing.SPACING_TYPE,  null);
        }
    }

    IntValue getAfterRule();

    SchemaType SPACING_TYPE = (SchemaType) XmlBeans.typeSystemForClassLoader(
            Spacing.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sF1327CCA741569E70F9CA8C9AF9B44B2"
    ).resolveHandle("cttextspacingef87type");
}
