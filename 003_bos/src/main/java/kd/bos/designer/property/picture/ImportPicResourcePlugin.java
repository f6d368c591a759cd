/*
 * Imports picture resources from uploaded zip packages into the picture resource records. The
 * upload and remove callbacks keep a JSON list of uploaded files (id, name, url) in the page cache
 * under URL_ARR, and every later step reads that list. Clicking OK first runs checkZipPackage. For
 * an ISV other than the fixed default one, uploadToMC then pushes the file list to the management
 * center. If that succeeds, or is skipped, saveToDB scans the zips, writes the records, returns a
 * result map to the parent view and closes the form.
 */
package kd.bos.designer.property.picture;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dc.mc.LoginMCService;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mc.webclient.File;
import kd.bos.mc.webclient.WebClientFiles;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;

public class ImportPicResourcePlugin extends AbstractFormPlugin implements UploadListener {

	private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
	private static final String URL_ARR = "urlarr";
	private static final String IMAGE = "image";
	private static final String IDE_PICTURE_RES_EDITER = "ide_pictureresediter";
	private static final String LONG_NUMBER = "longnumber";
	private static final String BOS_RESOURCE_CATEGORY = "bos_resourcecategory";
	private static final String FURL_0 = "furl0";
	private static final String FTYPE = "ftype";

	/**
	 * Assigned in the constructor; used to log management-center, URL-encoding and zip-check
	 * failures.
	 */
	private Log logger;
	/**
	 * Localized tip shown by saveToDB when the cached upload list deserializes to an empty list.
	 */
	private String EMPTY = ResManager.loadKDString("请先上传需要导入的资源压缩包。",
			"ImportPicResourcePlugin_0", BOS_DESIGNER_PLUGIN, new Object[0]);

	// 上传到管理中心文件框
	private static final String ATTACH_FILES = "imgfiles";
	private static final String ROOT_PATH = "globalimgs";
	/**
	 * Management-center data key under which uploadToMC stores the raw JSON of the uploaded file
	 * list for the current tenant.
	 */
	private static final String FILE_KEY = "_tenant_login_config_resoure";

	// <longnumber, id>
	private Map<String, Object> categoryMap = new HashMap<>();

	/**
	 * Builds the logger per instance rather than as a static field, so each plugin instance holds
	 * its own reference.
	 */
	public ImportPicResourcePlugin() {
		logger = LogFactory.getLog(ImportPicResourcePlugin.class);
	}

	/**
	 * Registers the OK button click and makes this plugin the upload listener of the attachment
	 * panel, which drives upload and remove.
	 */
	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners(new String[] { "btnok" });

