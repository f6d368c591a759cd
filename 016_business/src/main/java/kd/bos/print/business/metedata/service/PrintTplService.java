/*
 * Template service for bill print templates. Besides the inherited persistence, it keeps a
 * management row per template in the t_bas_printtplinfo table: save inserts that row, while update
 * and updatePrintMeta refresh its modify time and modifier inside the same transaction as the
 * template write. loadDataSource starts from the entity's main data source, then appends
 * referenced and custom data sources. A referenced source that fails to build is reported through
 * the OpResult instead of stopping the load. updatePrintMeta writes the main and current-language
 * rows with SQL and then evicts the template's cached entity.
 */
package kd.bos.print.business.metedata.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.utils.SerializeUtils;
import kd.bos.print.business.designer.OpResult;
import kd.bos.print.business.designer.datasource.PrintDataSourceUtil;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.DesignMetadata;
import kd.bos.print.business.metedata.bean.DesignMetadataL;
import kd.bos.servicehelper.QueryServiceHelper;

public class PrintTplService extends AbstractTplService<DesignMetadata> {

    /**
     * Physical table of the management rows written by the SQL in this class.
     */
    private static final String MANAGE_TPL_TABLENAME = "t_bas_printtplinfo";

    /**
     * Entity key used to query management rows by template id.
     */
    private static final String MANAGE_TPL = "bos_manageprinttpl";

    /**
     * Lazily resolved on first use and shared by every instance through static fields.
     */
    private static IDataEntityType tplType = null;

    private static IDataEntityType tplTypeL = null;

    private static final String PROJECT_NAME = "bos-print-business";


    @Override
    public IDataEntityType getDataEntityType() {
        if (tplType == null) {
            tplType = OrmUtils.getDataEntityType(DesignMetadata.class);
        }
        return tplType;
    }

    public IDataEntityType getDataEntityLType() {
        if (tplTypeL == null) {
            tplTypeL = OrmUtils.getDataEntityType(DesignMetadataL.class);
        }
        return tplTypeL;
    }


    /**
     * Result order is main data source, then referenced ones in list order, then custom ones. A
     * null or empty list is simply skipped. Each failing reference sets the OpResult to
     * unsuccessful and adds one message while the loop continues; only KDBizException is caught,
     * so other exceptions propagate.
     */
    @Override
    public List loadDataSource(String entityId, List<Map> refDsList, List<Map> customDsList,
                               OpResult opResult) {
        // The addAll calls below mutate this list, so it must be modifiable.
        List dataSource = PrintDataSourceUtil.buildMainDataSource(entityId);
        if (refDsList != null && !refDsList.isEmpty()) {
            for (Map ds : refDsList) {
                String refEntityId = (String) ds.get("entityId");
                try {
                    List dsDataSource = PrintDataSourceUtil.buildRefDataSource(refEntityId);
                    dataSource.addAll(dsDataSource);
                } catch (KDBizException e) {
                    opResult.setSuccess(false);
                    // Error code "3" gets a message naming the source by its alias in the current
                    // request language; any other code passes the exception message through.
                    if ("3".equals(e.getErrorCode().getCode())) {
                        Map alias = (Map) ds.get("alias");
                        String dsName = (String) alias.get(RequestContext.get().getLang().toString());
                        String msg = ResManager.loadKDString("引入数据源“%s”不存在。", "PrintTplService_0", PROJECT_NAME, new Object[0]);
                        opResult.addErrMsg(String.format(msg, dsName));
                    } else {
                        opResult.addErrMsg(e.getMessage());
                    }
                }
            }
        }
        if (customDsList != null && !customDsList.isEmpty()) {
            List dsDataSource = PrintDataSourceUtil.buildCustomDataSource(customDsList);
            dataSource.addAll(dsDataSource);
        }
        return dataSource;
    }


