/*
 * Exports print templates with their image resources into XML-bound objects and imports them back
 * as saved design metadata. On export, createTargetObj copies the template data and reads each
 * resource's bytes from the image file service by URL. On import, saveTpl parses the template JSON
 * and checks that its bound entity exists. It then uploads each resource's bytes under a fresh
 * path to get a new URL, and saves the template and its resources in one transaction. Import
 * failures reach the caller as a KDBizException naming the template key.
 */
package kd.bos.print.business.metedata.service.migrate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.AbstractDesignMetadata;
import kd.bos.print.business.metedata.bean.DesignMetadata;
import kd.bos.print.business.metedata.bean.PrintTplMetaXml;
import kd.bos.print.business.metedata.bean.TplResource;
import kd.bos.print.business.metedata.service.PrintTplService;
import kd.bos.servicehelper.QueryServiceHelper;

public class PrintTplImpExp extends AbstractImpExp<PrintTplService,PrintTplMetaXml> {
    private Log log=LogFactory.getLog(PrintTplImpExp.class);
    /**
     * Static, so one service is shared by all instances; it is created on the first getTplService
     * call.
     */
    private static PrintTplService tplService=null;
    protected PrintTplService getTplService() {
        if(tplService==null){
            tplService=new PrintTplService();
        }
        return tplService;
    }
    @Override
    protected String getBaseDir() {
        return "prt_metedata";
    }

    @Override
    protected Class<?> getTargetClass() {
        return PrintTplMetaXml.class;
    }


    @Override
    protected  PrintTplMetaXml createTargetObj(AbstractDesignMetadata md, List<TplResource> resources){
        PrintTplMetaXml xmlObj=new PrintTplMetaXml();
        xmlObj.setData(md.getData());
        if(resources!=null&&resources.size()>0){
            for(TplResource res:resources){
                String url= res.getUrl();
                if(StringUtils.isNotBlank(url)){
                    try{
                        byte[] data=readFile(url);
                        res.setData(data);
                    }
                    catch (Exception er){
                        log.error(er);
                        throw new KDBizException(ResManager.loadKDString("模板导出失败,图片资源获取失败","PrintTplImpExp_0","bos-print-business"));
                    }
                }
            }
            xmlObj.setResources(resources);
        }
        return xmlObj;
    }

    /**
     * Rebuilds a DesignMetadata from the parsed template JSON and saves it. Errors inside the
     * outer try are rewrapped with the template key and error code "4".
     */
    protected void saveTpl(PrintTplMetaXml xmlObj) {
        String tplContent=xmlObj.getData();
        PrintMetadata pm=PrintMetadataUtil.parseMetadata(tplContent);
        // The check runs before the outer try, so a missing entity is thrown as is rather than
        // rewrapped.
        boolean isEntityExist =QueryServiceHelper.exists("bos_entityobject", new QFilter[]{new QFilter("number","=",pm.getFormId())});
        if(!isEntityExist){
            String msg=ResManager.loadKDString("“%s”导入失败:打印模板绑定的主实体不存在，请检查。","PrintTplImpExp_1","bos-print-business");
            msg=String.format(msg,pm.getKey());
            throw new KDBizException(new ErrorCode("4", msg));
        }
        try{
            List<TplResource> resources= xmlObj.getResources();
            // Uploads run before the transaction opens, so each resource already carries its new
            // URL when saveTplResources stores it.
            handleResources(pm,resources);
            long creator= RequestContext.get().getCurrUserId();
            long orgId=RequestContext.get().getOrgId();
            DesignMetadata dm=new DesignMetadata();
            dm.setFormId(pm.getFormId());
            dm.setType("B");
            dm.setBizappid(pm.getBizappId());
            dm.setOrg(orgId);
            dm.setlName(LocaleString.fromMap(pm.getName()));
            // The imported id is kept as both id and master id, and no new id is generated.
            dm.setId(pm.getId());
            dm.setMasterid(pm.getId());
            dm.setNumber(pm.getKey());
            dm.setName(pm.getName().getLocaleValue());
            dm.setlName(LocaleString.fromMap(pm.getName()));
            dm.setCreator(creator);
            dm.setModifier(creator);
            dm.setCreatetime(new Date());
            dm.setModifytime(new Date());
            dm.setData(SerializationUtils.toJsonString(pm));
            dm.setStatus("B");
            dm.setEnable("1");
            dm.setVersion("1");
            // The template and its resource rows are saved in one required transaction scope, which a
            // failure of either rolls back.
            try(TXHandle tx= TX.required()){
                try{
                    this.getTplService().saveOrUpdate(dm);
                    if(resources!=null&&resources.size()>0){
                        printBusinessService.saveTplResources(pm.getId(), resources);
                    }
                }
                catch (Exception er){
                    // Marks the rollback before rethrowing, so the outer catch still sees the
                    // original exception.
                    tx.markRollback();
                    throw er;
                }
            }
        }
        catch (Exception er){
            log.error("模版："+ pm.getKey()+ "导入失败",er);
            String msg=ResManager.loadKDString("“%s”导入失败:%s","PrintTplImpExp_4","bos-print-business");
            // Business messages, such as the missing-resource-data one from handleResources, are
            // shown to the user. Anything else, such as the RuntimeException wrapping an upload
            // failure, gets the generic "see the log" text.
            if(er instanceof KDBizException){
                msg=String.format(msg,pm.getKey(),er.getMessage());
            }
            else{
                msg=String.format(msg,pm.getKey(),ResManager.loadKDString("具体原因请查看日志。","PrintTplImpExp_3","bos-print-business"));
            }
            throw new KDBizException(new ErrorCode("4", msg));
        }
    }

