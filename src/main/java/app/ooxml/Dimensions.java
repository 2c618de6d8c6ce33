/*
 * XMLBeans object with a readable and writable long width, plus fill and stroke styles.
 */
package app.ooxml;

import org.apache.xmlbeans.XmlObject;

public interface Dimensions extends XmlObject {


    long getWidth();

    void setWidth(long val);

    FillStyle getFill();

    FillStyle getStroke();
}
