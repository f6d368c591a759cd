package kd.bos.print.core.ctrl.print.xls.widget;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * A painter holding others (a page, a grid). Cells are laid on the paper's one grid, so a nested
 * container hands its children on to its parent, where they keep their place through their own
 * parent chain.
 */
public class XlsContainer extends AbstractXlsNode {
    private final List<IXlsNode> children = new ArrayList<>();
    private boolean picContainer;

    public List<IXlsNode> getChildren() {
        return children;
    }

    @Override
    public void addNode(IXlsNode node) {
        if (node == null) {
            return;
        }
        if (getParent() != null) {
            getParent().addNode(node);
        } else {
            children.add(node);
        }
    }

    /**
     * Marks that a picture is drawn in this container, and so on its paper.
     */
    public void setPicContianer() {
        picContainer = true;
        if (getParent() instanceof XlsContainer) {
            ((XlsContainer) getParent()).setPicContianer();
        }
    }

    public boolean isPicContainer() {
        return picContainer;
    }

    @Override
    public Element toXml() {
        return commonXml();
    }
}
