/*
 * XMLBeans object returning all of its Layout children as one array.
 */
package app.ooxml;

import org.apache.xmlbeans.XmlObject;

public interface LayoutList extends XmlObject {

    Layout[] getLayouts();

}
