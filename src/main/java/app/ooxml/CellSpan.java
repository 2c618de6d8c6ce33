/*
 * XMLBeans object exposing one integer cell-span value through a getter.
 */
package app.ooxml;

import org.apache.xmlbeans.XmlObject;

public interface CellSpan extends XmlObject {

     int getCellSpan();
}
