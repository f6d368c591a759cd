package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.loop.context;

/**
 * The old engine's state of one container of a loop area: whether it is put out as a blank row.
 */
public class LoopContainerContext extends kd.bos.print.core.model.widget.loop.context.LoopContainerContext {
}
