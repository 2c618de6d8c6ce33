/*
 * XMLBeans object exposing its raw bytes, a compressed flag and its content.
 */
package app.ooxml;

import org.apache.xmlbeans.XmlObject;

public interface Binary extends XmlObject {

    byte[] getBytes();

    boolean isCompressed();

    Content getContent();
}
