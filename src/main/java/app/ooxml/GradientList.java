/*
 * XMLBeans object returning gradient stops as Points, either as one value or by index.
 */
package app.ooxml;

import org.apache.xmlbeans.XmlObject;

public interface GradientList extends XmlObject {

    Point getStops();

    Point getStopAt(int index);

}
