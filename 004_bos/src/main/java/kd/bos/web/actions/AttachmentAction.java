/*
 * Serves HTTP attachment requests: preview, single download, download by attachment id and type,
 * batch zip download, upload to permanent storage or to the temporary file cache, and removal of
 * files and Excel previews. Most actions first turn the request into a storage path through the
 * handler from HandleFactory. A KDException thrown there is handed to AttachExceptionHandler, and
 * when that handler writes the response the action stops. Uploads run a chain of checks (file-name
 * symbols, forbidden or whitelisted type, size limit, request-rate limit); each failing check
 * writes its own JSON error. A stored file is then logged as a FileRecord and its permission
 * parameters are passed to the permission extension. Replies are JSON written through ActionUtil
 * or JsonUtil, except for streamed file bodies.
 */
package kd.bos.web.actions;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.actiondispatcher.ActionUtil;
import kd.bos.attachment.util.AttachExceptionHandler;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.TempFileCache;
import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.fileservice.BatchDownloadRequest;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileItemParser;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.enums.PreviewParams;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.fileservice.impl.WatermarkService;
import kd.bos.fileservice.utils.ExceptionUtil;
import kd.bos.fileservice.utils.FileUtil;
import kd.bos.fileservice.utils.JsonUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.AttachmentType;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.service.attachment.extend.permission.FilePermissionExtensionFactory;
import kd.bos.service.attachment.extend.permission.FilePermissionParam;
import kd.bos.service.attachment.extend.permission.FileTypeEnum;
import kd.bos.service.attachment.extend.permission.IFilePermissionExtension;
import kd.bos.service.attachment.extend.permission.PermissionResult;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.FileRecord;
import kd.bos.servicehelper.util.FileRecordUtil;
import kd.bos.session.EncreptSessionUtils;
import kd.bos.url.UrlService;
import kd.bos.util.ExceptionUtils;
import kd.bos.util.FileNameUtils;
import kd.bos.web.DispatchServiceHelper;
import kd.bos.web.actions.handler.HandleFactory;
import kd.bos.web.actions.utils.FilePathUtil;
import kd.bos.web.actions.utils.FilePremissionUtil;
import kd.bos.web.actions.utils.FileReqLimitUtil;
import kd.bos.web.actions.utils.FileTypeUtil;
import kd.bos.web.actions.utils.FileUploadUrlUtil;

import org.apache.commons.io.IOUtils;

public class AttachmentAction {
	private static Log log = LogFactory.getLog(AttachmentAction.class);
	private static final String ERROR = "error";
	private static final String FILE_NAME = "fileName";
	private static final String BOS_WEBACTIONS = "bos-webactions";
	private static final String BOS_ATTACHMENT = "bos-attachment";
	private static final String USER_AGENT="USER-AGENT";
	private static final String CONTENT_DISPOSITION="Content-Disposition";
	private static final String UTF_8="UTF-8";
	private static final String STATUS ="status";
	private static final String DESCRIPTION ="description";
	private static final String SUCCESS ="success";
	private static final String APPLICATION_OCTET_STREAM = "application/octet-stream";
	/**
	 * User agents containing either this spelling or the next one are treated as Android when the
	 * download headers are built.
	 */
	private static final String ANDORID = "Andorid";
	private static final String ANDROID = "Android";
	/**
	 * Android agents get a quoted filename= header; all other agents get the filename*=UTF-8''
	 * form, and both carry the percent-encoded name.
	 */
	private static final String ATTACHMENT_FILENAME = "attachment;filename=\"";
	private static final String ATTACHMENT_FILENAME_UTF8 = "attachment;filename*=UTF-8''";
	/**
	 * isIEBrowser matches any of these as a plain substring of the User-Agent header.
	 */
	private static final String[] IEBrowserSignals = {"MSIE", "Trident", "Edge"};
	private DistributeSessionlessCache redisCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();

	/**
	 * Every file-store operation in this class (exists, preview, download, upload, delete, batch
	 * download, max size) goes through this accessor.
	 */
	protected static FileService getFileService() {
		return FileServiceFactory.getAttachmentFileService();
	}

	/**
	 * This extension is asked for a decision when a download is denied by the handler and for each
	 * batch-download file. After uploads it is given the new file's permission parameters.
	 */
	protected static IFilePermissionExtension getFilePermissionExtension(){
		return FilePermissionExtensionFactory.getFilePermissionExtension();
	}
	
	/**
	 * Maps a file extension to the preview MIME type. It returns the enum name of FALSE when there
	 * is no dot or the dot is the last character, and the BAD_EXT name when FileUtil does not know
	 * the extension. It returns null for a known extension outside this list. preview compares
	 * these results with the literals "false" and "badExt". Example: "Report.PNG" gives ext "PNG"
	 * and then image/png; "notes." hits the trailing-dot case.
	 */
	private String getContentType(String fileName) {
		int index = fileName.lastIndexOf('.');
		if (index < 0 || index == fileName.length() - 1)
			return PreviewParams.FALSE.getEnumName();
		// The extension is the text after the last dot, so "a.tar.gz" yields "gz".
		String ext = fileName.substring(fileName.lastIndexOf('.') + 1);
		boolean flag = FileUtil.isExtExist(ext);
		if (!flag) 
			return PreviewParams.BAD_EXT.getEnumName();
		if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("jpe")
				|| ext.equalsIgnoreCase("jfif"))
			return "image/jpeg";
		if (ext.equalsIgnoreCase("gif"))
			return "image/gif";
		if (ext.equalsIgnoreCase("bmp") || ext.equalsIgnoreCase("dib"))
			return "image/bmp";
		if (ext.equalsIgnoreCase("png"))
			return "image/png";
		if (ext.equalsIgnoreCase("rle"))
			return "image/rle";
		if (ext.equalsIgnoreCase("emf"))
			return "image/x-emf";
		if (ext.equalsIgnoreCase("pcx"))
			return "image/x-pcx";
		if (ext.equalsIgnoreCase("dcx"))
			return "application/x-dcx";
		if (ext.equalsIgnoreCase("pic"))
			return "image/pict";
		if (ext.equalsIgnoreCase("tga"))
			return "image/x-tga";
		if (ext.equalsIgnoreCase("tif"))
			return "image/tiff";
		if (ext.equalsIgnoreCase("wmf"))
			return "image/x-wmf";
		// Slides and Word documents share the PDF type with real PDFs, so preview labels their
		// body as application/pdf.
		if (ext.equalsIgnoreCase("pdf")|| ext.equalsIgnoreCase("pptx")|| ext.equalsIgnoreCase("ppt")
				|| ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx"))
			return "application/pdf";
		if (ext.equalsIgnoreCase("txt"))
			return "text/plain";
		// A null type makes preview skip both the Content-Type and the Content-Disposition headers
		// and write the body as it stands.
		return null;
	}

