/*
 * Read-only XMLBeans view giving an integer row count and column count.
 */
package app.ooxml;

import org.apache.xmlbeans.XmlObject;

public interface Extent extends XmlObject {

    int getRows();

    int getColumns();
}
