package kd.bos.print.core.ctrl.common.digitalstyle;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * An amount written out in words, one constant per currency section of a format string. The
 * amount is rounded half up to cents first.
 *
 * Chinese capitals follow the rules for cheques: one 零 for a run of zero digits, for an empty
 * 万 or 亿 group and between 元 and 分 when there are no 角; 整 where there are no 分. Dollars put
 * 美元 in front, as banks write foreign amounts; RMB leaves the name to the caller. English words
 * end with ONLY where there are no cents, as the Chinese end with 整.
 */
enum AmountWords {

    RMB("", "零壹贰叁肆伍陆柒捌玖", "万", "亿", "元"),
    CHT_RMB("", "零壹貳參肆伍陸柒捌玖", "萬", "億", "圓"),
    DOLLAR("美元", "零壹贰叁肆伍陆柒捌玖", "万", "亿", "元"),
    CHT_USD("美元", "零壹貳參肆伍陸柒捌玖", "萬", "億", "圓"),
    ENG_RMB("YUAN", "YUAN", "FEN", "FEN"),
    ENG_USD("DOLLAR", "DOLLARS", "CENT", "CENTS"),
    ENG_HKD("HONG KONG DOLLAR", "HONG KONG DOLLARS", "CENT", "CENTS");

    private static final String[] ONES = { "", "ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT",
            "NINE", "TEN", "ELEVEN", "TWELVE", "THIRTEEN", "FOURTEEN", "FIFTEEN", "SIXTEEN", "SEVENTEEN", "EIGHTEEN",
            "NINETEEN" };
    private static final String[] TENS = { "", "", "TWENTY", "THIRTY", "FORTY", "FIFTY", "SIXTY", "SEVENTY",
            "EIGHTY", "NINETY" };
    private static final String[] SCALES = { "", " THOUSAND", " MILLION", " BILLION", " TRILLION", " QUADRILLION",
            " QUINTILLION" };
    private static final BigInteger THOUSAND = BigInteger.valueOf(1000);

    private final boolean english;
    private final String name;
    private final String digits;
    private final String wan;
    private final String yi;
    private final String main;
    private final String mainPlural;
    private final String cent;
    private final String centPlural;

    AmountWords(String name, String digits, String wan, String yi, String main) {
        this.english = false;
        this.name = name;
        this.digits = digits;
        this.wan = wan;
        this.yi = yi;
        this.main = main;
        this.mainPlural = main;
        this.cent = null;
        this.centPlural = null;
    }

    AmountWords(String main, String mainPlural, String cent, String centPlural) {
        this.english = true;
        this.name = null;
        this.digits = null;
        this.wan = null;
        this.yi = null;
        this.main = main;
        this.mainPlural = mainPlural;
        this.cent = cent;
        this.centPlural = centPlural;
    }

    /**
     * The section code in square brackets, in any case; null for any other code.
     */
    static AmountWords of(String code) {
        switch (code.toUpperCase()) {
            case "RMB":
                return RMB;
            case "CHT-RMB":
                return CHT_RMB;
            case "DOLLAR":
                return DOLLAR;
            case "CHT-USD":
                return CHT_USD;
            case "ENG-RMB":
                return ENG_RMB;
            case "ENG-USD":
                return ENG_USD;
            case "ENG-HKD":
                return ENG_HKD;
            default:
                return null;
        }
    }

    /**
     * The words for the amount's absolute value. A leading ten is written 壹拾, as on a cheque, so
     * that nothing can be put in front.
     */
    String toWords(BigDecimal amount) {
        BigDecimal rounded = amount.abs().setScale(2, RoundingMode.HALF_UP);
        BigInteger whole = rounded.toBigInteger();
        int cents = rounded.subtract(new BigDecimal(whole)).movePointRight(2).intValue();
        return english ? english(whole, cents) : chinese(whole, cents);
    }

    private String chinese(BigInteger whole, int cents) {
        StringBuilder sb = new StringBuilder();
        if (whole.signum() > 0) {
            chineseInteger(sb, whole.toString());
            sb.append(main);
        }
        if (cents == 0) {
            if (sb.length() == 0) {
                sb.append(digits.charAt(0)).append(main);
            }
            return name + sb.append('整');
        }
        int jiao = cents / 10;
        int fen = cents % 10;
        if (jiao > 0) {
            sb.append(digits.charAt(jiao)).append('角');
        } else if (sb.length() > 0) {
            sb.append(digits.charAt(0));
        }
        if (fen > 0) {
            sb.append(digits.charAt(fen)).append('分');
        } else {
            sb.append('整');
        }
        return name + sb;
    }

    /**
     * Groups of four digits from the right take 万, 亿, 万亿 and so on.
     */
    private void chineseInteger(StringBuilder sb, String number) {
        int groups = (number.length() + 3) / 4;
        boolean zeroPending = false;
        for (int g = groups - 1; g >= 0; g--) {
            int end = number.length() - g * 4;
            int value = Integer.parseInt(number.substring(Math.max(0, end - 4), end));
            if (value == 0) {
                zeroPending = sb.length() > 0;
                continue;
            }
            if (sb.length() > 0 && (zeroPending || value < 1000)) {
                sb.append(digits.charAt(0));
            }
            chineseGroup(sb, value);
            if (g % 2 == 1) {
                sb.append(wan);
            }
            for (int i = 0; i < g / 2; i++) {
                sb.append(yi);
            }
            zeroPending = false;
        }
    }

    private void chineseGroup(StringBuilder sb, int value) {
        boolean started = false;
        boolean zero = false;
        for (int pos = 3; pos >= 0; pos--) {
            int digit = value / (int) Math.pow(10, pos) % 10;
            if (digit == 0) {
                zero = started;
                continue;
            }
            if (zero) {
                sb.append(digits.charAt(0));
                zero = false;
            }
            sb.append(digits.charAt(digit));
            if (pos > 0) {
                sb.append("拾佰仟".charAt(pos - 1));
            }
            started = true;
        }
    }

    private String english(BigInteger whole, int cents) {
        StringBuilder sb = new StringBuilder();
        if (whole.signum() > 0) {
            sb.append(englishInteger(whole)).append(' ').append(BigInteger.ONE.equals(whole) ? main : mainPlural);
        }
        if (cents > 0) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(englishInteger(BigInteger.valueOf(cents))).append(' ').append(cents == 1 ? cent : centPlural);
            return sb.toString();
        }
        if (sb.length() == 0) {
            sb.append("ZERO ").append(mainPlural);
        }
        return sb.append(" ONLY").toString();
    }

    private static String englishInteger(BigInteger number) {
        String words = "";
        BigInteger rest = number;
        for (int scale = 0; rest.signum() > 0; scale++) {
            BigInteger[] qr = rest.divideAndRemainder(THOUSAND);
            int chunk = qr[1].intValue();
            if (chunk > 0) {
                String chunkWords = englishChunk(chunk) + SCALES[scale];
                words = words.isEmpty() ? chunkWords : chunkWords + " " + words;
            }
            rest = qr[0];
        }
        return words;
    }

    private static String englishChunk(int chunk) {
        StringBuilder sb = new StringBuilder();
        if (chunk >= 100) {
            sb.append(ONES[chunk / 100]).append(" HUNDRED");
        }
        int rest = chunk % 100;
        if (rest > 0) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            if (rest < 20) {
                sb.append(ONES[rest]);
            } else {
                sb.append(TENS[rest / 10]);
                if (rest % 10 > 0) {
                    sb.append('-').append(ONES[rest % 10]);
                }
            }
        }
        return sb.toString();
    }
}
