// Stand-in for the platform's tenant database connector: opens a JDBC connection from the settings.
package kd.bos.dc.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class MCDBUtil {

    public static Connection getConnection(Properties p) throws SQLException {
        return DriverManager.getConnection(p.getProperty("url"), p.getProperty("user"), p.getProperty("password"));
    }
}
