// Stand-in for the platform's preview watermark service: it checks the watermark and records the one applied.
package kd.bos.fileservice.impl;

import java.awt.Color;
import java.io.InputStream;
import java.util.Map;

import kd.bos.host.HostLog;

public class WatermarkService {

    public boolean checkValid(InputStream image, String text, int type) {
        return type == 1 ? text != null && !text.isEmpty() : image != null;
    }

    public void addWaterPreview(Map<String, Object> result, InputStream image, String text, int type, String fileName,
        String font, Color color) {
        HostLog.record("watermark type " + type + (type == 1 ? " \"" + text + "\"" : " picture") + " on " + fileName);
    }
}
