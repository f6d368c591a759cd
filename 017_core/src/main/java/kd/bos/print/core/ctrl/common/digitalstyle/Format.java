/*
 * The constructor splits the pattern into sections, and each Section parses its text once into a
 * list of tokens. Parsing also sets three flags: the amount-words currency, the Chinese-numeral
 * mode and the 12-hour clock, which then steer how those tokens render. apply takes its path from
 * the first number section: if that section holds date codes the value is printed as a date,
 * otherwise as a number. On the number path, formatNumber chooses the positive, negative or zero
 * section by the value's sign. A value that fits neither path is printed as text, through the '@'
 * section when there is one.
 */
package kd.bos.print.core.ctrl.common.digitalstyle;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kd.bos.print.core.ctrl.common.variant.SyntaxErrorException;
import kd.bos.print.core.ctrl.common.variant.Variant;

/**
 * A spreadsheet-style format string: up to three sections split by ';' for positive, negative
 * and zero numbers, and a section holding '@' for text. A single section prints a negative number
 * with '-'; a negative section prints it as written there, without the sign. Sections may be
 * General (G/通用格式), digit patterns (0, #, ',', '.', '%'), dates and times (y m d h s, AM/PM,
 * aaa/aaaa for Chinese weekdays, [DBNum1] for Chinese numerals), text in quotes or after '\', and
 * a currency code in brackets ([Rmb], [CHT-Rmb], [Dollar], [CHT-USD], [ENG-RMB], [ENG-USD],
 * [ENG-HKD]) that writes the amount in words. Numbers are rounded half up.
 */
public class Format {

    /**
     * Token kinds: LITERAL prints its text as is, GENERAL and NUMBER take the value, PERCENT
     * scales it, TEXT marks where '@' text goes, and DATE holds one date or time code.
     */
    private static final int LITERAL = 0;
    private static final int GENERAL = 1;
    private static final int NUMBER = 2;
    private static final int PERCENT = 3;
    private static final int TEXT = 4;
    private static final int DATE = 5;

    private static final String CHINESE_DIGITS = "〇一二三四五六七八九";
    private static final String CHINESE_CAPITAL_DIGITS = "零壹贰叁肆伍陆柒捌玖";
    /**
     * Month and weekday names are always English, whatever the default locale.
     */
    private static final DateFormatSymbols ENGLISH = DateFormatSymbols.getInstance(Locale.ENGLISH);

    /**
     * Positive, negative and zero sections in pattern order; non-text sections past the third are
     * dropped.
     */
    private final List<Section> numberSections = new ArrayList<>();
    /**
     * The '@' section; if several sections contain '@', the last one wins.
     */
    private Section textSection;

    Format(String pattern) {
        for (String part : split(pattern)) {
            Section section = new Section(part);
            if (section.has(TEXT)) {
                textSection = section;
            } else if (numberSections.size() < 3) {
                numberSections.add(section);
            }
        }
        if (numberSections.isEmpty()) {
            // A pattern whose every section holds '@' still formats numbers, as General.
            numberSections.add(new Section("G/通用格式"));
        }
    }

    /**
     * The print engine's text runner calls this one too, so a capital amount is written as on a
     * cheque, a leading ten as 壹拾, so nothing can be put in front of it.
     */
    public FormatResult format(Variant value) {
        return new FormatResult(apply(value));
    }

    /**
     * Same result as format; both go through apply.
     */
    public FormatResult format4Print(Variant value) {
        return new FormatResult(apply(value));
    }

    private String apply(Variant value) {
        // Null and empty values print as an empty string under any pattern.
        if (Variant.isNull(value) || value.isEmpty()) {
            return "";
        }
        Section first = numberSections.get(0);
        // Only the first section decides between date and number, so under a date pattern a value
        // that cannot become a date falls through to text rather than being formatted as a number.
        if (first.has(DATE)) {
            Date date = toDate(value);
            if (date != null) {
                return first.formatDate(date);
            }
        } else {
            BigDecimal number = toNumber(value);
            if (number != null) {
                return formatNumber(number);
            }
        }
        // Without an '@' section the value's own string is printed.
        String text = value.toString();
        return textSection == null ? text : textSection.formatText(text);
    }

