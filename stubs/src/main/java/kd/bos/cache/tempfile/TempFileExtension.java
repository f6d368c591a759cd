// Stand-in for the platform's temp-file extension point: the access check on an id and the file check on bytes.
package kd.bos.cache.tempfile;

public interface TempFileExtension {

    String checkAsId(String id, boolean isCheck);

    byte[] checkFile(byte[] bytes, String fileName);
}
