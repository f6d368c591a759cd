// Stand-in for the platform's file item: a file name, its storage path, its bytes and the business marks.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;

public class FileItem {
    private String fileName;
    private String path;
    private InputStream inputStream;
    private String fId;
    private String appId;
    private boolean createNewFileWhenExists;

    public FileItem(String fileName, String path, InputStream inputStream) {
        this.fileName = fileName;
        this.path = path;
        this.inputStream = inputStream;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public String getFId() {
        return fId;
    }

    public void setFId(String fId) {
        this.fId = fId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isCreateNewFileWhenExists() {
        return createNewFileWhenExists;
    }

    public void setCreateNewFileWhenExists(boolean createNewFileWhenExists) {
        this.createNewFileWhenExists = createNewFileWhenExists;
    }

    public void close() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            // a byte stream has nothing to release
        }
    }
}
