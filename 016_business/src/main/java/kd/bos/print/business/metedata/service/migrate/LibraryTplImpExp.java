/*
 * Plugs the template library's sample templates into the import/export flow of AbstractImpExp by
 * overriding its hooks: a shared LibraryTplService, the "prt_library" directory and
 * PrintTplMetaXml as the file object. Export copies a design's data and resource list into that
 * object. Import parses the data back, rebuilds a LibraryDesignMetadata record with fixed status
 * fields, and saves it together with its resources inside one transaction.
 */
package kd.bos.print.business.metedata.service.migrate;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.AbstractDesignMetadata;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadata;
import kd.bos.print.business.metedata.bean.PrintTplMetaXml;
import kd.bos.print.business.metedata.bean.TplResource;
import kd.bos.print.business.metedata.service.LibraryTplService;

/**
 * Export and import of the template library's sample templates. Their resource files keep their bytes,
 * so they travel in the file as they are.
 */
public class LibraryTplImpExp extends AbstractImpExp<LibraryTplService, PrintTplMetaXml> {

    private static final Log log = LogFactory.getLog(LibraryTplImpExp.class);

    private static LibraryTplService tplService = new LibraryTplService();

    @Override
    protected LibraryTplService getTplService() {
        return tplService;
    }

    @Override
    protected String getBaseDir() {
        return "prt_library";
    }

    @Override
    protected Class<?> getTargetClass() {
        return PrintTplMetaXml.class;
    }

    @Override
    protected PrintTplMetaXml createTargetObj(AbstractDesignMetadata md, List<TplResource> resources) {
        PrintTplMetaXml xmlObj = new PrintTplMetaXml();
        xmlObj.setData(md.getData());
        // A null or empty resource list leaves the object's resources unset.
        if (resources != null && !resources.isEmpty()) {
            xmlObj.setResources(resources);
        }
        return xmlObj;
    }

    @Override
    protected void saveTpl(PrintTplMetaXml xmlObj) {
        // Parsed outside the try, so a parse failure is not wrapped below, and pm is available to
        // the catch block for the template key.
        PrintMetadata pm = PrintMetadataUtil.parseMetadata(xmlObj.getData());
        try {
            long user = RequestContext.get().getCurrUserId();
            LibraryDesignMetadata dm = new LibraryDesignMetadata();
            dm.setId(pm.getId());
            dm.setMasterid(pm.getId());
            dm.setNumber(pm.getKey());
            dm.setName(pm.getName().getLocaleValue());
            dm.setlName(LocaleString.fromMap(pm.getName()));
            dm.setType(pm.getType());
            dm.setBizappid(pm.getBizappId());
            // Any paper direction other than "vertical" is stored as "A"; vertical is stored as
            // "B".
            dm.setDirection("vertical".equals(pm.getPaper().getPaperDirection()) ? "B" : "A");
            dm.setCreator(user);
            dm.setModifier(user);
            dm.setCreatetime(new Date());
            dm.setModifytime(new Date());
            dm.setData(xmlObj.getData());
            // Status, enable flag and version are fixed values on import, not taken from the file.
            dm.setStatus("B");
            dm.setEnable("1");
            dm.setVersion("1");
            List<TplResource> resources = xmlObj.getResources();
            // An exception from either save marks the transaction for rollback and is rethrown to
            // the outer catch.
            try (TXHandle tx = TX.required()) {
                try {
                    getTplService().saveOrUpdate(dm);
                    if (resources != null && !resources.isEmpty()) {
                        for (TplResource resource : resources) {
                            // Resources are re-pointed to the imported template's id before
                            // saving, whatever id they held in the file.
                            resource.setPrinttplid(pm.getId());
                        }
                        printBusinessService.saveTplResources(pm.getId(), resources);
                    }
                } catch (Exception e) {
                    tx.markRollback();
                    throw e;
                }
            }
        } catch (Exception e) {
            // Every failure, a KDBizException from inside included, is logged and rethrown as a
            // KDBizException with code "4" that names the template key and the cause's message.
            log.error(e);
            String msg = ResManager.loadKDString("“%s”导入失败:%s", "PrintTplImpExp_4", "bos-print-business");
            throw new KDBizException(new ErrorCode("4", String.format(msg, pm.getKey(), e.getMessage())));
        }
    }
}
