/*
 * Converts a barcode control into a BarcodeObject. The base conversion sets geometry and style,
 * then fixed rendering defaults are applied, and parseSpecial adds the encoding-specific settings,
 * which QRCodeReader replaces.
 */
package kd.bos.print.service.transform;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.Barcode;
import kd.bos.print.api.metedata.control.BaseControl;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * barcode to BarcodeObject
 */
public class BarcodeReader extends AbstractR1ControlReader {

    @Override
    public IReportObject createObject() {
        return new BarcodeObject();
    }

    @Override
    public IReportObject parseObject(ControlDto dto){
        BarcodeObject barcodeObj = (BarcodeObject)super.parseObject(dto);
        BaseControl control = (BaseControl) dto.getControl();
        // Scale, font size and resolution are fixed values and are not read from the control.
        barcodeObj.setScale(0);
        barcodeObj.setBarCodeFontSize(14);
        barcodeObj.setDpi(300);
        int width = parseToInt(control.getWidth());
        // Module width is set only for a nonzero width; a zero width leaves the object as created.
        if(width !=0) {
            barcodeObj.setModelWidth(1.0);
        }
        // Bar height uses the same tenfold scaling as the base height, so a control height of 30
        // gives 300.
        barcodeObj.setBarHeight(parseToInt(control.getHeight()));
        barcodeObj.setShowSample(false);
        parseSpecial(barcodeObj,control);
        return barcodeObj;
    }

    private float parseFloat(LocaleValue<Number> localValue){
        return localValue.getLocaleValue().floatValue();
    }

    /**
     * 不同类型的条码/二维码的不同属性
     * @param barcodeObj 对象
     * @param control 对应控件
     */
    protected void parseSpecial(BarcodeObject barcodeObj,BaseControl control){
        // The cast requires a Barcode; QRCodeReader overrides this method, so its controls never
        // reach it.
        Barcode barcode = (Barcode) control;
        int rotate = barcode.getRotate();
        barcodeObj.setBarcodeType(barcode.getEncodeMode());
        barcodeObj.setShowText(barcode.isShowLabel());
        barcodeObj.setSampleTxt(barcode.getBindText().getLocaleValue());
        barcodeObj.setRotate(rotate);
    }


}
