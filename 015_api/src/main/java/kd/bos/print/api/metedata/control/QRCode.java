package kd.bos.print.api.metedata.control;

/**
 * A QR code of the bound value (or the bind text) with its error-correction level ("L", "M", "Q", "H").
 */
public class QRCode extends BaseDsControl {

    private String errorCollect;

    public String getErrorCollect() {
        return errorCollect;
    }

    public void setErrorCollect(String errorCollect) {
        this.errorCollect = errorCollect;
    }
}
