/*
 * Imports print templates from zip packages uploaded through an attachment panel. Each upload is
 * recorded in the page cache under the urlarr key as a JSON array of single-key objects that map a
 * file name to its temp-file URL, and a removal drops the matching name. On confirm, each cached
 * package is first checked by its first zip entry. It is then read again inside a transaction,
 * where image entries go to the image file service and dym/dymx entries are deployed as metadata
 * and logged. After the transaction closes, runtime metadata is cleared and rebuilt for the
 * deployed ids, an operation log is added on success, and a result map is returned to the parent
 * view.
 */
package kd.bos.form.plugin.print;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.dao.MetaLogType;
import kd.bos.metadata.dao.MetaType;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataLogService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.util.ExceptionUtils;

/**
 * 打印模板导入
 */
public class ImportTemplatePlugin extends AbstractFormPlugin implements UploadListener{
	private static final String BOS_DEVPORTAL_PLUGIN = "bos-devportal-plugin";
	private static final Log logger = LogFactory.getLog(ImportTemplatePlugin.class);
	/**
	 * Per-entry read cap of 5 * 1024 * 1024 = 5,242,880 bytes; confirm allocates a buffer of this
	 * size for each zip entry, and readEntry rejects any entry longer than that.
	 */
	private long LIMITSIZ = 5 * 1024 * 1024; // 5M
	private static final String EMPTY = ResManager.loadKDString("请先上传需要安装的部署包！",
			"BizImportPagePlugin_0", BOS_DEVPORTAL_PLUGIN,
			new Object[0]);
	private static final String IMP_SUCCESS = ResManager.loadKDString("导入成功！",
			"BizImportPagePlugin_1", BOS_DEVPORTAL_PLUGIN,
			new Object[0]);
	private static final String INSTALL_PATCHERROR = ResManager.loadKDString("请勿安装应用！",
			"BizImportPagePlugin_2", BOS_DEVPORTAL_PLUGIN,
			new Object[0]);
	private static final String IMPORTPOSITION = "importposition";
	private static final String BIZAPPID = "bizappid";
    private static final String BIZUNITID = "bizunitid";
    private static final String URLARR = "urlarr";
	private static final String BIZIMPORTPAGEPLUGIN_4 = ResManager.loadKDString("导入信息获取失败！",
			"BizImportPagePlugin_4", BOS_DEVPORTAL_PLUGIN,new Object[0]);
	private static final String BIZIMPORTPAGEPLUGIN_11 = ResManager.loadKDString("表单\"",
			  "BizImportPagePlugin_11", BOS_DEVPORTAL_PLUGIN, new Object[0]);
	/**
	 * Image suffixes include the leading dot and are compared case-sensitively with the text from
	 * the last dot of an entry name, so "a.png" matches but "a.PNG" does not.
	 */
	private static final List<String> SUPPORT_FORMAT = Arrays.asList(".apng", ".bmp", ".gif", ".ico", ".cur", ".jpg", ".jpeg", ".jfif", ".pjpeg", ".pjp", ".png", ".svg", ".tif", ".tiff", ".xbm");
	 

