/*
 * XMLBeans object describing a box by its minimum and maximum Points.
 */
package app.ooxml;

import org.apache.xmlbeans.XmlObject;

public interface BoundingBox extends XmlObject {

    Point getMin();

    Point getMax();

}
