/*
 * Looks up display names for log entries: a user's name, user name, employee number and phone, and
 * the names of an organization, an app and a form object, each by id and locale. Every method
 * resolves tenant database properties for the account, opens its own connection, runs one
 * parameterized query, reads at most the first row and closes everything in a finally block. No
 * state is shared between calls, so they can be made in any order. Each result starts as a
 * localized "does not exist" text and keeps it when no row matches or any exception is thrown.
 */
package kd.bos.log.service;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.dc.utils.MCDBUtil;

import org.apache.flink.api.java.tuple.Tuple4;

public class NameQueryService {
    //查询用户：返回姓名、用户名、工号、手机号
    public static Tuple4<String,String,String,String> getUserName(Account account, String language,long userId){
        // User tables are read through the base route key.
        Properties dataBaseProperties = AccountUtils.getTenantDBInfoByRoutekey(account,DBRoute.base.getRouteKey());

        Connection conn = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        String sql;
        // These placeholders survive unless a row is found; the phone has no placeholder and stays
        // an empty string.
        String name = ResManager.loadKDString("姓名不存在", "LogSaveService_16", "bos-mservice-log", new Object[0]);
        String account1 =ResManager.loadKDString("用户名不存在", "NameQueryService_0", "bos-mservice-log", new Object[0]);
        String number =ResManager.loadKDString("工号不存在", "NameQueryService_1", "bos-mservice-log", new Object[0]);
        // The CASE uses the localized true name unless it is null, empty or a single space, in
        // which case the true name from t_SEC_User is used. Because B.FLOCALEID is tested in the
        // WHERE clause, a user with no localized row for this language yields no row at all, so
        // the placeholders are returned.
        sql = "SELECT G.FId \"user.id\", CASE WHEN B.ftruename IS NULL THEN G.ftruename WHEN B.ftruename = '' THEN G.ftruename WHEN B.ftruename = ' ' THEN G.ftruename ELSE B.ftruename END \"user.name\" ,B.FLOCALEID \"localeid\",U.FUSERNAME,G.FNUMBER,G.FPHONE FROM t_SEC_User G LEFT JOIN t_SEC_User_L B ON B.FId=G.FId LEFT JOIN t_sec_user_u U ON U.FID=G.FID WHERE G.FID=? AND B.FLOCALEID=?";
        String mobilePhone = "";
        try {
            conn = MCDBUtil.getConnection(dataBaseProperties);
            preparedStatement = conn.prepareStatement(sql);
            preparedStatement.setLong(1, userId);
            preparedStatement.setString(2, language);
            resultSet = preparedStatement.executeQuery();
            // Only the first row is read; any further rows are ignored.
            boolean exist = resultSet.next();
            if(exist) {
                // Columns are read by position (2 name, 4 user name, 5 number, 6 phone); columns 1
                // and 3 are selected but not read. JDBC returns null for a NULL column, so a found
                // row can replace a placeholder with null.
                name = resultSet.getString(2);
                account1 = resultSet.getString(4);
                number = resultSet.getString(5);
                mobilePhone = resultSet.getString(6);
            }
        }
        catch (Exception e) {
        }
        finally
        {
            // Resources are closed in reverse order of opening, and each close has its own try so
            // a failing close does not skip the remaining ones.
            if(resultSet != null) {
                try {
                    resultSet.close();
                } catch (SQLException ex) {
                }
            }

            if(preparedStatement != null) {
                try {
                    preparedStatement.close();
                } catch (SQLException ex) {
                }
            }

            if(conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                }
            }
        }
        // Tuple order is name, user name, employee number, mobile phone.
        return new Tuple4<>(name,account1,number,mobilePhone);
    }

    //查询组织
    public static String getOrgName(Account account, String language,long orgId){
        // Organization tables are also read through the base route key.
        Properties dataBaseProperties = AccountUtils.getTenantDBInfoByRoutekey(account,DBRoute.base.getRouteKey());

        Connection conn = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        String sql;
        String name = ResManager.loadKDString("组织名不存在", "NameQueryService_2", "bos-mservice-log", new Object[0]);

        // Same fallback as for users: the localized FName is used unless it is null, empty or a
        // single space, and the locale filter in the WHERE clause drops organizations with no row
        // for this language.
        sql = "SELECT H.FId \"org.id\", CASE WHEN E.FName IS NULL THEN H.FName WHEN E.FName = '' THEN H.FName WHEN E.FName = ' ' THEN H.FName ELSE E.FName END \"org.name\",E.FLOCALEID FROM t_ORG_ORG H LEFT JOIN t_ORG_ORG_L E ON E.FId=H.FId WHERE H.FID=? AND E.FLOCALEID =?";
        try {
            conn = MCDBUtil.getConnection(dataBaseProperties);

            preparedStatement = conn.prepareStatement(sql);
            preparedStatement.setLong(1, orgId);
            preparedStatement.setString(2, language);
            resultSet = preparedStatement.executeQuery();
            boolean exist = resultSet.next();
            if(exist) {
                // Only the resolved name in column 2 is used.
                name = resultSet.getString(2);
            }
        }
        catch (Exception e) {
        }
        finally
        {
            if(resultSet != null) {
                try {
                    resultSet.close();
                } catch (SQLException ex) {
                }
            }

            if(preparedStatement != null) {
                try {
                    preparedStatement.close();
                } catch (SQLException ex) {
                }
            }

            if(conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                }
            }
        }
        return name;

    }
    //查询应用
    public static String getAppName(Account account, String language,String appId){
        Properties dataBaseProperties;
        try {
            // The meta route is tried first; if resolving it throws, the base route is used
            // instead, and an exception there propagates to the caller because this lookup sits
            // outside the main try.
            dataBaseProperties = AccountUtils.getTenantDBInfoByRoutekey(account, DBRoute.meta.getRouteKey());
        } catch (Exception ignore) {
            dataBaseProperties = AccountUtils.getTenantDBInfoByRoutekey(account, DBRoute.base.getRouteKey());
        }

        Connection conn = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        String sql;
        String name = ResManager.loadKDString("应用名不存在", "NameQueryService_3", "bos-mservice-log", new Object[0]);

        // Unlike the user and organization queries there is no fallback column: the name comes
        // only from the localized table, so a stored NULL name is returned as null.
        sql = "SELECT C.FId \"bizapp.id\", C.fname \"bizapp.name\",C.FLOCALEID FROM t_meta_bizapp_L C WHERE C.FID=? AND C.FLOCALEID =?";
        try {
            conn = MCDBUtil.getConnection(dataBaseProperties);
            preparedStatement = conn.prepareStatement(sql);
            // The app id is bound as a string, not a long.
            preparedStatement.setString(1, appId);
            preparedStatement.setString(2, language);
            resultSet = preparedStatement.executeQuery();
            boolean exist = resultSet.next();
            if(exist) {
                name = resultSet.getString(2);
            }
        }
        catch (Exception e) {
        }
        finally
        {
            if(resultSet != null) {
                try {
                    resultSet.close();
                } catch (SQLException ex) {
                }
            }

            if(preparedStatement != null) {
                try {
                    preparedStatement.close();
                } catch (SQLException ex) {
                }
            }

            if(conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                }
            }
        }
        return name;

    }

    //查询对象
    public static String getObjName(Account account, String language,String objId){
        Properties dataBaseProperties;
        try {
            // Same meta-then-base route resolution as getAppName.
            dataBaseProperties = AccountUtils.getTenantDBInfoByRoutekey(account, DBRoute.meta.getRouteKey());
        } catch (Exception ignore) {
            dataBaseProperties = AccountUtils.getTenantDBInfoByRoutekey(account, DBRoute.base.getRouteKey());
        }

        Connection conn = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        String sql;
        String name = ResManager.loadKDString("对象名不存在", "NameQueryService_4", "bos-mservice-log", new Object[0]);

        // Objects are matched on FNUMBER, so objId must be the form number rather than an internal
        // id; the result is null if the stored name is NULL.
        sql = "SELECT D.FNumber \"bizobj.id\", D.fname \"bizobj.name\",D.FLOCALEID FROM t_meta_formdesign_L D WHERE D.FNUMBER=? AND D.FLOCALEID =?";
        try {
            conn = MCDBUtil.getConnection(dataBaseProperties);
            preparedStatement = conn.prepareStatement(sql);
            preparedStatement.setString(1, objId);
            preparedStatement.setString(2, language);
            resultSet = preparedStatement.executeQuery();
            boolean exist = resultSet.next();
            if(exist) {
                name = resultSet.getString(2);
            }
        }
        catch (Exception e) {
        }
        finally
        {
            if(resultSet != null) {
                try {
                    resultSet.close();
                } catch (SQLException ex) {
                }
            }

            if(preparedStatement != null) {
                try {
                    preparedStatement.close();
                } catch (SQLException ex) {
                }
            }

            if(conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                }
            }
        }
        // Returns the placeholder text when no localized row matched or the query failed.
        return name;

    }



}
