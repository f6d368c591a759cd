package kd.bos.print.service.transform;

import kd.bos.print.api.metedata.control.Image;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.model.designer.PictureObject;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * Reads an image control into a picture: bound to an image field, or (without a data source)
 * showing the template resource its bind field names; scaled by its scale type.
 */
public class ImageReader extends AbstractR1ControlReader {

    @Override
    public IReportObject createObject() {
        return new PictureObject();
    }

    @Override
    public IReportObject parseObject(ControlDto dto) {
        PictureObject picture = (PictureObject) super.parseObject(dto);
        Image control = (Image) dto.getControl();
        if (StringUtil.isEmptyString(control.getDataSource())) {
            picture.setBindField(control.getBindField());
        }
        picture.setScale(scale(control.getScaleType()));
        return picture;
    }

    private static int scale(String scaleType) {
        if ("stretch".equalsIgnoreCase(scaleType)) {
            return kd.bos.print.core.ctrl.common.util.ScaleUtil.SCALE_STRETCH;
        }
        if ("scale".equalsIgnoreCase(scaleType)) {
            return PictureObject.ZOOM_SCALE;
        }
        return PictureObject.ZOOM_NONE;
    }
}
