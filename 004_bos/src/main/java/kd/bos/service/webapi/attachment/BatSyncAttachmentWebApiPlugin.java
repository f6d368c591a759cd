/*
 * Hands the web API request map to AttachmentServiceHelper.bindingAttachment and reports an
 * ApiResult: success with a fixed message, or failure carrying the thrown exception's message.
 */
package kd.bos.service.webapi.attachment;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.entity.api.ApiResult;
import kd.bos.servicehelper.AttachmentServiceHelper;

public class BatSyncAttachmentWebApiPlugin implements IBillWebApiPlugin {
    @Override
    public ApiResult doCustomService(Map<String, Object> map) {
        try {
            AttachmentServiceHelper.bindingAttachment(map);
        } catch (Exception e) {
            return ApiResult.fail(e.getMessage());
        }
         return ApiResult.success("请求成功");
    }
}
