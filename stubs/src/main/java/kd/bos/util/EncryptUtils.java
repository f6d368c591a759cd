// Stand-in for the platform's URL encryption: links here are not encrypted, so an encrypted value
// cannot occur and decrypt refuses anything that is not one.
package kd.bos.util;

public class EncryptUtils {

    /**
     * Fails for every value: nothing is encrypted here, and callers then use the value as it is.
     */
    public static String decrypt(String value) throws Exception {
        throw new IllegalArgumentException("not an encrypted value: " + value);
    }
}
