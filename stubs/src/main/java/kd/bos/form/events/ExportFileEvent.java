// Stand-in for the platform's export-file event: the list, the exported entity, the file name and the file.
package kd.bos.form.events;

import java.io.File;
import java.util.EventObject;

import kd.bos.entity.MainEntityType;

public class ExportFileEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final MainEntityType mainEntityType;
    private String fileName;
    private File file;

    public ExportFileEvent(Object source, MainEntityType mainEntityType, String fileName) {
        super(source);
        this.mainEntityType = mainEntityType;
        this.fileName = fileName;
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
