/*
 * Interprets a small formula language by parsing and evaluating in one recursive-descent pass,
 * with no syntax tree: each grammar method reads from the cursor that Run shares and returns the
 * computed value at once. Precedence runs from the loosest, ||, through &&, comparisons, + and -,
 * * / and %, and prefix - and !, to .method(...) calls, and then literals, names and parentheses.
 * Assigned variables live in the ScriptResult that execute returns, and names fall back to the
 * output widget map. Calls go through reflection, matching public methods by name and argument
 * count and converting numbers to the parameter types.
 */
package kd.bos.print.core.ctrl.reportone.r1.common.script;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.ctrl.script.miniscript.MiniScriptParseException;
import kd.bos.print.core.ctrl.script.miniscript.MiniScriptRuntimeException;
import kd.bos.print.core.ctrl.script.miniscript.ScriptResult;

/**
 * Runs the template formulas: assignments and expressions with numbers, strings, + - * / %,
 * comparisons, && || !, and calls. A bare call runs a method of the system object first, then
 * one of the current widget; a name is a script variable or the id of an output widget, whose
 * methods can be called as id.method(...).
 */
public class ScriptExecutor {

    /**
     * Each call starts a fresh Run at position 0, so executions never share a cursor. Statements
     * run as they are parsed, so a syntax error in a later statement is thrown only after earlier
     * statements have already assigned variables and made their calls.
     */
    public ScriptResult execute(String script, Object systemObject, Object currentObject, Map outputWidgets)
            throws MiniScriptParseException, MiniScriptRuntimeException {
        ScriptResult result = new ScriptResult();
        Run run = new Run(script, systemObject, currentObject, outputWidgets, result);
        run.program();
        return result;
    }

    /**
     * Parser and evaluator for one script run; every parse method reads and advances pos, the only
     * mutable field.
     */
    private static final class Run {
        private final String src;
        private final Object sys;
        private final Object current;
        private final Map widgets;
        private final ScriptResult result;
        /**
         * Index of the next unread character, from 0 to src.length(); a method that fails to match
         * leaves it just past the whitespace it skipped.
         */
        private int pos;

        Run(String src, Object sys, Object current, Map widgets, ScriptResult result) {
            this.src = src;
            this.sys = sys;
            this.current = current;
            this.widgets = widgets;
            this.result = result;
        }

        /**
         * Separators are consumed only after a statement, in runs of any length, so a script that
         * begins with ';' or a blank line fails as an unexpected character. A separator is not
         * required, so "x = 1 y = 2" runs two assignments because the first expression stops at y.
         */
        void program() throws MiniScriptParseException, MiniScriptRuntimeException {
            skip();
            while (pos < src.length()) {
                statement();
                skip();
                while (pos < src.length() && (src.charAt(pos) == ';' || src.charAt(pos) == '\n')) {
                    pos++;
                    skip();
                }
            }
        }

        /**
         * Uses one identifier of lookahead: a name followed by a single '=' assigns the value of
         * the rest. Anything else rewinds pos to start and evaluates an expression only for the
         * effects of its calls, dropping the value; "a == 1" and "w.show()" take the rewind path.
         */
        private void statement() throws MiniScriptParseException, MiniScriptRuntimeException {
            int start = pos;
            String name = identifier();
            skip();
            // The "==" test keeps a comparison that begins with a name from being read as an
            // assignment.
            if (name != null && peek('=') && !src.startsWith("==", pos)) {
                pos++;
                result.setVar(name, expression());
                return;
            }
            pos = start;
            expression();
        }

        /**
         * Left-associative ||. Both operands are evaluated before truth() combines them, so a call
         * on the right runs even when the left is already true; the result becomes a Boolean only
         * once an || is present, otherwise the operand's own value passes through.
         */
        private Object expression() throws MiniScriptParseException, MiniScriptRuntimeException {
            Object left = and();
            while (accept("||")) {
                Object right = and();
                left = truth(left) || truth(right);
            }
            return left;
        }

        /**
         * Works like expression() for &&, one level tighter, so "a || b && c" groups as a || (b &&
         * c).
         */
        private Object and() throws MiniScriptParseException, MiniScriptRuntimeException {
            Object left = comparison();
            while (accept("&&")) {
                Object right = comparison();
                left = truth(left) && truth(right);
            }
            return left;
        }

