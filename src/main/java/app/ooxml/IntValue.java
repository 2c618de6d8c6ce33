/*
 * XMLBeans object wrapping one integer value with a getter and a setter.
 */
package app.ooxml;

import org.apache.xmlbeans.XmlObject;

public interface IntValue extends XmlObject {

    int getIntValue();

    void setIntValue(int value);

}
