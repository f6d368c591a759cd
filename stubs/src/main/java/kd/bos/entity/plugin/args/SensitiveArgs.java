// Stand-in for the platform's desensitising arguments: the fields a plug-in marks, with their rules.
package kd.bos.entity.plugin.args;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one rule per field, a repeated addRule replacing it; the default function turns each
 * non-line-break character into '*'.
 */
public class SensitiveArgs {
    private final Object source;
    private final Map<String, SensitiveRule> rules = new HashMap<>();
    private DesensitiveFun desensitiveFun = (field, value) -> value.replaceAll(".", "*");

    public SensitiveArgs(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public void addRule(String field, SensitiveRule rule) {
        rules.put(field, rule);
    }

    public boolean contain(String field) {
        return rules.containsKey(field);
    }

    public SensitiveRule getRule(String field) {
        return rules.get(field);
    }

    public DesensitiveFun getDesensitiveFun() {
        return desensitiveFun;
    }

    public static class SensitiveRule {
        public String regex;
        public String replacement;
    }

    public interface DesensitiveFun {
        String handle(String field, String value);
    }
}
