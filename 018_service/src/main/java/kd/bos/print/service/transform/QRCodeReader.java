/*
 * Converts a QR code control by reusing the barcode conversion and replacing its encoding-specific
 * step.
 */
package kd.bos.print.service.transform;

import kd.bos.print.api.metedata.control.BaseControl;
import kd.bos.print.api.metedata.control.QRCode;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.designer.common.IReportObject;

public class QRCodeReader extends BarcodeReader {

    @Override
    public IReportObject parseObject(ControlDto dto) {
        BarcodeObject barcodeObj = (BarcodeObject)super.parseObject(dto);
        BaseControl control = (BaseControl) dto.getControl();
        parseSpecial(barcodeObj,control);
        return barcodeObj;
    }

    @Override
    protected void parseSpecial(BarcodeObject barcodeObj, BaseControl control) {
        QRCode qr = (QRCode) control;
        barcodeObj.setBarcodeType("QR_CODE");
        barcodeObj.setErrorCorrection(qr.getErrorCollect());
    }
}
