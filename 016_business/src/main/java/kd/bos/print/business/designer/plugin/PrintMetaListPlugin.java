/*
 * Exports the image resources used by the print template selected in a list as one downloadable
 * XML file. A click on "exportsource", whether it arrives as a toolbar item or as a control click,
 * runs the same export. The export loads the template's design data and parses it into print
 * metadata. It then collects resource ids from the paper background and from bound images, and
 * fetches those resources' file info. Each resource that has a URL but no inline data is read from
 * the image file service and stored Base64-encoded, keyed by its resource id. The result is
 * marshalled to UTF-8 XML, put in the temp file cache, and opened by URL.
 */
package kd.bos.print.business.designer.plugin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.Image;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.DesignMetadata;
import kd.bos.print.business.metedata.bean.SvcResourceXml;
import kd.bos.print.business.metedata.bean.TplResource;
import kd.bos.print.business.metedata.service.PrintTplService;
import kd.bos.print.business.service.BosPrintBusinessServiceImpl;

public class PrintMetaListPlugin extends AbstractListPlugin {

    private static Log log = LogFactory.getLog(PrintMetaListPlugin.class);

    private static final String BILLLISTAP = "billlistap";

    private static PrintTplService tplService = new PrintTplService();

    private static final String PROJECT_NAME = "bos-print-business";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("exportsource");

    }

    /**
     * Only delegates to the base class; the key registered in registerListener passes through
     * here.
     */
    @Override
    public void addItemClickListeners(String... itemKeys) {
        super.addItemClickListeners(itemKeys);
    }

    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if("exportsource".equals(itemKey)){
            try
            {
                // Any exception from the export, including parse or marshalling failures, is
                // logged and shown to the user as an error notification instead of propagating.
                export();
            }
            catch(Exception ex)
            {
                log.error(ex);
                this.getView().showErrorNotification(ex.getMessage());
            }
        }
    }

    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if("exportsource".equals(key)){
            try
            {
                export();
            }
            catch(Exception ex)
            {
                log.error(ex);
                this.getView().showErrorNotification(ex.getMessage());
            }
        }
    }

    private void export() throws Exception {
        BillList billList = this.getView().getControl(BILLLISTAP);
        ListSelectedRow listSelectedRow = billList.getCurrentSelectedRowInfo();
        // Uses the current selected row, so the export covers one template; the key is cast to
        // String for the service call below.
        Object tplId = listSelectedRow.getPrimaryKeyValue();
        DesignMetadata tplObj = tplService.getDesignMeta((String) tplId);
        String tplData = tplObj.getData();
        // Templates with no design data cannot be parsed, so the user gets a tip and nothing is
        // exported.
        if(tplData == null){
            this.getView().showTipNotification("Please Select a New Print Template.");
            return;
        }
        PrintMetadata metadata = PrintMetadataUtil.parseMetadata(tplData);
        List<Long> sourceIds = scanResourceIds(metadata);
        // An empty id list means neither the paper background nor any image references a resource,
        // so a localized tip is shown and no file is produced.
        if(sourceIds.isEmpty()){
            this.getView().showTipNotification(ResManager.loadKDString("当前模版没有资源文件，无需导出。",
                    "PrintMetaListPlugin_0",PROJECT_NAME));
            return ;
        }
        List<TplResource> resources =(List)BosPrintBusinessServiceImpl.getFileListInfo(sourceIds);
        SvcResourceXml svcResourceXml = new SvcResourceXml();
        for(TplResource resource : resources){
            SvcResourceXml.ResourceItem item = new SvcResourceXml.ResourceItem();
            //图片数据：只导出data为空且有url的资源，数据从url读取。
            String url = resource.getUrl();
            byte[] data = resource.getData();
            // Resources that already carry inline data, or that have no URL, are skipped by the
            // else branch, so only URL-backed resources reach the XML.
            if(data == null && StringUtils.isNotBlank(url)){
                data = readFile(url);
            }
            else {
                continue;
            }

            SvcResourceXml.PKCol pkCol = new SvcResourceXml.PKCol();
            // The resource id becomes the item's single primary-key column, as a string.
            pkCol.setValue(resource.getRcId() + "");
            item.setPkCols(Collections.singletonList(pkCol));
            item.setData(SerializationUtils.serializeToBase64(data));
            svcResourceXml.add(item);
        }
        //导出文件
		try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
			try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);) {
				JAXBContext cont = JAXBContext.newInstance(SvcResourceXml.class);
				Marshaller marshaller = cont.createMarshaller();
				marshaller.marshal(svcResourceXml, outputStreamWriter);
				// The writer buffers encoded characters, so it must be flushed before the byte
				// array is read; otherwise the XML could be truncated.
				outputStreamWriter.flush();
				// The file is named after the template's localized name plus ".xml", and 60000 is
				// passed as the cache lifetime argument.
				String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(metadata.getName().getLocaleValue() + ".xml", outputStream.toByteArray(), 60000);
				this.getView().openUrl(url);
			}
		} catch (Exception ex) {
			log.error(ex);
			// Rethrown as a business exception, so the caller's catch shows its message to the
			// user.
			throw new KDBizException(ex.getMessage());
		}
	}

    private List<Long> scanResourceIds(PrintMetadata metadata) {
        List<Long> sourceIds = new ArrayList<>();
        List<List<kd.bos.print.api.metedata.control.Control>> pages = metadata.getPages();
        Paper paper = metadata.getPaper();
        // A non-blank background image id must be numeric: a value such as "12a" makes parseLong
        // throw, and that aborts the whole export.
        String bgImgRcId = paper.getBgImgRcId();
        if(StringUtils.isNotBlank(bgImgRcId)){
            sourceIds.add(Long.parseLong(bgImgRcId));
        }
        // Controls are visited page by page in order, and ids are not de-duplicated, so an id used
        // twice is listed twice.
        for(List<kd.bos.print.api.metedata.control.Control> page : pages){
            for(kd.bos.print.api.metedata.control.Control control : page){
                if(control instanceof Image){
                    Image image = (Image) control;
                    String datasource = image.getDataSource();
                    String bindField = image.getBindField();
                    // An image counts as a resource reference only when it has a bind field and no
                    // data source; in that case the bind field holds the numeric resource id.
                    if(StringUtils.isNotBlank(bindField) && StringUtils.isBlank(datasource)){
                        sourceIds.add(Long.parseLong(bindField));
                    }
                }
            }
        }
        return sourceIds;
    }
    private byte[] readFile(String url) throws Exception{
		try (InputStream inputStream = FileServiceFactory.getImageFileService().getInputStream(url);) {
			try (ByteArrayOutputStream output = new ByteArrayOutputStream();) {
				byte[] buffer = new byte[4096];
				int len;
				// Copies the stream in chunks of up to 4096 bytes until read returns -1, then
				// returns all bytes; both streams are closed by try-with-resources.
				while ((len = inputStream.read(buffer)) != -1) {
					output.write(buffer, 0, len);
				}
				return output.toByteArray();
			}
		}
	}

}
