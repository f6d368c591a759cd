// Stand-in for the platform's warning object writer: a level goes to the store.
package kd.bos.metadata.earlywarn.warn;

import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;

public class EarlyWarnWriter {

    public static void save(EarlyWarnMetadata meta) {
        EarlyWarnMetaServicHelper.save(meta);
    }
}
