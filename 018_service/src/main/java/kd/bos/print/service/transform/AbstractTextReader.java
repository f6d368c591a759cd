/*
 * Adds text-specific properties on top of the base conversion. parseObject lets the superclass
 * build the object through the subclass's createObject, casts it to AbstractTextObject and then
 * calls loadTextProp. loadTextProp is static and works on any ITextSupport. It reads overflow,
 * zero handling, divided-character layout and number, currency, date and time formats from the
 * Text control, and takes the divide-line style from the shared StyleCache.
 */
package kd.bos.print.service.transform;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.api.metedata.control.prop.Border;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.model.designer.AbstractTextObject;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.common.ITextSupport;
import kd.bos.print.service.transform.style.StyleCache;

public abstract class AbstractTextReader extends AbstractR1ControlReader {

    @Override
    public IReportObject parseObject(ControlDto dto){
        AbstractTextObject textObject = (AbstractTextObject) super.parseObject(dto);
        Control control = dto.getControl();
        Text textControl = (Text) control;
        loadTextProp(textObject,textControl,getStyleCache());
        return textObject;
    }

    /**
     * 装入文本属性
     */
    public static void loadTextProp(ITextSupport support,Text textControl,StyleCache styleCache){


        String textOverFlow = textControl.getTextOverFlow();
        // Height adjusts to content only for the "WrapLine" overflow mode; any other value, null
        // included, turns it off.
        support.setAdjustHeight(StringUtils.equals("WrapLine",textOverFlow));
        support.setIgnoreTailZero(textControl.isIgnoreTailZero());
        support.setIgnoreZero(textControl.isIgnoreZero());

        boolean isDivided = textControl.isDivideModel();
        // Divided mode with a positive character count overrides the earlier height setting and
        // rewrites the source control's own overflow to "Truncate", so the input Text is changed.
        // A count of zero or less leaves divided mode without effect.
        if(isDivided){
            int divideNums = textControl.getDivideCharNums();
            if(divideNums > 0){
                support.setDivideCharNums(divideNums);
                support.setAdjustHeight(false);
                textControl.setTextOverFlow("Truncate");

                //如果控件边框设置了宽度, 则添加分割线
                boolean isShowDivideLine = false;
                // Divide lines appear only when the border has a positive inner width; a null
                // border or a null inner width means no DivideModel.
                Border border = textControl.getBorder().getLocaleValue();
                if(border != null){
                    Number inner = border.getWidth().getInner();
                    if(inner != null && inner.floatValue() > 0){
                        isShowDivideLine = true;
                    }
                }

                if(isShowDivideLine){
                    DivideModel model = new DivideModel();
                    model.setShowLine(isShowDivideLine);
                    // The line style is looked up under the fixed key "divideLineId", not under
                    // the control id.
                    StyleAttributes ssa = styleCache.getStyle("divideLineId");
                    model.upDataDivideLine(ssa);
                    support.setDivideModel(model);
                }
            }
        }


        String textFormat = textControl.getTextFormat();
        support.setTextFormat(textFormat);
        // The Amount format builds a currency format and skips the percentage, negative-number and
        // date/time settings.
        if("Amount".equals(textControl.getTextFormat())){
            CurrencyFormat currencyObj = new CurrencyFormat();
            currencyObj.setUppercase(textControl.isUppercase());
            String currencyCode = textControl.getCurrencyCode();
            // A blank code or the placeholder "-" hides the currency symbol.
            if (StringUtils.isBlank(currencyCode) || StringUtils.equals("-",currencyCode)) {
                currencyObj.setShowCurrency(false);
            } else {
                currencyObj.setShowCurrency(true);
                currencyObj.setCurrencyCode(textControl.getCurrencyCode());
            }

            support.setCurrencyFormat(currencyObj);
        } else {
            support.setShowPercentage(textControl.isShowPercentage());
            support.setNativeType(textControl.getNegativeType());
            //如果是日期类型
            if (StringUtils.equals(textFormat, "Date")) {
                support.setFormat(textControl.getDateFormat());
            } else if(StringUtils.equals(textFormat, "Time")){
                support.setFormat(textControl.getTimeFormat());
            }
        }
        // The thousand separator and precision are set for every format, Amount included.
        support.setThousandSplit(textControl.isThousandSplit());
        support.setPrecision(textControl.getPrecision());
    }
}
