package kd.bos.print.core.ctrl.reportone.r1.common.designercore.data;

/**
 * The data side of a report model.
 */
public interface IR1DataManager {
}
