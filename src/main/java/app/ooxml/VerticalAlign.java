/*
 * Closed XMLBeans string enum of five vertical alignments, auto, t, ctr, base and b, coded 1 to 5
 * in that order.
 */
package app.ooxml;

import org.apache.xmlbeans.StringEnumAbstractBase;

public final class VerticalAlign extends StringEnumAbstractBase {

    public static final Table VALUES_TABLE = new StringEnumAbstractBase.Table(new VerticalAlign[]{
        new VerticalAlign("auto", 1),
        new VerticalAlign("t", 2),
        new VerticalAlign("ctr", 3),
        new VerticalAlign("base", 4),
        new VerticalAlign("b", 5),
    });

    private VerticalAlign(String s, int i) {
        super(s, i);
    }


    public static VerticalAlign forIntValue(int i) {
        // For example, code 3 yields the ctr constant.
        return (VerticalAlign)VALUES_TABLE.forInt(i);
    }
}
