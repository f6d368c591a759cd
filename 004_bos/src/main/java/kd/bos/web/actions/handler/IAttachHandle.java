/*
 * Contract for attachment handlers: handler turns a request into a file path, and dealPath routes
 * a path through FilePathUtil.dealPath with "attach".
 */
package kd.bos.web.actions.handler;

import javax.servlet.http.HttpServletRequest;

import kd.bos.web.actions.utils.FilePathUtil;

public interface IAttachHandle {
	
	
	public String handler(HttpServletRequest request) throws Exception;

	default String  dealPath(String path) {
		return FilePathUtil.dealPath(path, "attach");
	}
}
