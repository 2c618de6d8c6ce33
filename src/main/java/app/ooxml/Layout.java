/*
 * Read-only XMLBeans view of an enabled flag, an integer offset and a fill style.
 */
package app.ooxml;

import org.apache.xmlbeans.XmlObject;

public interface Layout extends XmlObject {

    boolean isEnabled();

    int getOffset();

    FillStyle getFill();

}
