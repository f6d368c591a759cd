// Stand-in for the platform's second string helper class: commons-lang3 under the platform's name.
package kd.bos.util;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
