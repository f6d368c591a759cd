// Stand-in for the platform's custom import plug-in (the ImportConfig path). It is an IImportDataPlugin too, so the
// one class the dialog's ImportPlugin names passes both casts the import makes.
package kd.bos.entity.plugin;

import java.util.Map;

import kd.bos.entity.MainEntityType;

public interface IImportPlugin extends IImportDataPlugin {

    /** The dialog's parameters, with the import's config under "ImportConf". */
    void init(Map<String, Object> params);

    /** The entity the file holds, or null for the dialog's BillFormId. */
    MainEntityType getImportMainEntityType(String billFormId);
}
