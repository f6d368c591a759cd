// Stand-in for the platform's internationalisation service interface (number and currency formats
// by format id).
package kd.bos.inte.api;

import java.util.Map;

public interface IInteService {
    Map<String, Object> getFormat(Long formatId);
}
