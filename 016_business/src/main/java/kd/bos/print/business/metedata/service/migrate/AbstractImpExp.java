/*
 * Subclasses supply the table service, the class JAXB binds, how a stored row and its resources
 * become that bean, and how such a bean is saved. getTargetClass must be the class of X, since the
 * marshaller and unmarshaller are built from it. An export reads each template through the service
 * and its resources through getResources, and then writes one entry per template. An import walks
 * the zip's entries, parses each XML entry through a StAX reader, and hands the result to saveTpl.
 * The whole zip is built in memory before it goes to the cache.
 */
package kd.bos.print.business.metedata.service.migrate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.business.metedata.bean.AbstractDesignMetadata;
import kd.bos.print.business.metedata.bean.TplResource;
import kd.bos.print.business.metedata.service.AbstractTplService;
import kd.bos.print.business.service.BosPrintBusinessServiceImpl;

/**
 * Export and import of templates. An export is a zip with one XML file per template under getBaseDir(),
 * each holding the template's JSON and its resource files; the import saves every template of such a
 * zip and reports how many there were, how many were saved and why the others were not.
 */
public abstract class AbstractImpExp<S extends AbstractTplService, X> {

    private static final Log log = LogFactory.getLog(AbstractImpExp.class);

    private static final String PROJECT_NAME = "bos-print-business";

    protected BosPrintBusinessServiceImpl printBusinessService = new BosPrintBusinessServiceImpl();

    protected abstract S getTplService();

    protected abstract String getBaseDir();

    protected abstract Class<?> getTargetClass();

    protected abstract X createTargetObj(AbstractDesignMetadata md, List<TplResource> resources);

    protected abstract void saveTpl(X xmlObj);

    /**
     * Writes the templates to a zip in the temp-file cache and returns its download URL.
     */
    public String doExport(List<String> ids, int timeout) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // One marshaller is made once and reused for every entry.
            Marshaller marshaller = JAXBContext.newInstance(getTargetClass()).createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            for (String id : ids) {
                AbstractDesignMetadata md = getTplService().getDesignMeta(id);
                // An id with no stored template is skipped without error, so the zip can have
                // fewer entries than there are ids, or none at all.
                if (md == null) {
                    continue;
                }
                X xmlObj = createTargetObj(md, getResources(id));
                // The entry is named after the template number. Two templates with the same number
                // produce a duplicate entry name, which ZipOutputStream refuses with an
                // IOException and which ends the whole export.
                zip.putNextEntry(new ZipEntry(getBaseDir() + "/" + md.getNumber() + ".xml"));
                marshaller.marshal(xmlObj, zip);
                zip.closeEntry();
            }
        } catch (IOException | JAXBException e) {
            log.error(e);
            throw new KDBizException(e.getMessage());
        }
        // The file is called getBaseDir() plus ".zip", and timeout is passed straight to the
        // temp-file cache.
        return CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsUrl(getBaseDir() + ".zip", new ByteArrayInputStream(bytes.toByteArray()), timeout);
    }

    /**
     * Saves each template of an exported zip; a template refused by a business rule is counted and its
     * message kept, the others still go on.
     */
    @SuppressWarnings("unchecked")
    public Map doImport(InputStream inputStream) {
        int count = 0;
        int success = 0;
        List<String> messages = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(inputStream)) {
            JAXBContext context = JAXBContext.newInstance(getTargetClass());
            XMLInputFactory xif = XMLInputFactory.newFactory();
            // DTD support and external entities are turned off, so a DOCTYPE in an entry cannot
            // pull in outside content.
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Directories and files without a .xml name are not counted at all.
                if (entry.isDirectory() || !entry.getName().endsWith(".xml")) {
                    continue;
                }
                // Counted before parsing, so an entry that fails to parse adds to count but not to
                // success.
                count++;
                try {
                    X xmlObj = (X) context.createUnmarshaller()
                            .unmarshal(xif.createXMLStreamReader(new ByteArrayInputStream(zip.readAllBytes())));
                    // Only a KDBizException from saveTpl is kept as a message; any other runtime
                    // exception ends the whole import, and the counts gathered so far are lost.
                    saveTpl(xmlObj);
                    success++;
                } catch (KDBizException e) {
                    messages.add(e.getMessage());
                } catch (JAXBException | XMLStreamException e) {
                    log.error(e);
                    // A parse failure is reported with the entry's name instead of the parser's
                    // message.
                    messages.add(String.format(ResManager.loadKDString("“%s”不是打印模板文件。", "AbstractImpExp_0",
                            PROJECT_NAME), entry.getName()));
                }
            }
        } catch (IOException | JAXBException e) {
            // A read error on the zip, or a JAXB context that cannot be built, ends the import
            // with no partial result.
            log.error(e);
            throw new KDBizException(e.getMessage());
        }
        Map<String, Object> result = new HashMap<>();
        // For example, a zip with three XML entries where one is refused gives success 2, count 3
        // and one message.
        result.put("success", success);
        result.put("count", count);
        result.put("message", messages);
        return result;
    }

    /**
     * The resource rows of a template.
     */
    protected List<TplResource> getResources(String tplId) {
        // Collects the ids of the template's resource rows through a parameterized query on
        // fprinttplid.
        List<Long> rcIds = DB.query(DBRoute.basedata, "select fid from t_svc_printresource where fprinttplid=?",
                new SqlParameter[] {new SqlParameter("fprinttplid", Types.VARCHAR, tplId)}, (ResultSet rs) -> {
                    List<Long> ids = new ArrayList<>();
                    while (rs.next()) {
                        ids.add(rs.getLong(1));
                    }
                    return ids;
                });
        // With no resource rows, getFileListInfo is not called at all and a new empty list is
        // returned.
        return rcIds.isEmpty() ? new ArrayList<>() : BosPrintBusinessServiceImpl.getFileListInfo(rcIds);
    }
}
