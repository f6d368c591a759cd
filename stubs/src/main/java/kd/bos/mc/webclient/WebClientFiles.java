// Stand-in for the management centre's static-file request.
package kd.bos.mc.webclient;

import java.util.List;

/**
 * Plain holder of a request's ids, keys and file list.
 */
public class WebClientFiles {
    private String dcid;
    private String isv;
    private String keys;
    private String tenantId;
    private List<File> files;

    public void setDcid(String dcid) {
        this.dcid = dcid;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    public String getKeys() {
        return keys;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public List<File> getFiles() {
        return files;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }
}
