// Stand-in metadata service: answers from the metadata files.
package kd.bos.host;

import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDException;
import kd.bos.service.metadata.MetadataService;

/**
 * Answers operations and export layouts from the host's metadata files; extendData and routeAppId
 * are ignored.
 */
public class HostMetadataService implements MetadataService {

    public String loadEntityOperationMeta(String entityNumber, String operateKey) {
        JSONObject m = Meta.get(entityNumber);
        if (m == null) {
            throw new KDException("entity " + entityNumber + " not found");
        }
        JSONObject ops = m.getJSONObject("operations");
        if (ops == null || !ops.containsKey(operateKey)) {
            return "";
        }
        JSONObject op = new JSONObject();
        op.put("key", operateKey);
        op.put("type", ops.get(operateKey));
        return op.toJSONString();
    }

    public String getExportWriter(String entityNumber, long templateId, String extendData, String routeAppId) {
        return HostExportFormats.build(entityNumber, templateId);
    }
}
