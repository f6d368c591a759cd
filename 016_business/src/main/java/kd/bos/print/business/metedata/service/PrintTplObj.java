/*
 * Holds the two references exactly as given. The fields are final, but the map is not copied, so
 * later changes to it show through getLocaleValueMap. Nothing here checks for null, so either
 * value may be null if a caller passes one.
 */
package kd.bos.print.business.metedata.service;

import java.util.Map;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.PrintMetadata;

/**
 * A saved template and the multi-language values it now holds, by "controlId.field".
 */
public class PrintTplObj {

    private final PrintMetadata printMetadata;

    private final Map<String, LocaleValue> localeValueMap;

    public PrintTplObj(PrintMetadata printMetadata, Map<String, LocaleValue> localeValueMap) {
        this.printMetadata = printMetadata;
        this.localeValueMap = localeValueMap;
    }

    public PrintMetadata getPrintMetadata() {
        return printMetadata;
    }

    public Map<String, LocaleValue> getLocaleValueMap() {
        return localeValueMap;
    }
}
