/*
 * Describes one statistic setting: the field it applies to, the kind of statistic (the TYPE_
 * codes) and its range (the RANGE_ codes), plus a flag for where group statistics are shown. A new
 * instance defaults to a sum over RANGE_GROUP. toString builds a label from the field in braces
 * followed by a localized suffix for the type. equals and hashCode both use type, range and field
 * and both ignore the show-group-last flag, so they stay consistent.
 */
package kd.bos.print.core.model.widget.runner.stat;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.data.Field;

public class StatType {
	//无统计的：等同于明细格
    public static final int TYPE_NOSTAT = 0;
    //总和
    public static final int TYPE_SUM = 1;
    //平均值
    public static final int TYPE_AVG = 2;
    //最大值
    public static final int TYPE_MAX = 3;
    //最小值
    public static final int TYPE_MIN = 4;
    //计算 行数
    public static final int TYPE_COUNT = 5;
    //计算一页上的内容，还可以翻译成“页面总和”
    public static final int TYPE_PAGE_SUM = 6;
    
    /**
     * Range codes start at 16, so they never overlap the type codes 0 to 6.
     */
    public static final int RANGE_CUMULATION = 16;
    public static final int RANGE_AREA = 17;
    public static final int RANGE_GROUP = 18;
    public static final int RANGE_AREA_GROUP = 19;

    //**  统计对象字段
    private Field _field;

    //默认统计：总和
    private int _type = StatType.TYPE_SUM;

    private int _range = RANGE_GROUP;
    
    //默认组间统计 未分组的统计值在最后面
    private boolean _showGroupStatLast = false;
    
    public int getRange(){
    	return _range;
    }
    
    public void setRange(int range){
    	_range = range;
    }
    
    public boolean isShowGroupStatLast(){
    	return _showGroupStatLast;
    }
    
    public void setShowGroupStatLast(boolean showGroupStatLast){
    	_showGroupStatLast = showGroupStatLast;
    }
    
    public void setField(Field mf) {
        _field = mf;
    }

    public Field getField() {
        return _field;
    }

    public void setType(int type) {
        _type = type;
    }

    public int getType() {
        return _type;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        if(_field == null)
            sb.append("Null");
        else
            sb.append(_field.toString());
        sb.append("}");
        // TYPE_NOSTAT, TYPE_PAGE_SUM and any unknown code fall through with no suffix, leaving
        // only the braced field text.
        switch (_type) {
            case TYPE_AVG:
                sb.append(ResManager.loadKDString("的平均值","StatType_1","bos-print-core",new Object[0]));
                break;
            case TYPE_COUNT:
                sb.append(ResManager.loadKDString("的计数","StatType_4","bos-print-core",new Object[0]));
                break;
            case TYPE_MAX:
                sb.append(ResManager.loadKDString("的最大值","StatType_2","bos-print-core",new Object[0]));
                break;
            case TYPE_MIN:
                sb.append(ResManager.loadKDString("的最小值","StatType_3","bos-print-core",new Object[0]));
                break;
            case TYPE_SUM:
                sb.append(ResManager.loadKDString("的和","StatType_0","bos-print-core",new Object[0]));
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StatType) {
            StatType another = (StatType)obj;
            if (getType() == another.getType() && getRange() == another.getRange() &&
                    Field.equals(getField(), another.getField())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same three values that equals compares; type 1, range 18 and a null field
        // give 1*27+18 = 45, then 45*27+0 = 1215.
        int result = getType();
        result = result * 27 + getRange();
        result = result * 27 + (getField() == null ? 0 : getField().hashCode());
        return result;
    }
}
