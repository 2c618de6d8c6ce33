/*
 * An XmlBeans element whose format and value are set as strings.
 */
package ooxml.signature;

import org.apache.xmlbeans.XmlObject;

public interface SignatureTime extends XmlObject {
    void setFormat(String str);

    void setValue(String str);
}