    private String formatNumber(BigDecimal number) {
        int count = numberSections.size();
        Section section = numberSections.get(0);
        // The section that would print a negative value: the second if there is one, else the
        // first.
        Section negative = numberSections.get(count > 1 ? 1 : 0);
        // An amount that shows as zero, like 0.00 or 零元整 for -0.001, prints as zero, without a sign.
        if (number.signum() < 0 && negative.formatNumber(number.abs()).equals(negative.formatNumber(BigDecimal.ZERO))) {
            number = BigDecimal.ZERO;
        }
        boolean minus = false;
        // Pattern "0;(0)" prints -5 as "(5)" from the second section; pattern "0" prints it as
        // "-5" from the first.
        if (number.signum() < 0) {
            if (count > 1) {
                section = numberSections.get(1);
            } else {
                minus = true;
            }
        } else if (number.signum() == 0 && count > 2) {
            section = numberSections.get(2);
        }
        String text = section.formatNumber(number.abs());
        return minus ? "-" + text : text;
    }

    private static Date toDate(Variant value) {
        // Only dates, strings and numbers are tried; a conversion that throws SyntaxErrorException
        // yields null, so the caller falls back to text.
        if (!(value.isDate() || value.isString() || value.isNumber())) {
            return null;
        }
        try {
            return value.toDate();
        } catch (SyntaxErrorException e) {
            return null;
        }
    }

    private static BigDecimal toNumber(Variant value) {
        // isNumeric is given an empty Variant, which the code then reads as the number; null means
        // the value is not numeric.
        Variant number = new Variant();
        try {
            return value.isNumeric(number) ? number.toBigDecimal() : null;
        } catch (SyntaxErrorException e) {
            return null;
        }
    }

