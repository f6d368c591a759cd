/*
 * Drives the export log detail form. After loading, it caches the file name from the stored
 * downloadurl, then rebuilds downloadurl as an attachment download link and fills usetime. It then
 * clears the dirty flag, and closing the form skips the unsaved-change check. Clicking btnexport
 * asks the client to download the file only when the current user created the record. Either way,
 * the click writes an operation log that names the cached file. The business entity comes from the
 * ParentEntityId parameter when the list supplied one.
 */
package kd.bos.log.formplugin;

import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.svc.util.PermissionParam;
import kd.bos.url.UrlService;

public class ExportLogPlugin extends AbstractBillPlugIn {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Without this registration, click would never receive btnexport events.
		this.addClickListeners(new String[] { "btnexport" });
	}

	@Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // afterLoadData writes generated values into the model, so the check is turned off to stop
        // closing the form from treating them as edits.
        e.setCheckDataChange(false);
    }
    
	@Override
	public void afterLoadData(EventObject e) {
		// This must run before downloadurl is overwritten below, because the file name is taken
		// from the last path segment of the stored URL, not of the rebuilt download link.
		cacheFileName();
		
		String url = (String) this.getModel().getValue("downloadurl");
		if (StringUtils.isBlank(url)) {
			getView().setVisible(Boolean.FALSE, new String[] { "downloadpanel" });
			
		} else {
		    String attachId ;
			// The attachment service's permission setting chooses between two attachId schemes.
			boolean checkFilePermission = ServiceFactory.getService(IAttachmentService.class).checkFilePermission();
			if(checkFilePermission){
			     // Because the entity number comes from getBizEntityId, a ParentEntityId passed by
			     // the list decides which app id goes into the id.
			     String entityNum = getBizEntityId();
			     String appId = EntityMetadataCache.getDataEntityType(entityNum).getAppId();
               String logEntityNum = getModel().getDataEntityType().getName();
               Object logPkId = this.getModel().getValue("id");
               String fileType = "";
               attachId = PermissionParam.genAttacId(appId, entityNum,logEntityNum, logPkId, fileType);
           }else{
               // For example, record id 123 in an entity named X gives "123@X", which is then
               // Base64-encoded from its UTF-8 bytes.
               attachId = this.getModel().getValue("id") + "@" + getModel().getDataEntityType().getName();
               try {
                   attachId = Base64.getEncoder().encodeToString(attachId.getBytes("UTF-8"));
               } catch (UnsupportedEncodingException e1) {
                   getView().showErrorNotification("un supported encoding.");
                   // Returning here also skips setUseTime and setDataChanged(false).
                   return;
               }
           }
			url = UrlService.getDomainContextUrl() + "/attachment/download.do?attachId=" + attachId;
			// The rebuilt link replaces the stored value, so click later sends the user to this
			// URL.
			this.getModel().setValue("downloadurl", url);
		}
		
		setUseTime();
		
		this.getModel().setDataChanged(false);
	}
	
	/**
	 * When the URL has no '/', lastIndexOf returns -1 and the whole URL becomes the name;
	 * "unresolved.xlsx" is kept only if substring throws.
	 */
	private void cacheFileName() {
		String url = (String) this.getModel().getValue("downloadurl");
		if (StringUtils.isBlank(url)) {
			return;
		}
		String fileName = "unresolved.xlsx";
		try{
			int index = url.lastIndexOf('/');
			fileName = url.substring(index + 1);
		} catch(Exception e) {}
		
		// The page cache keeps the original name available to click after downloadurl has been
		// replaced.
		this.getPageCache().put("FILENAME", fileName);
		
	}
	
	@Override
	public void click(EventObject evt) {
		Control source = (Control) evt.getSource();
		if ("btnexport".equals(source.getKey())) {
			String url = (String) this.getModel().getValue("downloadurl");
            if (StringUtils.isBlank(url)) {
                return;
            }

            DynamicObject userObj = (DynamicObject) this.getModel().getValue("creator");
            String createId = userObj.getString("id");
            String curUserId = RequestContext.get().getUserId();
            
            // Only the record's creator may download, and this is checked by comparing user id
            // strings.
            if (StringUtils.equals(createId, curUserId)) {
            	IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
            	// "&a=t" is appended to the link handed to the client's download action.
            	proxy.addAction("download", url + "&a=t");
                
                createOperationLog(ResManager.loadKDString("下载引出文件", "ExportLogPlugin_0", "bos-log-formplugin"),
                        String.format(ResManager.loadKDString("查看引出结果下载引出文件%s成功", "ExportLogPlugin_1", "bos-log-formplugin"), getPageCache().get("FILENAME")));
            } else {
                this.getView().showMessage("No permission!");
                // A refused download is logged as a failure under the same operation name as a
                // successful one.
                createOperationLog(ResManager.loadKDString("下载引出文件", "ExportLogPlugin_0", "bos-log-formplugin"),
                        String.format(ResManager.loadKDString("查看引出结果下载引出文件%s失败", "ExportLogPlugin_2", "bos-log-formplugin"), getPageCache().get("FILENAME")));
                return;
            }
		}
	}

	private void createOperationLog(String opName, String opDesc) {
		// Descriptions longer than 250 characters are cut to their first 250.
		if (kd.bos.util.StringUtils.isNotEmpty(opDesc) && opDesc.length() > 250)
			opDesc = opDesc.substring(0, 250);
		AppLogInfo appLogInfo = new AppLogInfo();
		// Both the app id and the object id come from getBizEntityId, so the log is filed under
		// the parent entity when one was passed in.
		appLogInfo.setBizAppID(BizAppServiceHelp.getAppIdByFormNum(getBizEntityId()));
		appLogInfo.setBizObjID(getBizEntityId());
		appLogInfo.setOpName(opName);
		appLogInfo.setOpDescription(opDesc);
		ILogService service = ServiceFactory.getService(ILogService.class);
		service.addLog(appLogInfo);
	}
	
	private String getBizEntityId() {
		Object parentEntityId = getView().getFormShowParameter().getCustomParam("ParentEntityId");
		// A missing or blank parameter falls back to this form's own entity id.
		if (parentEntityId == null || StringUtils.isBlank(parentEntityId.toString())) {
			return getView().getEntityId();
		} else {
			return parentEntityId.toString();
		}
	}
    
    /**
     * Uses the same rules as the list plugin's getUseTime, but reads the dates from and writes
     * "usetime" to this form's model. For example, 125 s gives minute 2 and second 5, shown as
     * 2m5s.
     */
    private void setUseTime()
    {
    	Date createTime = (Date)this.getModel().getValue("createtime");
    	Date finishTime = (Date)this.getModel().getValue("finishtime");
		String secondDes = ResManager.loadKDString("秒", "ExportLogListPlugin_2", "bos-log-formplugin");
		String minuteDes = ResManager.loadKDString("分钟", "ExportLogListPlugin_1", "bos-log-formplugin");
		String hourDes = ResManager.loadKDString("小时", "ExportLogListPlugin_0", "bos-log-formplugin");
		String useTime = "1"+secondDes;
		if(null != createTime && null != finishTime) {
		    long between = (finishTime.getTime()-createTime.getTime())/1000;
		    if (between != 0)
		    {
			    StringBuilder sb = new StringBuilder();
			    long hour = between/(60 * 60);
			    long minute = ((between % (60 * 60)) / 60);
			    long second = (between % 60);
			   
			    if (hour != 0)
			    {
			        sb.append(hour).append(hourDes);
			        sb.append(minute).append(minuteDes);
			        sb.append(second).append(secondDes);
			    }
			    else if( minute != 0)
			    { 
			        sb.append(minute).append(minuteDes);
			        sb.append(second).append(secondDes);
			    }
			    else
			    {
			        sb.append(second).append(secondDes);
			    }
			    useTime = sb.toString();
		    }
		} else {
		    useTime = "";
		}
    	this.getModel().setValue("usetime",useTime);
    }
}
