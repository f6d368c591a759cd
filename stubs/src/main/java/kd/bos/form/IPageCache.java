// Stand-in for the platform's page cache: texts kept for one open form.
package kd.bos.form;

import java.util.Map;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void put(Map<String, String> values);

    void remove(String key);

    Map<String, String> getAll();

    /** Sends the changes to the shared cache; the stand-in's values are shared at once. */
    default void saveChanges() {
    }
}
