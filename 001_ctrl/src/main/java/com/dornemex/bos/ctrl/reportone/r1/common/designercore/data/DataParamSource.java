/*
 * Holds one data parameter's binding. Its parameter name is the inherited DefObj name, and it adds
 * the name of the referenced data and a string value.
 */
package com.dornemex.bos.ctrl.reportone.r1.common.designercore.data;

import com.dornemex.bos.ctrl.data.modal.DefObj;
import com.dornemex.bos.ctrl.data.modal.Parameter;

/**
 * 从数据参数中复制过来。
 */
public class DataParamSource extends DefObj {
    /**
     * DataExtend.getParentName returns this as the parent data name.
     */
    private String referenceDataName;
    private String value;

    public String getParamName() {
        return getName();
    }

    public void setParamName(String paramName) {
        this.setName(paramName);
    }

    public String getReferenceDataName() {
        return referenceDataName;
    }

    public void setReferenceDataName(String referenceDataName) {
        this.referenceDataName = referenceDataName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * DefObj.copy takes the inherited state, and the two fields of this class are then set
     * explicitly.
     */
    public DataParamSource copyMe() {
        DataParamSource instance = new DataParamSource();
        instance.copy(this);
        instance.setReferenceDataName(this.getReferenceDataName());
        instance.setValue(this.getValue());
        return instance;
    }

    /**
     * Copies the inherited state, including the name, from the Parameter; referenceDataName and
     * value are not set here.
     */
    public static DataParamSource create(Parameter param) {
        DataParamSource dataParamSource = new DataParamSource();
        dataParamSource.copy(param);
        return dataParamSource;
    }
}
