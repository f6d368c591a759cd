// Stand-in for the platform's deploy file of metadata (.dym): the form's id, its master id and its design metas.
package kd.bos.metadata.deploy;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.DesignMeta;

public class DeployMetadata {
    private String id;
    private String masterId;
    private final List<DesignMeta> designMetas = new ArrayList<>();

    /** The binder the serializer reads deploy files with (the stand-in's serializer knows the one format). */
    public static Object getDCBinder() {
        return DeployMetadata.class;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public List<DesignMeta> getDesignMetas() {
        return designMetas;
    }
}