		AttachmentPanel dbspanel = (AttachmentPanel) getView().getControl("attachmentpanelap");
		dbspanel.addUploadListener(this);
	}

	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		switch (key) {
		case "btnok":
			// 检查压缩包中是否合法
			if (checkZipPackage()) {
				// Starts true so that, for a blank ISV id or the fixed default id, the
				// management-center step is skipped and saveToDB still runs.
				boolean isUploadToMC = true;
				String currentIsv = ISVService.getISVInfo().getId();
				if (StringUtils.isNotBlank(currentIsv) && !"kingdee".equalsIgnoreCase(currentIsv)) {
					// 上传到管理中心
					isUploadToMC = uploadToMC();
				}
				if (isUploadToMC) {
					// 保存到库表
					saveToDB();
				}
			}
			break;
		}
	}

	/**
	 * Replaces the whole cached list with the URLs carried by this event; it does not merge with
	 * earlier uploads. A null event or a null URL array only shows an error and leaves the cache
	 * as it was.
	 */
	@Override
	public void upload(UploadEvent arg) {
		if (arg == null) {
			getView().showErrorNotification(ResManager.loadKDString("文件上传失败，请确认文件服务器zk配置是否正确！",
					"ImportPicResourcePlugin_2", BOS_DESIGNER_PLUGIN, new Object[0]));
			return;
		}

		Object[] args = arg.getUrls();
		if (args == null) {
			getView().showErrorNotification(ResManager.loadKDString("文件上传失败，请确认文件服务器zk配置是否正确！",
					"ImportPicResourcePlugin_2", BOS_DESIGNER_PLUGIN, new Object[0]));
			return;
		}
		List<Map<String, Object>> mmpList = new ArrayList<>(10);
		for (int n = 0; n < args.length; n++) {
			// Each URL element is a map with "name", "uid" and "url". The uid is stored as "id",
			// and remove matches on that key.
			Map urlMsg = (Map) args[n];
			String name = (String) urlMsg.get("name");
			String id = (String) urlMsg.get("uid");
			String url = (String) urlMsg.get("url");

			Map<String, Object> mp = new HashMap<>();
			mp.put("id", id);
			mp.put("name", name);
			mp.put("url", url);
			mmpList.add(mp);
		}
		String urlString = SerializationUtils.toJsonString(mmpList);
		getPageCache().put(URL_ARR, urlString);
	}

	/**
	 * Deletes every cached entry whose id equals the uid of the first URL in the event, then
	 * writes the list back. An empty list is left untouched.
	 */
	@Override
	public void remove(UploadEvent arg) {
		Map urlMsg = (Map) arg.getUrls()[0];
		String currentId = (String) urlMsg.get("uid");
		String urlarr = getPageCache().get(URL_ARR);
		List<Map<String, Object>> mmpList = (List<Map<String, Object>>) SerializationUtils.fromJsonString(urlarr,
				List.class);
		if (!mmpList.isEmpty()) {
			Iterator<Map<String, Object>> iterator = mmpList.iterator();
			while (iterator.hasNext()) {
				Map<String, Object> urlObj = iterator.next();
				String id = (String) urlObj.get("id");
				if (id.equals(currentId)) {
					iterator.remove();
				}
			}
			getPageCache().put(URL_ARR, SerializationUtils.toJsonString(mmpList));
		}
	}

	/**
	 * Each call creates a new service instance; the static helpers below call it once per
	 * operation.
	 */
	public static LoginMCService getMcService() {
		// 获取存储服务实例
		return LoginMCService.create();
	}

	/**
	 * Stores a value under the key for the current request's tenant, so entries of different
	 * tenants do not collide.
	 */
	public static void saveMcData(String key, String value) throws Exception {
		getMcService().setMCData(RequestContext.get().getTenantId(), key, value);
	}

	public static String getMcData(String key) throws Exception {
		return getMcService().getMCData(RequestContext.get().getTenantId(), key);
	}

	/**
	 * 
	 * 设置静态资源文件框数据
	 * 
	 * @throws Exception
	 * 
	 */
	private void setWebClientFiles(List<File> listFile) throws Exception {
		// Describes the attachment files for the current account, ISV and tenant. The keys come
		// from getUniqueId, so each tenant has its own file set in the management center.
		WebClientFiles client = new WebClientFiles();
		client.setDcid(RequestContext.get().getAccountId());
		client.setIsv(ISVServiceHelper.getISVInfo().getId());
		client.setKeys(getUniqueId(ATTACH_FILES));
		client.setTenantId(RequestContext.get().getTenantId());
		client.setFiles(listFile == null ? Collections.emptyList() : listFile);
		getMcService().setWebClientFiles(client);
	}

	/**
	 * Example: tenant "t1" with suffix "imgfiles" gives "_isv_resource_config_t1_imgfiles".
	 */
	private String getUniqueId(String suffix) {
		return "_isv_resource_config_" + RequestContext.get().getTenantId() + "_" + suffix;
	}

	/**
	 * Maps each cached upload to a management-center file placed under ROOT_PATH on the "FS"
	 * server type and flagged for update. A null list yields an empty list.
	 */
	private List<File> getListFile(List<Map<String, Object>> data) {
		if (data != null) {
			List<File> listFile = new ArrayList<>();
			data.forEach(item -> {
				String id = (String) item.get("id");
				String url = (String) item.get("url");
				String name = (String) item.get("name");
				// Temporary URLs are first persisted to the file service. Other URLs only have the
				// session parameter stripped by replaceEnableSessionId.
				String newURL = isTempUrl(url) ? save2FileService(url, id, name) : replaceEnableSessionId(url);
				File file = new File();
				file.setDestPath(ROOT_PATH);// 在微实例的根目录
				file.setName(name);
				file.setServerType("FS");
				file.setNeedUpdate(true);
				file.setFileServerPath(newURL);
				listFile.add(file);
			});
			return listFile;
		}
		return Collections.emptyList();
	}

	/**
	 * Returns true only when a non-empty cached list was sent and stored. An empty cache clears
	 * the file set, stores the text "null" and returns false, so click does not call saveToDB. Any
	 * exception is logged and shown, and false is returned.
	 */
	private boolean uploadToMC() {
		boolean successful = false;
		try {
			String attachFiles = getPageCache().get(URL_ARR);// 附件框值
			// 上传到文件框
			if (StringUtils.isNotEmpty(attachFiles)) {
				List<Map<String, Object>> data = (List<Map<String, Object>>) SerializationUtils.fromJsonString(attachFiles,
						List.class);
				setWebClientFiles(getListFile(data));// 附件框参数
				String serialData = SerializationUtils.toJsonString(data);
				saveMcData(FILE_KEY, serialData);
				successful = true;
			} else {
				setWebClientFiles(null);// 附件框参数
				// 上传到文件框
				saveMcData(FILE_KEY, "null");
			}
		} catch (Exception e) {
			logger.error(e);
			getView().showErrMessage(getErrorMsg(e),
					ResManager.loadKDString("上传到管理中心失败", "ImportPicResourcePlugin_3",
							BOS_DESIGNER_PLUGIN, new Object[0]));
		}
		return successful;
	}

	/**
	 * 保存到资源库表
	 */
	private void saveToDB() {
		// Reads the same cached list that checkZipPackage has already validated; a blank cache
		// simply ends here with no message.
		String urlarr = getPageCache().get(URL_ARR);
		if (StringUtils.isBlank(urlarr)) {
			return;
		}
		List<Map<String, Object>> mmpList = (List<Map<String, Object>>) SerializationUtils.fromJsonString(urlarr,
				List.class);
		if (mmpList.isEmpty()) {
			this.getView().showTipNotification(EMPTY, 2000);
			return;
		}

		// Every cached package is read here, as checkZipPackage checks every
		// package.
		// 从缓存中获取文件流
		TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
		ZipEntry zipEntry = null;
		Map<String, List<String>> mmp = new HashMap<>();
		List<String> fullFilePaths = new ArrayList<>();
		String currentIsv = ISVService.getISVInfo().getId();
		// For each package the zip is read from the temp-file cache, and only non-directory
		// entries whose path contains "images" or "icons" are kept.
		for (Map<String, Object> urlObj : mmpList) {
		String url = (String) urlObj.get("url");
		try (InputStream input = cache.getInputStream(url)) {
			try (ZipInputStream zipIn = new ZipInputStream(input)) {
				while ((zipEntry = zipIn.getNextEntry()) != null) {
					if (!zipEntry.isDirectory()) {
						String metaName = zipEntry.getName();
						// 兼容linux环境下的文件路径处理
						metaName = metaName.replace(java.io.File.separator, "/");
						if (metaName.contains("images") || metaName.contains("icons")) {
							// For a non-default ISV, only the bare file name is kept and grouped
							// by type. Example: "images/a/b.png" adds "b.png" under IMAGE. Any
							// path containing "icon" goes to the icon group first.
							if (!StringUtils.isEmpty(currentIsv) && !"kingdee".equalsIgnoreCase(currentIsv)) {
								String[] nameArry = metaName.split("/");
								String fileName = nameArry[nameArry.length - 1];
								if (metaName.contains("icon")) {
									if (mmp.containsKey("icon")) {
										mmp.get("icon").add(fileName);
									} else {
										mmp.put("icon", new ArrayList<>());
										mmp.get("icon").add(fileName);
									}
								} else if (metaName.contains(IMAGE)) {
									if (mmp.containsKey(IMAGE)) {
										mmp.get(IMAGE).add(fileName);
									} else {
										mmp.put(IMAGE, new ArrayList<>());
										mmp.get(IMAGE).add(fileName);
									}
								}
							} else {
								// For a blank or default ISV, the full entry path is kept so
								// importKingdeeResource can derive the category and URL from it.
								fullFilePaths.add(metaName);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// A failure on any package shows the error and returns before any record is written,
			// even if earlier packages were read without error.
			this.getView().showErrMessage(getErrorMsg(e),
					ResManager.loadKDString("读取压缩包失败。", "ImportPicResourcePlugin_4",
							BOS_DESIGNER_PLUGIN, new Object[0]));
			return;
		}
		}

		// ISV groups take precedence. Full paths are only collected when the ISV is blank or
		// default, so at most one of the two collections is non-empty.
		if (!mmp.isEmpty()) {
			// 生成资源信息到库表中
			importISVResource(mmp);
			this.getView().returnDataToParent(retunData(true, ResManager.loadKDString("导入资源成功。",
					"ImportPicResourcePlugin_5", BOS_DESIGNER_PLUGIN, new Object[0])));
			this.getView().close();
		} else {
			if (!fullFilePaths.isEmpty()) {
				// 关联资源编辑器中的元数据,更新编辑器数据
				importKingdeeResource(fullFilePaths);
				this.getView().returnDataToParent(retunData(true, ResManager.loadKDString("导入资源成功。",
						"ImportPicResourcePlugin_5", BOS_DESIGNER_PLUGIN, new Object[0])));
				this.getView().close();
			} else {
				this.getView().showErrorNotification(ResManager.loadKDString("没有需要导入的文件。",
						"ImportPicResourcePlugin_6", BOS_DESIGNER_PLUGIN, new Object[0]));
			}
		}
	}

	/**
	 * Builds the map returned to the parent view, with keys "successful" and "message".
	 */
	private Object retunData(boolean status, String message) {
		Map<String, Object> mp = new HashMap<>();
		mp.put("successful", status);
		mp.put("message", message);
		return mp;
	}

	/**
	 * 导入标准资源信息到库表，路径不以"/"开头时补上
	 */
	private void importKingdeeResource(List<String> resList) {
		String currentIsv = ISVService.getISVInfo().getId();
		DynamicObjectType dt = EntityMetadataCache.getDataEntityType(IDE_PICTURE_RES_EDITER);
		List<DynamicObject> pics = new ArrayList<>();
		for (String res : resList) {
			String[] nameArry = res.split("/");
			String fileName = nameArry[nameArry.length - 1];
			String path = res.substring(0, res.lastIndexOf("/"));
			String longNumber = path.replace('/', '.');
			Object categoryPkId = "";
			// categoryMap holds long number to id pairs for the life of this plugin instance. Only
			// lookups that find a category are cached, so a missing category is queried again for
			// each entry.
			if (categoryMap.containsKey(longNumber)) {
				categoryPkId = categoryMap.get(longNumber);
			} else {
				QFilter filter = new QFilter(LONG_NUMBER, "=", longNumber);
				DynamicObject categoryObj = QueryServiceHelper.queryOne(BOS_RESOURCE_CATEGORY, "id",
						new QFilter[] { filter });
				if (categoryObj != null) {
					categoryPkId = categoryObj.get("id");
					// 缓存
					categoryMap.put(longNumber, categoryPkId);
				}
			}
			if (StringUtils.isNotBlank(categoryPkId)) {
				String furl0 = "";
				if (res.startsWith("/")) {
					furl0 = res;
				} else {
					furl0 = "/" + res;
				}
				QFilter filter = new QFilter(FURL_0, "=", furl0);
				boolean isExisted = QueryServiceHelper.exists(IDE_PICTURE_RES_EDITER, new QFilter[] { filter });
				if (!isExisted) {
					DynamicObject dynObj = new DynamicObject(dt);
					dynObj.set("fnumber", furl0);
					dynObj.set("fname", fileName);
					dynObj.set("categoryid", categoryPkId);
					dynObj.set("fcreatedate", new Date());
					dynObj.set("fformat", "png");
					// The type is chosen from the full path, so any path containing "icon" is
					// stored as an icon and everything else as an image.
					if (res.contains("icon")) {
						dynObj.set(FTYPE, "icon");
					} else {
						dynObj.set(FTYPE, IMAGE);
					}
					dynObj.set("fpath", path);
					dynObj.set(FURL_0, furl0);
					dynObj.set("isv", currentIsv);
					pics.add(dynObj);
				}
			}
		}
		BusinessDataServiceHelper.save(dt, pics.toArray(new DynamicObject[pics.size()]));
	}

	/**
	 * 导入资源信息到库表
	 */
	private void importISVResource(Map<String, List<String>> map) {
		String currentIsv = ISVService.getISVInfo().getId();
		DynamicObjectType dt = EntityMetadataCache.getDataEntityType(IDE_PICTURE_RES_EDITER);
		List<DynamicObject> pics = new ArrayList<>();
		for (Map.Entry<String, List<String>> entry : map.entrySet()) {
			String type = entry.getKey();
			String path = new StringBuilder()
					.append("/isv/").append(currentIsv).append("/").append("globalimgs").toString();
			if (type.equals("icon")) {
				path = path + "/icons/";
			} else {
				// Any key other than "icon" maps to the images folder, so the image group lands
				// under "/images/".
				path = path + "/images/";
			}
			Object categoryId = getCategoryId(type);
			List<String> files = entry.getValue();
			for (String var : files) {
				if (!var.contains(".")) {
					continue;
				}
				String fullPath = path + var;
				QFilter filter = new QFilter(FURL_0, "=", fullPath);
				boolean isExisted = QueryServiceHelper.exists(IDE_PICTURE_RES_EDITER, new QFilter[] { filter });
				if (!isExisted) {
					// Only the text before the first dot is used. For "a.b.png" both the name and
					// the number use "a".
					String[] splitName = var.split("\\.");
					DynamicObject dynObj = new DynamicObject(dt);
					dynObj.set("fnumber", currentIsv + "_" + splitName[0]);
					dynObj.set("fname", splitName[0]);
					dynObj.set("categoryid", categoryId);
					dynObj.set("fcreatedate", new Date());
					dynObj.set("fformat", "png");
					dynObj.set(FTYPE, type);
					dynObj.set("fpath", path);
					dynObj.set(FURL_0, path + var);
					dynObj.set("isv", currentIsv);
					pics.add(dynObj);
				}
			}
		}
		BusinessDataServiceHelper.save(dt, pics.toArray(new DynamicObject[pics.size()]));
	}

	/**
	 * Finds the ISV's category for a type by long number, for example "icons.abc" for type "icon"
	 * and ISV "abc". If none exists, it creates a level-2, non-leaf, enabled category under a
	 * fixed parent id chosen by type, and returns the first saved primary key.
	 */
	private Object getCategoryId(String type) {
		Object categoryPkId = "";
		String currentIsv = ISVService.getISVInfo().getId();
		String cuttentIsvName = ISVService.getISVInfo().getName();
		String longNumber = type + "s." + currentIsv;
		// 标识父目录
		Object parentId = "397599676313912320";
		String fullname = ResManager.loadKDString("图标.", "ImportPicResourcePlugin_7",
				BOS_DESIGNER_PLUGIN, new Object[0]) + cuttentIsvName;
		// Icon values are the defaults; only the exact IMAGE type switches the parent id and the
		// localized full-name prefix.
		if (IMAGE.equals(type)) {
			parentId = "397599972071064576";
			fullname = ResManager.loadKDString("图片.", "ImportPicResourcePlugin_8",
					BOS_DESIGNER_PLUGIN, new Object[0]) + cuttentIsvName;
		}
		QFilter filter = new QFilter(LONG_NUMBER, "=", longNumber);
		DynamicObject categoryObj = QueryServiceHelper.queryOne(BOS_RESOURCE_CATEGORY, "id", new QFilter[] { filter });
		if (categoryObj != null) {
			categoryPkId = categoryObj.get("id");
		} else {
			DynamicObjectType dt = EntityMetadataCache.getDataEntityType(BOS_RESOURCE_CATEGORY);
			DynamicObject dynObj = new DynamicObject(dt);
			dynObj.set("number", currentIsv);
			dynObj.set("name", cuttentIsvName);
			dynObj.set("level", 2);
			dynObj.set(LONG_NUMBER, longNumber);
			dynObj.set("isleaf", false);
			dynObj.set("parent", parentId);
			dynObj.set("fullname", fullname);
			dynObj.set("status", "C");
			dynObj.set("enable", 1);
			dynObj.set("createtime", new Date());
			dynObj.set("modifytime", new Date());
			Object[] pks = BusinessDataServiceHelper.save(dt, new DynamicObject[] { dynObj });
			categoryPkId = pks[0];
		}

		return categoryPkId;
	}

	/**
	 * For a KDException, the result is the concatenated args, then the message, then the stack
	 * trace text, each separated by CRLF. Other exceptions give their plain message, and null
	 * gives an empty string.
	 */
	private String getErrorMsg(Exception e) {
		if (e == null) {
			return "";
		}
		if (e instanceof KDException) {
			KDException kde = (KDException) e;
			Object[] args = kde.getArgs();
			StringBuilder buf = new StringBuilder();
			if (args != null && args.length > 0) {
				for (Object o : args) {
					buf.append(o);
				}
			}
			return buf.append("\r\n").append(kde.getMessage()).append("\r\n").append(kde.getStackTraceMessage())
					.toString();
		}
		return e.getMessage();
	}

	/**
	 * 保存文件到文件服务器：临时文件转持久文件
	 */
	private String save2FileService(String tempUrl, String uid, String fileName) {
		if (isTempUrl(tempUrl)) {
			return AttachmentServiceHelper.getEncreptURL(UrlService.getAttachmentFullUrl(encodeUrl(
					AttachmentServiceHelper.saveTempToFileService(tempUrl, getView().getFormShowParameter()
							.getServiceAppId(), getView().getFormShowParameter().getFormId(), uid, fileName, false))));
		}
		return tempUrl;
	}

	/**
	 * A URL is treated as temporary only when it is non-empty and contains "configKey".
	 */
	private boolean isTempUrl(String url) {
		return StringUtils.isNotEmpty(url) && url.contains("configKey");
	}

	/**
	 * url 编码
	 */
	private String encodeUrl(String url) {
		try {
			return StringUtils.isNotEmpty(url) ? URLEncoder.encode(url, "UTF-8") : url;
		} catch (UnsupportedEncodingException e) {
			logger.error(e);
			getView().showErrMessage(e.getMessage(), ResManager.loadKDString("url编码异常",
					"ImportPicResourcePlugin_9", BOS_DESIGNER_PLUGIN, new Object[0]));
		}
		return url;
	}

	/**
	 * 去掉file数据中不需要的sessionid
	 */
	private String replaceEnableSessionId(String url) {
		if (!StringUtils.isNotEmpty(url)) {
			return url;
		}
		String _temp_url = url.replace("?", ";");
		String sessionIdStr = "";
		if (_temp_url.contains(";")) {
			String[] arr = _temp_url.split(";")[1].split("&");
			for (String s : arr) {
				if ("kdedcba".equals(s.split("=")[0])) {
					sessionIdStr = s;
					break;
				}
			}
		}
		String newUrl = url.replace(sessionIdStr, "");
		if (newUrl.endsWith("&")) {
			newUrl = newUrl.substring(0, newUrl.length() - 1);
		}
		return StringUtils.isNotEmpty(sessionIdStr) ? AttachmentServiceHelper.getEncreptURL(newUrl) : url;
	}

	/**
	 * 校验上传压缩包文件是否合法
	 */
	private boolean checkZipPackage() {
		boolean result = false;
		String urlarr = getPageCache().get(URL_ARR);
		if(StringUtils.isBlank(urlarr)) {
			getView().showErrorNotification(
					ResManager.loadKDString("缓存中的压缩包已失效，请重新上传。", "ImportPicResourcePlugin_13", BOS_DESIGNER_PLUGIN, new Object[0]));
			return result;
        }
		List<Map<String, Object>> mmpList = (List<Map<String, Object>>) SerializationUtils.fromJsonString(urlarr, List.class);
		if(mmpList.isEmpty()) {
			getView().showErrorNotification(
					ResManager.loadKDString("反序列化缓存数据失败。", "ImportPicResourcePlugin_12", BOS_DESIGNER_PLUGIN, new Object[0]));
			return result;
		}
        boolean isCheck = false;
        // 从缓存中获取文件流
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
		for (int i = 0; i < mmpList.size(); i++) {
			Map<String, Object> urlObj = mmpList.get(i);
			String url = (String) urlObj.get("url");
			try (InputStream inputStream = cache.getInputStream(url);
					ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
				ZipEntry zEntry = null;
				while ((zEntry = zipInputStream.getNextEntry()) != null) {
					// Directory entries and files inside a folder both count, so an archive that
					// stores files without directory entries also passes the check.
					if (zEntry.isDirectory() || zEntry.getName().contains("/")) {
						String zipName = zEntry.getName();
						if (zipName.startsWith("images") || zipName.startsWith("icons")) {
							// 压缩包根目录存在名称为images或icons的目录
							result = true;
							isCheck = true;
							// Stops reading the current package only; the outer loop still opens
							// each remaining package, so a later unreadable one still makes the
							// method return false.
							break;
						}
					}
				}
			} catch (Exception e) {
				logger.error("**校验静态资源压缩包出现异常**" + "  " + "URL：" + url);
				getView().showErrMessage(getErrorMsg(e),
						ResManager.loadKDString("无法从缓存中获取压缩包或压缩包不正确，请检查并重新上传压缩包。",
								"ImportPicResourcePlugin_11", BOS_DESIGNER_PLUGIN, new Object[0]));
				return false;
			}
		}
		if (!isCheck) {
			String message = ResManager.loadKDString("压缩包的根目录下必须存在名称icons或images的目录!",
					"ImportPicResourcePlugin_14", BOS_DESIGNER_PLUGIN, new Object[0]);
			getView().showErrorNotification(message);
		}
		return result;
	}

}
