package kd.bos.print.core.ctrl.kdf.util.render.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * HTML character references in formatted text.
 */
public class Tools {
    private static final Pattern BARE_AMP = Pattern.compile("&(?!#?[A-Za-z0-9]+;)");
    private static final Pattern ENTITY = Pattern.compile("&(#?[A-Za-z0-9]+);");
    private static final Pattern NON_XML_NAME = Pattern.compile("&(?!(?:lt|gt|amp|quot|apos);)[A-Za-z][A-Za-z0-9]*;");

    /**
     * Codes an ampersand that starts no character reference as "&amp;"; coding twice changes
     * nothing more.
     */
    public static String htmlCode(String text) {
        return text == null ? null : BARE_AMP.matcher(text).replaceAll("&amp;");
    }

    /**
     * Codes HTML for an XML parser: a bare ampersand as "&amp;", and a named reference XML does not
     * declare (e.g. &nbsp;) as its numeric reference, or as text when HTML does not know it either.
     */
    public static String xmlCode(String text) {
        return text == null ? null : NON_XML_NAME.matcher(htmlCode(text)).replaceAll(m -> {
            String ch = StringEscapeUtils.unescapeHtml4(m.group());
            return ch.equals(m.group()) ? "&amp;" + ch.substring(1) : "&#" + ch.codePointAt(0) + ";";
        });
    }

    /**
     * Replaces character references (&lt; &gt; &amp; &quot; &apos; &nbsp; and &#n;) with their
     * characters.
     */
    public static String htmlDecode(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = ENTITY.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String name = m.group(1);
            String ch;
            switch (name) {
                case "lt":
                    ch = "<";
                    break;
                case "gt":
                    ch = ">";
                    break;
                case "amp":
                    ch = "&";
                    break;
                case "quot":
                    ch = "\"";
                    break;
                case "apos":
                    ch = "'";
                    break;
                case "nbsp":
                    ch = " ";
                    break;
                default:
                    ch = name.startsWith("#") ? numericRef(name, m.group()) : m.group();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(ch));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String numericRef(String name, String raw) {
        boolean hex = name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X');
        try {
            int cp = Integer.parseInt(name.substring(hex ? 2 : 1), hex ? 16 : 10);
            return Character.isValidCodePoint(cp) ? new String(Character.toChars(cp)) : raw;
        } catch (NumberFormatException e) {
            return raw;
        }
    }
}
