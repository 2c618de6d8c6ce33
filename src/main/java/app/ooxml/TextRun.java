/*
 * XMLBeans text run exposing its text, length, run properties, a settable name and indexed cell
 * spans.
 */
package app.ooxml;

import org.apache.xmlbeans.XmlObject;

public interface TextRun extends XmlObject {

    String getText();

    RunProperties getRunProps();

    String getName();
    void setName(String name);

    boolean isPreserved();

    CellSpan getGridCol(int index);

    int getLength();
}
