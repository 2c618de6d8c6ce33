/*
 * XMLBeans path element with settable long left and top offsets and read access to its size,
 * rectangle, gradient list, gradient stop and bounding box. TransformFactory creates empty
 * instances of TRANSFORM_TYPE, which is resolved from the shared type system.
 */
package app.ooxml;

import org.apache.poi.POIXMLTypeLoader;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;

public interface Transform extends XmlObject {

    final class TransformFactory
    {
        public static Transform newInstance() {
          return (Transform) POIXMLTypeLoader.newInstance(Transform.TRANSFORM_TYPE, null);
        }
    }

    SchemaType TRANSFORM_TYPE = (SchemaType) XmlBeans.typeSystemForClassLoader(Transform.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sF1327CCA741569E70F9CA8C9AF9B44B2").resolveHandle("ctpath2d73d2type");

    long getLeft();

    void setLeft(long value);

    long getTop();

    void setTop(long value);

    Size getSize();

    Rect getRect();

    GradientList getGradientList();

    GradientStop getGradientStop();

    BoundingBox getBoundingBox();

}
