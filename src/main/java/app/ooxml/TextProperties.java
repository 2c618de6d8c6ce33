/*
 * XMLBeans paragraph-properties element that gathers bidirectional and right-to-left flags,
 * indentation, alignment, kinsoku, word wrap, tabs, automatic spacing, punctuation, keep and
 * page-break flags, numbering, shading, borders, frames, section properties and the paragraph-mark
 * run. Most settings appear as an is or get query paired with a set or reset method. Spacing comes
 * as four Spacing objects, before, after, line and before-lines, three of which have setters,
 * while add methods create extension, shading and paragraph-mark-run children.
 */
package app.ooxml;

import org.apache.xmlbeans.XmlObject;

public interface TextProperties extends XmlObject {

    boolean isBidi();

    boolean isRelBidi();

    boolean isRightToLeft();

    void unsetRtl();

    int getIndent();

    void resetIndent();

    int getTextAlignment();

    void setKinsoku(int kinsoku);

    void resetKinsoku();

    boolean isSuppressOverlap();

    void setWordWrap(int wrap);

    int getWordWrap();

    void resetWidowControl();

    void resetAdjustRightInd();

    boolean isSnapToGridEnabled();

    void resetSnapToGrid();

    VerticalAlign getVAlign();

    /**
     * Takes one of the VerticalAlign constants, coded 1 for auto through 5 for b.
     */
    void setVerticalAlign(VerticalAlign valign);

    void resetContextualSpacing();

    boolean isContextualSpacing();

    Extension getExtensions();

    Extension addExtensions();

    boolean isSuppressAutoHyphens();

    void resetSuppressAutoHyphens();

    void setDefaultTabs(int twips);

    /**
     * Default tabs are set from a plain int but read back as an IntElement object.
     */
    IntElement getDefaultTabs();

    void resetDefaultTabs();

    Tabs getTabs();

    Tabs getTabStops();

    void resetTabs();

    boolean isAutoSpacing();

    boolean isAutoSpaceDN();

    boolean isAutoSpaceDE();

    boolean isBidiVisual();

    boolean isSuppressLineNumbers();

    void resetFontAlignment();

    void setFontAlignment(int val);

    int getFontAlign();

    boolean isBidiPresent();

    void resetBidi();

    boolean isRightToLeftPresent();

    boolean isKinsoku();

    Spacing getSpacingBefore();

    Spacing getSpacingAfter();

    Spacing getSpacingLine();

    Spacing getSpacingBeforeLines();

    void setSpacingLine(Spacing val);

    void setSpacingBefore(Spacing val);

    void setSpacingAfter(Spacing val);

    int getLineSpacing();

    boolean isHangingPunct();

    void resetHangingPunct();

    boolean isOverflowPunct();

    boolean isTopLinePunct();

    boolean isMirrorIndents();

    void resetMirrorIndents();

    boolean isTextboxTightWrap();

    void resetTextboxTightWrap();

    boolean isKeepNext();

    void resetKeepNext();

    boolean isPageBreakBefore();

    void resetPageBreakBefore();

    boolean isKeepLines();

    void resetKeepLines();

    void resetOutlineLevel();

    NumPr getNumPr();

    NumPr getNumberingPr();

    Shading getShd();

    Shading addShd();

    TextStyle getTextStyle();

    Border getBorder();

    Border getBorders();

    SectPrHolder.SectPr getSectPr();
    void setSectPr(SectPrHolder.SectPr sectPr);

    FrameProps getFrameProps();

    FrameProps getFrame();

    ParagraphMarkRun getParagraphMarkRun();

    ParagraphMarkRun addParagraphMarkRun();
}
