/*
 * XMLBeans grid returning grid widths as LongValues, as one value, by index, or as a count.
 */
package app.ooxml;

import org.apache.xmlbeans.XmlObject;

public interface TableGrid extends XmlObject {

    LongValue getGridWidth();

    LongValue getGridWidthAt(int index);

    int getGridCount();

}
