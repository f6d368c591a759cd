package kd.bos.mservice.print;

import java.util.List;

/**
 * The print rendering service, called through the dispatcher by the name "BosPrintService".
 */
public interface BosPrintService {

    /**
     * One PDF of the print tasks (PrintTask: form, bill ids, print type, template), in the language.
     */
    byte[] exportPdf(List<Object> tasks, String lang);
}
