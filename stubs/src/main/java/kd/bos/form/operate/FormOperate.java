// Stand-in for the platform's form operation: its key and options (e.g. "orioperationkey" of a save-and-new). An
// operation class of a form runs as the platform runs it: initialize(initParams: "view", "operateKey", "type",
// "parameter"), then beforeInvokeOperation, invokeOperation and afterInvokeOperation (execute()).
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class FormOperate extends AbstractOperate {
    private final OperateOption option = OperateOption.create();
    private IFormView view;
    private String type;
    private Map<String, Object> parameter = new HashMap<>();

    public FormOperate() {
        super(null);
    }

    public FormOperate(String operateKey) {
        super(operateKey);
    }

    public OperateOption getOption() {
        return option;
    }

    @SuppressWarnings("unchecked")
    public void initialize(Map<String, Object> initParams) {
        view = (IFormView) initParams.get("view");
        type = (String) initParams.get("type");
        if (initParams.get("operateKey") != null) {
            setOperateKey((String) initParams.get("operateKey"));
        }
        if (initParams.get("option") instanceof Map) {
            option.getVariables().putAll((Map<String, String>) initParams.get("option"));
        }
        if (initParams.get("parameter") instanceof Map) {
            parameter = (Map<String, Object>) initParams.get("parameter");
        }
    }

    /** The host's run of the operation. */
    public OperationResult execute() {
        OperationResult before = new OperationResult();
        if (!beforeInvokeOperation(before)) {
            return before;
        }
        OperationResult result = invokeOperation();
        afterInvokeOperation(result);
        return result;
    }

    protected boolean beforeInvokeOperation(OperationResult opResult) {
        return opResult.isSuccess();
    }

    protected OperationResult invokeOperation() {
        return new OperationResult();
    }

    protected void afterInvokeOperation(OperationResult opResult) {
    }

    public boolean needSelectData() {
        return true;
    }

    public IFormView getView() {
        return view;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public Log getOperateLog() {
        return LogFactory.getLog(getClass());
    }

    /** The buttons of the operation's confirms. */
    public kd.bos.form.ConfirmTypes getConfirmTypes() {
        return kd.bos.form.ConfirmTypes.Default;
    }

    /** A run refused for want of rights: the message the result carries. */
    protected void doFailCheckRight(OperationResult opResult) {
        if (opResult.getMessage() == null) {
            opResult.setMessage("no right for operation " + getOperateKey());
        }
    }
}
