// Stand-in for the platform's account utilities: the JDBC settings of a route's database are those of the
// host's own H2 database for that route.
package kd.bos.dc.utils;

import java.util.Properties;

import kd.bos.dc.api.model.Account;
import kd.bos.host.Store;

public class AccountUtils {

    public static Properties getTenantDBInfoByRoutekey(Account account, String routeKey) {
        Properties p = new Properties();
        p.setProperty("url", Store.url(routeKey));
        p.setProperty("user", "sa");
        p.setProperty("password", "");
        return p;
    }
}
