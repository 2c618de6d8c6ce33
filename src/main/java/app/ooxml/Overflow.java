/*
 * Closed XMLBeans string enum with two values, overflow coded 1 and clip coded 2, looked up by
 * integer code.
 */
package app.ooxml;

import org.apache.xmlbeans.StringEnumAbstractBase;

public final class Overflow extends StringEnumAbstractBase {

    public static final Table VALUES_TABLE = new StringEnumAbstractBase.Table(new Overflow[] {
        new Overflow("overflow", 1),
        new Overflow("clip", 2),
    });


    private Overflow(String s, int i)
    {
        super(s, i);
    }

    public static Overflow forIntValue(int i) {
        // Casts the table's entry for the code, so 1 gives the overflow constant and 2 gives clip.
        return (Overflow)VALUES_TABLE.forInt(i);
    }

}
