package kd.bos.print.api.metedata;

import java.util.Map;

/**
 * A template as the designer edits it: the controls flattened to one language, and every multi-language
 * value kept apart under "controlId.field".
 */
public class DesignerMetadata {

    private Map<String, Object> metadata;

    private Map<String, LocaleValue<?>> localeValueMap;

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }

    public Map<String, LocaleValue<?>> getLocaleValueMap() {
        return localeValueMap;
    }

    public void setLocaleValueMap(Map<String, LocaleValue<?>> localeValueMap) {
        this.localeValueMap = localeValueMap;
    }
}
