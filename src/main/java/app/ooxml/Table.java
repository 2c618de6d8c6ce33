/*
 * XMLBeans table element that gives its rows as an array, by index, as the last row or as a count,
 * plus its property, style and grid parts. TableFactory either creates an empty table or parses
 * XML text, and both calls use TABLE_TYPE as the schema type.
 */
package app.ooxml;

import org.apache.poi.POIXMLTypeLoader;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

public interface Table extends XmlObject {

    final class TableFactory {

        public static Table newInstance() {
            return (Table) POIXMLTypeLoader.newInstance(Table.TABLE_TYPE,  null);
        }

        public static Table parseTable(String xmlText, XmlOptions options) throws XmlException {
            // Throws XmlException when the text cannot be parsed, so callers must handle it.
            return (Table) POIXMLTypeLoader.parse(xmlText, Table.TABLE_TYPE, options);
        }
    }

    SchemaType TABLE_TYPE = (SchemaType) XmlBeans.typeSystemForClassLoader(
            Table.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sF1327CCA741569E70F9CA8C9AF9B44B2"
    ).resolveHandle("cttable5f3ftype");


    Row[] getRows();

    Row getLastRow();

    Row getRowAt(int index);

    int getRowCount();

    boolean isEmpty();


    TableGrid getTableProps();

    TableGrid getTableStyle();

    TblElement getTblPr();

    TblElement getTblGrid();
}
