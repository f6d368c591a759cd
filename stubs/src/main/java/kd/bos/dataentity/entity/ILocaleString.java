// Stand-in for the platform's multi-language text interface: locale to text, the current locale's text shown.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {

    String getLocaleValue();
}