    /**
     * Same flow as the library variant, but it writes fstplid instead of fdirection, sends every
     * statement through DBRoute.basedata, and also refreshes the management row and the entity
     * cache.
     */
    @Override
    public PrintTplObj updatePrintMeta(Map<String, Object> content, String localValueStr, String curLang) {
        PrintMetadata printMetadata = PrintMetadataUtil.parseMetadata(content, curLang);
        Map<String, Map<String, Object>> localeValueMap = SerializeUtils.fromJsonString(localValueStr, Map.class);
        Map<String, LocaleValue> newLocalValueMap = PrintMetadataUtil.mergeMetedata(printMetadata, localeValueMap, curLang);

        String metaTableL = PRINT_METEDATA_TABLE + "_L";

        try (TXHandle tx = TX.required()) {
            String sql = "update %s set fdata=?,fnumber=?,fstplid=?,fmodifierid=?,fmodifytime=? where fid=? ";
            sql = String.format(sql, this.PRINT_METEDATA_TABLE);
            SqlParameter[] params = new SqlParameter[6];
            params[0] = new SqlParameter("fdata", java.sql.Types.LONGNVARCHAR, printMetadata.toString());
            params[1] = new SqlParameter("fnumber", java.sql.Types.LONGNVARCHAR, printMetadata.getKey());
            params[2] = new SqlParameter("fstplid", java.sql.Types.VARCHAR,
                    StringUtils.isBlank(printMetadata.getStplId()) ? " " : printMetadata.getStplId());
            // The modifier comes from getCurrUserId here, while the management row methods use
            // getUserId.
            params[3] = new SqlParameter("fmodifierid", java.sql.Types.BIGINT, RequestContext.get().getCurrUserId());
            params[4] = new SqlParameter("fmodifytime", java.sql.Types.TIMESTAMP, new Date());
            params[5] = new SqlParameter("fid", java.sql.Types.VARCHAR, printMetadata.getId());
            DB.execute(DBRoute.basedata, sql, params);
            sql = "delete from %s where fid=? and flocaleid=? ";
            sql = String.format(sql, metaTableL);
            params = new SqlParameter[2];
            params[0] = new SqlParameter("fid", java.sql.Types.VARCHAR, printMetadata.getId());
            params[1] = new SqlParameter("flocaleid", java.sql.Types.VARCHAR, curLang);
            DB.execute(DBRoute.basedata, sql, params);

            sql = "insert %s (fid,fpkid,fname,flocaleid) values(?,?,?,?)";
            sql = String.format(sql, metaTableL);
            params = new SqlParameter[4];
            params[0] = new SqlParameter("fid", java.sql.Types.VARCHAR, printMetadata.getId());
            params[1] = new SqlParameter("fpkid", java.sql.Types.VARCHAR, DB.genStringId(metaTableL));
            params[2] = new SqlParameter("fname", java.sql.Types.VARCHAR, printMetadata.getName().get(curLang));
            params[3] = new SqlParameter("flocaleid", java.sql.Types.VARCHAR, curLang);
            DB.execute(DBRoute.basedata, sql, params);

            // Runs inside the same transaction, so the management row's modify time moves together
            // with the template row.
            updateManagetpl(printMetadata.getId());
            // Drops the cached entry for this template id under the main table name after the SQL
            // writes.
            DataEntityCacheManager cacheManager = new DataEntityCacheManager(PRINT_METEDATA_TABLE);
            cacheManager.removeByPrimaryKey(new Object[]{printMetadata.getId()});
        } catch (Throwable e1) {
            throw e1;
        }
        return new PrintTplObj(printMetadata, newLocalValueMap);
    }

    /**
     * Wraps the inherited save and the management row insert in one required transaction, so a
     * failure in either one propagates out of both.
     */
    @Override
    public void save(DesignMetadata metadata) {
        String tplId = metadata.getId();
        try (TXHandle tx = TX.required()) {
            super.save(metadata);
            // No check is made for an existing management row, so each call inserts a new one.
            inserManagetpl(tplId, metadata.getFormId());
        } catch (Throwable e1) {
            throw e1;
        }
    }

    /**
     * Wraps the inherited delete-and-rewrite together with the management row refresh in one
     * required transaction.
     */
    @Override
    public void update(DesignMetadata metadata) {
        try (TXHandle tx = TX.required()) {
            super.update(metadata);
            updateManagetpl(metadata.getId());
        } catch (Throwable e1) {
            throw e1;
        }
    }

    private boolean existManageTpl(String tplId) {
        return QueryServiceHelper.exists(MANAGE_TPL,
                new QFilter[]{new QFilter("printtplid", "=", tplId)});
    }

    /**
     * Inserts one management row with a newly generated long id. The current user fills both the
     * creator and modifier columns, and the enable flag and type are fixed values. Both timestamps
     * are sent typed as DATE.
     */
    private void inserManagetpl(String printMetaId, String printFormId) {
        String insertSql = "insert into %s (fid, fprinttplid, fbillformid, fcreatetime, fmodifytime,fmodifierid,fcreatorid, fenable,ftype) values (?, ?, ?, ?, ?, ?, ?, ?,?)";
        insertSql = String.format(insertSql, MANAGE_TPL_TABLENAME);
        long id = DB.genLongId(MANAGE_TPL_TABLENAME);
        String creator = RequestContext.get().getUserId();
        SqlParameter[] params = new SqlParameter[9];
        params[0] = new SqlParameter("fid", java.sql.Types.BIGINT, id);
        params[1] = new SqlParameter("fprinttplid", java.sql.Types.VARCHAR, printMetaId);
        params[2] = new SqlParameter("fbillformid", java.sql.Types.VARCHAR, printFormId);
        params[3] = new SqlParameter("fcreatetime", java.sql.Types.DATE, new Date());
        params[4] = new SqlParameter("fmodifytime", java.sql.Types.DATE, new Date());
        params[5] = new SqlParameter("fmodifierid", java.sql.Types.BIGINT, creator);
        params[6] = new SqlParameter("fcreatorid", java.sql.Types.BIGINT, creator);
        params[7] = new SqlParameter("fenable", java.sql.Types.VARCHAR, "1");
        params[8] = new SqlParameter("ftype", java.sql.Types.VARCHAR, "B");
        DB.execute(DBRoute.basedata, insertSql, params);
    }

    /**
     * Updates every management row carrying this template id; if none exists, nothing changes and
     * no row is inserted.
     */
    private void updateManagetpl(String printMetaId) {
        String creator = RequestContext.get().getUserId();
        String updateSql = "update %s set  fmodifytime = ?,fmodifierid= ? where fprinttplid = ?";
        SqlParameter[] params = new SqlParameter[3];
        params[0] = new SqlParameter("fmodifytime", java.sql.Types.DATE, new Date());
        params[1] = new SqlParameter("fmodifierid", java.sql.Types.BIGINT, creator);
        params[2] = new SqlParameter("fprinttplid", java.sql.Types.VARCHAR, printMetaId);

        // The table name is filled in after the parameters are built; only the placeholder order
        // has to match the parameter array.
        updateSql = String.format(updateSql, MANAGE_TPL_TABLENAME);
        DB.execute(DBRoute.basedata, updateSql, params);
    }

}
