// Stand-in for the platform's form view interface.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    String getPageId();

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    IFormView getParentView();

    <T extends kd.bos.form.control.Control> T getControl(String key);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String msg);

    void showTipNotification(String msg, Integer delay);

    void showErrorNotification(String msg);

    void showSuccessNotification(String msg);

    void showSuccessNotification(String msg, int millis);

    void showMessage(String msg);

    void showErrMessage(String msg, String title);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    <T> T getService(Class<T> cls);

    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
        ConfirmCallBackListener listener, java.util.Map<Integer, String> buttonNames);

    void showLoading(kd.bos.dataentity.entity.LocaleString text);

    void hideLoading();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void returnDataToParent(Object data);

    void close();

    void openUrl(String url);

    /** The client downloads a file from a link. */
    void download(String url);

    void updateView(String key);

    void invokeOperation(String operationKey);

    IFormView getViewNoPlugin(String pageId);

    /** An open page of the session by its id. */
    default IFormView getView(String pageId) {
        return getViewNoPlugin(pageId);
    }

    void sendFormAction(IFormView view);

    void showFieldTips(java.util.List<FieldTip> tips);

    void showMessage(String title, String msg, MessageTypes type);

    default void updateView() {
    }

    /** Enables or disables fields of one entry row (client state only). */
    default void setEnable(Boolean enable, int row, String... keys) {
    }

    /** Changes a control's client metadata (e.g. {"gr": 1} to show a hidden panel's frame). */
    default void updateControlMetadata(String key, java.util.Map<String, Object> metadata) {
    }

    /** The portal's main page the form was opened from (a host_mainpage among its parents), else null. */
    default IFormView getMainView() {
        for (IFormView v = getParentView(); v != null; v = v.getParentView()) {
            if ("host_mainpage".equals(v.getFormShowParameter().getFormId())) {
                return v;
            }
        }
        return null;
    }
}
