/*
 * XMLBeans object pairing a start Position with an end Position.
 */
package app.ooxml;

import org.apache.xmlbeans.XmlObject;

public interface Pair extends XmlObject {


    Position getStart();

    Position getEnd();

}
