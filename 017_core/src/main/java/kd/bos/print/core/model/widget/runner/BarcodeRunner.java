/*
 * Produces a barcode widget's output: it fires the before-output plugin event, picks the code
 * text, adds the prefix and suffix, and packs the rendering settings into a MapField set on the
 * widget. execute runs this, then caches and ends the output, which clears the runner's widget
 * reference. The code text comes from a value already set on the widget, else from the bound field
 * of the datasource, else from the bound field text or sample text. QR, Data Matrix and PDF417
 * codes containing non-ASCII characters get a trailing newline.
 */
package kd.bos.print.core.model.widget.runner;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.MapField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.widget.barcode.PWBarcode;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;

public class BarcodeRunner extends AbstractRunner<PWBarcode> {
    /**
     * Key under which generateConfig stores the scale-derived flag.
     */
    private static final String AUTO_MATCH = "autoMatch";

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        this.helper = helper;

        // run reads outputWidget, so setWidget must have been called before execute.
        PWBarcode output = run(helper);
        cacheOutput(output);
        endOutput(output);
    }

    private PWBarcode run(IWidgetExecuteHelper helper) {
        this.helper = helper;

        PWBarcode output = (PWBarcode)outputWidget;
        BarcodeObject barcodeObject = output.getBarcodeObject();

        // 触发widget内容输出前事件
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        // The event is fired before the output value is read, so a value already on the widget
        // wins over bound data.
        if (pluginProxy != null) {
            BeforeOutputWidgetEvent evt = new BeforeOutputWidgetEvent(output);
            pluginProxy.fireBeforeOutputWidget(evt);
        }

        Field outputValue = null;
        Field opValue = output.getOutputValue();
        String ds = getOutputWidget().getDatasource();
        // With a datasource set but no bound field, outputValue stays null and null is stored on
        // the widget.
        if (opValue != null) {
            // 取插件赋的值
            outputValue = opValue;
        } else if (StringUtils.isNotBlank(ds)) {
            // 非分页行取数据 || 分页行取宝宝数据
            if (StringUtils.isNotBlank(barcodeObject.getBindField())) {
                String fieldName = barcodeObject.getBindField();
                outputValue = getDataHelper(helper, ds).getFieldValue(ds, fieldName);
            }
        } else {
            // 没有配数据源
            String text = barcodeObject.getBindField();
            // Without a datasource the bound field text itself is the code, falling back to the
            // sample text when blank.
            if (StringUtils.isBlank(text)) {
                // 得到示例文本
                text = barcodeObject.getSampleTxt();
            }
            outputValue = new TextField(text);
        }
        if (outputValue != null) {
            // A blank value skips decoration and is stored unchanged rather than as a config map.
            if (StringUtils.isNotBlank(outputValue.getValue())) {
                String code = outputValue.getValue().toString();
                String prefix = barcodeObject.getPrefix();
                String suffix = barcodeObject.getSuffix();
                if (StringUtils.isNotBlank(prefix)) {
                    code = prefix + code;
                }
                if (StringUtils.isNotBlank(suffix)) {
                    code = code + suffix;
                }
                // 如果是二维码，且有非ASCII字符，加\n
                boolean isQr = "QR_CODE".equalsIgnoreCase(barcodeObject.getBarcodeType())
                    || "DATA_MATRIX".equalsIgnoreCase(barcodeObject.getBarcodeType())
                    || "PDF_417".equalsIgnoreCase(barcodeObject.getBarcodeType());
                // Applies only to the three two-dimensional types, compared case-insensitively.
                if(isQr && containsNonAsciiChar(code)) {
                    code = code + "\n";
                }
                Map config = generateConfig(barcodeObject, code);
                outputValue = new MapField(config);
            }
        }
        output.setOutputValue(outputValue);

        return output;
    }

    private boolean containsNonAsciiChar(String code) {
        for(int i =0 ; i < code.length(); i++) {
            char  c = code.charAt(i);
            // Counts only characters above U+0080 as non-ASCII.
            if (c > '\u0080') {
               return true;
            }
        }
        return false;
    }

    private Map<String, Object> generateConfig(BarcodeObject barcodeObject, String code) {
        Map<String, Object> config = new HashMap<>();

        config.put("barcode", code);
        // Stored sizes are scaled by 0.1, so a height of 500 becomes 50.0.
        double height = ((double)barcodeObject.getHeight()) * 0.1;
        double width = ((double)barcodeObject.getWidth()) * 0.1;
        config.put("height", height);
        config.put("width", width);
        config.put("dpi", barcodeObject.getDpi());
        config.put("modelWidth",barcodeObject.getModelWidth());
        config.put("shape",barcodeObject.getShape());
        // A scale of 3 sets autoMatch to true; any other value sets it to false.
        if (barcodeObject.getScale() == 3) {
            config.put(AUTO_MATCH, true);
        } else {
            config.put(AUTO_MATCH, false);
        }
        config.put("barcodeType", barcodeObject.getBarcodeType());
        config.put("showText", barcodeObject.isShowText());
        config.put("errorCorrectionLevel",barcodeObject.getErrorCorrection());
        config.put("rotate", barcodeObject.getRotate());
        return config;
    }
}