	public void preview(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Installs an operation context (app "bos", key "preview") before any service call so that
		// later calls in this request see it.
		setOperationContext("bos", "", "", "preview", "preview");
		Map<String, Object> result = null;

		String path = "";
		try {
			// If the handler throws and AttachExceptionHandler does not write the response, path
			// stays empty and the request ends in the "path empty" error at the bottom.
			path = HandleFactory.getHandle(request).handler(request);
		} catch (KDException e) {
			if(AttachExceptionHandler.dealException(e,response)) {
				return;
			}
		}
		String isFromCache = request.getParameter("isFromCache");
		String isMobClient = request.getParameter("isMobClient");
		
		//处理预览配置
		Object setStr = DispatchServiceHelper.invokeBOSService("SystemParamService", "loadPublicParameterFromCache",
				new Object[] { "previewconfig" });
        Map<String, Object> setting = new HashMap<>();
        if (StringUtils.isNotBlank(setStr)) {
        	setting = (Map<String, Object>) SerializationUtils.fromJsonString(setStr.toString(), Map.class);
        }
		
        InputStream cacheIn = null;
		if (!kd.bos.util.StringUtils.isBlank(path)) {
			String fileName;
			// For cached files the path carries a query with configKey and id. That query is read
			// from the raw path, and only then is the path encrypted for the file service.
			if (Boolean.parseBoolean(isFromCache)) {
				Map<String, Object> fileInfoFromCache = this.getFileInfoFromCache(path);
				path = EncreptSessionUtils.encryptSession(path);
				String errorInfo = (String) fileInfoFromCache.get(ERROR);
				if (StringUtils.isNotBlank(errorInfo)) {
					result = ExceptionUtil.setErrorInfo(errorInfo);
					this.dealResult(response, result);
					return;
				}
				fileName = (String) fileInfoFromCache.get(FILE_NAME);
				// The cached content stream is handed to the previewFromCache variants instead of
				// being looked up again by path.
				cacheIn = (InputStream) fileInfoFromCache.get("in");
			}
			else {
				// For stored files the name is the last path segment, e.g. "/t/acct/report.pdf"
				// gives "report.pdf"; a path ending in '/' gives an empty name, caught just below.
				fileName = path.substring(path.lastIndexOf('/') + 1);
			}
			String userAgent = request.getHeader(USER_AGENT);

			if(StringUtils.isEmpty(fileName)){
				result = ExceptionUtil.setErrorInfo(ResManager.loadKDString("请求的path中未包含文件信息,文件名不存在", "AttachmentAction_1", BOS_WEBACTIONS, new Object[0]));
				this.dealResult(response, result);
				return;
			}

			RequestContext rc = RequestContext.get();
			// The WPS preview is used only when previewtype is "1", the request context client is
			// not "mobile" and the isMobClient parameter is not true.
			boolean yzjPreView = "1".equals(String.valueOf(setting.get("previewtype"))) && !"mobile".equalsIgnoreCase(rc.getClient()) 
			        && !Boolean.parseBoolean(isMobClient);
			
			if (yzjPreView) {
			    // Copies six settings for the WPS preview service; a setting that is absent is
			    // passed as the string "null" because String.valueOf is used.
			    Map<String, String> config = new HashMap<String, String>();
			    config.put("yunHome.serverUrl", String.valueOf(setting.get("yunHome.serverUrl"))); // 云家园服务地址
			    config.put("yunHome.apiGateway.clientId", String.valueOf(setting.get("yunHome.apiGateway.clientId"))); // 云家园网关应用ID
			    config.put("yunHome.apiGateway.clientSecret", String.valueOf(setting.get("yunHome.apiGateway.clientSecret"))); // 云家园网关应用密钥
			    config.put("yunHome.apiGateway.tid", String.valueOf(setting.get("yunHome.apiGateway.tid"))); // 云家园系统的租户id
			    config.put("yunHome.apiGateway.uid", String.valueOf(setting.get("yunHome.apiGateway.uid"))); // 云家园系统的运营人员
			    config.put("yunHome.apiGateway.tidSecret", String.valueOf(setting.get("yunHome.apiGateway.tidSecret"))); // 云家园系统的加密盐值
			    if(Boolean.parseBoolean(isFromCache)) {
			    	result = this.getFileService().previewFromCacheWPS(fileName, path, userAgent,cacheIn,config);
			    }else {
			    	result = this.getFileService().previewWPS(fileName, path, userAgent,config);			    	
			    }
			}else if (Boolean.parseBoolean(isFromCache)) {
				result = this.getFileService().previewFromCache(fileName,path,userAgent,cacheIn);
			} else{
				result = this.getFileService().preview(fileName, path, userAgent);
			}
			
			// Watermarking is only tried for the normal preview and only when the request names a
			// form through fId.
			boolean hasWaterMark = false;
			if (!yzjPreView) {
    			//处理添加水印
    			String fId = request.getParameter("fId");
    			if (StringUtils.isNotBlank(fId)) {
    				hasWaterMark = this.dealWaterMark(result,fileName,fId);
    			}
			}
			
			// The extension is checked after the file service has already produced the preview, so
			// an unsupported extension still costs one preview call before the error is written.
			String contentType = this.getContentType(fileName);
			if (contentType != null){
				if ("false".equals(contentType)) {
					result = ExceptionUtil.setErrorInfo(ResManager.loadKDString("文件后缀名不存在", "AttachmentAction_2", BOS_WEBACTIONS, new Object[0]));
					this.dealResult(response, result);
					return;
				}
				if ("badExt".equals(contentType)) {
					// The message ends with the extension including its dot, e.g. ".xyz" for
					// "data.xyz".
					result = ExceptionUtil.setErrorInfo(ResManager.loadKDString("文件类型不支持预览:", "AttachmentAction_3", BOS_WEBACTIONS, new Object[0])+ fileName.substring(fileName.lastIndexOf('.')));
					this.dealResult(response, result);
					return;
				}
				if("text/plain".equals(contentType)){
					// The charset comes from the preview result. If it is empty, no Content-Type
					// is set for a text file.
					String charset = (String)result.get(PreviewParams.CHARSET.getEnumName());
					if(StringUtils.isNotEmpty(charset)){
						// UTF-16LE and UTF-16BE map to the two Unicode enum names. GBK keeps its
						// name for IE-family agents and becomes the ANSI name for others. Any
						// other charset, e.g. ISO-8859-1, is labelled with the UTF-8 name.
						switch (charset){
							case "UTF-16LE" : charset = PreviewParams.UNICODE.getEnumName(); break;
							case "UTF-16BE" : charset = PreviewParams.UNICODE_BIG_ENDIAN.getEnumName(); break;
							case "GBK" : {
								if(isIEBrowser(request)){
									break;
								}
								charset = PreviewParams.ANSI.getEnumName(); break;
							}
							default: charset = PreviewParams.UTF_8.getEnumName();
						}
						if (hasWaterMark) {//有水印会把txt转换成pdf
							response.setContentType("application/pdf;charset=" + charset);
						} else {
							response.setContentType("text/plain;charset=" + charset);
						}
					}
				}else{
					response.setContentType(contentType);
				}
				// The inline name is URL-encoded without replacing '+', so "my file.txt" is sent
				// as "my+file.txt", unlike the download headers, which use %20.
				response.addHeader(CONTENT_DISPOSITION,"inline;filename=\""+ URLEncoder.encode(fileName, UTF_8) + "\"");
			}
			
			// dealPreviewResult picks the body form (stream, URL JSON or map JSON) from the status
			// in the result.
			this.dealPreviewResult(response, result, yzjPreView);
			return;
		}else {
			result = ExceptionUtil.setErrorInfo(ResManager.loadKDString("path为空,不存在", "AttachmentAction_0", BOS_WEBACTIONS, new Object[0]));
			this.dealResult(response, result);
		}
	}

