/*
 * An XmlBeans string element whose content is read with getText.
 */
package ooxml.signature;

import org.apache.xmlbeans.XmlString;

public interface SignatureText extends XmlString {
    String getText();
}