    /**
     * Splits at ';' outside quotes, brackets and escapes.
     */
    private static List<String> split(String pattern) {
        // A trailing ';' still yields an empty last part, so "0;" has two sections, the second
        // with no tokens.
        List<String> parts = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        boolean bracket = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == ';' && !quoted && !bracket) {
                parts.add(sb.toString());
                sb.setLength(0);
                continue;
            }
            sb.append(c);
            // A backslash outside quotes copies the next character along with it, so "\;" stays in
            // the section and is not a split point.
            if (c == '\\' && !quoted && i + 1 < pattern.length()) {
                sb.append(pattern.charAt(++i));
            } else if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && (c == '[' || c == ']')) {
                // An opening '[' sets the flag and ']' clears it, so a ';' inside brackets does
                // not split; brackets do not nest.
                bracket = c == '[';
            }
        }
        parts.add(sb.toString());
        return parts;
    }

    /**
     * Covers the 0 to 99 that date parts reach. Below 10 it gives one digit, and 10 to 19 give ten
     * plus the unit, with the capital form adding the digit one in front. From 20 up it gives the
     * tens digit, ten, then the unit, and a zero unit is left off, so 30 is the tens digit plus
     * ten.
     */
    private static String chineseNumber(int value, boolean capital) {
        String digits = capital ? CHINESE_CAPITAL_DIGITS : CHINESE_DIGITS;
        String ten = capital ? "拾" : "十";
        if (value < 10) {
            return String.valueOf(digits.charAt(value));
        }
        String tail = value % 10 == 0 ? "" : String.valueOf(digits.charAt(value % 10));
        if (value < 20) {
            return (capital ? "壹" : "") + ten + tail;
        }
        return digits.charAt(value / 10 % 10) + ten + tail;
    }

    /**
     * One parsed piece of a section; the digit fields are set only for NUMBER tokens and minute
     * only for DATE tokens.
     */
    private static final class Token {
        final int type;
        final String text;
        /**
         * Counts from the pattern: minInt is the '0's before the point, minFrac the '0's after it,
         * and maxFrac all of '0', '#' and '?' after it.
         */
        int minInt;
        int minFrac;
        int maxFrac;
        boolean grouping;
        boolean point;
        /**
         * True when an m or mm code means minutes; set by markMinutes.
         */
        boolean minute;

        Token(int type, String text) {
            this.type = type;
            this.text = text;
        }
    }

    private static final class Section {
        private final List<Token> tokens = new ArrayList<>();
        /**
         * Set by a currency code in brackets. The amount is then written in words in place of the
         * first digit or General token, and '%' neither scales nor prints.
         */
        private AmountWords words;
        /**
         * 0 for Western digits; 1 or 2, from [DBNum1] or [DBNum2], for plain or capital Chinese
         * numerals in date parts.
         */
        private int dbNum;
        /**
         * Set by any AM/PM, A/P or Chinese morning/afternoon code anywhere in the section, even
         * one after the h, and switches every hour code to the 12-hour clock.
         */
        private boolean twelveHour;

        Section(String part) {
            parse(part);
            // Runs after the whole section is parsed, because whether m means minutes depends on
            // the date codes on both sides of it.
            markMinutes();
        }

        boolean has(int type) {
            return tokens.stream().anyMatch(t -> t.type == type);
        }

        private void parse(String s) {
            int i = 0;
            while (i < s.length()) {
                char c = s.charAt(i);
                char lower = Character.toLowerCase(c);
                if (c == '"') {
                    // An unclosed quote takes the rest of the section as text.
                    int end = s.indexOf('"', i + 1);
                    end = end < 0 ? s.length() : end;
                    literal(s.substring(i + 1, end));
                    i = end + 1;
                } else if (c == '\\' && i + 1 < s.length()) {
                    literal(s.substring(i + 1, i + 2));
                    i += 2;
                } else if (c == '_') {
                    literal(" ");
                    i += 2;
                } else if (c == '*') {
                    i += 2;
                } else if (c == '[' && s.indexOf(']', i) > 0) {
                    int end = s.indexOf(']', i);
                    bracket(s.substring(i + 1, end));
                    i = end + 1;
                } else if (s.regionMatches(true, i, "G/通用格式", 0, 6)) {
                    tokens.add(new Token(GENERAL, null));
                    i += 6;
                } else if (s.regionMatches(true, i, "General", 0, 7)) {
                    tokens.add(new Token(GENERAL, null));
                    i += 7;
                } else if (c == '@') {
                    tokens.add(new Token(TEXT, null));
                    i++;
                } else if (c == '%') {
                    tokens.add(new Token(PERCENT, "%"));
                    i++;
                } else if ("0#?.,".indexOf(c) >= 0) {
                    int end = i;
                    while (end < s.length() && "0#?.,".indexOf(s.charAt(end)) >= 0) {
                        end++;
                    }
                    number(s.substring(i, end));
                    i = end;
                } else if (s.regionMatches(true, i, "AM/PM", 0, 5) || s.regionMatches(i, "上午/下午", 0, 5)) {
                    tokens.add(new Token(DATE, s.substring(i, i + 5).toUpperCase()));
                    twelveHour = true;
                    i += 5;
                } else if (s.regionMatches(true, i, "A/P", 0, 3)) {
                    tokens.add(new Token(DATE, "A/P"));
                    twelveHour = true;
                    i += 3;
                } else if ("ymdhs".indexOf(lower) >= 0 || s.regionMatches(true, i, "aaa", 0, 3)) {
                    int end = i;
                    while (end < s.length() && Character.toLowerCase(s.charAt(end)) == lower) {
                        end++;
                    }
                    tokens.add(new Token(DATE, s.substring(i, end).toLowerCase()));
                    i = end;
                } else {
                    literal(String.valueOf(c));
                    i++;
                }
            }
        }

        private void literal(String text) {
            tokens.add(new Token(LITERAL, text));
        }

        /**
         * Colours and conditions are not printed; [$¥-804] prints its symbol.
         */
        private void bracket(String code) {
            AmountWords amountWords = AmountWords.of(code);
            if (amountWords != null) {
                words = amountWords;
            } else if (code.regionMatches(true, 0, "DBNum", 0, 5)) {
                // DBNum with any ending but a final 2 counts as 1.
                dbNum = code.endsWith("2") ? 2 : 1;
            } else if (code.startsWith("$")) {
                // [$X-804] prints X, the text between '$' and the first '-'; without a '-' the
                // whole rest prints.
                int end = code.indexOf('-');
                literal(code.substring(1, end < 0 ? code.length() : end));
            }
        }

        /**
         * A run of 0 # ? , . with at least one digit place; otherwise the characters are text.
         */
        private void number(String run) {
            if (run.chars().noneMatch(c -> c == '0' || c == '#' || c == '?')) {
                literal(run);
                return;
            }
            Token token = new Token(NUMBER, run);
            // For "#,##0.0#", grouping is on, minInt is 1, minFrac 1 and maxFrac 2; '?' counts
            // like '#'.
            int point = run.indexOf('.');
            String intPart = point < 0 ? run : run.substring(0, point);
            String fracPart = point < 0 ? "" : run.substring(point + 1);
            token.point = point >= 0;
            token.grouping = intPart.indexOf(',') >= 0;
            token.minInt = count(intPart, "0");
            token.minFrac = count(fracPart, "0");
            token.maxFrac = count(fracPart, "0#?");
            tokens.add(token);
        }

        private static int count(String s, String chars) {
            return (int) s.chars().filter(c -> chars.indexOf(c) >= 0).count();
        }

        /**
         * m and mm are minutes right after an hour or right before seconds, months otherwise.
         */
        private void markMinutes() {
            // previous is the last date token seen, so literals such as ':' between h and mm do
            // not break the link.
            Token previous = null;
            for (Token token : tokens) {
                if (token.type != DATE) {
                    continue;
                }
                // In mm:ss the m before seconds means minutes; mmm and longer always mean months.
                if (token.text.startsWith("s") && previous != null && previous.text.startsWith("m")
                        && previous.text.length() <= 2) {
                    previous.minute = true;
                }
                // In h:mm an m or mm right after an hour code means minutes, while in yyyy-mm it
                // stays a month.
                if (token.text.startsWith("m") && token.text.length() <= 2 && previous != null
                        && previous.text.startsWith("h")) {
                    token.minute = true;
                }
                previous = token;
            }
        }

        /**
         * Only '@' and literals print, so "\"Name: \"@" gives "Name: abc" for abc; digit, date and
         * percent codes in a text section are dropped.
         */
        String formatText(String text) {
            StringBuilder sb = new StringBuilder();
            for (Token token : tokens) {
                if (token.type == TEXT) {
                    sb.append(text);
                } else if (token.type == LITERAL) {
                    sb.append(token.text);
                }
            }
            return sb.toString();
        }

        String formatNumber(BigDecimal value) {
            BigDecimal scaled = value;
            if (words == null) {
                // Each '%' multiplies by 100 again, so "0%%" prints 0.5 as "5000%%".
                for (Token token : tokens) {
                    if (token.type == PERCENT) {
                        scaled = scaled.movePointRight(2);
                    }
                }
            }
            StringBuilder sb = new StringBuilder();
            boolean done = false;
            for (Token token : tokens) {
                switch (token.type) {
                    case LITERAL:
                        sb.append(token.text);
                        break;
                    case PERCENT:
                        if (words == null) {
                            sb.append('%');
                        }
                        break;
                    case GENERAL:
                    case NUMBER:
                        // Only the first digit pattern takes the value.
                        if (!done) {
                            // With currency words the words replace that token, so a section such
                            // as "[RMB]" with no digit or General token prints no amount at all.
                            sb.append(words != null ? words.toWords(scaled)
                                    : token.type == GENERAL ? general(scaled) : digits(token, scaled));
                            done = true;
                        }
                        break;
                    default:
                        break;
                }
            }
            return sb.toString();
        }

        private static String general(BigDecimal value) {
            // Values with more than ten decimals are rounded to ten. Trailing zeros are then
            // removed, so 1.500 prints 1.5 and 1.2E+3 prints 1200, and zero prints "0" whatever
            // its scale.
            BigDecimal rounded = value.scale() > 10 ? value.setScale(10, RoundingMode.HALF_UP) : value;
            return rounded.signum() == 0 ? "0" : rounded.stripTrailingZeros().toPlainString();
        }

        private static String digits(Token token, BigDecimal value) {
            // Trace "#,##0.0#" with 1234.5: it is rounded to 1234.50, the fraction is trimmed to
            // "5" but no shorter than minFrac 1, the integer is grouped to 1,234, and the result
            // is 1,234.5.
            BigDecimal rounded = value.setScale(token.maxFrac, RoundingMode.HALF_UP);
            String plain = rounded.toPlainString();
            int point = plain.indexOf('.');
            String intDigits = point < 0 ? plain : plain.substring(0, point);
            StringBuilder frac = new StringBuilder(point < 0 ? "" : plain.substring(point + 1));
            while (frac.length() > token.minFrac && frac.charAt(frac.length() - 1) == '0') {
                frac.setLength(frac.length() - 1);
            }
            // With no required integer digit, as in "#.00", 0.5 prints ".50" rather than "0.50".
            if ("0".equals(intDigits) && token.minInt == 0) {
                intDigits = "";
            }
            StringBuilder sb = new StringBuilder(intDigits);
            while (sb.length() < token.minInt) {
                sb.insert(0, '0');
            }
            if (token.grouping) {
                // Commas go in from the right every three digits, walking leftward so that each
                // insert leaves the positions still to come unchanged; 1234567 becomes 1,234,567.
                for (int i = sb.length() - 3; i > 0; i -= 3) {
                    sb.insert(i, ',');
                }
            }
            // A pattern ending in '.' such as "0." keeps the point even with no fraction, so 12
            // prints "12.".
            if (token.point) {
                sb.append('.').append(frac);
            }
            return sb.toString();
        }

        String formatDate(Date date) {
            // Calendar.getInstance uses the default time zone and locale, so the fields printed
            // depend on the server's zone.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            StringBuilder sb = new StringBuilder();
            for (Token token : tokens) {
                if (token.type == LITERAL) {
                    sb.append(token.text);
                } else if (token.type == DATE) {
                    sb.append(datePart(token, cal));
                }
            }
            return sb.toString();
        }

        private String datePart(Token token, Calendar cal) {
            String code = token.text;
            int len = code.length();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            switch (code.charAt(0)) {
                case 'y':
                    return year(cal.get(Calendar.YEAR), len);
                case 'm':
                    if (token.minute) {
                        return number(cal.get(Calendar.MINUTE), len);
                    }
                    int month = cal.get(Calendar.MONTH);
                    // m and mm print the month number, mmm the English short name, mmmm the full
                    // name, and five or more m's its first letter.
                    if (len <= 2) {
                        return number(month + 1, len);
                    }
                    String name = ENGLISH.getMonths()[month];
                    return len == 3 ? name.substring(0, 3) : len == 4 ? name : name.substring(0, 1);
                case 'd':
                    if (len <= 2) {
                        return number(cal.get(Calendar.DAY_OF_MONTH), len);
                    }
                    // DAY_OF_WEEK runs from 1 for Sunday, the same index the symbols' weekday
                    // array uses; ddd prints the short name, dddd or longer the full one.
                    String weekday = ENGLISH.getWeekdays()[cal.get(Calendar.DAY_OF_WEEK)];
                    return len == 3 ? weekday.substring(0, 3) : weekday;
                case 'a':
                    // Sunday, DAY_OF_WEEK 1, maps to index 0; aaa prints the single weekday
                    // character, and aaaa or longer adds the week prefix.
                    String day = String.valueOf("日一二三四五六".charAt(cal.get(Calendar.DAY_OF_WEEK) - 1));
                    return len > 3 ? "星期" + day : day;
                case 'h':
                    // On the 12-hour clock, midnight and noon print as 12 and 13:00 as 1.
                    return number(twelveHour && hour % 12 == 0 ? 12 : twelveHour ? hour % 12 : hour, len);
                case 's':
                    return number(cal.get(Calendar.SECOND), len);
                case 'A':
                    if ("A/P".equals(code)) {
                        return hour < 12 ? "A" : "P";
                    }
                    return hour < 12 ? "AM" : "PM";
                // Only the Chinese morning/afternoon code reaches here, since every other date
                // code starts with y, m, d, a, h, s or 'A'.
                default:
                    return hour < 12 ? "上午" : "下午";
            }
        }

        private String year(int year, int len) {
            // y and yy both give the last two digits, padded, so 2005 gives 05; yyy or longer
            // gives the full year.
            String text = len <= 2 ? String.format("%02d", year % 100) : String.valueOf(year);
            if (dbNum == 0) {
                return text;
            }
            String digits = dbNum == 2 ? CHINESE_CAPITAL_DIGITS : CHINESE_DIGITS;
            StringBuilder sb = new StringBuilder();
            // With DBNum set, each decimal digit is replaced by the Chinese digit at that index,
            // plain or capital by dbNum.
            for (char c : text.toCharArray()) {
                sb.append(digits.charAt(c - '0'));
            }
            return sb.toString();
        }

        private String number(int value, int len) {
            if (dbNum > 0) {
                return chineseNumber(value, dbNum == 2);
            }
            // Western digits pad to two places only for doubled codes, so d gives 5 and dd gives
            // 05; with DBNum set the length is ignored.
            return len >= 2 && value < 10 ? "0" + value : String.valueOf(value);
        }
    }
}
