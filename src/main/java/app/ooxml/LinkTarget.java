/*
 * XMLBeans object carrying a URI string that callers can read or overwrite.
 */
package app.ooxml;

import org.apache.xmlbeans.XmlObject;

public interface LinkTarget extends XmlObject {


    String getUri();

    void setUri(String uri);

}
