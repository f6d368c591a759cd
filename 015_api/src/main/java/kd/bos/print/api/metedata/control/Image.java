package kd.bos.print.api.metedata.control;

/**
 * A picture: bound to a picture field, or, without a data source, the template resource whose id is
 * the bind field (t_svc_printresource).
 */
public class Image extends BaseDsControl {

    // how the picture fills the box: "stretch", "scale" (keep the ratio) or "none"
    private String scaleType;

    public String getScaleType() {
        return scaleType;
    }

    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }
}