        /**
         * Comparisons chain left to right, each result becoming the next left operand: "1 < 2 < 3"
         * compares true with 3, which falls to text comparison of "true" and "3" and gives false.
         */
        private Object comparison() throws MiniScriptParseException, MiniScriptRuntimeException {
            Object left = additive();
            // The two-character operators are tried first so "<=" is not taken as "<" followed by
            // a stray "=".
            String[] ops = {"==", "!=", "<=", ">=", "<", ">"};
            for (boolean found = true; found;) {
                found = false;
                for (String op : ops) {
                    if (accept(op)) {
                        left = compare(op, left, additive());
                        found = true;
                        break;
                    }
                }
            }
            return left;
        }

        /**
         * Plus adds only when both sides are Numbers; otherwise it joins their text, left to
         * right: 1 + 2 + "a" gives "3a", "a" + 1 + 2 gives "a12" and 1 + "2" gives "12". Minus
         * always wants numbers and parses numeric strings, so "5" - 2 gives 3.
         */
        private Object additive() throws MiniScriptParseException, MiniScriptRuntimeException {
            Object left = multiplicative();
            while (true) {
                if (accept("+")) {
                    Object right = multiplicative();
                    BigDecimal a = number(left);
                    BigDecimal b = number(right);
                    left = a != null && b != null ? a.add(b) : text(left) + text(right);
                } else if (accept("-")) {
                    left = numeric(left).subtract(numeric(multiplicative()));
                } else {
                    return left;
                }
            }
        }

        /**
         * Division keeps 16 significant digits under DECIMAL64, so 1 / 3 gives 0.3333333333333333
         * instead of the ArithmeticException that an exact BigDecimal divide throws for a
         * non-terminating result. The remainder takes the sign of the dividend: -7 % 3 gives -1.
         */
        private Object multiplicative() throws MiniScriptParseException, MiniScriptRuntimeException {
            Object left = unary();
            while (true) {
                if (accept("*")) {
                    left = numeric(left).multiply(numeric(unary()));
                } else if (accept("/")) {
                    BigDecimal divisor = numeric(unary());
                    // The divisor is checked before the left operand is converted, so "x" / 0
                    // reports division by zero rather than not a number.
                    if (divisor.signum() == 0) {
                        throw new MiniScriptRuntimeException("division by zero");
                    }
                    left = numeric(left).divide(divisor, MathContext.DECIMAL64);
                } else if (accept("%")) {
                    BigDecimal divisor = numeric(unary());
                    if (divisor.signum() == 0) {
                        throw new MiniScriptRuntimeException("division by zero");
                    }
                    left = numeric(left).remainder(divisor);
                } else {
                    return left;
                }
            }
        }

        /**
         * Prefix operators recurse, so "--5" gives 5 and "!!x" gives x's truth value; they apply
         * after postfix calls, so "-w.f()" negates the call's result.
         */
        private Object unary() throws MiniScriptParseException, MiniScriptRuntimeException {
            if (accept("-")) {
                return numeric(unary()).negate();
            }
            if (accept("!")) {
                return !truth(unary());
            }
            return postfix();
        }

        /**
         * A dot must be followed by a name and '(', so field access such as w.x is rejected. Calls
         * chain, each on the previous result; the dot inside a number literal is consumed by
         * primary before this loop sees it.
         */
        private Object postfix() throws MiniScriptParseException, MiniScriptRuntimeException {
            Object value = primary();
            while (accept(".")) {
                String name = identifier();
                if (name == null || !accept("(")) {
                    throw new MiniScriptParseException("method call expected at " + pos);
                }
                value = call(value, name, arguments());
            }
            return value;
        }

