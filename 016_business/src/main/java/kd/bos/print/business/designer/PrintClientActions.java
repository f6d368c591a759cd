package kd.bos.print.business.designer;

/**
 * 交互动作枚举
 */
public interface PrintClientActions {
    /**
     * 更新模板源数据
     */
    static final String UPDATE_META = "updateMeta";

    /**
     * 更新模板运行时数据
     */
    static final String UPDATE_DS = "updateDs";
}
