/*
 * Empty XMLBeans interface that gives an XmlObject a distinct Java type.
 */
package app.ooxml;

import org.apache.xmlbeans.XmlObject;

public interface Size extends XmlObject {

}
