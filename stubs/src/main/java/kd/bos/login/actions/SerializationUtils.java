// Stand-in for the platform's JSON helper of its sign-in layer: reads JSON as the data-entity helper does.
package kd.bos.login.actions;

public class SerializationUtils {

    private SerializationUtils() {
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return kd.bos.dataentity.serialization.SerializationUtils.fromJsonString(json, type);
    }
}