	/**
	 * 处理水印
	 * 
	 * @param result 预览结果
	 * @param fileName 文件名
	 * @param formNumber 表单编码
	 */
	private Boolean dealWaterMark(Map<String, Object> result,String fileName,String formNumber) throws IOException{
		// Fetches the watermark settings for the form number passed from the fId parameter; only a
		// non-empty Map enables watermarking.
		Object watermark = DispatchServiceHelper.invokeBOSService("IAttachmentService", "getAttachmentWaterMark", new Object[] { formNumber });
		if(watermark instanceof Map && ((Map)watermark).size()>0) {
			Map<String,Object> watermarkMap = (Map<String,Object>)watermark;
			
			String type = (String)watermarkMap.get("type");
			// A watermark applies only when visible is true and type is set and not "0"; type "1"
			// never loads a picture.
			Boolean hasWaterMark = ((Boolean)watermarkMap.get("visible") && StringUtils.isNotBlank(type) && !"0".equals(type));
			if (hasWaterMark) {
				log.info("AttachmentAction.preview.watermarkMap : " + SerializationUtils.toJsonString(watermarkMap));
				String text = (String)watermarkMap.get("text");//文字水印内容
				InputStream imageInputStream = null;
				String picture = (String)watermarkMap.get("picture");
				if(!"1".equals(type) && StringUtils.isNotBlank(picture)){
					String domainContextUrl = UrlService.getDomainContextUrl();
					if(domainContextUrl.endsWith("/")){
						picture = domainContextUrl.substring(0, domainContextUrl.lastIndexOf('/'))+picture;
					}else{
						picture = domainContextUrl+picture;
					}
					try {
						URL url = new URL(picture);
						imageInputStream = url.openConnection().getInputStream();
					} catch (Exception e) {
						imageInputStream = null;
						type = "1";
						log.info("AttachmentAction.preview.获取文件流失败,url : " + picture);
					}
				}
				WatermarkService watermarkService = new WatermarkService();
				
				// type is parsed as an int here and for addWaterPreview, so a non-numeric type
				// throws NumberFormatException. A failed check returns false, and preview then
				// keeps the text content type.
				if (!watermarkService.checkValid(imageInputStream, text, Integer.parseInt(type))) {
					log.info("watermarkService.checkValid.param : text = "+ text + "&type=" + type +"&fileName="+ fileName+"&imageInputStream="+(imageInputStream == null));
					return false;
				}
				log.info("watermarkService.addWaterPreview.param : text = "+ text + "&type=" + type +"&fileName="+ fileName+"&imageInputStream="+(imageInputStream == null));
				// The watermark service receives the same result map that preview later passes to
				// dealPreviewResult.
				watermarkService.addWaterPreview(result, imageInputStream, text, Integer.parseInt(type), fileName, "", Color.BLACK);
			}
			// The return value tells preview whether a text file is now served as PDF.
			return hasWaterMark;
		}
		return false;
	}
	
	/**
	 * Drops a cached Excel preview by id and always answers with JSON: success, a missing-id
	 * error, or an error with the stack trace as description.
	 */
	public void removeExcelPreview(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, Object> result = new HashMap<String, Object>();
		String id = request.getParameter("id");
		if (StringUtils.isEmpty(id)) {
			result.put(STATUS, ERROR);
			result.put(DESCRIPTION, "the param(id) can not be null!");
		} else {
			try {
				this.getFileService().removePreview(id);
				result.put(STATUS, SUCCESS);
			} catch (Exception e) {
				result.put(STATUS, ERROR);
				result.put(DESCRIPTION, ExceptionUtils.getExceptionStackTraceMessage(e));
				log.error(e);
			}
		}
		String jsonResult = SerializationUtils.toJsonString(result);
		ActionUtil.writeResponseJson(response, jsonResult);
	}

	/**
	 * 从下载接口的url中提取path
	 */
	private String getPathfromDownloadUrl(String url) throws IOException{
		// Takes everything after the first "path=" (later parameters included), URL-decodes it and
		// normalises it with dealPath. Example: "...download.do?path=%2Fa%2Fb.pdf" gives
		// dealPath("/a/b.pdf", "attach").
		String path=StringUtils.substringAfter(url, "path=");
		path = URLDecoder.decode(path, UTF_8);
		return FilePathUtil.dealPath(path, "attach");
	}

