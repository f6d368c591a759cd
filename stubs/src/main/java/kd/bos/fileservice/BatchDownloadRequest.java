// Stand-in for the platform's batch download request: the zip name and the files to put in it.
package kd.bos.fileservice;

public class BatchDownloadRequest {
    private final String name;
    private File[] files = new File[0];

    public BatchDownloadRequest(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public File[] getFiles() {
        return files;
    }

    public void setFiles(File[] files) {
        this.files = files;
    }

    private Dir[] dirs = new Dir[0];

    public Dir[] getDirs() {
        return dirs;
    }

    public void setDirs(Dir[] dirs) {
        this.dirs = dirs;
    }

    /** A folder of the zip with its files. */
    public static class Dir {
        private final String name;
        private File[] files = new File[0];

        public Dir(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public File[] getFiles() {
            return files;
        }

        public void setFiles(File[] files) {
            this.files = files;
        }
    }

    public static class File {
        private final String name;
        private final String path;

        public File(String name, String path) {
            this.name = name;
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }
    }
}
