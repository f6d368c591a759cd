// Stand-in for the platform's upgrade step interface: code run after an upgrade script's SQL.
package kd.bos.service.upgrade;

public interface IUpgradeService {

    default UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return new UpgradeResult();
    }

    UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
