// Stand-in for the platform's organisation service interface (served by kd.bos.host.HostOrgService).
package kd.bos.org.api;

import java.util.List;

public interface IOrgService {

    List<Long> getAllOrg(String viewType);
}