        /**
         * Tries, in order, a parenthesised expression, a quoted string, a number literal and a
         * name; reaching the end of the text here, even after trailing spaces, is a parse error.
         */
        private Object primary() throws MiniScriptParseException, MiniScriptRuntimeException {
            skip();
            if (pos >= src.length()) {
                throw new MiniScriptParseException("unexpected end of formula");
            }
            char c = src.charAt(pos);
            if (accept("(")) {
                Object v = expression();
                expect(")");
                return v;
            }
            if (c == '"' || c == '\'') {
                return string(c);
            }
            if (Character.isDigit(c)) {
                int start = pos;
                // Only a leading digit starts a number, so ".5" is an unexpected character; digits
                // and dots are taken greedily and handed to BigDecimal as written.
                while (pos < src.length() && (Character.isDigit(src.charAt(pos)) || src.charAt(pos) == '.')) {
                    pos++;
                }
                return new BigDecimal(src.substring(start, pos));
            }
            String name = identifier();
            if (name == null) {
                throw new MiniScriptParseException("unexpected '" + c + "' at " + pos);
            }
            // A bare call looks on the system object first, and only then on the current widget,
            // so a system method with the same name and arity hides the widget's; if neither has
            // one, call() reports an undefined function.
            if (accept("(")) {
                List<Object> args = arguments();
                Method m = find(sys, name, args.size());
                return m != null ? invoke(sys, m, args) : call(current, name, args);
            }
            // The keywords win over variables, variables win over widget ids, and an unknown name
            // is an error, never null.
            switch (name) {
                case "true":
                    return Boolean.TRUE;
                case "false":
                    return Boolean.FALSE;
                case "null":
                    return null;
                default:
                    if (result.hasVar(name)) {
                        return result.getVar(name);
                    }
                    if (widgets != null && widgets.containsKey(name)) {
                        return widgets.get(name);
                    }
                    throw new MiniScriptRuntimeException("undefined: " + name);
            }
        }

        /**
         * Called after '(' has been read; returns an empty list for "()", otherwise
         * comma-separated expressions up to ')'. A trailing comma fails in primary at the ')'.
         */
        private List<Object> arguments() throws MiniScriptParseException, MiniScriptRuntimeException {
            List<Object> args = new ArrayList<>();
            if (accept(")")) {
                return args;
            }
            do {
                args.add(expression());
            } while (accept(","));
            expect(")");
            return args;
        }

        /**
         * Reads from the opening quote at pos up to the same quote, so the other kind of quote may
         * appear unescaped. A backslash keeps the next character, with n and t becoming newline
         * and tab: "a\"b" gives a"b. Running out of text, even after a final backslash, is an
         * unclosed string.
         */
        private String string(char quote) throws MiniScriptParseException {
            StringBuilder sb = new StringBuilder();
            pos++;
            while (pos < src.length() && src.charAt(pos) != quote) {
                char c = src.charAt(pos++);
                if (c == '\\' && pos < src.length()) {
                    c = src.charAt(pos++);
                    c = c == 'n' ? '\n' : c == 't' ? '\t' : c;
                }
                sb.append(c);
            }
            if (pos >= src.length()) {
                throw new MiniScriptParseException("unclosed string");
            }
            pos++;
            return sb.toString();
        }

        /**
         * A null target finds no method, so a call on null also reports an undefined function.
         */
        private Object call(Object target, String name, List<Object> args) throws MiniScriptRuntimeException {
            Method m = find(target, name, args.size());
            if (m == null) {
                throw new MiniScriptRuntimeException("undefined function: " + name);
            }
            return invoke(target, m, args);
        }

