/*
 * A grid cell that is also a text widget and a container of child widgets, carrying its cell
 * value, merge type and merge block. The children list is created only when first needed, and
 * hasChildren answers without creating it. copy carries the merge data, value and children over by
 * reference. adjustHeight sets the cell height, then refits the pictures that ask for it to the
 * new size.
 */
package kd.bos.print.core.model.widget.grid;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.print.common.ImageUtil;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.PWPicture;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;

/**
 * 表格的单元格
 */
public abstract class AbstractPWGridCell extends PWText implements IPrintWidgetContainer {
    /**
     * 单元格的值
     */
    private ACellValue cellValue;

    /**
     * 子控件
     */
    private ArrayList<IPrintWidget> children;

    /**
     * 单元格合并的方式：横，竖向或是无合并
     */
    private MergeType mergeType = MergeType.None;

    /**
     * 合并块
     */
    private MergeBlock mergeBlock;

    public AbstractPWGridCell(){
    }

    /**
     * 设置单元格的值
     *
     * @param cellValue
     */
    public void setCellValue(ACellValue cellValue) {
        this.cellValue = cellValue;
    }

    public ACellValue getCellValue() {
        return cellValue;
    }

    /**
     * 是否是合并的单元格
     *
     * @return
     */
    public boolean isMergedCell() {
        // Any merge type other than None counts as merged.
        return mergeType != MergeType.None;
    }

    /**
     * 获得单元格的类型，横向合并还是竖向合并
     *
     * @return
     */
    public MergeType getMergeType() {
        return mergeType;
    }

    public void setMergeType(MergeType mergeType) {
        this.mergeType = mergeType;
    }

    public MergeBlock getMergeBlock() {
        return mergeBlock;
    }

    public void setMergeBlock(MergeBlock mergeBlock) {
        this.mergeBlock = mergeBlock;
    }

    /**
     * 添加单元格中的子控件
     */
    @Override
    public void addChild(IPrintWidget w) {
        getChildren().add(w);
    }

    /**
     * 遍历子控件
     *
     * @return
     */
    @Override
    public List<IPrintWidget> getChildren() {
        if (children == null) {
            children = new ArrayList<>();
        }
        return children;
    }

    /**
     * 是否有children
     *
     * @return
     */
    @Override
    public boolean hasChildren() {
        // Reads the field directly instead of calling getChildren, so asking does not create an
        // empty list.
        if (children == null || children.size() == 0) {
            return false;
        }
        return true;
    }

    @Override
    public IPrintWidget copy() {
        AbstractPWGridCell cell = (AbstractPWGridCell) super.copy();
        // The merge block, cell value and each child are the same objects as in this cell, so
        // edits through either cell show in both; children are appended to whatever list the copy
        // already holds.
        cell.mergeType = this.getMergeType();
        cell.setMergeBlock(this.getMergeBlock());
        cell.setCellValue(this.getCellValue());
        List<IPrintWidget> children = this.getChildren();
        for (IPrintWidget child : children) {
            cell.addChild(child);
        }
        return cell;
    }

    /**
     * 调整子控件高度及位置，在子控件定高的情况下
     *
     * @param height 高度
     */
    public void adjustHeight(int height) {
        Rectangle rectangle = this.getRectangle();
        // Only the height of the returned rectangle changes; x, y and width are kept.
        rectangle.setRect(rectangle.getX(),rectangle.getY(), rectangle.getWidth(), height);
        List<IPrintWidget> children = this.getChildren();
        for (IPrintWidget widget : children) {
            if (widget instanceof PWPicture) {
                PWPicture pwPicture = (PWPicture) widget;
                Field outputValue = pwPicture.getOutputValue();
                // Only pictures whose output is an ImageField with adjust-height turned on and a
                // known image width and height are resized; other children are left unchanged.
                if (outputValue instanceof ImageField && pwPicture.isAdjustHeight()) {
                    ImageField imageField = (ImageField) outputValue;
                    if (imageField.getWidth() != null && imageField.getHeight() != null) {
                        // The new picture size is computed from the image's own size, the cell
                        // width and the new height, and the picture is placed at 0,0 inside the
                        // cell.
                        Number[] size = ImageUtil.calcImageSize(imageField.getWidth().intValue(), imageField.getHeight().intValue(), rectangle.width, height);
                        pwPicture.setRectangle(new Rectangle(0, 0, size[0].intValue(), size[1].intValue()));
                    }
                }

            }
        }
    }
}
