package app.ooxml;

import org.apache.xmlbeans.XmlObject;

/**
 * Visibility can be set, but it cannot be read back through this interface.
 */
public interface Visibility extends XmlObject {

    void setVisible(boolean visible);

}
