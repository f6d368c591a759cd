/*
 * Asks the metadata service whether an entity defines an operation with the given key, and shows
 * an error notification on the form view when it does not.
 */
package kd.bos.svc.util;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;

public class OpExistChecker {
    private static Log logger= LogFactory.getLog(OpExistChecker.class);

    /**
     * Returns FALSE only when the lookup succeeds with a blank result; a found operation returns
     * TRUE.
     */
    public static Boolean check(String entityNumber, String operateKey, IFormView formView) {

        try {
            MetadataService metadataService = ServiceFactory.getService(MetadataService.class);

            String result = metadataService.loadEntityOperationMeta(entityNumber, operateKey);
            if (StringUtils.isBlank(result)) {
                // 实体上没有该编码的操作时，提示错误
                String errorTips = String.format(ResManager.loadKDString(
                		"实体%s上没有没有编码为%s的操作 ",
                 "EntityMetadataProvider_2", "bos-entity-core"), entityNumber, operateKey);
                formView.showErrorNotification(errorTips);
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }
        catch (Exception e) {
            logger.error("OpExistChecker.check error : " + e);
        }
        // Reached only after an exception, which is logged; the check then reports TRUE, so the
        // caller proceeds as if the operation exists.
        return Boolean.TRUE;
    }
}
