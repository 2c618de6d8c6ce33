/*
 * XMLBeans object returning its Points, either as one value or by index.
 */
package app.ooxml;

import org.apache.xmlbeans.XmlObject;

public interface GradientStop extends XmlObject {

    Point getPoints();

    Point getPointAt(int index);
}
