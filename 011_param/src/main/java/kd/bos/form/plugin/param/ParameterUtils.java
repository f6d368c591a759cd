package kd.bos.form.plugin.param;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Helpers for the parameter console.
 */
public class ParameterUtils {
    private static final String DEFAULT_VIEW_TYPE = "15";
    private static final String BOS_ORG_VIEWTYPE = "bos_org_viewtype";

    /**
     * The name of an org view type (org function) for the console's viewtype field, read from the org view
     * types; the id itself when no such type is stored. A blank id is the default view type.
     */
    public static String getViewTypeName(String viewTypeId) {
        String id = viewTypeId == null || viewTypeId.trim().isEmpty() ? DEFAULT_VIEW_TYPE : viewTypeId;
        DynamicObject viewType = BusinessDataServiceHelper.loadSingleFromCache(id, BOS_ORG_VIEWTYPE);
        return viewType == null ? id : viewType.getString("name");
    }
}
