package kd.bos.impt;

import java.io.InputStream;
import java.util.Iterator;

import javax.xml.parsers.SAXParserFactory;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xssf.eventusermodel.ReadOnlySharedStringsTable;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Reads the first sheet of an .xlsx stream with POI's event API and hands its rows to a SheetHandler, so a file
 * of any size is parsed row by row. An interrupted handler stops the reading; its endDocument still runs.
 */
public class ExcelReader {

    public static void read(InputStream in, SheetHandler handler) throws Exception {
        OPCPackage pkg = OPCPackage.open(in);
        try {
            XSSFReader reader = new XSSFReader(pkg);
            handler.init(new ReadOnlySharedStringsTable(pkg), reader.getStylesTable());
            Iterator<InputStream> sheets = reader.getSheetsData();
            if (!sheets.hasNext()) {
                handler.endDocument();
                return;
            }
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setNamespaceAware(true);
            XMLReader xml = factory.newSAXParser().getXMLReader();
            xml.setContentHandler(handler);
            try (InputStream sheet = sheets.next()) {
                xml.parse(new InputSource(sheet));
            } catch (SheetHandler.Interrupted e) {
                handler.endDocument();
            }
        } finally {
            // read only: nothing goes back into the stream
            pkg.revert();
        }
    }
}
