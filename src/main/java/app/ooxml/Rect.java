/*
 * XMLBeans rectangle given by an origin Point and an extent Point.
 */
package app.ooxml;

import org.apache.xmlbeans.XmlObject;

public interface Rect extends XmlObject {

    Point getOrigin();

    Point getExtentPoint();
}
