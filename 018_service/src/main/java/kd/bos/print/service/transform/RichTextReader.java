package kd.bos.print.service.transform;

import kd.bos.print.api.metedata.control.RichText;
import kd.bos.print.core.model.designer.RichTextObject;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.ctrl.common.util.StringUtil;

/**
 * Reads a rich text control: bound to a field, or showing its own content (HTML, in the print
 * language).
 */
public class RichTextReader extends AbstractR1ControlReader {

    @Override
    public IReportObject createObject() {
        return new RichTextObject();
    }

    @Override
    public IReportObject parseObject(ControlDto dto) {
        RichTextObject object = (RichTextObject) super.parseObject(dto);
        RichText control = (RichText) dto.getControl();
        if (StringUtil.isEmptyString(control.getDataSource()) && control.getContent() != null) {
            object.setBindField(control.getContent().getLocaleValue());
        }
        return object;
    }
}
