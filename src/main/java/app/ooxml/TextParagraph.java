/*
 * XMLBeans text paragraph giving access to its runs, text style, references and paragraph
 * properties, which can be read, replaced, created on demand or reset. Convenience accessors read
 * and write alignment, indentation and spacing as plain integers and report bidirectional and
 * right-to-left state. TextParagraphFactory builds empty paragraphs of TEXT_PARAGRAPH_TYPE,
 * resolved from the same type system as the other element types.
 */
package app.ooxml;

import org.apache.poi.POIXMLTypeLoader;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;

public interface TextParagraph extends XmlObject {

    RunElement[] getRuns();

    RunElement getRunAt(int index);
    RunElement getFirstRun();
    void clearRuns();

    TextStyle getTextStyle();
    TextStyle addTextStyle();

    Reference getReferenceAt(int index);


    // 段落属性
    TextProperties getParagraphProps();

    void setParagraphProps(TextProperties props);

    TextProperties ensureParagraphProps();

    void resetFormatting();

    boolean isBidi();

    boolean isRtl();

    int getAlignment();

    void setAlignment(int align);

    int getIndentation();

    void setIndentation(int twips);

    int getSpacingValue();

    void setSpacing(int value);

    SectionProperties getSectionProps();

    final class TextParagraphFactory {
        public static TextParagraph newInstance(){
            return (TextParagraph) POIXMLTypeLoader.newInstance(TEXT_PARAGRAPH_TYPE, null);
        }

    }

    SchemaType TEXT_PARAGRAPH_TYPE = (SchemaType) XmlBeans.typeSystemForClassLoader(TextParagraph.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sF1327CCA741569E70F9CA8C9AF9B44B2").resolveHandle("cttextparagraphcaf2type");
}
