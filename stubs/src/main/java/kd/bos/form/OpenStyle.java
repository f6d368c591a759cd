// Stand-in for the platform's open style of a form.
package kd.bos.form;

public class OpenStyle {
    private ShowType showType = ShowType.MainNewTabPage;
    private String targetKey;
    private java.util.Map<String, String> custParam;

    public java.util.Map<String, String> getCustParam() {
        return custParam;
    }

    public void setCustParam(java.util.Map<String, String> custParam) {
        this.custParam = custParam;
    }

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
