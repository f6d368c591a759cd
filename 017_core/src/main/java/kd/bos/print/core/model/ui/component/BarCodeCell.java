package kd.bos.print.core.model.ui.component;

import java.util.HashMap;
import java.util.Map;

/**
 * A painter drawing a barcode from its settings (code text, type, size, dpi, rotation).
 */
public class BarCodeCell extends AbstractPainter {
    private Map<String, Object> config = new HashMap<>();

    public Map<String, Object> getConfig() {
        return config;
    }

    public void setConfig(Map<String, Object> config) {
        this.config = config;
    }
}