	private String getPathFromRequest(HttpServletRequest request) throws IOException{
		// Returns null when the parameter is absent. Otherwise it decodes the value, cuts from the
		// last "&kdedcba=", removes "?v=1", maps the path through the attachment extension and
		// strips "../" and "..\" sequences.
		if(request.getParameter("path")== null){
			return null;
		}
		String path = URLDecoder.decode(request.getParameter("path"), UTF_8);
		if (path.contains("&kdedcba=")) {
			path = path.substring(0, path.lastIndexOf("&kdedcba="));
		}
		if(path.contains("?v=1")){
			path=path.replace("?v=1", "");
		}
		path = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(path);
		path = path.replace("../", "");
		path = path.replace("..\\", "");
		return path;
	}
	/**
	 * Order matters: rate limit, path resolution with a permission fallback, id/type download,
	 * path presence, existence, headers, then the streamed body. Each early exit writes its own
	 * response.
	 */
	public void download(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			// The rate limiter is called with a size of 0 because the file size is not known yet.
			if (FileReqLimitUtil.checkLimitReq("download",0)) {
				//超过访问限制
				String tips = String.format(ResManager
					.loadKDString("%s过于频繁且次数超过限制，请稍后再试。", "AttachUploadLimitPlugin_11", BOS_ATTACHMENT,
								  new Object[0]), ResManager
					.loadKDString("下载", "AttachUploadLimitPlugin_10", BOS_ATTACHMENT,
						new Object[0]));
				writeErrorMessage(response, tips);
				return;
			}
			log.info("download-----------------------start-----------------");
			String path = "";
			try {
				path = HandleFactory.getHandle(request).handler(request);
			} catch (KDException kdException) {
				// Only a no-permission KDException is recovered from; any other is rethrown to the
				// outer catch, which may still turn it into a JSON error.
				if (!AttachExceptionHandler.noPermissionException(kdException)) {
					throw kdException;
				}
				// After a handler denial, the raw path parameter is decoded and normalised, and
				// the permission extension decides; a refusal writes its message and stops.
				path = request.getParameter("path");
				if (StringUtils.isNotBlank(path)) {
					path = FilePathUtil.dealPath(URLDecoder.decode(path, UTF_8), "attach");
				}
				FilePermissionParam filePermissionParam = new FilePermissionParam(request.getParameter("fId"),request.getParameter("appId"),path,FileTypeEnum.ATTACHMENT, request);
				PermissionResult permissionResult = getFilePermissionExtension().checkPermission(filePermissionParam);
				if(!permissionResult.getHasPermission()){
					writeErrorMessage(response, permissionResult.getMsg());
					return;
				}
			}catch (Throwable e){
				throw e;
			}
			String type = request.getParameter("type");
			String id = request.getParameter("id");
			// With no path but both type and id present, the file is located through the
			// attachment service instead.
			if (StringUtils.isBlank(path) && StringUtils.isNotBlank(type) && StringUtils.isNotBlank(id)) {
				downloadFormAtt(id,type,request,response);
				return;
			}
			if(StringUtils.isBlank(path)){
				writeErrorMessage(response, ResManager.loadKDString("参数错误：缺少path参数。", "AttachmentAction_17", BOS_WEBACTIONS, new Object[0]));
				return;
			}

			if(!this.getFileService().exists(path)){
				ActionUtil.writeResponseResult(response,ResManager.loadKDString("附件不存在！", "AttachmentAction_13", BOS_WEBACTIONS, new Object[0]));
				return;
			}
			String userAgent = request.getHeader(USER_AGENT);
			response.setCharacterEncoding(UTF_8);
			response.setContentType(APPLICATION_OCTET_STREAM);
			String fileName = "";
			if (path != null) {
				fileName = path.substring(path.lastIndexOf('/') + 1);
			}
			// URLEncoder turns spaces into '+', so the '+' signs are replaced with %20: "my
			// file.pdf" becomes "my%20file.pdf" in either header form.
			if (StringUtils.isNotBlank(userAgent)&&(userAgent.contains(ANDORID) || userAgent.contains(ANDROID))) {
				response.addHeader(CONTENT_DISPOSITION, ATTACHMENT_FILENAME + URLEncoder.encode(fileName, UTF_8).replaceAll("\\+", "%20") + "\"");
			} else {
				response.addHeader(CONTENT_DISPOSITION, ATTACHMENT_FILENAME_UTF8 + URLEncoder.encode(fileName, UTF_8).replaceAll("\\+", "%20"));
			}
			log.info("before-----------------------getFileService().download(path, response, userAgent)-----------------");
			getFileService().download(path,response,userAgent);
		} catch (KDException kde) {
			log.error(kde);
			if (AttachExceptionHandler.dealException(kde, response)) {
				return;
			}
			try {
				Map<String, String> result = new HashMap<String, String>();
				result.put(STATUS, ERROR);
				StringWriter out = new StringWriter();
				kde.printStackTrace(new PrintWriter(out, true));
				result.put("errorLog", out.toString());
				String jsonResult = SerializationUtils.toJsonString(result);
				ActionUtil.writeResponseResult(response, jsonResult);
			} catch (Exception error) {
				log.error(error);
			}
		} catch (Throwable t) {
			// Non-KD throwables are logged and then propagate to the caller.
			log.error(t);
			throw t;
		}
	}

	private void downloadFormAtt(String id,String type,HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Looks up the attachment by type (converted through AttachmentType) and id. The returned
		// map must hold path and fileName, because both are read with toString.
		Map<String, Object> map = (Map<String, Object>)DispatchServiceHelper.invokeBOSService(IAttachmentService.class.getSimpleName(), "getAttachmentInfoById", new Object[]{AttachmentType.getTypeByValue(type),id});
		String path = map.get("path").toString();
		if(!this.getFileService().exists(path)){
			ActionUtil.writeResponseResult(response,ResManager.loadKDString("附件不存在！", "AttachmentAction_13", BOS_WEBACTIONS, new Object[0]));
			return;
		}
		String fileName = map.get("fileName").toString();
		String userAgent = request.getHeader(USER_AGENT);
		response.setCharacterEncoding(UTF_8);
		response.setContentType(APPLICATION_OCTET_STREAM);
		// Uses the same Android and non-Android header choice as download, with the stored file
		// name rather than the last path segment.
		if (StringUtils.isNotBlank(userAgent)&&(userAgent.contains(ANDORID) || userAgent.contains(ANDROID))) {
			response.addHeader(CONTENT_DISPOSITION, ATTACHMENT_FILENAME + URLEncoder.encode(fileName, UTF_8).replaceAll("\\+", "%20") + "\"");
		} else {
			response.addHeader(CONTENT_DISPOSITION, ATTACHMENT_FILENAME_UTF8 + URLEncoder.encode(fileName, UTF_8).replaceAll("\\+", "%20"));
		}
		getFileService().download(path,response,userAgent);
	}

	/**
	 * 下载全部
	 */
	public void downloadAll(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The batch is rate-limited once as a whole, with size 0, before any URL is read.
		if (FileReqLimitUtil.checkLimitReq("download",0)) {
			//超过访问限制
			String tips = String.format(ResManager
					.loadKDString("%s过于频繁且次数超过限制，请稍后再试。", "AttachUploadLimitPlugin_11", "bos-attachment",
							new Object[0]), ResManager
					.loadKDString("下载", "AttachUploadLimitPlugin_10", "bos-attachment",
							new Object[0]));
			writeErrorMessage(response, tips);
			return;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = dateFormat.format(new Date());
		// The zip name is a localised prefix plus the current date, e.g. prefix + "2000-01-31" +
		// ".zip".
		String fileName = ResManager.loadKDString("全部附件_", "AttachmentAction_4", BOS_WEBACTIONS, new Object[0]) + date + ".zip";

		// params is JSON whose "url" entry lists download URLs, each carrying a path= query part.
		Map<String, List<String>> params = (Map<String, List<String>>) SerializationUtils.fromJsonString(request.getParameter("params"), HashMap.class);
		String appId=request.getParameter("appId");
		String fId=request.getParameter("fId");

		List<String> urls = params.get("url");
		List<BatchDownloadRequest.File> fileList=new ArrayList<>(urls.size());
		for (int i = 0 ; i < urls.size(); i++) {
			String url = urls.get(i);
			String path = "";
			try{
				path = this.getPathfromDownloadUrl(url);
			}catch(KDException kdException){
				// A KDException from one URL can end the whole batch when the handler writes the
				// response. Otherwise the path stays empty and that entry goes on to the
				// permission check.
				if(AttachExceptionHandler.dealException(kdException,response)){
					return;
				}
			}

			Map<String,Object> param=new HashMap<>();
			param.put("path",path);
			param.put("appId",appId);
			param.put("fId",fId);
			try {
				// The permission utility returns the path to use; if it throws, that file is only
				// logged and left out of the zip.
				path = FilePremissionUtil.checkFilePremission(param);
			}catch (Exception e){
				log.error(e);
				continue;
			}
			FilePermissionParam filePermissionParam = new FilePermissionParam(request.getParameter("fId"),request.getParameter("appId"),path,FileTypeEnum.ATTACHMENT, request);
			PermissionResult permissionResult = getFilePermissionExtension().checkPermission(filePermissionParam);
			// Files the extension refuses are dropped without a message, so the zip can be empty
			// when every file is refused.
			if(permissionResult.getHasPermission()){
				// Each zip entry is named after the last segment of its path.
				BatchDownloadRequest.File file = new BatchDownloadRequest.File(path.substring(path.lastIndexOf('/') + 1), path);
				fileList.add(file);
			}
		}
		BatchDownloadRequest.File[] files = fileList.toArray(new BatchDownloadRequest.File[fileList.size()]);
		String userAgent = request.getHeader(USER_AGENT);
		BatchDownloadRequest batchDownloadRequest = new BatchDownloadRequest(fileName);
		batchDownloadRequest.setFiles(files);
		response.setCharacterEncoding(UTF_8);
		response.setContentType(APPLICATION_OCTET_STREAM);
		if (StringUtils.isNotBlank(userAgent)&&(userAgent.contains(ANDORID) || userAgent.contains(ANDROID))) {
			response.addHeader(CONTENT_DISPOSITION, ATTACHMENT_FILENAME + URLEncoder.encode(fileName, UTF_8).replaceAll("\\+", "%20") + "\"");
		} else {
			response.addHeader(CONTENT_DISPOSITION, ATTACHMENT_FILENAME_UTF8 + URLEncoder.encode(fileName, UTF_8).replaceAll("\\+", "%20"));
		}
		this.getFileService().batchDownload(batchDownloadRequest, response, userAgent);
	}

	/**
	 * 统一处理上传与附件上传
	 */
	public void upload(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// tempstorage=true sends the request to the temporary cache flow; otherwise the file goes
		// to permanent storage through upload0.
		boolean isTempStorage = Boolean.parseBoolean(request.getParameter("tempstorage"));
		if(isTempStorage){
			uploadFile(request,response);
		}else{
			FileItem fileItem = FileItemParser.parseHttpRequest(request);

			// Stops when the permission utility refuses the app and form taken from the parsed
			// file item.
			if(!FilePremissionUtil.checkUploadPermission(request, response, fileItem.getAppId(), fileItem.getFId())){
				return;
			}
			if(!FileUploadUrlUtil.isFileUploadWithUrl()){//若配置的是文件上传url，文件名保持原样
				fileItem.setPath(FileUploadUrlUtil.getAttachmentRandomUrl(fileItem.getFileName()));
			}
			this.upload0(fileItem, request,response);
		}
	}
	
	public void uploadFile(HttpServletRequest request, HttpServletResponse response) {
		try{
			log.info("kd.bos.web.actions.AttachmentAction.uploadFile start ---- ");
			String contentType = request.getContentType();
			// Cache lifetime starts at 120*60 = 7200. A file name like "timeouttest5.txt" lowers
			// it to 5*60 = 300; it can never raise it, and unparsable names keep 7200.
			int timeout= 120*60;
			String type = request.getParameter("type");
			log.info("kd.bos.web.actions.AttachmentAction.uploadFile type ---- " + type);
			// The mobile flow receives a JSON array of file objects with downloadUrl, fileName,
			// fileExt, fileId, fileSize and fileTime. Each file is fetched from its URL, checked
			// and cached in turn.
			if( "mobile".equals(type)){
				if(!FilePremissionUtil.checkUploadPermission(request, response)){
					return;
				}
				String files = request.getParameter("files");
				List<Object> jsonArray = (List<Object>) JSON.parseArray(files);
				log.info("kd.bos.web.actions.AttachmentAction.uploadFile mobile ---- files" + files);
				List<Map<String,Object>> listMaps = new ArrayList<Map<String, Object>>();
				List<FileRecord> recordList = new ArrayList<>(10);
				List<FilePermissionParam> permissionParamList = new ArrayList<>(10);
				Map<String,Object> maps = null;
				for (Object object : jsonArray) {
					JSONObject jsonObject = (JSONObject) object;
					String downloadUrl = (String) jsonObject.get("downloadUrl");
					log.info("kd.bos.web.actions.AttachmentAction.uploadFile mobile ---- downloadUrl " + downloadUrl);
					String fileName = (String) jsonObject.get("fileName");
					String urlLower = downloadUrl.toLowerCase();
					if(!urlLower.startsWith("https") && urlLower.startsWith("http")){
						String right = downloadUrl.substring(4,downloadUrl.length());
						downloadUrl = "https"  + right;
					}
					
					try(InputStream in = getInputStreamByUrl(downloadUrl);){
						// getInputStreamByUrl returns null on any failure, including a host
						// outside the allowed list, and the whole request ends with an
						// upload-failed error.
						if (in == null) {
							writeErrorMessage(response, ResManager.loadKDString("文件上传失败，请查日志分析。","AttachmentAction_8",BOS_WEBACTIONS,new Object[0]));
							return;
						}
						try(BufferedInputStream buffInputStream = new BufferedInputStream(in);){
							log.info("uploadFile InputStream.available() " + buffInputStream.available());
							String speSymbol = null;
							// Requests whose content type contains WebCtrlWebOffice skip the
							// file-name symbol check.
							if(contentType != null && !contentType.contains("WebCtrlWebOffice")){
								speSymbol = checkSpeSymbol(fileName,response);//检查上传的文件名是否有非法字符
								// checkSpeSymbol writes its error for a name without a dot but
								// still returns, so a committed response is the only sign that the
								// request must stop.
								if(response.isCommitted()){//无后缀名时已写出错误信息
									return;
								}
							}
							// Check order: illegal symbols, forbidden type (by name and by
							// content), size, then rate limit. Each earlier check has already
							// written its own JSON error when it fails.
							if(StringUtils.isNotBlank(speSymbol)){
								writeErrorMessage(response, String.format(ResManager.loadKDString("文件名不能包含下列任何字符：%s。","AttachmentAction_15",BOS_WEBACTIONS,new Object[0]),speSymbol));
								return;
							}else if(isForbidUpload(response,fileName,buffInputStream)){
								return;
							}else if(!this.checkMaxSize(response, buffInputStream.available())){
								return;
							}else if(FileReqLimitUtil.checkLimitReq("uploadFile", buffInputStream.available())){
								//超过访问限制
								String tips = String.format(ResManager
										.loadKDString("%s过于频繁且次数超过限制，请稍后再试。", "AttachUploadLimitPlugin_11", "bos-attachment",
												new Object[0]), ResManager
										.loadKDString("上传", "AttachUploadLimitPlugin_9", "bos-attachment",
												new Object[0]));
								writeErrorMessage(response, tips);
								return;
							}else{

								TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
								log.info("before cache.saveAsUrl InputStream.available() " + buffInputStream.available());


								if (fileName.startsWith("timeouttest")){
									String tempTime = fileName.replace("timeouttest","");
									try {
										int minutes = Integer.parseInt(tempTime.substring(0,tempTime.lastIndexOf('.')));
										if (minutes > 0) {
											timeout = Math.min(minutes * 60, timeout);
										}
									} catch (NumberFormatException | IndexOutOfBoundsException e) {
										log.info("uploadFile timeout not applied for fileName " + fileName);
									}
								}
								String tempUrl = cache.saveAsUrl(fileName, buffInputStream, timeout);
								// Only this mobile flow passes the cache URL through
								// encryptSession before returning it.
								tempUrl = EncreptSessionUtils.encryptSession(tempUrl);
								String address = RequestContext.get().getClientFullContextPath();
								if(!address.endsWith("/")){
									address += "/";
								}
								tempUrl = address+tempUrl;
								maps = new HashMap<>();
								// The reply echoes the client's metadata for each file and
								// replaces downloadUrl with the cache URL.
								maps.put("downloadUrl", tempUrl);
								maps.put("fileExt", jsonObject.get("fileExt"));
								maps.put("fileId", jsonObject.get("fileId"));
								maps.put("fileName", fileName);
								maps.put("fileSize", jsonObject.get("fileSize"));
								maps.put("fileTime", jsonObject.get("fileTime"));
								listMaps.add(maps);
								FileRecord fileRecord = new FileRecord();
								fileRecord.setUrl(tempUrl);
								fileRecord.setType("1");
								fileRecord.setUserId(RequestContext.get().getCurrUserId());
								fileRecord.setCreateTime(new Date());
								recordList.add(fileRecord);
								// Permission parameters for the mobile flow come from the
								// request's fId and appId and are marked as TEMPFILE.
								FilePermissionParam filePermissionParam = new FilePermissionParam(request.getParameter("fId"),request.getParameter("appId"),tempUrl,FileTypeEnum.TEMPFILE, request);
								permissionParamList.add(filePermissionParam);
							}
						}
					}
				}
				// Records and permission parameters are submitted once, after the loop; an empty
				// files array yields a success reply with an empty list.
				FileRecordUtil.doLog(recordList);
				getFilePermissionExtension().dealPermissionParam(permissionParamList);
				writeTempUrls(response, listMaps);
			}else{
				// The non-mobile flow handles one multipart file and runs the same checks as the
				// mobile flow.
				FileItem fileItem = FileItemParser.parseHttpRequest(request);
				if(!FilePremissionUtil.checkUploadPermission(request, response, fileItem.getAppId(), fileItem.getFId())){
					return;
				}
				try(InputStream inputStream = fileItem.getInputStream();){
					try(BufferedInputStream buffInputStream = new BufferedInputStream(inputStream);){
						log.info("uploadFile InputStream.available() " + buffInputStream.available());
						String fileName = fileItem.getFileName();
						log.error("kd.bos.web.actions.AttachmentAction.uploadFile fileName ---- " + fileName);
						String speSymbol = null;
						if(contentType != null && !contentType.contains("WebCtrlWebOffice")){
							speSymbol = checkSpeSymbol(fileName,response);//检查上传的文件名是否有非法字符
							if(response.isCommitted()){//无后缀名时已写出错误信息
								return;
							}
						}
						// The empty branches are intentional outcomes: isForbidUpload and
						// checkMaxSize have already written their error replies.
						if(StringUtils.isNotBlank(speSymbol)){
							writeErrorMessage(response, String.format(ResManager.loadKDString("文件名不能包含下列任何字符：%s。","AttachmentAction_15",BOS_WEBACTIONS,new Object[0]),speSymbol));
						}else if(isForbidUpload(response,fileName,buffInputStream)){

						}else if(!this.checkMaxSize(response, buffInputStream.available())){

						}else if(FileReqLimitUtil.checkLimitReq("uploadFile", buffInputStream.available())){
							//超过访问限制
							String tips = String.format(ResManager
									.loadKDString("%s过于频繁且次数超过限制，请稍后再试。", "AttachUploadLimitPlugin_11", "bos-attachment",
											new Object[0]), ResManager
									.loadKDString("上传", "AttachUploadLimitPlugin_9", "bos-attachment",
											new Object[0]));
							writeErrorMessage(response, tips);
						}else{

							TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
							log.info("before cache.saveAsUrl InputStream.available() " + buffInputStream.available());
							// The cache URL here is not encrypted, unlike in the mobile flow.
							String tempUrl = cache.saveAsUrl(fileItem.getFileName(), buffInputStream, timeout);
							String address = RequestContext.get().getClientFullContextPath();
							if(!address.endsWith("/")){
								address += "/";
							}
							tempUrl = address+tempUrl;
							FileRecord fileRecord = new FileRecord();
							fileRecord.setUrl(tempUrl);
							fileRecord.setType("1");
							fileRecord.setUserId(RequestContext.get().getCurrUserId());
							fileRecord.setCreateTime(new Date());
							FileRecordUtil.doLog(Collections.singletonList(fileRecord));
							FilePermissionParam filePermissionParam = new FilePermissionParam(fileItem.getFId(),fileItem.getAppId(),tempUrl,FileTypeEnum.TEMPFILE, request);
							getFilePermissionExtension().dealPermissionParam(Collections.singletonList(filePermissionParam));
							writeTempUrl(response, tempUrl);
						}
					}
				}catch(Exception e){
					throw e;
				}finally{
					// The parsed item is closed whether caching succeeds or throws.
					fileItem.close();
				}
			}
		}catch(Exception e){
			try {
				log.error(e);
				Map<String,String> result = new HashMap<String,String>();
				result.put(STATUS, ERROR);
				String msg = ResManager.loadKDString("文件上传失败，请查日志分析。","AttachmentAction_8",BOS_WEBACTIONS,new Object[0]);
				try{
					StringWriter out = new StringWriter();
				    e.printStackTrace(new PrintWriter(out, true));
				    result.put("errorLog", out.toString());
				}catch(Exception e1){
				}
				result.put(DESCRIPTION, msg);
				String jsonResult = SerializationUtils.toJsonString(result);
				ActionUtil.writeResponseJson(response, jsonResult);
			} catch (IOException e1) {
				log.error(e1);
			}
		}
	}

	public static long getMaxSize(){
		// maxuploadsize is in megabytes. null or "0" means the file service's own limit; otherwise
		// the smaller value wins. Example: 50 gives 52,428,800 bytes unless the service allows
		// less. A non-numeric value throws NumberFormatException.
		Object sizeMb = DispatchServiceHelper.invokeBOSService("SystemParamService", "loadPublicParameterFromCache", new Object[]{"maxuploadsize"});
		if(sizeMb == null || "0".equals(sizeMb.toString())){
			return getFileService().maxUploadSize();
		}
		long size = Long.parseLong(String.valueOf(sizeMb));
		return Math.min(size * 1024 * 1024,getFileService().maxUploadSize());
	}

	private boolean checkMaxSize(HttpServletResponse response, long size) throws IOException {
		long maxSize = getMaxSize();
		// The comparison is strict, so a file of exactly the limit is accepted.
		if(size>maxSize){
			writeOverMaxSize(response, size, maxSize);
			return false;
		}
		return true;
	}

	private void writeOverMaxSize(HttpServletResponse response, long size, long maxSize) throws IOException {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put(STATUS, ERROR);
		// Both size and limit are reported in bytes.
		String msg = ResManager.loadKDString("附件大小(", "AttachmentAction_5", BOS_WEBACTIONS, new Object[0]) + size + ResManager.loadKDString(")超过最大值(", "AttachmentAction_6", BOS_WEBACTIONS, new Object[0]) + maxSize + ResManager.loadKDString(")限制", "AttachmentAction_7", BOS_WEBACTIONS, new Object[0]);
		result.put(DESCRIPTION, msg);
		String jsonResult = SerializationUtils.toJsonString(result);
		ActionUtil.writeResponseJson(response, jsonResult);
	}

	private void writeTempUrl(HttpServletResponse response, String url) throws IOException {
		Map<String, Object> result = new HashMap<>();
		try {
			// The reply is {url, status: success}.
			result.put("url", url);
			result.put(STATUS, SUCCESS);
		} catch (Exception e) {
			result.put(STATUS, ERROR);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			String msg = sw.toString();
			result.put(DESCRIPTION, msg);
			log.error(e);
		}
		String jsonResult = SerializationUtils.toJsonString(result);
		ActionUtil.writeResponseJson(response, jsonResult);
	}

	private void writeTempUrls(HttpServletResponse response, List<Map<String,Object>> listMaps) throws IOException {
		Map<String, Object> result = new HashMap<>();
		try {
			// The reply is {files, status: success}, with one map per cached mobile file.
			result.put("files", listMaps);
			result.put(STATUS, SUCCESS);
		} catch (Exception e) {
			result.put(STATUS, ERROR);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			String msg = sw.toString();
			result.put(DESCRIPTION, msg);
			log.error(e);
		}
		String jsonResult = SerializationUtils.toJsonString(result);
		ActionUtil.writeResponseJson(response, jsonResult);
	}

	public void upload2(String fileName, String path, InputStream in, HttpServletResponse servletResponse) {
		try {
			FileItem fileItem = new FileItem(fileName,path,in);
			// No request is passed, so upload0 registers no permission parameters for files stored
			// this way.
			this.upload0(fileItem, null,servletResponse);
		} catch (Exception e) {
			try {
				log.error(e);
				Map<String,String> result = new HashMap<String,String>();
				result.put(STATUS, ERROR);
				String msg = ResManager.loadKDString("文件上传失败，请查日志分析。","AttachmentAction_8",BOS_WEBACTIONS,new Object[0]);
				try{
					StringWriter out = new StringWriter();
				    e.printStackTrace(new PrintWriter(out, true));
				    result.put("errorLog", out.toString());
				}catch(Exception e1){
				}
				result.put(DESCRIPTION, msg);
				String jsonResult = SerializationUtils.toJsonString(result);
				ActionUtil.writeResponseJson(servletResponse, jsonResult);
			} catch (IOException e1) {
				log.error(e1);
			}
		}
	}
	
	private String getNewFilePath(String oldPath, String fileName) {
		String selfPath = oldPath;
		// When the attachment service reports encrypted paths, any supplied path is ignored and a
		// fresh one is always generated.
		boolean encrptyPath = Boolean.parseBoolean(String.valueOf(DispatchServiceHelper.invokeBOSService(IAttachmentService.class.getSimpleName(), "isEncrptyPath", new Object[] {})));
		// 未传入有效路径时生成新路径
		if (oldPath == null || !oldPath.contains("/")) {
			selfPath = generateAttPath(fileName);
		}
		
		if (!encrptyPath) {
			return selfPath;
		} else {
			return generateAttPath(fileName);
		}
	}
	
	private String generateAttPath(String fileName) {
		// The root comes from the attachment.rootpath system property and is normalised to a
		// leading slash without a trailing one: "data/att/" becomes "/data/att", and the default
		// "/" becomes "".
		String rootPath = System.getProperty("attachment.rootpath", "/");
		if (!rootPath.startsWith("/")) {
			rootPath = "/" + rootPath;
		}
		if (rootPath.endsWith("/")) {
			rootPath = rootPath.substring(0, rootPath.length() - 1);
		}
		// The UUID without hyphens is 32 hex characters and keeps generated names distinct for the
		// same file name.
		String uuid = UUID.randomUUID().toString().replace("-", "");
		RequestContext rc = RequestContext.get();
		return rootPath + FileNameUtils.getAttachmentFileName(rc.getTenantCode(), rc.getAccountId(), uuid, fileName);
	}

	/**
	 * 统一上传处理方法
	 */
	private void upload0(FileItem fileItem, HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, Object> result = new HashMap<String, Object>();
		String fileName = fileItem.getFileName();
		// Unlike uploadFile, every caller here gets the symbol check, with no content-type
		// exemption.
		String speSymbol = checkSpeSymbol(fileName,response);
		if(response.isCommitted()){//无后缀名时已写出错误信息
			return;
		}
		if(StringUtils.isNotBlank(speSymbol)){
			writeErrorMessage(response, String.format(ResManager.loadKDString("文件名不能包含下列任何字符：%s。","AttachmentAction_15",BOS_WEBACTIONS,new Object[0]),speSymbol));
			return;
		}
		try(InputStream inputStream = fileItem.getInputStream()){
			try(BufferedInputStream buffInputStream = new BufferedInputStream(inputStream);){
				log.info("upload0 InputStream.available() " + buffInputStream.available());
				// Here the rate limit is checked before the type and size checks, the reverse of
				// the uploadFile order.
				if(FileReqLimitUtil.checkLimitReq("uploadFile", buffInputStream.available())){
					//超过访问限制
					String tips = String.format(ResManager
							.loadKDString("%s过于频繁且次数超过限制，请稍后再试。", "AttachUploadLimitPlugin_11", "bos-attachment",
									new Object[0]), ResManager
							.loadKDString("上传", "AttachUploadLimitPlugin_9", "bos-attachment",
									new Object[0]));
					writeErrorMessage(response, tips);
				}else if(isForbidUpload(response,fileName,buffInputStream)){

				}else if(!this.checkMaxSize(response, buffInputStream.available())){

				}else{
					try {
						// The target path is generated or kept by getNewFilePath, then normalised
						// with dealPath. If dealPath throws and the handler does not answer, the
						// unnormalised path is used.
						String path = this.getNewFilePath(fileItem.getPath(),fileItem.getFileName());
						try{
							path = FilePathUtil.dealPath(path, "attach");
						}catch(KDException e2){
							if(AttachExceptionHandler.dealException(e2,response)){
								return;
							}
						}
						// The new item wraps the same buffered stream the type check has already
						// read from.
						fileItem = new FileItem(fileItem.getFileName(),path,buffInputStream);
						// '+' in the path becomes '_', e.g. "/a/b+c.txt" becomes "/a/b_c.txt", and
						// the item is rebuilt with that path.
						if(path.contains("+")) {
							path = path.replace('+', '_');
							fileItem = new FileItem(fileItem.getFileName(),path,buffInputStream);
						}
						log.info("before FileService.upload InputStream.available() " + buffInputStream.available());
						// The store returns the URL that is logged, reported and registered for
						// permissions.
						String url = getFileService().upload(fileItem);
						result.put("url", url);
						result.put(STATUS, SUCCESS);

						FileRecord fileRecord = new FileRecord();
						fileRecord.setUrl(url);
						fileRecord.setType("1");
						fileRecord.setUserId(RequestContext.get().getCurrUserId());
						fileRecord.setCreateTime(new Date());
						FileRecordUtil.doLog(Collections.singletonList(fileRecord));
						if(request != null){
							FilePermissionParam filePermissionParam = new FilePermissionParam(fileItem.getFId(),fileItem.getAppId(),url,FileTypeEnum.ATTACHMENT, request);
							getFilePermissionExtension().dealPermissionParam(Collections.singletonList(filePermissionParam));
						}
					} catch (Exception e) {
						// A failure after the checks passed is reported with the full stack trace
						// as description; the item is still closed in finally.
						result.put(STATUS, ERROR);
						try(StringWriter sw = new StringWriter(); PrintWriter pw = new PrintWriter(sw);) {
							e.printStackTrace(pw);
							String msg = sw.toString();
							log.error("description:"+msg);
							result.put(DESCRIPTION, msg);
							log.error(e);
						}
					}finally{
						fileItem.close();
					}
					// Success and failure replies are both written here, after the item is closed.
					String jsonResult = SerializationUtils.toJsonString(result);
					ActionUtil.writeResponseJson(response, jsonResult);
				}
			}
		}
	}


	public void remove(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path =null;
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			// Removes the file at the handler-resolved path. A KDException the handler answers
			// ends the request; every other failure is returned as JSON with the stack trace.
			path = HandleFactory.getHandle(request).handler(request);
			this.getFileService().delete(path);
			result.put(STATUS, SUCCESS);
		} catch (Exception e) {
			log.error(e);
			if(e instanceof KDException){
				if(AttachExceptionHandler.dealException((KDException)e,response)){
					return;
				}
			}
			result.put(STATUS, ERROR);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String msg = sw.toString();
			result.put(DESCRIPTION, msg);
		}
		String jsonResult = SerializationUtils.toJsonString(result);
		ActionUtil.writeResponseJson(response, jsonResult);
	}

	private void dealResult(HttpServletResponse response, Map<String, Object> result) throws IOException {
		String jsonResult = SerializationUtils.toJsonString(result);
		ActionUtil.writeResponseJson(response, jsonResult);
	}

	private void dealPreviewResult(HttpServletResponse response, Map<String, Object> result, boolean yzjPreview) throws IOException {
		// Statuses are compared against enum names. A WPS error returns status and description.
		// PDF_SUCCESS and NOT_NEED_CHANGE stream the RESULT InputStream. URL returns {url,
		// success}. ERROR (normal preview) and XLSX_SUCCESS write the RESULT map. Any other status
		// writes nothing.
		String status = (String) result.get(PreviewParams.STATUS.getEnumName());
		Map<String, Object> mapResult = new HashMap<>();

		InputStream in = null;
		if (yzjPreview && PreviewParams.ERROR.getEnumName().equals(status)) {
		    mapResult.put(PreviewParams.STATUS.getEnumName(), PreviewParams.ERROR.getEnumName());
            mapResult.put(PreviewParams.DESCRIPTION.getEnumName(), result.get(PreviewParams.DESCRIPTION.getEnumName()));
		    String jsonResult = SerializationUtils.toJsonString(mapResult);
            JsonUtil.writeResponseJson(response, jsonResult);
		} else if (!PreviewParams.ERROR.getEnumName().equals(status)
				&& !PreviewParams.XLSX_SUCCESS.getEnumName().equals(status)) {
			if (!PreviewParams.PDF_SUCCESS.getEnumName().equals(status)
					&& !PreviewParams.NOT_NEED_CHANGE.getEnumName().equals(status)) {
				if (PreviewParams.URL.getEnumName().equals(status)) {
					mapResult.put("url", result.get(PreviewParams.RESULT.getEnumName()));
					mapResult.put(PreviewParams.STATUS.getEnumName(), PreviewParams.SUCCESS.getEnumName());
					String jsonResult = SerializationUtils.toJsonString(mapResult);
					JsonUtil.writeResponseJson(response, jsonResult);
				}
			} else {
				in = (InputStream) result.get(PreviewParams.RESULT.getEnumName());
				JsonUtil.writeResponseStream(response, in);
			}
		} else {
			mapResult = (Map<String, Object>) result.get(PreviewParams.RESULT.getEnumName());
			String jsonResult = SerializationUtils.toJsonString(mapResult);
			JsonUtil.writeResponseJson(response, jsonResult);
		}

	}

	private Map<String, Object> getFileInfoFromCache(String path) throws IOException {
		// The query is taken after the last '?', or the whole path when there is none. Example
		// "...?configKey=k1&id=42" gives configKey k1 and id 42; a pair without '=' throws
		// ArrayIndexOutOfBoundsException, and "a=b=c" keeps only "b".
		String param_path = path.substring(path.lastIndexOf('?') + 1, path.length());
		String[] params = param_path.split("&");
		HashMap<String, String> map = Maps.newHashMapWithExpectedSize(params.length);
		HashMap<String, Object> result = Maps.newHashMapWithExpectedSize(2);

		for (String param : params) {
			String[] parameters = param.split("=");
			map.put(parameters[0], parameters[1]);
		}

		TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
		// Reading cached files needs a cache that also implements TempFileCacheDownloadable;
		// otherwise an error naming both classes is returned.
		if (!(cache instanceof TempFileCacheDownloadable)) {
			result.put("error", cache.getClass().getName() + " must implements " + TempFileCacheDownloadable.class.getName());
			return result;
		} else {
			TempFileCacheDownloadable downloader = (TempFileCacheDownloadable)cache;
			String configKey = map.get("configKey");
			String id = map.get("id");
			if (!StringUtils.isEmpty(configKey) && !StringUtils.isEmpty(id)) {
				TempFileCacheDownloadable.Content content = downloader.get(configKey, id);
				// A null content means the entry expired or was never stored; the result then
				// holds an error instead of fileName and in.
				if (content == null) {
					result.put("error", ResManager.loadKDString("从临时文件缓存中获取文件失败,缓存文件可能失效,请重新上传", "AttachmentAction_10", "bos-webactions", new Object[0]));
					return result;
				} else {
					result.put("fileName", content.getFilename());
					result.put("in", content.getInputStream());
					return result;
				}
			} else {
				result.put("error", ResManager.loadKDString("请求路径中configKey或id不存在,访问临时文件缓存失败", "AttachmentAction_9", "bos-webactions", new Object[0]));
				return result;
			}
		}
	}

	private boolean isForbidUpload(HttpServletResponse response, String fileName, BufferedInputStream buffInputStream) throws IOException {
		// The declared name is checked first; a refusal has already been written by the
		// two-argument overload.
		boolean forbidUpload = isForbidUpload(response, fileName);
		if(forbidUpload){
			return forbidUpload;
		}
		String[] splits = fileName.trim().split("\\.");
		// Names without an extension are not refused here; the symbol check handles them.
		if (splits.length<2) {
			return false;
		}
		// A name derived from the file name and the stream is checked again. The marker name
		// "errorfile.errorfile" is refused at once.
		fileName = FileTypeUtil.getFileRealName(fileName, buffInputStream);
		if("errorfile.errorfile".equals(fileName)){
			writeErrorMessage(response, ResManager.loadKDString("禁止上传非法文件。", "AttachmentAction_18", BOS_WEBACTIONS, new Object[0]));
			return true;
		}
		return isForbidUpload(response, fileName);
	}

	private boolean isForbidUpload(HttpServletResponse response, String fileName) {
		/*判断禁止上传的文件*/
		List<String> forbiddenFileTpyeList = new ArrayList<String>();
		List<String> whiteTypeList = new ArrayList<>();
        // Reads forbidfiletype and whitelist from the attachment settings; when the settings are
        // not a Map, both lists stay empty and every type is allowed.
        Object setting = DispatchServiceHelper.invokeBOSService("IAttachmentService", "getAttSetting", new Object[0]);
        if (setting instanceof Map) {
            forbiddenFileTpyeList = (List<String>) ((Map) setting).get("forbidfiletype");

            whiteTypeList = ((Map)setting).get("whitelist") != null ? (List<String>) ((Map)setting).get("whitelist") : new ArrayList<>();

        }
		String[] splits = fileName.trim().split("\\.");
		if (splits.length<2) {
			return false;
		}
		// Matching is case-insensitive on the last extension: with forbidfiletype ["exe"],
		// "Setup.EXE" is refused; with whitelist ["jpg"], "a.png" is refused; with an empty
		// whitelist, "a.png" passes.
		String fileType = splits[splits.length-1];
		long occurCounts = forbiddenFileTpyeList.stream().filter(s -> s.equalsIgnoreCase(fileType)).count();

		boolean enableUplod = false;
		if (occurCounts == 0) {
			if (whiteTypeList.isEmpty()) {
				enableUplod = true;
			}else {
				enableUplod = whiteTypeList.stream().filter(s -> s.equalsIgnoreCase(fileType)).count() > 0;
			}
		}

		// An allowed type returns false without writing anything; a refused one writes a JSON
		// error and returns true.
		if (enableUplod) {
			return false;
		}

		Map<String, String> result = new HashMap<String, String>();
		result.put(STATUS, ERROR);
		String msg = String.format(ResManager.loadKDString("不允许上传该文件类型：%s。","AttachmentAction_14",BOS_WEBACTIONS,new Object[0]),fileType);
		result.put(DESCRIPTION, msg);
		try {
			String jsonResult = SerializationUtils.toJsonString(result);
			ActionUtil.writeResponseJson(response, jsonResult);
		} catch (IOException e) {
			log.error(e);
		}
		return true;
	}

    /**
     * 检查文件名中的非法字符，文件名无后缀名时写出错误信息
     *
     * @param fileFullName 含后缀文件名
     * @return 文件名中包含的非法字符
     */
    public static String checkSpeSymbol(String fileFullName, HttpServletResponse response) {
		log.info("kd.bos.web.actions.AttachmentAction.checkSpeSymbol fileName ---- " + fileFullName);

		// The error is written but the method still returns the symbol check result, so callers
		// test response.isCommitted() to stop.
		if(!fileFullName.contains(".")){//文件名没有后缀名时写出错误信息
            try {
                writeErrorMessage(response, fileFullName + "文件无后缀名，不支持上传。");
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }
		// Returns the illegal characters found; callers treat a non-blank result as a refusal.
		return AttachmentServiceHelper.checkSpeSymbol(fileFullName);
	}

	/*设置错误信息*/
	public static void writeErrorMessage(HttpServletResponse response, String errorMessage) throws IOException {
		// The keys match the STATUS and DESCRIPTION constants, so every error reply in this class
		// has the same shape.
		Map<String, String> result = new HashMap<String, String>();
		result.put("status", "error");
		result.put("description", errorMessage);
		String jsonResult = SerializationUtils.toJsonString(result);
		ActionUtil.writeResponseJson(response, jsonResult);
	}
	
	/**
	 * IE 浏览器标识 IE11及IE11以上为Trident内核, 标记MSIE|Trident, 该内核头部文件包含edge标记的, 要判断该内核是否属于IE浏览器,
	 * 则需要在包含上述标识的基础上再判断是否包含Edge标识
	 */
	public boolean isIEBrowser(HttpServletRequest request) {
		// Any of MSIE, Trident or Edge anywhere in the header counts as IE, so GBK text previews
		// keep the GBK label for those agents.
		String userAgent = request.getHeader("User-Agent");
		if (userAgent == null) {
			return false;
		}
		for (String signal : IEBrowserSignals) {
			if (userAgent.contains(signal)) {
				return true;
			}
		}
		return false;
	}

	private void setOperationContext(String appId, String formId, String formname, String method, String opKey) {
		OperationContext oc = new OperationContext();
		oc.setAppId(appId);
		oc.setFormId(formId);
		oc.setFormName(formname);
		oc.setOpKey(opKey);
		oc.setOpMethod(method);
		// Sets the new context through OperationContext.set, replacing the one in effect for the
		// service calls that follow.
		OperationContext.set(oc);
	}
	
	private InputStream getInputStreamByUrl(String strUrl) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(strUrl);
			// Allowed hosts come from the attachment.mobile.hosts system property as a comma list
			// with spaces around commas trimmed ("h1 , h2" gives h1 and h2); by default only the
			// host of the domain context URL is allowed.
			String hosts = System.getProperty("attachment.mobile.hosts", new URL(UrlService.getDomainContextUrl()).getHost());
			if (!Arrays.asList(hosts.split("\\s*,\\s*")).contains(url.getHost())) {
				throw new IOException("host not allowed: " + url.getHost());
			}
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// Only a 20-second connect timeout is set; reading uses the connection's default read
			// timeout.
			conn.setConnectTimeout(20000);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// Copies at most getMaxSize()+1 bytes into memory, so the caller's size check can
			// still detect a file over the limit.
			IOUtils.copyLarge(conn.getInputStream(), output, 0, getMaxSize() + 1);
			return new ByteArrayInputStream(output.toByteArray());
		} catch (Exception e) {
			log.error("getInputStreamByUrl 异常,exception is ", e);
		} finally {
			try {
				if(conn != null){
				conn.disconnect();
				}
			} catch (Exception e) {
			}
		}
		return null;
	}
}