    // Uploads each resource's bytes to the image file service and stores the new URL on the resource
    private void handleResources(PrintMetadata pm, List<TplResource> resourceList){
        String tenantId=RequestContext.get().getTenantId();
        String userId=RequestContext.get().getUserOpenId();
        if(resourceList!=null&&resourceList.size()>0){
            Iterator<TplResource> iter= resourceList.iterator();
            while(iter.hasNext()){
                TplResource resource=iter.next();
                resource.setPrinttplid(pm.getId());
                resource.setPowerscope("0");
                resource.setType("0");
                if(resource.getData()==null){
                    throw new KDBizException(ResManager.loadKDString("模板资源文件不存在，请检查","PrintTplImpExp_2","bos-print-business"));
                }
                String fileName= resource.getFilename();
                // For "logo.png" lastIndex is 4 and the suffix is "png". For a name with no dot,
                // lastIndex is -1 and substring(0) yields the whole name, so "logo" gives "logo".
                int lastIndex=fileName.lastIndexOf('.');
                String fileNameSuffix=fileName.substring(lastIndex+1);
                // Produces "/printtpl/<tenantId>/<userId>/<random UUID>.<suffix>". The random UUID
                // keeps repeated imports of the same file from sharing a path.
                String imgPath = String.format("/%s/%s/%s/%s", "printtpl",tenantId,userId, UUID.randomUUID() + "." + fileNameSuffix);
                try(ByteArrayInputStream srcPicStream = new ByteArrayInputStream(resource.getData());){
                    FileItem fileItem = new FileItem(fileName,imgPath,srcPicStream);
                    String imgUrl= FileServiceFactory.getImageFileService().upload(fileItem);
                    resource.setUrl(imgUrl);
                }
                catch (Exception ex){
                    this.log.error(ex);
                    // Wrapped unchecked, which saveTpl reports with the generic message.
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    /**
     * Copies the file service stream into memory in 4096-byte chunks until read returns -1. Both
     * streams are closed by try-with-resources, including when a read throws.
     */
    private byte[] readFile(String url) throws Exception {
        byte[] bytes=null;
        try (InputStream in = FileServiceFactory.getImageFileService().getInputStream(url);ByteArrayOutputStream out = new ByteArrayOutputStream();) {
            byte[] buffer = new byte[4096];
            int read;
            while((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            bytes=out.toByteArray();
        }
        return bytes;
    }

}
