// Stand-in for the platform's locale string interface: a text per language.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {
}
