/*
 * XMLBeans object holding an integer width value that can be read or replaced.
 */
package app.ooxml;

import org.apache.xmlbeans.XmlObject;

public interface LineWidth extends XmlObject {

    int getWidthValue();

    void setWidthValue(int width);

}
