// Stand-in for one file of a management-centre static-file request.
package kd.bos.mc.webclient;

/**
 * Plain holder of a file's paths, name, server type and update flag.
 */
public class File {
    private String destPath;
    private String name;
    private String serverType;
    private boolean needUpdate;
    private String fileServerPath;

    public String getDestPath() {
        return destPath;
    }

    public void setDestPath(String destPath) {
        this.destPath = destPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public String getFileServerPath() {
        return fileServerPath;
    }

    public void setFileServerPath(String fileServerPath) {
        this.fileServerPath = fileServerPath;
    }
}
