/*
 * Handles image upload, download and delete requests, storing files through the image file service
 * and answering with JSON. uploadImage checks permission, the file name and the request rate,
 * buffers the body so ImageIO can confirm it is an image, and builds a tenant/account path. It
 * then hands off to one of two upload routines: one stores a single picture and may compress it,
 * the other also generates scaled thumbnails and stores them together. processPathString derives
 * the stored names for both routines and for removeImage, which checks every related path before
 * deleting any. Each stored URL gets a FileRecord log entry and permission registration, and
 * handleException turns failures into an error JSON result.
 */
package kd.bos.web.actions;

import com.google.common.io.ByteStreams;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.actiondispatcher.ActionUtil;
import kd.bos.attachment.util.AttachExceptionHandler;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileItemParser;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.attachment.extend.permission.FilePermissionParam;
import kd.bos.service.attachment.extend.permission.FileTypeEnum;
import kd.bos.service.attachment.extend.permission.PermissionResult;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.FileRecord;
import kd.bos.servicehelper.util.FileRecordUtil;
import kd.bos.util.ImageUtils;
import kd.bos.web.actions.utils.FilePathUtil;
import kd.bos.web.actions.utils.FilePremissionUtil;
import kd.bos.web.actions.utils.FileReqLimitUtil;
import kd.bos.web.actions.utils.FileTypeUtil;
import kd.bos.web.actions.utils.FileUploadUrlUtil;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class ImageAction {
	private static final Log log = LogFactory.getLog(ImageAction.class);
	/**
	 * Marker placed between a picture's base name and extension to form thumbnail names;
	 * getOriginalPictrue searches for it to recover the original path.
	 */
	private static final String THUMBNAILS_IDENTITY = "_thumbnails_";
	private static final String THUMBNAILS_TAG = "thumbnailsTag";
	private static final String THUMBNAILS_SCALE = "scale";
	private static final String THUMBNAILS_PARAMS = "thumbparam";
	/**
	 * Joins tenant id, account id and relative path; e.g. tenant "t1", account "a1" and path
	 * "dir/ab.png" give "/t1/a1/dir/ab.png".
	 */
	public static final String FMT_IMAGE = "/%s/%s/%s";
	private static final String STATUS = "status";
	private static final String SUCCESS = "success";

	/**
	 * Read once when the class loads, defaulting to true; when true, the upload methods log
	 * timestamps around each stage.
	 */
	private static boolean enableLog = Boolean
			.parseBoolean(System.getProperty("imageAction.logCostTime.enable",
					"true"));

	/**
	 * Every upload, compression, download and delete call goes through this method, so a subclass
	 * can override it to use another FileService.
	 */
	protected FileService getFileService() {
		return FileServiceFactory.getImageFileService();
	}

	/**
	 * Accepted extensions, matched case-insensitively as suffixes by processPathString; a caller's
	 * suffix list is also intersected with these when building the rejection message.
	 */
	private static final List<String> supportFormat = Arrays.asList(new String[]{".bmp", ".gif", ".jpg", ".png", ".jpeg"});

	public void uploadImage(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		FileItem fileItem = FileItemParser.parseHttpRequest(request);
		//权限校验
		String appId=fileItem.getAppId();
		String fId= fileItem.getFId();
		// When the upload permission check fails, the method returns without writing anything
		// further itself.
		if(!FilePremissionUtil.checkUploadPermission(request,response,appId,fId)){
			return;
		}

		boolean uncompresspic = Boolean.parseBoolean(request
				.getParameter("uncompresspic"));
		boolean encryptStorage = Boolean.parseBoolean(request
				.getParameter("encryptStorage"));
		Map<String, Object> uploadParam = new HashMap(16);
		uploadParam.put("uncompresspic", Boolean.valueOf(uncompresspic));
		uploadParam.put("encryptStorage", Boolean.valueOf(encryptStorage));
		if (enableLog) {
			log.info("imageupload.received time : "
					+ new Date().getTime());
		}
		// Unless uploads carry their own path, the item's path is replaced by a random one derived
		// from the file name.
		if(!FileUploadUrlUtil.isFileUploadWithUrl()) {
			fileItem.setPath(FileUploadUrlUtil.getImageRandomUrl(fileItem.getFileName()));
		}
		// checkSpeSymbol may already have written an error response (for a name without an
		// extension), so the committed state is tested before its return value is used.
		String speSymbol = AttachmentAction.checkSpeSymbol(fileItem.getFileName(), response);
		if(response.isCommitted()){//无后缀名时已写出错误信息
			return;
		}
		if(StringUtils.isNotBlank(speSymbol)){
			AttachmentAction.writeErrorMessage(response,
					String.format(ResManager.loadKDString("文件名不能包含下列任何字符：%s。", "AttachmentAction_15", BOS_WEBACTIONS, new Object[0]),speSymbol));
			return;
		}
		// available() of the item's stream is the byte count given to the upload rate limiter.
		int fileByteSize = fileItem.getInputStream().available();
		boolean isLimit = FileReqLimitUtil.checkLimitReq("uploadFile",fileByteSize);
		if (isLimit) {
			String tips = String.format(ResManager.loadKDString("%s过于频繁且次数超过限制，请稍后再试。", "AttachUploadLimitPlugin_11",
							BOS_ATTACHMENT),
					ResManager.loadKDString("上传", "AttachUploadLimitPlugin_9",
							BOS_ATTACHMENT));
			AttachmentAction.writeErrorMessage(response, tips);
			return;
		}

		// The body is buffered once and exposed as two separate streams, because ImageIO.read
		// consumes the first while the second backs the FileItem that is stored.
		try (InputStream inputStream = fileItem.getInputStream();
			 ByteArrayOutputStream byteArrayOutputStream = FileTypeUtil.cloneInputStream(inputStream);
			 ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
			 ByteArrayInputStream byteArrayInputStream2 = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());) {
			if (!checkImage(byteArrayInputStream)) {
				Map<String, String> result = new HashMap();
				result.put("status", "error");
				result.put("description",
						"仅支持上传图片文件类型：.jpg,.jpeg,.png,.bmp,.gif");
				//页面可通过Url参数suffix(如:suffix=.jpg,.png)指定错误提示中列出的图片格式
				String suffix = request.getParameter("suffix");
				if (StringUtils.isNotBlank(suffix)) {
					List<String> userSuffixConfig = null;
					// 用户配置, 多个用,分割
					if (suffix.contains(",")) {
						userSuffixConfig = Arrays.asList(suffix.split(","));
					} else {
						userSuffixConfig = Collections.singletonList(suffix);
					}
					// Keeps the caller's entries that exactly equal a supported extension, in the
					// caller's order; e.g. ".png,.exe,.png" gives [".png", ".png"], which
					// LinkedHashSet reduces to ".png".
					List<String> forbidenList = ListUtils.retainAll(userSuffixConfig, supportFormat);
					// When nothing matches, the default message listing all five formats stays in
					// place.
					if (forbidenList.size() != 0) {
						result.put("description", "仅支持上传图片文件类型：" + org.apache.commons.lang.StringUtils.join(new LinkedHashSet<>(forbidenList), ","));
					}
				}
				String jsonResult = SerializationUtils.toJsonString(result);
				ActionUtil.writeResponseJson(response, jsonResult);
				return;
			}

			String tenantId = RequestContext.get().getTenantId();
			String accountId = RequestContext.get().getAccountId();
			String path = fileItem.getPath();
			boolean b = false;
			try {
				// dealPath may throw KDException; the method stops only if dealException reports
				// it handled the response, otherwise the unprocessed path is kept.
				path = FilePathUtil.dealPath(path,"image");
			} catch (KDException e) {
				b = AttachExceptionHandler.dealException(e, response);
				if(b)return;
			}
			path = String.format(FMT_IMAGE, tenantId, accountId, path);
			// The item is rebuilt over the second buffered copy with the prefixed path, and fId
			// and appId are set again so the permission registration after upload can read them.
			fileItem = new FileItem(fileItem.getFileName(), path, byteArrayInputStream2);
			// 设置业务标识
			fileItem.setFId(fId);
			fileItem.setAppId(appId);
			fileItem.setCreateNewFileWhenExists(true);
		}

		String thumbnailsParamsStr = request.getParameter("thumbparam");
		// An empty JSON array "[]" is treated like a blank value, meaning no thumbnails are
		// requested.
		if (!StringUtils.isBlank(thumbnailsParamsStr)
				&& !"[]".equals(thumbnailsParamsStr)) {
			upload(fileItem, thumbnailsParamsStr, request, response,
					uploadParam);
		} else {
			upload(fileItem, request, response, uploadParam);
		}
	}

	/**
	 * 判断是否图片
	 */
	private boolean checkImage(InputStream inputStream) {
		// ImageIO.read returns null when no registered reader recognises the data, so both a null
		// result and an IOException count as not an image.
		try {
			//用javax.imageio包下的ImageIO读入上传文件
			Image image= ImageIO.read(inputStream);
			return image != null;
		}catch (IOException ex){
			return false;
		}
	}

	/**
	 * Stores one picture under a new random name, optionally compressed, then writes a JSON result
	 * whether the upload succeeded or failed.
	 */
	private void upload(FileItem fileItem, HttpServletRequest request, 
			HttpServletResponse response, Map<String, Object> uploadParam)
			throws IOException {
		Map<String, Object> result = new HashMap();
		try {
			try 
			(InputStream in = fileItem.getInputStream();){

				String path = fileItem.getPath();
				if (enableLog) {
					log.info("imageupload.beforupload time : "
							+ new Date().getTime());
				}
				String url = "";
				// processPathString keeps the directory and extension but swaps in a short UUID as
				// the file name; an unsupported extension throws IllegalArgumentException, which
				// the catch below reports as error JSON.
				FileItem item = new FileItem(fileItem.getFileName(), processPathString(path, null, fileItem.getFileName()), in);
				
				long compressPicSize = AttachmentServiceHelper
						.getCompressPicSize();
				// Size in kilobytes by integer division, compared with the configured compression
				// limit; e.g. 300000 bytes gives 292.
				int fileSize = in.available() / 1024;
				Object encryptStorageParam = uploadParam
						.get("encryptStorage");
				boolean encryptStorage = Boolean.parseBoolean(String
						.valueOf(encryptStorageParam));
				// For encrypted storage, "kdimg" is prefixed to the file name: "/t/a/dir/ab12.png"
				// becomes "/t/a/dir/kdimgab12.png".
				if (encryptStorage) {
					String pathPreffix = item.getPath().substring(0,
							StringUtils.lastIndexOf(item.getPath(), "/"));
					String pathTwo = item.getPath().substring(
							StringUtils.lastIndexOf(item.getPath(), "/") + 1);
					String kdImgPath = pathPreffix + "/kdimg" + pathTwo;
					item = new FileItem(item.getFileName(), kdImgPath,
							fileItem.getInputStream());
				}
				// Compresses only when the caller did not ask for an uncompressed picture, a limit
				// is configured (non-zero) and the file exceeds it; uploadImage always stores a
				// Boolean under "uncompresspic".
				if ((!((Boolean) uploadParam.get("uncompresspic"))
						.booleanValue())
						&& (compressPicSize != 0L)
						&& (fileSize > compressPicSize)) {
					url = getFileService().compressPicUpload(item,
							compressPicSize);
				} else {
					url = getFileService().upload(item);
				}
				if (enableLog) {
					log.info("imageupload.afterupload time : "
							+ new Date().getTime());
				}
				result.put("url", url);
				result.put("filename", fileItem.getFileName());
				result.put(STATUS, SUCCESS);
				FileRecord fileRecord = new FileRecord();
				fileRecord.setUrl(url);
				fileRecord.setType("1");
				fileRecord.setUserId(RequestContext.get().getCurrUserId());
				fileRecord.setCreateTime(new Date());
				FileRecordUtil.doLog(Collections.singletonList(fileRecord));

				// 权限封装检查过程
				FilePermissionParam filePermissionParam = new FilePermissionParam(fileItem.getFId(),fileItem.getAppId(),url, FileTypeEnum.IMAGE,request);
				// Registers permission data for the stored URL with the fId and appId carried over
				// from uploadImage.
				AttachmentAction.getFilePermissionExtension().dealPermissionParam(Collections.singletonList(filePermissionParam));
			} catch (Exception e) {
				// Any exception, including path and format errors, becomes an error result, and
				// the JSON response is still written below.
				handleException(result, e);
			}

			String jsonResult = SerializationUtils.toJsonString(result);
			ActionUtil.writeResponseJson(response, jsonResult);
		}
		finally{
			try {
				// The source item is closed in finally, even when writing the response throws.
				fileItem.close();
			}catch(Exception e){
				log.error(e.getMessage());
			}
		}
	}

	public void downloadImage(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		//服务端根据请求接口进行频次校验
		boolean isLimit = FileReqLimitUtil.checkLimitReq("download",0);
		if (isLimit) {
			String tips = String.format(
					ResManager.loadKDString("%s过于频繁且次数超过限制，请稍后再试。", "AttachUploadLimitPlugin_11",
							BOS_ATTACHMENT),
					ResManager.loadKDString("下载", "AttachUploadLimitPlugin_10",
							BOS_ATTACHMENT));
			AttachmentAction.writeErrorMessage(response, tips);
			return;
		}
		if (StringUtils.isBlank(request.getParameter("path"))) {
			AttachmentAction.writeErrorMessage(response, ResManager.loadKDString(
					"参数错误：缺少path参数。", "AttachmentAction_17", BOS_WEBACTIONS, new Object[0]));
			return;
		}
		// The path arrives URL-encoded and is decoded as UTF-8 before path processing and the
		// permission check.
		String path = URLDecoder.decode(request.getParameter("path"), "UTF-8");
			try{
				path=FilePathUtil.dealPath(path,"image");
			}catch (KDException e){
				boolean b = AttachExceptionHandler.dealException(e, response);
				if(b)return;
			}

		String userAgent = request.getHeader("USER-AGENT");
		path = path.replace("..", "");
		// Everything after the last slash is the file name used for the content type; e.g.
		// "/t/a/dir/b.png" gives "b.png".
		String fileName = path.substring(path.lastIndexOf('/') + 1);
		response.setCharacterEncoding("UTF-8");
		response.setContentType(getContentType(fileName));

		// 权限检测
		FilePermissionParam filePermissionParam = new FilePermissionParam(request.getParameter("fId"),request.getParameter("appId"), path, FileTypeEnum.IMAGE,request);
		// Permission is checked against the processed path with fId and appId taken from the
		// request; a refusal writes its message and stops before any bytes are sent.
		PermissionResult permissionResult = AttachmentAction.getFilePermissionExtension().checkPermission(filePermissionParam);
		if (!permissionResult.getHasPermission()) {
			AttachmentAction.writeErrorMessage(response, permissionResult.getMsg());
			return;
		}

		if (response != null)
			response.setDateHeader("Expires", System.currentTimeMillis() + IMAGE_CACHE_MILLSECONDS);
		getFileService().download(path, response, userAgent);
	}

	/**
	 * 259200000 ms is 72 hours, i.e. three days.
	 */
	private static final long IMAGE_CACHE_MILLSECONDS = 259200000L;
	private static final String IMAGE_JPEG = "image/jpeg";

	public void removeImage(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String path = request.getParameter("path");
		if (StringUtils.isBlank(path)) {
			AttachmentAction.writeErrorMessage(response, ResManager.loadKDString(
					"参数错误：缺少path参数。", "AttachmentAction_17", BOS_WEBACTIONS, new Object[0]));
			return;
		}
			try{
				path=FilePathUtil.dealPath(path,"image");
			}catch (KDException e){
				boolean b = AttachExceptionHandler.dealException(e, response);
				if(b)return;
			}
		Map<String, Object> result = new HashMap();
		try {
			String thumbParam = request
					.getParameter(THUMBNAILS_PARAMS);
			if (!StringUtils.isBlank(thumbParam)
					&& !"[]".equals(thumbParam)) {
				List<Map<String, String>> thumbnailsParams = SerializationUtils
						.fromJsonString(thumbParam, List.class);
				// The original and each thumbnail path are rebuilt, and all of them pass the
				// permission check before any is deleted, so one refusal prevents every deletion.
				List<String> correlationURLs = getCorrelationURLs(path, thumbnailsParams);
				for (String url : correlationURLs) {
					PermissionResult permissionResult = checkImagePermission(request, url);
					if (!permissionResult.getHasPermission()) {
						AttachmentAction.writeErrorMessage(response, permissionResult.getMsg());
						return;
					}
				}
				for (String url : correlationURLs) {
					this.getFileService().delete(url);
				}
			} else {
				// Without thumbnail parameters, only the given path is checked and deleted.
				PermissionResult permissionResult = checkImagePermission(request, path);
				if (!permissionResult.getHasPermission()) {
					AttachmentAction.writeErrorMessage(response, permissionResult.getMsg());
					return;
				}
				this.getFileService().delete(path);
			}
			result.put(STATUS, SUCCESS);
		} catch (Exception e) {
			handleException(result, e);
		}
		String jsonResult = SerializationUtils.toJsonString(result);
		ActionUtil.writeResponseJson(response, jsonResult);
	}

	/**
	 * Stores the original picture together with one scaled thumbnail per parameter entry in a
	 * single batch upload, then logs and registers every returned URL.
	 */
	private void upload(FileItem fileItem, String thumbnailParamsStr,
			HttpServletRequest request, HttpServletResponse response,
			Map<String, Object> uploadParam) throws IOException {
		Map<String, Object> result = new HashMap();
		List<FileRecord> recordList = new ArrayList(10);
		List<FilePermissionParam> permissionParamList = new ArrayList(10);
		log.info("thumbnails params：" + thumbnailParamsStr);
		try {
			try (InputStream inputStream = fileItem.getInputStream();) {
				List<Map<String, Object>> thumbnailsParams = SerializationUtils
						.fromJsonString(thumbnailParamsStr, List.class);
				// The whole source is read into memory so each thumbnail can scale from its own
				// fresh stream over the same bytes.
				byte[] srcPicData = ByteStreams.toByteArray(inputStream);
				try (ByteArrayInputStream srcPicStream = new ByteArrayInputStream(
						srcPicData)) {
					FileItem newItem = new FileItem(
							fileItem.getFileName(),
							processPathString(fileItem.getPath(), null,
									fileItem.getFileName()), srcPicStream);
					List<FileItem> picList = createThumbnails(newItem,
							thumbnailsParams, srcPicData);
					// The original goes first in the batch, and the response reports the first
					// returned URL as the picture's url.
					picList.add(0, newItem);
					if (enableLog) {
						log.info("imageupload.beforeupload time : "
								+ new Date().getTime());
					}
					
					Object encryptStorageParam = uploadParam
							.get("encryptStorage");
					boolean encryptStorage = Boolean.parseBoolean(String
							.valueOf(encryptStorageParam));
					
					FileItem[] picItems = new FileItem[picList.size()];
					if (encryptStorage) {
						int i = 0;
						for (FileItem item : picList) {
							String pathPreffix = item.getPath()
									.substring(0,
											StringUtils.lastIndexOf(item.getPath(), "/"));
							String pathTwo = item.getPath().substring(StringUtils.lastIndexOf(item.getPath(), "/") + 1);
							String kdImgPath = pathPreffix + "/kdimg" + pathTwo;
							// Every item, thumbnails included, gets the "kdimg" prefix on its file
							// name, e.g. "ab12_thumbnails_s.png" becomes
							// "kdimgab12_thumbnails_s.png".
							item = new FileItem(item.getFileName(), kdImgPath, item.getInputStream());
							picItems[i] = item;
							i++;
						}
					} else {
						picItems = picList
								.toArray(new FileItem[picList.size()]);
					}
					List<String> urls = getFileService().upload(picItems);
					if (enableLog) {
						log.info("imageupload.afterupload time : "
								+ new Date().getTime());
					}
					result.put("url", urls.get(0));
					result.put("filename", fileItem.getFileName());
					result.put(STATUS, SUCCESS);
					// One FileRecord and one permission parameter are built per returned URL, then
					// logged and registered as a batch.
					for (String url : urls) {
						FileRecord fileRecord = new FileRecord();
						fileRecord.setUrl(url);
						fileRecord.setType("1");
						fileRecord
								.setUserId(RequestContext.get().getCurrUserId());
						fileRecord.setCreateTime(new Date());
						recordList.add(fileRecord);
						// 权限封装检查过程
						FilePermissionParam filePermissionParam = new FilePermissionParam(fileItem.getFId(),fileItem.getAppId(),url, FileTypeEnum.IMAGE,request);
						permissionParamList.add(filePermissionParam);
					}

					FileRecordUtil.doLog(recordList);
					AttachmentAction.getFilePermissionExtension().dealPermissionParam(permissionParamList);
				}
			}
			catch (Exception e) {
				// Failures while creating or uploading pictures become an error result; the outer
				// catch wraps only failures in building or writing the JSON into a KDException.
				handleException(result, e);
			}
			log.info("doJson");
			String jsonResult = SerializationUtils.toJsonString(result);
			log.info("doJson:" + result);
			ActionUtil.writeResponseJson(response, jsonResult);
		} catch (Exception e) {
			throw new KDException(e, BosErrorCode.apiIO, new Object[] { ResManager
					.loadKDString("序列化结果失败！", "ImageAction_0", BOS_WEBACTIONS, new Object[0]) });
		} finally {
			try {
				fileItem.close();
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}
	}

	private PermissionResult checkImagePermission(HttpServletRequest request, String url) {
		FilePermissionParam filePermissionParam = new FilePermissionParam(request.getParameter("fId"), request.getParameter("appId"), url, FileTypeEnum.IMAGE, request);
		return AttachmentAction.getFilePermissionExtension().checkPermission(filePermissionParam);
	}

	/**
	 * Besides a localized description, the full stack trace text is put into the result's errorLog
	 * field, which is sent back to the client.
	 */
	private void handleException(Map<String, Object> result, Exception e) {
		log.error(e);
		result.put(STATUS, "error");
		result.put("description",
				ResManager.loadKDString("图片服务请求异常，请查看日志！", "ImageAction_1",
						BOS_WEBACTIONS, new Object[0]));
		StringWriter out = new StringWriter();
		e.printStackTrace(new PrintWriter(out, true));

		result.put("errorLog", out.toString());
	}

	/**
	 * Each parameter map needs a non-blank thumbnailsTag; a numeric scale string is used first,
	 * otherwise width and height must both be present. Values of other types fail the casts.
	 */
	private	List<FileItem> createThumbnails(FileItem srcPic,
			List<Map<String, Object>> thumbnailParams, byte[] srcPicBtyes)
			throws IOException {
		List<FileItem> fileItems = new ArrayList(10);
		for (int i = 0; i < thumbnailParams.size(); i++) {
			// A fresh stream over the source bytes is needed for each thumbnail because scaling
			// consumes it.
			ByteArrayInputStream bis = new ByteArrayInputStream(srcPicBtyes);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			Map<String, Object> thumbnailsParam = (Map) thumbnailParams.get(i);
			String thumbTag = (String)thumbnailsParam.get("thumbnailsTag");
			if (StringUtils.isBlank(thumbTag)) {
				throw new IllegalArgumentException(
						"params error: thumbnails tag is blank");
			}
			String scale = (String)thumbnailsParam.get("scale");
			Integer width = (Integer)thumbnailsParam.get("width");
			Integer height = (Integer)thumbnailsParam.get("height");
			double rotateDegree = 0.0D;
			if ((!StringUtils.isBlank(scale)) && NumberUtils.isNumber(scale)) {
				if (rotateDegree > 1.0D) {
					ImageUtils.rotateAndscale(bis, bos, rotateDegree,Double.parseDouble(scale));
				} else {
					ImageUtils.scale(bis, bos, Double.parseDouble(scale));
				}
			} else {
				if ((width == null) || (height == null)) {
					throw new IllegalArgumentException(
							"params error: thumbnails scale is Illegal");
				}
				ImageUtils.scale(bis, bos, width.intValue(), height.intValue());
			}
			// The thumbnail path reuses the source name with the tag inserted; e.g.
			// "/t/a/dir/ab12.png" and tag "small" give "/t/a/dir/ab12_thumbnails_small.png".
			String tmpUrl = processPathString(srcPic.getPath(), thumbTag,
					srcPic.getFileName());
			fileItems.add(new FileItem(srcPic.getFileName(), tmpUrl,
					new ByteArrayInputStream(bos.toByteArray())));
		}
		return fileItems;
	}

	private String getOriginalPictrue(String url) {
		// Example: "/d/ab12_thumbnails_small.png" gives "small.png" after the marker, then tag
		// "small", and removing "_thumbnails_small" returns "/d/ab12.png"; URLs without the marker
		// come back unchanged.
		if ((!StringUtils.isBlank(url))
				&& (StringUtils.contains(url, THUMBNAILS_IDENTITY))) {
			String subString = StringUtils.substringAfterLast(url,
					THUMBNAILS_IDENTITY);
			String thumbTag = StringUtils.substringBeforeLast(subString, ".");
			url = StringUtils.replaceOnce(url, THUMBNAILS_IDENTITY + thumbTag,
					"");
		}
		return url;
	}

	private List<String> getCorrelationURLs(String url,
			List<Map<String, String>> thumbnailsParams) {
		// The original's path comes first, followed by one derived path per thumbnail tag; a blank
		// url yields an empty list.
		List<String> urls = new ArrayList();
		if (!StringUtils.isBlank(url)) {
			String originalPictrue = getOriginalPictrue(url);
			urls.add(originalPictrue);
			for (Map<String, String> thumbnailsParameter : thumbnailsParams) {
				String thumbnailsTag = thumbnailsParameter.get(THUMBNAILS_TAG);
				String thumbnailsURL = processPathString(originalPictrue, thumbnailsTag, "");
				urls.add(thumbnailsURL);
			}
		}
		return urls;
	}
	
	/**
	 * If the path contains no dot it is treated as a directory, the file name is appended, and the
	 * extension is checked on the file name; e.g. "/t/a/dir/" and "cat.JPG" give
	 * "/t/a/dir/cat.JPG", which passes because matching is lowercased. Otherwise the suffix of
	 * srcPath itself is checked.
	 */
	private static String processPathString(String srcPath,
			String thumbnailsTag, String fileName) {
		boolean isMatch = true;
		String distPath = srcPath.replace("//", "/");

		if(!(distPath.contains("."))){
			distPath = String.format("%s%s", distPath,fileName);
			isMatch = supportFormat.stream().anyMatch((format) -> fileName.toLowerCase().endsWith(format));
		}else{
			isMatch = supportFormat.stream().anyMatch((format) -> srcPath.toLowerCase().endsWith(format));
		}
		if (!isMatch) {
			throw new IllegalArgumentException("picture format do not support,or suffix error");
		}

		// The extension is taken from the last dot with its original case, so the new name keeps
		// ".JPG" as given.
		String prefixWithoutUUid = distPath.substring(0,
				distPath.lastIndexOf("/")+1);
		String ext = distPath.substring(StringUtils
				.lastIndexOf(distPath, "."));
		
		// With a tag, the thumbnail name is derived from the current name; without one, the name
		// becomes a new short UUID in the same directory.
		if (!StringUtils.isBlank(thumbnailsTag)) {
			String prefix = distPath.substring(0,
					StringUtils.lastIndexOf(distPath, "."));
			distPath = String.format("%s%s%s%s",prefix, THUMBNAILS_IDENTITY, thumbnailsTag, ext);
		} else {
			distPath = prefixWithoutUUid + Uuid8.generateShortUuid() + ext;
		}

		return distPath;
	}


	private String getContentType(String fileName) {
		// Matching is case-insensitive on the text after the last dot (the whole name if there is
		// none); unrecognised extensions fall back to image/jpeg.
		String ext = fileName.substring(fileName.lastIndexOf('.') + 1);
		if (ext.equalsIgnoreCase("jpeg"))
			return IMAGE_JPEG;
		if (ext.equalsIgnoreCase("jpg")) {
			return "image/jpg";
		}
		if (ext.equalsIgnoreCase("jpe")) {
			return "image/jpe";
		}
		if (ext.equalsIgnoreCase("jfif")) {
			return "image/jfif";
		}
		if (ext.equalsIgnoreCase("gif")) {
			return "image/gif";
		}
		if (ext.equalsIgnoreCase("bmp")) {
			return "image/bmp";
		}
		if (ext.equalsIgnoreCase("dib")) {
			return "image/dib";
		}
		if (ext.equalsIgnoreCase("png")) {
			return "image/png";
		}
		if (ext.equalsIgnoreCase("rle")) {
			return "image/rle";
		}
		if (ext.equalsIgnoreCase("emf")) {
			return "image/x-emf";
		}
		if (ext.equalsIgnoreCase("pcx")) {
			return "image/x-pcx";
		}
		if (ext.equalsIgnoreCase("dcx")) {
			return "application/x-dcx";
		}
		if (ext.equalsIgnoreCase("pic")) {
			return "image/pict";
		}
		if (ext.equalsIgnoreCase("tga")) {
			return "image/x-tga";
		}

		if (ext.equalsIgnoreCase("tif")) {
			return "image/tiff";
		}

		if (ext.equalsIgnoreCase("wmf")) {
			return "image/x-wmf";
		}

		return IMAGE_JPEG;
	}

	private static final String ERROR = "error";
	private static final String DESCRIPTION = "description";
	/**
	 * Resource group names passed to ResManager.loadKDString to look up the localized messages.
	 */
	private static final String BOS_WEBACTIONS = "bos-webactions";
	private static final String BOS_ATTACHMENT = "bos-attachment";
}
