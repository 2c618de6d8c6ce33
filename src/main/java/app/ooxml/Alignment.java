/*
 * An XMLBeans string enum type that declares no values of its own.
 */
package app.ooxml;

import org.apache.xmlbeans.StringEnumAbstractBase;

public final class Alignment extends StringEnumAbstractBase {

    protected Alignment() {
        super(null, 0);
    }
}