	@Override
	public void registerListener(EventObject e) {
			// The confirm button drives the import, while the attachment panel's upload and remove
			// events feed the page cache that confirm reads.
			this.addClickListeners(new String[]{"confirm"});
			AttachmentPanel dbspanel = (AttachmentPanel) this.getView().getControl("attachmentpanelap");
	        dbspanel.addUploadListener(this);
	}
	@Override
	public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
        	case "confirm":
        		confirm();
        		break;
        	default:
        		break;
        }
	}
	
	@Override
	public void upload(UploadEvent event) {
		// A null event or a null URL list is reported as a file-server failure, and nothing is
		// cached.
		if(event == null) {
			this.getView().showErrorNotification(ResManager.loadKDString("文件上传失败，请确认文件服务器zk配置是否正确！",
					"BizImportPagePlugin_3",
					BOS_DEVPORTAL_PLUGIN,
					new Object[0]));
			return;
		}
		Object []urls=event.getUrls();
		if(urls==null) {
			this.getView().showErrorNotification(ResManager.loadKDString("文件上传失败，请确认文件服务器zk配置是否正确！",
					  "BizImportPagePlugin_3",
					BOS_DEVPORTAL_PLUGIN,
					  new Object[0]));
			return;
		}
        // Each uploaded file becomes a one-key object {name: url}. Any cached object with the same
        // name is removed first, so uploading a.zip again replaces its URL: [{"a.zip":"u1"}]
        // becomes [{"a.zip":"u2"}].
        for (int n = 0; n<urls.length;n++ )
        {
        	@SuppressWarnings("rawtypes")
			Map urlMsg=(Map)urls[n];
        	String urlName=(String)urlMsg.get("name");
        	String url=(String)urlMsg.get("url");
        	JSONArray urlArr=new JSONArray();
        	JSONObject urlObj=new JSONObject();
        	urlObj.put(urlName, url);
        	urlArr.add(urlObj);
        	JSONArray urlCaheArr=JSONArray.parseArray(getPageCache().get(URLARR));
        	if(urlCaheArr!=null&&urlCaheArr.size()>0) {
        		for(int i=0;i<urlCaheArr.size();i++) {
        			JSONObject urlCatchObj=(JSONObject)urlCaheArr.get(i);
        			if(urlCatchObj.containsKey(urlName)) {
        				urlCaheArr.remove(urlCatchObj);
        			}
        		}
        		urlCaheArr.addAll(urlArr);
                getPageCache().put(URLARR, urlCaheArr.toJSONString());
        	}else {
                // With no cache yet, the new one-element array becomes the whole cached value.
                getPageCache().put(URLARR, urlArr.toJSONString());
        	}
        }
	}
	@Override
	public void remove(UploadEvent event) {
			@SuppressWarnings("rawtypes")
			Map urlMsg=(Map)event.getUrls()[0];
        	String urlName=(String)urlMsg.get("name");
        	JSONArray urlCacheArr=JSONArray.parseArray(getPageCache().get(URLARR));
           	if(urlCacheArr!=null&&urlCacheArr.size()>0) {
        		for(int i=0;i<urlCacheArr.size();i++) {
        			JSONObject urlCatchObj=(JSONObject)urlCacheArr.get(i);
        			if(urlCatchObj.containsKey(urlName)) {
        				urlCacheArr.remove(urlCatchObj);
        			}
        		}
                getPageCache().put(URLARR, urlCacheArr.toJSONString());
        	}
	}
	private void confirm() {
        // Reads the names and URLs collected by upload and remove; if none are cached, only the
        // EMPTY tip is shown.
        JSONArray urlArr=JSONArray.parseArray(getPageCache().get(URLARR));
		JSONObject message=new JSONObject();
		// The target business unit and app come from the form's custom show parameters and are
		// passed unchanged to every deployment and into the returned map.
		String bizunitId=(String)this.getView().getFormShowParameter().getCustomParam(BIZUNITID);
        String bizAppId=(String)this.getView().getFormShowParameter().getCustomParam(BIZAPPID);
        // number stays empty until a runtime rebuild succeeds and is shared across all packages.
        // Error texts therefore use it only after an earlier rebuild has set it, and otherwise
        // fall back to curRebuildFormId.
        String number="";
        // One log id groups the metadata log rows written for every entry imported by this confirm
        // call.
        long logId = DB.genGlobalLongId();
        if(urlArr!=null&&urlArr.size()>0) {
        	for(int i=0;i<urlArr.size();i++) {     		
        		JSONObject urlObj=(JSONObject)urlArr.get(i);
        		for(Iterator<String> iterator = urlObj.keySet().iterator(); iterator.hasNext(); ) {
            	    String urlName = iterator.next();
                	//导入服务预校验
            	    String url=urlObj.getString(urlName);
            	    logger.info("url=" + url);
                    TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
                    logger.info("cache=" + cache);
                    // The first pass opens the temp file only to inspect its first zip entry. An
                    // empty archive, or one whose first entry is kdpkgs.xml or a dm*.zip, ends the
                    // whole confirm with a message before anything is deployed.
                    try (InputStream inputStream = cache.getInputStream(url)){
                    	try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)){
                    		 ZipEntry zEntry = zipInputStream.getNextEntry();
                    		 if(zEntry == null){
                    			 this.getView().showErrorNotification(BIZIMPORTPAGEPLUGIN_4);
                    			 return;
                    		 }
                    		 String metaName = zEntry.getName();
                    		 if("kdpkgs.xml".equals(metaName)) {
                    			 this.getView().showTipNotification(INSTALL_PATCHERROR);
                    			 return;
                    		 }
                    		 if(metaName.endsWith(".zip") && metaName.startsWith("dm")) {
                    			 this.getView().showTipNotification(INSTALL_PATCHERROR);
                    			 return;
                    		 }
                    	}
                    }catch (NullPointerException nullPoint) {
                    	// Any failure while opening or reading the package here also stops
                    	// confirm; only the general case appends the exception message.
                    	this.getView().showErrorNotification(BIZIMPORTPAGEPLUGIN_4);
                    	return;
                    }catch (Exception redisExcetion) {
                    	this.getView().showErrorNotification(BIZIMPORTPAGEPLUGIN_4 + redisExcetion.getMessage());
                    	return;
                    }
            	    ZipEntry zipEntry = null;
            		String formId = null;
            		String oldUnitId = null;
            		List<String> formIdList = new ArrayList<String>();
                	String curRebuildFormId = "";
                	String masterId="";
                	String pageNum="";
            		//TXHandle保存表单元数据事务
            		TXHandle tx = TX.required("mdl_ImportTemplatePlugin_confirm");
            		try(InputStream inStream = cache.getInputStream(url);
            				ZipInputStream zipIn = new ZipInputStream(inStream)) {
            			while ((zipEntry = zipIn.getNextEntry()) != null) {
            				if (!zipEntry.isDirectory()) {
            					String metaName = zipEntry.getName();
            					// Backslash-separated names become slash-separated when the
            					// platform separator is a backslash; on a slash-separated platform
            					// the replace changes nothing.
            					metaName = metaName.replace(File.separator, "/");
            					logger.info("metaName=" + metaName);
                                int len = 0;
                                // A fresh buffer of LIMITSIZ bytes is allocated for each file
                                // entry, and readEntry fills it from the current entry only.
                                byte[] buf = new byte[(int) this.LIMITSIZ];
                                int lastIndexOf=metaName.lastIndexOf(".");
                                String suffix=lastIndexOf >= 0 ? metaName.substring(lastIndexOf) : "";
                                // Entries not ending in dym or dymx are never deployed; those with
                                // a listed image suffix are uploaded, and all others are skipped.
                                if(!metaName.endsWith("dym")
                						&&!metaName.endsWith("dymx")) {
                                	if(SUPPORT_FORMAT.contains(suffix)) {
                                		// imgPath is the text after "resource" and resFileName is
                                		// the part after the last slash; for example,
                                		// "pkg/resource/img/a.png" gives "/img/a.png" and "a.png".
                                		String imgPath = StringUtils.substringAfter(metaName, "resource");
                                		len = readEntry(zipIn, buf);
                                        String resFileName = metaName.substring(metaName.lastIndexOf("/") + 1, metaName.length());
                                        try(ByteArrayInputStream srcPicStream = new ByteArrayInputStream(buf, 0, len)){
                                        	FileItem newItem = new FileItem(resFileName, imgPath, srcPicStream);
                                            FileServiceFactory.getImageFileService().upload(newItem);
                                        }
                                	}
                                	continue;
                                }
            					// Metadata entries are decoded as UTF-8 from exactly the len bytes
            					// read.
            					len = readEntry(zipIn, buf);
            					String content = new String(buf, 0, len, StandardCharsets.UTF_8);
            					// Only dym entries are deserialised and checked. A dymx entry
            					// skips these checks and is deployed with the formId and
            					// curRebuildFormId left by the last dym entry of this package, or
            					// with the initial null and empty values if none came before.
            					if(metaName.endsWith("dym")) {
            						DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
            						serializer.setColloctionIgnorePKValue(true);
            						DeployMetadata deployNew = (DeployMetadata) serializer.deserializeFromString(content, null);
            						DesignMeta meta = deployNew.getDesignMetas().get(0);
            						String metaISV = meta.getIsv();
            						String modelType=meta.getModelType();
            						// Designs whose model type is not PrintModel are skipped
            						// entirely, so they are neither deployed nor logged.
            						if(!"PrintModel".equals(modelType)){
            							continue;
            						}
            						pageNum=meta.getNumber();
            						formId = deployNew.getId();
            						String metaType=meta.getDevType();
            						// For devType "2" the master id is queued for rebuild instead
            						// of the deployed id; any other value rebuilds formId itself.
            						if("2".equals(metaType)) {
            							masterId = deployNew.getMasterId();
            							curRebuildFormId = masterId;
            						}else {
            							curRebuildFormId = formId;
            						}
            						// A blank ISV aborts the package. The KDException, whose text
            						// carries pageNum, reaches the general catch, which rolls back
            						// the transaction.
            						if (StringUtils.isBlank(metaISV)) {
            								throw new KDException(new ErrorCode("devp_isv", ResManager.loadKDString("当前导入页面\"",
            												"BizImportPagePlugin_5",
            												BOS_DEVPORTAL_PLUGIN,
            												new Object[0])+pageNum+ResManager.loadKDString("\"的开发商标识为空，请检查。",
            														"BizImportPagePlugin_6",
            														BOS_DEVPORTAL_PLUGIN,
            														new Object[0])),
            										new Object[0]);
            							}
            						
            					}
            					// The raw content is deployed under the target unit and app, its
            					// rebuild id is queued, and a metadata log row is written.
            					// writeLog handles its own failures, so logging never aborts the
            					// import.
            					MetadataDao.deployMetadata(content,bizunitId,bizAppId);
            					formIdList.add(curRebuildFormId);
            					writeLog(formId,pageNum,content,logId);
                          }
            				      			    
            			}
            		} catch (NullPointerException e) {
    					// On failure the transaction is marked for rollback and the queued ids are
    					// cleared, so nothing from this package is rebuilt below.
    					tx.markRollback();
    					formIdList.clear();
    					if(StringUtils.isNotBlank(number)) {
    						message.put("ERROR", BIZIMPORTPAGEPLUGIN_11 + number + ResManager.loadKDString("\"导入失败。",
    								  "BizImportPagePlugin_12",
    								 BOS_DEVPORTAL_PLUGIN,
    								  new Object[0]));
    					}else {
    						message.put("ERROR", BIZIMPORTPAGEPLUGIN_11 + curRebuildFormId + ResManager.loadKDString("\"导入失败。",
    								  "BizImportPagePlugin_12",
    								BOS_DEVPORTAL_PLUGIN,
    								  new Object[0]));
    					}
    				} catch (Exception e) {
    					// This is the same rollback as the branch above, but the reason text also
    					// gets the exception message appended.
    					tx.markRollback();
    					formIdList.clear();
    					String retInfo = "";
    					if(StringUtils.isNotBlank(number)) {
    						retInfo =  BIZIMPORTPAGEPLUGIN_11 + number + ResManager.loadKDString("\"导入失败。原因为：",
    								  "BizImportPagePlugin_13",
    								 BOS_DEVPORTAL_PLUGIN,
    								  new Object[0]);
    					}else {
    						retInfo =  BIZIMPORTPAGEPLUGIN_11 + curRebuildFormId + ResManager.loadKDString("\"导入失败。原因为：",
    								  "BizImportPagePlugin_13",
    								 BOS_DEVPORTAL_PLUGIN,
    								  new Object[0]);
    					}
    					message.put("ERROR", retInfo + e.getMessage());
    				}finally {
    			        // 关闭事务
    		            tx.close();
    				}
            		//清除运行期元数据
            		MetadataDao.clearSubRuntimeMeta(formIdList);
            		// This runs after the transaction is closed, and each id is rebuilt
            		// separately. One failing rebuild records RUNTIMEERROR while others can still
            		// add SUCCESS, and an id queued twice, as by a dym and its dymx, is rebuilt
            		// twice.
            		for (String rbFormId:formIdList){
                      try {
                    	  	//重构运行期元数据
                    		MetadataDao.rebuildRuntimeMetaById(rbFormId);
                    		// number becomes the number of the last rebuilt id and is what the
                    		// returned map reports as bizpagenumber.
                    		number=MetadataDao.getNumberById(rbFormId);
                    		message.put("SUCCESS",IMP_SUCCESS);
                      } catch (Exception runtimeException) {
                    	  String retInfo = "";
                    	  if(StringUtils.isNotBlank(number)) {
                    		retInfo =  BIZIMPORTPAGEPLUGIN_11 + number + ResManager.loadKDString("\"导入失败。构建运行期元数据失败：",
                    				  "BizImportPagePlugin_14",
                    				 BOS_DEVPORTAL_PLUGIN,
                					  new Object[0]);
                    		
                    	}else {
                    		retInfo =  BIZIMPORTPAGEPLUGIN_11 + curRebuildFormId+ ResManager.loadKDString("\"导入失败。构建运行期元数据失败：",
                    				"BizImportPagePlugin_14",
                    				BOS_DEVPORTAL_PLUGIN,
                					  new Object[0]);
                    	}
                    	  message.put("RUNTIMEERROR",retInfo+runtimeException.getMessage());
                      }
            		}      		
            		
            		// message is shared by every package of this confirm call, so later packages
            		// overwrite keys set by earlier ones.
            		message.put("bizappid", bizAppId);
            		message.put("bizunitid", bizunitId);
            		message.put("bizpageid", formId);
            		message.put("bizpagenumber", number);
            		// The operation log is written only when at least one rebuild succeeded. It
            		// looks up the app by the show parameter's app id and the entity object
            		// bas_manageprinttpl, and the user id must parse as a long.
            		if(message.containsKey("SUCCESS")) {
            			// 操作日志
            			AppLogInfo appLogInfo = new AppLogInfo();
            			appLogInfo.setUserID(Long.parseLong(RequestContext.get().getUserId()));
            			appLogInfo.setOrgID(RequestContext.get().getOrgId());
            			appLogInfo.setClientIP(RequestContext.get().getLoginIP());
            			appLogInfo.setOpTime(new Date());
            			DynamicObject bizApp = BusinessDataServiceHelper.loadSingleFromCache("bos_devportal_bizapp", new QFilter[]{new QFilter("number","=",this.getView().getFormShowParameter().getAppId())});
            			appLogInfo.setBizAppID(String.valueOf(bizApp.getPkValue()));
            			DynamicObject bizObj = BusinessDataServiceHelper.loadSingleFromCache("bos_entityobject", new QFilter[]{new QFilter("number","=","bas_manageprinttpl")});
            			appLogInfo.setBizObjID(String.valueOf(bizObj.getPkValue()));
            			appLogInfo.setClientType(RequestContext.get().getClient());
            			appLogInfo.setOpName(ResManager.loadKDString("导入", "ImportTemplatePlugin_15", "bos-form-business", new Object[0]));
            			appLogInfo.setOpDescription(ResManager.loadKDString("导入成功", "ImportTemplatePlugin_16", "bos-form-business", new Object[0]));
            			LogServiceHelper.addLog(appLogInfo);
            		}
            		// The result is returned and the view closed inside the per-URL loop, right
            		// after the package just processed.
            		this.getView().returnDataToParent(message);
            		this.getView().close();
            	}
        	}

        	
        	}
        else {
    		this.getView().showTipNotification(EMPTY);
    	} 
	}
	@Override
	@SuppressWarnings("rawtypes")
	public void closedCallBack(ClosedCallBackEvent e) {
        // Handles the unit chooser's callback: a non-null map from action chooseunitcallback sets
        // the unit id and shows the unit's name in the importposition field.
        Map ret = (Map) e.getReturnData();
        if (ret != null && "chooseunitcallback".equals(e.getActionId())) {
            String bizUnitId = (String) ret.get("id");
            String bizUnitName = (String) ret.get("name");
            this.getModel().setValue(BIZUNITID, bizUnitId);
            this.getModel().setValue(IMPORTPOSITION, bizUnitName);
        }
    }
	
	/**
	 * Reads from the current zip entry until buf is full or the entry ends, then returns the byte
	 * count. With the 5,242,880-byte buffer, an entry of exactly that size passes, while one more
	 * byte lets the extra read succeed and throws an IOException with the import-info failure
	 * text.
	 */
	private int readEntry(ZipInputStream zipIn, byte[] buf) throws IOException {
		int len = 0;
		int n;
		while (len < buf.length && (n = zipIn.read(buf, len, buf.length - len)) != -1) {
			len += n;
		}
		if (len == buf.length && zipIn.read() != -1) {
			throw new IOException(BIZIMPORTPAGEPLUGIN_4);
		}
		return len;
	}

	/**
	 * Records the imported content against formId and formNumber as a page-import form log under
	 * the shared logId. Any failure is only logged with its stack trace, so the import goes on.
	 */
	private void writeLog(String formId,String formNumber,String content,long logId){
		try {
			MetadataLogService logService = ServiceFactory.getService(MetadataLogService.class);
			logService.addMetaLog(formId, formNumber, content, MetaLogType.PageImport.getValue(), logId,MetaType.Form.getValue());
		}catch(Exception e) {
			logger.error("保存元数据日志失败，err："+ExceptionUtils.getExceptionStackTraceMessage(e));
		}
	}
}