        /**
         * Considers public methods, inherited ones included, and takes the first with that name
         * and parameter count; parameter types are not compared, so among overloads of equal arity
         * the one getMethods lists first is used.
         */
        private static Method find(Object target, String name, int argc) {
            if (target == null) {
                return null;
            }
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == argc) {
                    return m;
                }
            }
            return null;
        }

        /**
         * Arguments pass through convert() by position. An exception thrown inside the method is
         * reported with its cause; a mismatch that convert() does not cover, such as null for a
         * primitive parameter, surfaces as IllegalArgumentException and is also reported.
         */
        private static Object invoke(Object target, Method m, List<Object> args) throws MiniScriptRuntimeException {
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[args.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = convert(args.get(i), types[i]);
            }
            try {
                return m.invoke(target, values);
            } catch (InvocationTargetException e) {
                throw new MiniScriptRuntimeException(m.getName() + ": " + e.getCause(), e.getCause());
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new MiniScriptRuntimeException(m.getName() + ": " + e.getMessage(), e);
            }
        }

        /**
         * Narrows BigDecimal by the standard conversions, which drop the fraction for the integer
         * types: 2.9 becomes 2. A one-character string becomes a char, and for a String parameter
         * any other non-string becomes its toString(), so 1.50 stays "1.50", unlike text().
         */
        private static Object convert(Object v, Class<?> type) {
            if (v instanceof BigDecimal) {
                BigDecimal d = (BigDecimal) v;
                if (type == int.class || type == Integer.class) {
                    return d.intValue();
                }
                if (type == long.class || type == Long.class) {
                    return d.longValue();
                }
                if (type == double.class || type == Double.class) {
                    return d.doubleValue();
                }
                if (type == float.class || type == Float.class) {
                    return d.floatValue();
                }
            }
            if ((type == char.class || type == Character.class) && v instanceof String && ((String) v).length() == 1) {
                return ((String) v).charAt(0);
            }
            if (type == String.class && v != null && !(v instanceof String)) {
                return v.toString();
            }
            return v;
        }

        /**
         * Numbers compare by value, so 1.0 == 1 is true; null sorts below every value and equals
         * only null; anything else compares as text, character by character. Strings are not
         * parsed here, so "10" < 9 is true because "1" comes before "9".
         */
        private static Object compare(String op, Object a, Object b) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            int c;
            if (x != null && y != null) {
                c = x.compareTo(y);
            } else if (a == null || b == null) {
                c = a == b ? 0 : (a == null ? -1 : 1);
            } else {
                c = text(a).compareTo(text(b));
            }
            switch (op) {
                case "==":
                    return c == 0;
                case "!=":
                    return c != 0;
                case "<=":
                    return c <= 0;
                case ">=":
                    return c >= 0;
                case "<":
                    return c < 0;
                default:
                    return c > 0;
            }
        }

        /**
         * Only actual Number values count, and strings give null. Other Number types go through
         * toString, so a Double 0.1 becomes exactly 0.1.
         */
        private static BigDecimal number(Object v) {
            if (v instanceof BigDecimal) {
                return (BigDecimal) v;
            }
            if (v instanceof Number) {
                return new BigDecimal(v.toString());
            }
            return null;
        }

        /**
         * Like number() but also accepts a numeric string, trimmed first: " 12 " gives 12.
         * Anything else, true and null included, is a runtime error.
         */
        private static BigDecimal numeric(Object v) throws MiniScriptRuntimeException {
            BigDecimal d = number(v);
            if (d == null && v instanceof String) {
                try {
                    d = new BigDecimal(((String) v).trim());
                } catch (NumberFormatException e) {
                    d = null;
                }
            }
            if (d == null) {
                throw new MiniScriptRuntimeException("not a number: " + v);
            }
            return d;
        }

        /**
         * Booleans count as they are and numbers when non-zero; anything else counts when non-null
         * and not the empty string, so the strings "0" and "false" are both true.
         */
        private static boolean truth(Object v) {
            if (v instanceof Boolean) {
                return (Boolean) v;
            }
            BigDecimal d = number(v);
            return d != null ? d.signum() != 0 : v != null && !"".equals(v);
        }

        /**
         * Numbers print without trailing zeros or exponent: 2.50 gives "2.5" and 1E+3 gives
         * "1000". Null prints as empty text.
         */
        private static String text(Object v) {
            if (v instanceof BigDecimal) {
                return ((BigDecimal) v).stripTrailingZeros().toPlainString();
            }
            return v == null ? "" : v.toString();
        }

        /**
         * Takes letters, digits, '_' and '$', but not a digit first; returns null when no
         * identifier starts here.
         */
        private String identifier() {
            skip();
            int start = pos;
            while (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || src.charAt(pos) == '_'
                    || src.charAt(pos) == '$') && (pos > start || !Character.isDigit(src.charAt(pos)))) {
                pos++;
            }
            return pos > start ? src.substring(start, pos) : null;
        }

        private boolean peek(char c) {
            skip();
            return pos < src.length() && src.charAt(pos) == c;
        }

        /**
         * Matches the token as plain text with no word boundary.
         */
        private boolean accept(String token) {
            skip();
            if (src.startsWith(token, pos)) {
                pos += token.length();
                return true;
            }
            return false;
        }

        private void expect(String token) throws MiniScriptParseException {
            if (!accept(token)) {
                throw new MiniScriptParseException("'" + token + "' expected at " + pos);
            }
        }

        /**
         * Line breaks are not skipped because they separate statements, so an expression cannot
         * continue on the next line: "1 +", a line break, then "2" fails as an unexpected
         * character.
         */
        private void skip() {
            while (pos < src.length() && src.charAt(pos) != '\n' && Character.isWhitespace(src.charAt(pos))) {
                pos++;
            }
        }
    }
}
