/*
 * Converts designer print controls wrapped in ControlDto into report objects. parseObject fills in
 * the id, key, scaled geometry, page placement, hidden flag, cached style and data binding.
 * parseChildren sends each visible child to the reader for its type and adds the result to the
 * container. Readers obtained through getReader are the per-type instances kept by ReaderFactroy,
 * and each one is given this reader's StyleCache first, so the whole parse shares one style
 * lookup.
 */
package kd.bos.print.service.transform;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.BaseControl;
import kd.bos.print.api.metedata.control.BaseDsControl;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.model.IBindFieldSupport;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.service.transform.style.StyleCache;

public abstract class AbstractR1ControlReader implements IR1ControlReader<IReportObject, ControlDto> {

    /**
     * 样式缓存
     */
    protected StyleCache _styleCache = new StyleCache();

    protected AbstractR1ControlReader getReader(String type) {
        AbstractR1ControlReader reader = ReaderFactroy.getReader(type);
        // The factory returns the same instance for a type on every call, so this line rebinds
        // that shared reader to the current cache.
        reader._styleCache = this._styleCache;
        return reader;
    }

    @Override
    public IReportObject parseObject(ControlDto controlDto) {
        BaseControl control = (BaseControl) controlDto.getControl();
        IReportObject reportObject = createObject();
        reportObject.setId(control.getId());
        reportObject.setKey(control.getKey());
        reportObject.setXLom(parseToInt(control.getX()));
        reportObject.setYLom(parseToInt(control.getY()));
        reportObject.setWidthLom(parseToInt(control.getWidth()));
        reportObject.setHeightLom(parseToInt(control.getHeight()));
        reportObject.setPrintAtPage(control.getPrintAtPage());
        reportObject.setHide(control.isHidden());
        // A control with no cached style keeps whatever style the object got from createObject.
        StyleAttributes sa = getStyleCache().getStyle(control.getId());
        if(sa != null){
            reportObject.setStyleAttribute(sa);
        }

        // Only data-source controls carry binding information, so other controls skip
        // loadDataNode.
        if(control instanceof BaseDsControl){
            loadDataNode(reportObject,(BaseDsControl)control);
        }

        return reportObject;
    }

    @Override
    public void parseChildren(IContainer container, List<ControlDto> childs) {
        for (ControlDto dto : childs) {
            Control control = dto.getControl();
            if(control instanceof BaseControl){
                BaseControl baseControl = (BaseControl) control;
                // Hidden controls are dropped here and never reach a reader or the container.
                if(baseControl.isHidden()){
                    continue;
                }
            }
            String type = control.getType();
            // An unknown type makes ReaderFactroy throw a RuntimeException, which ends the loop
            // partway.
            IReportObject reportObject = getReader(type).parseObject(dto);
            container.addChild(reportObject);
        }
    }

    /**
     * 加载数据节点
     */
    protected void loadDataNode(IReportObject ro,BaseDsControl control){
        if(!(ro instanceof IBindFieldSupport)){
            return;
        }

        IBindFieldSupport roBind = (IBindFieldSupport)ro;
        String ds = control.getDataSource();
        roBind.setDatasource(ds);
        roBind.setBindField(control.getBindField());
        // Without a data source, the bind field is overwritten with the control's localized bind
        // text.
        if(StringUtil.isEmptyString(ds)){
            roBind.setBindField(control.getBindText().getLocaleValue());
        }

    }

    /**
     * Converts a designer value to an int scaled by ten, unwrapping LocaleValue recursively.
     * Fractions are cut toward zero: Double 12.37 gives 123 and BigDecimal 2.55 gives 25. Strings
     * must hold a whole number, so "12" gives 120 while "12.5" throws NumberFormatException. Null
     * or any other type gives 0.
     */
    public int parseToInt(Object value){

        if (value instanceof LocaleValue) {
            LocaleValue localeValue = (LocaleValue) value;
            return parseToInt(localeValue.getLocaleValue());
        }

        //数值统一放大10倍
        if(value instanceof Integer){
            return (Integer)value * 10;
        }else if(value instanceof Float){
            return (int)((Float)value  * 10f);
        } else if(value instanceof Double){
            return (int)((Double)value  * 10d);
        }else if (value instanceof String){
            return Integer.parseInt((String)value) * 10;
        }else if(value instanceof BigDecimal){
            BigDecimal bigDecimal = (BigDecimal)value;
            bigDecimal = bigDecimal.multiply(BigDecimal.valueOf(10L));
            return  bigDecimal.intValue();
        } else {
            return 0;
        }
    }

    protected StyleCache getStyleCache(){
        return _styleCache;
    }
}
