/*
 * Copies each printer's zh_CN name from t_bas_cloudprinter_l into the fname column of
 * t_bas_cloudprinter, run as a script upgrade step. afterExecuteSqlWithResult calls
 * upgradeHistoryData and reports through an UpgradeResult. Any exception becomes a failed result
 * that carries the exception message and is also logged.
 */
package kd.bos.form.plugin.print;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * <p> 脚本升级-修复云打印机多语言字段数据
 */

public class CloudPrinterDataUpgradeService implements IUpgradeService {

	private static Log logger = LogFactory.getLog(CloudPrinterDataUpgradeService.class);

	public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		UpgradeResult result = new UpgradeResult();
		// The level is set before the work starts, so it stays "warning" for both success and
		// failure.
		result.setEl("warning");
		try {
			result.setLog("脚本升级开始执行云打印机历史数据多语言字段数据修复升级");
			// upgradeHistoryData returns true whenever it does not throw, so success here means
			// the batch ran without an exception.
			boolean upgradeResult = upgradeHistoryData();
			result.setSuccess(upgradeResult);
		} catch (Exception e) {
			result.setErrorInfo(e.getMessage());
			result.setSuccess(false);
			String errorInfo = "脚本升级开始执行云打印机历史数据多语言字段数据修复升级出现异常";
			logger.error(errorInfo, e);
		}
		return result;
	}

	private boolean upgradeHistoryData() {
		String selectSql = "select fid,fname from t_bas_cloudprinter_l where flocaleid ='zh_CN'";
		String updateSql = "update t_bas_cloudprinter set fname=? where fid=?";
		DataSet dataSet = DB.queryDataSet(CloudPrinterDataUpgradeService.class.getName(), DBRoute.base, selectSql);
		try {
		if (!dataSet.isEmpty()) {
			List<Object[]> params = new ArrayList<>(10);
			while (dataSet.hasNext()) {
				Row row = dataSet.next();
				// The slots follow the placeholders of updateSql: slot 0 holds fname, slot 1 holds
				// fid.
				Object[] param = new Object[2];
				param[1] = row.getLong(0);
				param[0] = row.getString(1);
				params.add(param);
			}
			DB.executeBatch(DBRoute.base, updateSql, params);
		}
		} finally {
			// Closing in finally releases the data set even when executeBatch throws.
			dataSet.close();
		}
		return Boolean.TRUE;
	}
}
