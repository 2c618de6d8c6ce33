/*
 * XMLBeans point whose x and y are untyped Objects, each readable and settable.
 */
package app.ooxml;

import org.apache.xmlbeans.XmlObject;

public interface Point extends XmlObject {

    Object getX();

    Object getY();

    void setX(Object x);

    void setY(Object y);

}
