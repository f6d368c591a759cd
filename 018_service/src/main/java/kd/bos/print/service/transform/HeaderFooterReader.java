/*
 * Reads a header or footer control into a HeaderFooterObject of that control's type, then reads
 * its child controls into it. The default type is header.
 */
package kd.bos.print.service.transform;

import java.util.List;

import kd.bos.print.core.model.designer.HeaderFooterObject;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * Reads a page header or footer ("Header", "Footer") with the controls placed in it.
 */
public class HeaderFooterReader extends AbstractR1ControlReader {
    private String type = HeaderFooterObject.TYPE_HEADER;

    @Override
    public IReportObject createObject() {
        return new HeaderFooterObject(type);
    }

    @Override
    public IReportObject parseObject(ControlDto dto) {
        // createObject reads this field, so it is set before the base reader runs. The field keeps
        // the type of the last control read by this instance.
        type = dto.getControl().getType();
        HeaderFooterObject object = (HeaderFooterObject) super.parseObject(dto);
        List<ControlDto> children = dto.getChildren();
        if (children != null && !children.isEmpty()) {
            parseChildren(object, children);
        }
        return object;
    }
}
