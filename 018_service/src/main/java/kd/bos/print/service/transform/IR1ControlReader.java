package kd.bos.print.service.transform;

import java.util.List;

import kd.bos.print.core.model.designer.common.IContainer;

/**
 * Reads template controls (D) into the engine's design objects (R).
 */
public interface IR1ControlReader<R, D> {

    R createObject();

    R parseObject(D dto);

    void parseChildren(IContainer container, List<D> childs);
}
