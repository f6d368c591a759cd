/*
 * Maps a KDException carrying one of two error codes onto an HTTP response: a missing-permission
 * code gets a localized JSON message, and an illegal-path code gets a 400 error.
 */
package kd.bos.attachment.util;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import kd.bos.actiondispatcher.ActionUtil;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;

public class AttachExceptionHandler {

    /**
     * Returns TRUE once the response has been written, so the caller should stop. FALSE means
     * neither code matched, and the exception is left for the caller to handle.
     */
    public static Boolean dealException(KDException e, HttpServletResponse response) throws IOException {
    	Boolean needReturn = Boolean.FALSE;
        //无权限异常处理 errorCode:NO Permission!
    	if(noPermissionException(e)) {
			String errorMessage = ResManager.loadKDString("无访问权限!", "AttachmentAction_11", "bos-webactions");
			ActionUtil.writeResponseJson(response, errorMessage);
			needReturn = Boolean.TRUE;
    	}else if(illegalPathException(e)) {
			//errorCode:ILLEGAL_PATH
    		response.sendError(HttpServletResponse.SC_BAD_REQUEST, "ILLEGAL_PATH");
    		needReturn = Boolean.TRUE;
    	}
    	return needReturn;	
    }

    public static Boolean noPermissionException(KDException e) {
    	// A null error code yields false rather than failing.
    	return e.getErrorCode() != null &&"NO Permission!".equals(e.getErrorCode().getCode());
    }
    
    public static Boolean illegalPathException(KDException e) {
    	return e.getErrorCode() != null && "ILLEGAL_PATH".equals(e.getErrorCode().getCode());
    }
}
