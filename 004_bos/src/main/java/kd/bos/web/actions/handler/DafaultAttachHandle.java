/*
 * Fallback attachment handler that reads path, appId and fId from the request and returns whatever
 * FilePremissionUtil.checkFilePremission yields for those three values.
 */
package kd.bos.web.actions.handler;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.web.actions.utils.FilePremissionUtil;

/**
 * 处理包括附件中心的各种上传类型<br>
 * 1.URL明文上传
 * 
 *
 */
public class DafaultAttachHandle implements IAttachHandle{

	@Override
	public String handler(HttpServletRequest request) throws Exception {
		String path = request.getParameter("path");
		if (StringUtils.isNotBlank(path))
			path = dealPath(URLDecoder.decode(path, "UTF-8"));
		String appId = request.getParameter("appId");
		String fId = request.getParameter("fId");
		Map<String,Object> param =new HashMap<>();
		param.put("path", path);
		param.put("appId", appId);
		param.put("fId", fId);
		return FilePremissionUtil.checkFilePremission(param);
	}

}
