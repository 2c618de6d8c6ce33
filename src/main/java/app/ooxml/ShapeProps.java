/*
 * XMLBeans shape properties returning its fill, its property set and its text body.
 */
package app.ooxml;

import org.apache.xmlbeans.XmlObject;

public interface ShapeProps extends XmlObject {

    Fill getFill();

    Properties getProperties();

    TextBody getBody();
}
