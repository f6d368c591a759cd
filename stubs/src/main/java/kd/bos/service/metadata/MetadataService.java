// Stand-in for the platform's metadata service interface.
package kd.bos.service.metadata;

public interface MetadataService {

    /** The operation's metadata as JSON, or blank when the entity has no such operation. */
    String loadEntityOperationMeta(String entityNumber, String operateKey);

    /** The export layout of an entity (a JSON array of export writer formats), by a template when its id is given. */
    String getExportWriter(String entityNumber, long templateId, String extendData, String routeAppId);
}
