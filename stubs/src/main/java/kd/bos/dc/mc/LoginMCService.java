// Stand-in for the platform's management-centre client: there is no management centre here, so each request is
// recorded and the data kept in memory.
package kd.bos.dc.mc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.host.HostLog;
import kd.bos.mc.webclient.File;
import kd.bos.mc.webclient.WebClientFiles;

public class LoginMCService {
    private static final Map<String, String> DATA = new ConcurrentHashMap<>();

    public static LoginMCService create() {
        return new LoginMCService();
    }

    public void setMCData(String tenantId, String key, String value) {
        DATA.put(tenantId + "/" + key, value);
        HostLog.record("management centre data " + key + " = " + value);
    }

    public String getMCData(String tenantId, String key) {
        return DATA.get(tenantId + "/" + key);
    }

    public void setWebClientFiles(WebClientFiles client) {
        StringBuilder names = new StringBuilder();
        for (File f : client.getFiles()) {
            names.append(' ').append(f.getDestPath()).append('/').append(f.getName()).append(" <- ").append(f.getFileServerPath());
        }
        HostLog.record("management centre files " + client.getKeys() + ":" + names);
    }
}
