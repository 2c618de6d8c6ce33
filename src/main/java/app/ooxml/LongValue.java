/*
 * XMLBeans object wrapping one long value with a matching getter and setter.
 */
package app.ooxml;

import org.apache.xmlbeans.XmlObject;

public interface LongValue extends XmlObject {

    long getLongValue();

    void setLongValue(long value);
}
