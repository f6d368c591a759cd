// Stand-in for the platform's metadata service interface.
package kd.bos.service.metadata;

public interface MetadataService {

    /** The operation's metadata as JSON, or blank when the entity has no such operation. */
    String loadEntityOperationMeta(String entityNumber, String operateKey);
}
