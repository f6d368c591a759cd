package kd.bos.print.service.transform;

import java.util.List;

import kd.bos.print.api.metedata.control.Control;

/**
 * A template control with the controls placed in it, as the readers walk the page.
 */
public class ControlDto {
    private final Control control;
    private List<ControlDto> children;

    public ControlDto(Control control) {
        this.control = control;
    }

    public Control getControl() {
        return control;
    }

    public List<ControlDto> getChildren() {
        return children;
    }

    public void setChildren(List<ControlDto> children) {
        this.children = children;
    }
}
