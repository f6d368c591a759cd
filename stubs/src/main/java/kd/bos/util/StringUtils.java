// Stand-in for the platform's second string helper class: commons-lang3 under the platform's name.
package kd.bos.util;

public class StringUtils extends org.apache.commons.lang3.StringUtils {

    /**
     * The platform's check takes a decimal number, signed or not ("20567.08", "-4321.5"): the print engine
     * formats a decimal field's text after it.
     */
    public static boolean isNumeric(CharSequence cs) {
        return cs != null && cs.toString().matches("-?\\d+(\\.\\d+)?");
    }

    /** A string of the given number of random digits. */
    public static String randomNumber(int length) {
        StringBuilder sb = new StringBuilder(length);
        java.util.concurrent.ThreadLocalRandom random = java.util.concurrent.ThreadLocalRandom.current();
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
