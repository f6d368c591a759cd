/*
 * Each constant carries the permission item numbers its operation needs, and EarlyWarnPermission
 * requires all of them.
 */
package kd.bos.designer.earlywarn.permission;

/**
 * 预警对象及监控方案的操作，及各自需要的权限项
 */
public enum EarlyWarnPermissionEnum {
    NEW(EarlyWarnPermissionEnum.ITEM_NEW),
    MODIFY(EarlyWarnPermissionEnum.ITEM_MODIFY),
    /**
     * Saving needs the same item as modifying.
     */
    SAVE(EarlyWarnPermissionEnum.ITEM_MODIFY),
    // 拓展需要【新建】和【修改】两个权限
    EXTEND(EarlyWarnPermissionEnum.ITEM_NEW, EarlyWarnPermissionEnum.ITEM_MODIFY),
    DELETE("4715e1f1000000ac"),
    COPY("copy"),
    IMPORT("import"),
    EXPORT("export"),
    ENABLE("enable"),
    DISABLE("disable"),
    MANUAL("execute");

    private static final String ITEM_NEW = "new";
    private static final String ITEM_MODIFY = "4715a0df000000ac";

    /**
     * Items that must all be held; EXTEND needs two and every other constant needs one.
     */
    private final String[] permItems;

    EarlyWarnPermissionEnum(String... permItems) {
        this.permItems = permItems;
    }

    public String[] getPermItems() {
        return permItems;
    }
}
