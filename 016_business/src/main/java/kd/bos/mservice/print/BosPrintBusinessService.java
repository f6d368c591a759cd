package kd.bos.mservice.print;

import java.util.List;
import java.util.Map;

import kd.bos.print.business.metedata.bean.TplResource;

/**
 * The print business service, called through the dispatcher by its name "BosPrintBusinessService": the
 * designer's control model, the template resource files, and print tasks of new-style templates to a
 * PDF.
 */
public interface BosPrintBusinessService {

    String getDomainModel();

    long saveFile(Map<String, Object> param);

    void saveTplResources(String tplId, List<TplResource> resources);

    Map<String, Object> getFileInfo(long rcId);

    Map<String, Object> deleteFile(long rcId);

    String createPdfUrl(List<Object> taskList, String lang);
}
