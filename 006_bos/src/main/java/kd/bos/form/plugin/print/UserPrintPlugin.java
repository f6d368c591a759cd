/*
 * Backs the form that registers users and their printers under a print service, through F7
 * filters, field-change handling and checks at save time. registerListener hooks this plugin into
 * the F7 pickers of the service and printer fields, and beforeF7Select then narrows each picker:
 * printers to the chosen service, and services to those not yet referenced by a cached
 * bos_userprinter record. Changing the service in propertyChanged blanks the printer on every
 * entry row. On save, beforeDoOperation walks the entry rows. It cancels when a user appears
 * twice, or when the base database shows the user already registered under a different service.
 */
package kd.bos.form.plugin.print;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 打印服务配置登记表单插件
 */
public class UserPrintPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener {
    //打印服务F7
    private static final String PRINTSERVICE="printservice";
    //打印模板F7
    public static final String PRINTERID="printerid";
    //服务方案表编号
    public static final String NUMBER="serviceid.id";

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        // Both F7 fields send their picker events to beforeF7Select below, which tells them apart
        // by property name.
        BasedataEdit bsdPrintTpl = this.getView().getControl(PRINTERID);
        BasedataEdit printService = this.getView().getControl(PRINTSERVICE);
        // 打印模板字段添加F7监听
        bsdPrintTpl.addBeforeF7SelectListener(this);
        printService.addBeforeF7SelectListener(this);
        this.addClickListeners(PRINTERID);
        this.addClickListeners(PRINTSERVICE);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        //当操作为保存时,判断同一个用户在一个服务方案下没有重复的打印机
        List<String> userList=new ArrayList<>();
        if (("save").equals(operate.getOperateKey())) {
            DynamicObject printservice = (DynamicObject) getModel().getValue(PRINTSERVICE);
            // With no service chosen, the save goes ahead with no duplicate or registration
            // checks.
            if (printservice==null){
                return;
            }
            //获取当前打印服务下的用户分录
            int rowCount = getModel().getEntryRowCount("entryentity");
            Object printserviceId = printservice.get("id");
            Object  name = printservice.get("name");
            // A row whose user or printer is empty is skipped, so it is neither compared for
            // duplicates nor looked up in the database.
            for(int i=0;i<rowCount;i++){
                DynamicObject userid = (DynamicObject) getModel().getValue("userid",i);
                DynamicObject printerid = (DynamicObject) getModel().getValue("printerid",i);
                if (userid!=null && printerid!=null){
                    Object masterid = userid.get("masterid");
                    if (userList.contains(masterid.toString())){
                        args.setCancel(true);
                        this.getView().showErrorNotification(ResManager.loadKDString("用户" + userid.get("name") + "在服务" + name + "已存在。",
                                "UserPrintingPlugin_0", "bos-form-business", new Object[0]));
                        return;
                    }
                    userList.add(masterid.toString());
                    // 查询该用户已登记的打印服务，不允许同一用户登记到其他打印服务下
                    String sql = String.format("select  userprinter.fprintservice as id,userprinter.fnumber as number from %s userprintersetting  left join t_bas_userprinter  userprinter on userprintersetting.fid=userprinter.fid where userprintersetting.fuserid = ? ",
                            "t_bas_userprintersetting");
                    // The master id must parse as a long, otherwise Long.parseLong throws.
                    SqlParameter[] params = new SqlParameter[]{new SqlParameter(":fuserid", Types.BIGINT, Long.parseLong(masterid.toString()))};
                    // The handler reads only the first result row and returns null when the user
                    // has no registration. If the user is registered in several places, only the
                    // first row returned is compared.
                    Map<String, Object> query = DB.query(DBRoute.base, sql, params, new ResultSetHandler<Map<String, Object>>() {
                        @Override
                        public Map<String, Object> handle(ResultSet resultSet) throws Exception {
                            if (resultSet.next()) {
                                Map<String, Object> m = new HashMap<>();
                                m.put("id", resultSet.getObject("id"));
                                // The service number is stored under the key "name" because the
                                // error message below reads it from there.
                                m.put("name", resultSet.getObject("number"));
                                return m;
                            }
                            return null;
                        }
                    });
                    // Cancels only when the existing registration points to a different service. A
                    // registration under the same service as the one being saved passes, which
                    // lets a saved record be edited and saved again.
                    if (query != null && printserviceId != null
                            && !query.get("id").toString().equals(printserviceId.toString())) {
                        args.setCancel(true);
                        this.getView().showErrorNotification(ResManager.loadKDString("用户" + userid.get("name") + "在服务" + query.get("name") + "已存在。",
                                "UserPrintingPlugin_0", "bos-form-business", new Object[0]));
                        return;
                    }
                }
            }

        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataModel model = this.getView().getModel();
        IDataEntityProperty p = e.getProperty();
        if (p.getName().equals(PRINTSERVICE)) {
            // The printer choice depends on the service (see the F7 filter below), so changing the
            // service clears it on every entry row.
            int rowCount = model.getEntryRowCount("entryentity");
            for (int i = 0; i < rowCount; i++) {
                // Passing the row index clears each row in turn. A printer chosen for the old
                // service would not pass the printer F7 filter of the new one.
                model.setValue(PRINTERID, null, i);
            }
        }
        // The parent handler runs only after the printer values have been cleared.
        super.propertyChanged(e);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();
        switch (fieldKey) {
            //打印模板字段的过滤
            case PRINTERID:
                DynamicObject printService = (DynamicObject) this.getView().getModel().getValue(PRINTSERVICE);
                // Stays null when no service is chosen, and the filters below are still added with
                // that null value.
                Long printMasterId =null;
                if(printService != null){
                    printMasterId = printService.getLong("id");
                }
                // The printer list is filtered on its serviceid.id, and the list's tree on the
                // node id, both against the chosen service's id.
                QFilter qFilter = new QFilter(NUMBER, "=", printMasterId);
                ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
                showParameter.getListFilterParameter().getQFilters().add(qFilter);

                //增加打印模板的树种的打印服务方案的过滤
                QFilter qFilterTree = new QFilter("id", "=", printMasterId);
                showParameter.getTreeFilterParameter().getQFilters().add(qFilterTree);
                break;
            //打印服务字段
            case PRINTSERVICE:
                // Gathers printservice.id from every record that loadFromCache returns for
                // bos_userprinter, then excludes those ids from the service picker. Example: with
                // cached records on services 10 and 12, only services other than 10 and 12 are
                // offered. With no records the list is empty and the not-in filter is still added.
                Map<Object, DynamicObject> allData = BusinessDataServiceHelper.loadFromCache("bos_userprinter", new QFilter[0]);
                List<Object> list = new ArrayList<>(10);
                Iterator<Map.Entry<Object, DynamicObject>> it = allData.entrySet().iterator();
                while(it.hasNext()){
                    Object printServiceId = it.next().getValue().get("printservice.id");
                    list.add(printServiceId);
                }
                e.addCustomQFilter(new QFilter("id", "not in", list));
                break;
            default:
                break;
        }
    }

}
