/*
 * Holds one dynamically typed value for expression evaluation together with an int type code, and
 * converts, compares and combines such values. The type code keeps a base kind from VT_NULL to
 * VT_REFERENCES in its low byte, flags arrays with 0x200 and primitive-element arrays also with
 * 0x100, and uses separate codes for empty and invalid. Every conversion switches on that code and
 * treats codes below 512 as scalars. Constructors and setType infer the code from the Java class
 * through parallel lookup tables, while the two-argument constructor and setObject(Object, int)
 * take it as given. Arithmetic dispatches to per-kind handlers in vars after error operands are
 * passed straight to the result, and synchronized static caches map strings to parsed decimals and
 * calendars.
 */
package kd.bos.print.core.ctrl.common.variant;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.WeakHashMap;

import kd.bos.dataentity.resource.ResManager;

/**
 * 注意：Variant不是线程安全的
 *
 */
public class Variant implements Comparable<Variant>, Serializable
{

    private static final long serialVersionUID = 8408012622915876887L;
    /**
     * Pool used by getBufferedVariant: when get finds an entry for the argument, that stored
     * instance is returned in its place, so pooled objects are shared among callers and must not
     * be changed in place.
     */
    private static final WeakHashSet _variantBuffer = new WeakHashSet();
    /**
     * Maps a numeric string to its parsed BigDecimal Variant; keys are held weakly, so an entry
     * can vanish once no one holds that String object, and the string is then parsed again.
     */
    private static final WeakHashMap _decimalBuffer = new WeakHashMap();
    /**
     * Maps a date or numeric string to its Calendar; the same stored Calendar object is handed to
     * every caller that passes that string.
     */
    private static final WeakHashMap _calendarBuffer = new WeakHashMap();

    /**
     * Interns var: the first call stores and returns the argument itself, and later calls return
     * the stored instance that get finds for it. A null argument is returned unchanged and is not
     * stored.
     */
    public static synchronized Variant getBufferedVariant(Variant var)
    {
        if (var != null) {
            Object obj = _variantBuffer.get(var);
            if (obj == null)
            {
                _variantBuffer.add(var);
                return var;
            }
            var = (Variant)obj;
        }
        return var;
    }

    /**
     * Parses value once with Util.stringToNumber and caches the BigDecimal Variant under the
     * string. If parsing throws, nothing is cached, so a bad string is parsed, and fails, on every
     * call. The returned Variant is the cached instance shared by every caller with the same
     * string, so it must not be modified.
     */
    public static synchronized Variant getBufferedDecimal(String value)
            throws SyntaxErrorException {
        Variant var = (Variant) _decimalBuffer.get(value);
        if (var == null) {
            BigDecimal bd = (BigDecimal) Util.stringToNumber(value);
            var = new Variant(bd, VT_BIGDECIMAL);
            _decimalBuffer.put(value, var);
        }
        return var;
    }

    /**
     * Resolves a string to a Calendar, first as a date through Util.stringToDate and, when that
     * yields null, as a number passed to Util.addCalendar. Only non-null results are cached, so a
     * string that resolves to nothing is looked up again next time. The numeric path also fills
     * the decimal cache as a side effect.
     */
    public static synchronized Calendar getBufferedCalendar(String date)
            throws SyntaxErrorException {
        Calendar ret = (Calendar) _calendarBuffer.get(date);
        if (ret == null) {
            Date dt = Util.stringToDate(date);
            if (dt == null) {
                // A string that is neither a date nor a number makes getBufferedDecimal throw, and
                // the exception leaves this method uncached.
                BigDecimal bdvalue = (BigDecimal) getBufferedDecimal(date)
                        .getValue();
                if (bdvalue != null)
                    ret = Util.addCalendar(bdvalue);
            } else {
                // A new Calendar in the default time zone and locale, set to the parsed Date.
                ret = (Calendar) Calendar.getInstance().clone();
                ret.setTime(dt);
            }
            if (ret != null)
                _calendarBuffer.put(date, ret);
        }
        return ret;
    }

    /**
     * Base kinds occupy 0 to 18 and index vtString and vars; VT_VALUE and VT_ARRAY are bit flags
     * OR-ed onto a base kind, while VT_EMPTY and VT_INVALID stand alone above the array range.
     */
    public static final short VT_NULL = 0;
    public static final short VT_BYTE = 1;
    public static final short VT_SHORT = 2;
    public static final short VT_INTEGER = 3;
    public static final short VT_LONG = 4;
    public static final short VT_FLOAT = 5;
    public static final short VT_DOUBLE = 6;
    public static final short VT_CHARACTER = 7;
    public static final short VT_BOOLEAN = 8;
    public static final short VT_BIGINTEGER = 9;
    public static final short VT_BIGDECIMAL = 10;
    public static final short VT_STRING = 11;
    public static final short VT_DATE = 12;
    public static final short VT_CALENDAR = 13;
    public static final short VT_CURRENCY = 14;
    public static final short VT_VARIANT = 15;
    public static final short VT_ERROR = 16;
    public static final short VT_OBJECT = 17;
    public static final short VT_REFERENCES = 18;
    /**
     * Set only on arrays of primitive elements: an int[] gets VT_ARRAY | VT_VALUE | VT_INTEGER =
     * 512 + 256 + 3 = 771.
     */
    public static final short VT_VALUE = 256;
    public static final short VT_ARRAY = 512;
    public static final short VT_EMPTY = 8192;
    public static final short VT_INVALID = 16384;
    public static final BigDecimal zeroBigDecimal = new BigDecimal("0");
    public static final BigDecimal oneBigDecimal = new BigDecimal("1");
    public static final BigDecimal twoBigDecimal = new BigDecimal("2");
    public static final BigDecimal oneHundredBigDecimal = new BigDecimal("100");
    public static final BigDecimal oneThousandBigDecimal = new BigDecimal(
            "1000");
    /**
     * Shared mutable constants: passing one as the result of add or divide, or calling a setter on
     * it, changes it for every user.
     */
    public static final Variant zeroVariant = new Variant(zeroBigDecimal, VT_BIGDECIMAL);

    public static final Variant oneVariant = new Variant(oneBigDecimal, VT_BIGDECIMAL);

    public static final Variant twoVariant = new Variant(twoBigDecimal, VT_BIGDECIMAL);

    /**
     * nullVariant converts to 0, false or the base date, whereas emptyVariant makes the conversion
     * methods report an error.
     */
    public static final Variant nullVariant = new Variant(null, VT_NULL);

    public static final Variant emptyVariant = new Variant(null, VT_EMPTY);

    /**
     * Error constants wrap a SyntaxErrorException with a code; calcLast carries 2097152, the code
     * isCalcLast tests for, and badValueVariant carries 64, the code the conversion methods pass
     * to ExprErr.goError when a type cannot be converted.
     */
    public static final Variant badValueVariant = new Variant(
            new SyntaxErrorException(64L), VT_ERROR);
    public static final Variant badReference = new Variant(
            new SyntaxErrorException(262144L), VT_ERROR);
    public static final Variant calcLast = new Variant(
            new SyntaxErrorException(2097152L, "Calc Last"), VT_ERROR);
    public static final Variant pendResult = new Variant(
            new SyntaxErrorException(1048576L), VT_ERROR);
    public static final Variant falseVariant = new Variant(false);
    public static final Variant trueVariant = new Variant(true);
    /**
     * Integer.MIN_VALUE stored as VT_INTEGER.
     */
    public static final Variant intMinValue = new Variant(-2147483648);
    /**
     * Names indexed by the low byte of the type code, as getVtAsString reads them.
     */
    private static final String[] vtString = { "VT_NULL", "VT_BYTE",
            "VT_SHORT", "VT_INTEGER", "VT_LONG", "VT_FLOAT", "VT_DOUBLE",
            "VT_CHARACTER", "VT_BOOLEAN", "VT_BIGINTEGER", "VT_BIGDECIMAL",
            "VT_STRING", "VT_DATE", "VT_CALENDAR", "VT_CURRENCY",
            "VT_VARIANT", "VT_ERROR", "VT_OBJECT", "VT_REFERENCES", "VT_EMPTY",
            "VT_INVALD" };
    /**
     * One handler per base kind, indexed by type code 0 to 18 in VT_ order; add and divide
     * dispatch here for operand pairs they do not compute inline.
     */
    private static final VarBase[] vars = { new VarNull(), new VarByte(),
            new VarShort(), new VarInteger(), new VarLong(), new VarFloat(),
            new VarDouble(), new VarCharacter(), new VarBoolean(),
            new VarBigInteger(), new VarBigDecimal(), new VarString(),
            new VarDate(), new VarCalendar(), new VarCurrency(),
            new VarVariant(), new VarError(), new VarObject(),
            new VarReferences() };
    /**
     * Parallel with vt4DataType: a value whose class is exactly dataType[i] gets code
     * vt4DataType[i]. SyntaxErrorException and Exception both map to VT_ERROR, and Object.class
     * matches only a plain Object instance.
     */
    private static final Class[] dataType = { Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class, Character.class, Boolean.class, BigInteger.class, BigDecimal.class, String.class, Date.class, Calendar.class, Currency.class, Variant.class, SyntaxErrorException.class, Exception.class, Object.class

    };
    private static final int[] vt4DataType = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 16, 17

    };
    /**
     * Parallel with vt4ArrayType. Primitive arrays get 769 to 776 (VT_ARRAY | VT_VALUE | base) and
     * object arrays get 513 to 529 (VT_ARRAY | base), so String[] is 512 + 11 = 523 and Variant[]
     * is 527. setTypeAdvanced scans this list in order with isInstance, so Object[] has to stay
     * last to catch only arrays no earlier entry matched.
     */
    private static final Class[] arrayType = { byte[].class, short[].class, int[].class, long[].class, float[].class, double[].class, char[].class, boolean[].class, Byte[].class, Short[].class, Integer[].class, Long[].class, Float[].class, Double[].class, Character[].class, Boolean[].class, BigInteger[].class, BigDecimal[].class, String[].class, Date[].class, Calendar[].class, Currency[].class, Variant[].class, SyntaxErrorException[].class, Exception[].class, Object[].class

    };
    private static final int[] vt4ArrayType = { 769, 770, 771, 772, 773, 774, 775, 776, 513, 514, 515, 516, 517, 518, 519, 520, 521, 522, 523, 524, 525, 526, 527, 528, 528, 529

    };
    /**
     * Type code deciding how _value is cast; the two must agree, because the getters cast _value
     * to the class the code names without checking it first.
     */
    private int _vt;
    /**
     * Transient, so default serialization writes only _vt and _hashCode, and a deserialized
     * Variant has a null value under its old type code.
     */
    private transient Object _value;
    /**
     * Cached hash, where 0 means not yet computed; every setter clears it.
     */
    private int _hashCode;

    /**
     * Starts as VT_EMPTY rather than VT_NULL, so conversions report the empty-variant error
     * instead of yielding zero.
     */
    public Variant()
    {
        this._value = null;
        this._vt = VT_EMPTY;
    }

    /**
     * Infers the type code through setType, and null gives VT_NULL. If setType leaves VT_INVALID,
     * the value field stays null.
     */
    public Variant(Object src)
    {
        if (src == null) {
            this._value = null;
            this._vt = VT_NULL;
        } else {
            setType(src);
            if (this._vt != VT_INVALID) {
                this._value = src;
            }
        }
    }

    /**
     * Stores src and vt exactly as given, with no check that they agree; this class uses it for
     * the constants and to wrap a dereferenced value as VT_OBJECT.
     */
    public Variant(Object src, int vt)
    {
        this._value = src;
        this._vt = vt;
    }

    /**
     * Copies the type code and the value reference from src, so the value object itself is shared;
     * a null src gives VT_NULL.
     */
    public Variant(Variant src)
    {
        setVariant(src);
    }

    public Variant(byte src)
    {
        this._value = Byte.valueOf(src);
        this._vt = VT_BYTE;
    }

    public Variant(short src)
    {
        this._value = Short.valueOf(src);
        this._vt = VT_SHORT;
    }

    public Variant(int src)
    {
        this._value = Integer.valueOf(src);
        this._vt = VT_INTEGER;
    }

    public Variant(long src)
    {
        this._value = Long.valueOf(src);
        this._vt = VT_LONG;
    }

    public Variant(float src)
    {
        this._value = Float.valueOf(src);
        this._vt = VT_FLOAT;
    }

    public Variant(double src)
    {
        this._value = Double.valueOf(src);
        this._vt = VT_DOUBLE;
    }

    public Variant(char src)
    {
        this._value = Character.valueOf(src);
        this._vt = VT_CHARACTER;
    }

    public Variant(boolean src)
    {
        this._value = Boolean.valueOf(src);
        this._vt = VT_BOOLEAN;
    }

    /**
     * Same inference as the Object constructor, and it also clears the cached hash so hashCode
     * reflects the new value.
     */
    public void setObject(Object src)
    {
        this._hashCode = 0;
        if (src == null) {
            this._value = null;
            this._vt = VT_NULL;
        } else {
            setType(src);
            if (this._vt != VT_INVALID)
                this._value = src;
        }
    }

    public void setEmpty()
    {
        this._hashCode = 0;
        this._value = null;
        this._vt = VT_EMPTY;
    }

    public static Variant getNewEmptyVariant()
    {
        return new Variant();
    }

    /**
     * True for a Java null as well as a VT_NULL variant; an empty variant is not null here.
     */
    public static boolean isNull(Variant var)
    {
        return (var == null) || (var.isNull());
    }

    /**
     * Stores value and code without checking them against each other; every typed setter below
     * goes through here and so also clears the hash.
     */
    public void setObject(Object src, int vt)
    {
        this._value = src;
        this._vt = vt;
        this._hashCode = 0;
    }

    /**
     * Copies only the value reference and the code; for a VT_REFERENCES source the reference
     * object is copied, not its target.
     */
    public void setVariant(Variant src)
    {
        if (src == null)
            setObject(null, VT_NULL);
        else
            setObject(src._value, src._vt);
    }

    public void setByte(byte src)
    {
        setObject(Byte.valueOf(src), VT_BYTE);
    }

    public void setShort(short src)
    {
        setObject(Short.valueOf(src), VT_SHORT);
    }

    public void setInt(int src)
    {
        setObject(Integer.valueOf(src), VT_INTEGER);
    }
    
    /**
     * A null src is stored as VT_INTEGER with a null value, not as VT_NULL.
     */
    public void setInteger(Integer src)
    {
        setObject(src, VT_INTEGER);
    }

    public void setLong(long src)
    {
        setObject(Long.valueOf(src), VT_LONG);
    }

    public void setFloat(float src)
    {
        setObject(Float.valueOf(src), VT_FLOAT);
    }

    public void setDouble(double src)
    {
        setObject(Double.valueOf(src), VT_DOUBLE);
    }

    /**
     * A null src is stored as VT_BIGDECIMAL with a null value, not as VT_NULL.
     */
    public void setBigDecimal(BigDecimal src)
    {
        setObject(src, VT_BIGDECIMAL);
    }

    public void setChar(char src)
    {
        setObject(Character.valueOf(src), VT_CHARACTER);
    }

    public void setBoolean(boolean src)
    {
        setObject(Boolean.valueOf(src), VT_BOOLEAN);
    }

    public Object getValue()
    {
        return this._value;
    }

    /**
     * Follows a VT_REFERENCES value one step through IVarReferences.getValue. If the target is
     * itself a reference, its value is wrapped as VT_OBJECT, so the caller never gets another
     * reference back and no chain is walked further. For any other type this object itself is
     * returned.
     */
    public Variant getVariant()
    {
        if (this._vt == VT_REFERENCES) {
            Variant var = ((IVarReferences) this._value).getValue();
            return !var.isReferences() ? var : new Variant(var.getValue(),
                    VT_OBJECT);
        }
        return this;
    }

    /**
     * Reports the Java class of the value, not the type code, and null when the value is null.
     */
    public Class getType()
    {
        if (this._value == null)
            return null;
        return this._value.getClass();
    }

    public int getVt()
    {
        return this._vt;
    }

    /**
     * Builds a readable code: flags first, then the base name. For 769 this gives "VT_ARRAY |
     * VT_VALUE | VT_BYTE", and for 527 it gives "VT_ARRAY | VT_VARIANT".
     */
    public String getVtAsString()
    {
        if (this._vt == VT_INVALID)
            return "VT_INVALID";
        if (this._vt == VT_EMPTY) {
            return "VT_EMPTY";
        }
        StringBuilder sb = new StringBuilder(20);
        if (isArray()) {
            sb.append("VT_ARRAY | ");
        }
        if (isValueType()) {
            sb.append("VT_VALUE | ");
        }
        // The byte cast drops the flag bits: (byte) 769 is 1 and (byte) 527 is 15.
        sb.append(vtString[(byte) this._vt]);
        return sb.toString();
    }

    public boolean isNull()
    {
        return this._vt == VT_NULL;
    }

    public boolean isEmpty()
    {
        return this._vt == VT_EMPTY;
    }

    public boolean isInvalid()
    {
        return this._vt == VT_INVALID;
    }

    public boolean isError()
    {
        return this._vt == VT_ERROR;
    }
    
    /**
     * True for a VT_ERROR holding code 2097152, or for an array with a Variant element that
     * reports it after dereferencing. Nested Variant arrays are searched through the same
     * recursive call, and non-Variant elements are ignored.
     */
    public boolean isCalcLast() {
        if (this._vt == VT_ERROR) {
            if (this._value instanceof SyntaxErrorException) {
                SyntaxErrorException e = (SyntaxErrorException) this._value;
                return e.getErrorCode() == 2097152;
            }
        } else if (((this._vt & 0x200) != 0) && (this._value instanceof Object[])) {
            Object[] objs = (Object[]) this._value;
            for (int i = 0; i < objs.length; i++) {
                Object obj = objs[i];
                if (obj instanceof Variant) {
                    if (((Variant)obj).getVariant().isCalcLast()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Counts VT_NULL as a number, along with codes 1 to 6 and the two big types; character,
     * boolean, string and date kinds are excluded.
     */
    public boolean isNumber()
    {
        return ((this._vt < 7) && (this._vt >= 0)) || (this._vt == VT_BIGINTEGER)
                || (this._vt == VT_BIGDECIMAL);
    }

    public boolean isReferences()
    {
        return this._vt == VT_REFERENCES;
    }

    public boolean isDate()
    {
        return (this._vt == VT_DATE) || (this._vt == VT_CALENDAR);
    }

    public boolean isString()
    {
        return this._vt == VT_STRING;
    }

    /**
     * Wider than isNumber: also accepts references whose target is numeric, strings that
     * getBufferedDecimal can parse, calendars and wrapped variants. Only VT_CALENDAR dates count
     * here, so a VT_DATE returns false. Parsing a string caches its result as a side effect.
     */
    public boolean isNumeric() {
        if (isNumber()) {
            return true;
        }
        if (isReferences()) {
            // A reference to a reference dereferences to a VT_OBJECT, which returns false.
            return getVariant().isNumeric();
        }
        if (this._vt == VT_STRING) {
            try {
                getBufferedDecimal((String) this._value);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        if (this._vt == VT_CALENDAR) {
            return true;
        }

        if (this._vt == VT_VARIANT) {
            return ((Variant) this._value).isNumeric();
        }
        return false;
    }

    /**
     * 判断对象是否可以转成数字对象，可以时把数值写入result；字符类型不能转成数字
     */
    public boolean isNumeric(Variant result) {
        // result must be non-null and is written only when true is returned. Null becomes
        // BigDecimal 0.0, and other numbers are copied with their own type, so a VT_INTEGER 5
        // leaves result as VT_INTEGER 5.
        if (isNumber()) {
            if (this._vt == VT_NULL)
                result.setObject(BigDecimal.valueOf(0.0D));
            else {
                result.setVariant(this);
            }
            return true;
        }
        if (isReferences()) {
            Variant var = getVariant();
            return var.isReferences() ? false : var.isNumeric(result);
        }
        switch (this._vt) {
        case VT_OBJECT:
        case VT_CHARACTER:
            return false;
        // Dates and calendars become numbers through the same Util conversions that toBigDecimal
        // uses.
        case VT_DATE:
            result.setObject(Util.dateToBigDecimal((Date) this._value));
            return true;
        case VT_CALENDAR:
            result.setObject(Util.calendarToBigDecimal((Calendar) this._value));
            return true;
        // A string such as "12.50" yields the cached BigDecimal, so result becomes VT_BIGDECIMAL;
        // any parse exception is reported as false.
        case VT_STRING:
            try {
                Number number = (BigDecimal) getBufferedDecimal(
                        this._value.toString()).getValue();
                result.setObject(number);
                return true;
            } catch (Exception e) {
                return false;
            }
        case VT_VARIANT:
            return ((Variant) this._value).isNumeric(result);
        }
        return false;
    }

    public boolean isArray() {
        return (this._vt & 0x200) != 0;
    }

    /**
     * Checks only the first element: a Variant[] whose element 0 is itself an array counts as
     * two-dimensional, and an empty array does not. The cast requires any array-coded value to be
     * a Variant[]; a byte[] variant (769) fails it.
     */
    public boolean isD2Array() {
        if ((this._vt & 0x200) != 0) {
            Variant[] array = (Variant[]) this._value;
            return (array.length == 0) ? false
                    : (array[0]._vt & 0x200) != 0;
        }
        return false;
    }

    public boolean isObject() {
        return this._vt == VT_OBJECT;
    }

    /**
     * With the codes setType assigns, this holds only for primitive-element arrays, 769 to 776.
     */
    protected boolean isValueType()
    {
        return (this._vt & 0x100) != 0;
    }

    /**
     * All three go through toBigDecimal, so a numeric string "3.7" gives 3 from longValue and a
     * VT_NULL gives 0.
     */
    public long longValue() throws SyntaxErrorException {
        return toBigDecimal().longValue();
    }

    public float floatValue() throws SyntaxErrorException {
        return toBigDecimal().floatValue();
    }

    public double doubleValue() throws SyntaxErrorException {
        return toBigDecimal().doubleValue();
    }

    /**
     * Scalar codes come first. Numeric kinds are narrowed with a plain cast, so Integer 65 gives
     * 'A' and Double 65.9 also gives 'A' after truncation. A string converts only when it is
     * exactly one character long.
     */
    public char charValue() throws SyntaxErrorException {
        if (this._vt < 512) {
            switch (this._vt) {
            case VT_BYTE:
                return (char) ((Byte) this._value).byteValue();
            case VT_SHORT:
                return (char) ((Short) this._value).shortValue();
            case VT_INTEGER:
                return (char) ((Integer) this._value).intValue();
            case VT_LONG:
                return (char) ((Long) this._value).longValue();
            case VT_FLOAT:
                return (char) ((Float) this._value).floatValue();
            case VT_DOUBLE:
                return (char) ((Double) this._value).doubleValue();
            case VT_CHARACTER:
                return ((Character) this._value).charValue();
            case VT_BOOLEAN:
                boolean bl = ((Boolean) this._value).booleanValue();
                return Util.booleanToChar(bl);
            case VT_BIGINTEGER:
                return (char) ((BigInteger) this._value).intValue();
            case VT_BIGDECIMAL:
                return (char) ((BigDecimal) this._value).intValue();
            case VT_OBJECT:
                ExprErr.goError(64L, ResManager.loadKDString("未知数据类型，无法转换为char类型", "Variant_11", "bos-print-engine",
                        new Object[0]));
                return '\000';
            case VT_STRING:
                if (((String) this._value).length() == 1)
                    return ((String) this._value).charAt(0);
                ExprErr.goError(64L, ResManager.loadKDString("String数据类型无法转换为char类型", "Variant_6",
                        "bos-print-engine", new Object[0]));
                return '\000';
            case VT_DATE:
                ExprErr.goError(64L, ResManager.loadKDString("Date数据类型无法转换为char类型", "Variant_7",
                        "bos-print-engine", new Object[0]));
                return '\000';
            case VT_CALENDAR:
                ExprErr.goError(64L, ResManager.loadKDString("Calendar数据类型无法转换为char类型", "Variant_8",
                        "bos-print-engine", new Object[0]));
                return '\000';
            case VT_CURRENCY:
                ExprErr.goError(64L, ResManager.loadKDString("Currency数据类型无法转换为char类型", "Variant_9",
                        "bos-print-engine", new Object[0]));
                return '\000';
            // Wrapped variants and references recurse on the inner value.
            case VT_VARIANT:
                return ((Variant) this._value).charValue();
            case VT_REFERENCES:
                return getVariant().charValue();
            case VT_ERROR:
                ExprErr.goError(64L, ResManager.loadKDString("VT_ERROR数据类型无法转换为char类型", "Variant_10",
                        "bos-print-engine", new Object[0]));
                return '\000';
            default:
                return '\000';
            }
        }

        // Codes of 512 and above are arrays, empty or invalid, and none of them converts.
        if (isArray()) {
            ExprErr.goError(64L, ResManager.loadKDString("数组类型无法转换为char类型", "Variant_12",
                    "bos-print-engine", new Object[0]));
        } else
            switch (this._vt) {
            case VT_EMPTY:
                ExprErr.goError(64L, ResManager.loadKDString("emptyVariant无法转换为char类型", "Variant_13",
                        "bos-print-engine", new Object[0]));

                break;
            case VT_INVALID:
                ExprErr.goError(64L, ResManager.loadKDString("invalidVariant无法转换为char类型", "Variant_14",
                        "bos-print-engine", new Object[0]));

                break;
            default:
                ExprErr.goError(64L, ResManager.loadKDString("未知数据类型，无法转换为char类型", "Variant_11",
                        "bos-print-engine", new Object[0]));
            }
        return '\000';
    }

    public boolean booleanValue() throws SyntaxErrorException {
        return toBoolean().booleanValue();
    }

    public BigInteger toBigInteger() throws SyntaxErrorException {
        return toBigDecimal().toBigInteger();
    }

    /**
     * Numbers are true when nonzero as doubles, so 0.5 gives true and 0 gives false. Null,
     * characters, dates, calendars and currencies give false without error, and strings go through
     * Util.stringToBoolean. For errors and arrays the calc-last code is raised first; otherwise
     * they give false.
     */
    public Boolean toBoolean() throws SyntaxErrorException {
        if (this._vt < 512) {
            switch (this._vt) {
            case VT_NULL:
                return Boolean.FALSE;
            case VT_BYTE:
            case VT_SHORT:
            case VT_INTEGER:
            case VT_LONG:
            case VT_FLOAT:
            case VT_DOUBLE:
            case VT_BIGINTEGER:
                return ((Number) this._value).doubleValue() != 0.0D ? Boolean.TRUE
                        : Boolean.FALSE;
            case VT_BIGDECIMAL:
                return ((BigDecimal) this._value).doubleValue() != 0.0D ? Boolean.TRUE
                        : Boolean.FALSE;
            case VT_CHARACTER:
                return Boolean.FALSE;
            case VT_BOOLEAN:
                return (Boolean) this._value;
            case VT_STRING:
                return Util.stringToBoolean((String) this._value);
            case VT_DATE:
                return Boolean.FALSE;
            case VT_CALENDAR:
                return Boolean.FALSE;
            case VT_CURRENCY:
                return Boolean.FALSE;
            case VT_VARIANT:
                return ((Variant) this._value).toBoolean();
            case VT_ERROR:
                if (isCalcLast()) {
                    ExprErr.goError(2097152L, null);
                }
                return Boolean.FALSE;
            case VT_OBJECT:
                ExprErr.goError(64L, ResManager.loadKDString("Character数据类型无法转换为Boolean类型",
                        "Variant_15", "bos-print-engine", new Object[0]));
                return Boolean.FALSE;
            case VT_REFERENCES:
                return getVariant().toBoolean();
            default:
                return Boolean.FALSE;
            }
        }

        if (isArray()) {
            if (isCalcLast()) {
                ExprErr.goError(2097152L, null);
            }
            return Boolean.FALSE;
        }
        switch (this._vt) {
        case VT_EMPTY:
            ExprErr.goError(64L, ResManager.loadKDString("emptyVariant无法转换为Calendar类型",
                    "Variant_16", "bos-print-engine", new Object[0]));

            break;
        case VT_INVALID:
            ExprErr.goError(64L, ResManager.loadKDString("invalidVariant无法转换为Calendar类型",
                    "Variant_17", "bos-print-engine", new Object[0]));

            break;
        default:
            ExprErr.goError(64L, ResManager.loadKDString("未知数据类型，无法转换为Calendar类型",
                    "Variant_18", "bos-print-engine", new Object[0]));
        }

        return Boolean.FALSE;
    }

    /**
     * Numeric conversion that many other methods build on. Null gives 0, a character gives its
     * code ('A' gives 65), booleans go through Util.booleanToInt, and a currency gives its default
     * fraction digits, for instance 2 for a currency with two minor digits. A VT_BIGDECIMAL value
     * is returned as the stored object.
     */
    public BigDecimal toBigDecimal() throws SyntaxErrorException
    {
        if (this._vt < 512) {
            switch (this._vt) {
            case VT_NULL:
                return BigDecimal.valueOf(0L);
            case VT_BYTE:
                return BigDecimal.valueOf(((Byte) this._value).byteValue());
            case VT_SHORT:
                return BigDecimal.valueOf(((Short) this._value).shortValue());
            case VT_INTEGER:
                return BigDecimal.valueOf(((Integer) this._value).intValue());
            case VT_LONG:
                return BigDecimal.valueOf(((Long) this._value).longValue());
            case VT_FLOAT:
                // Float and Double pass through toString so the printed decimal digits are kept:
                // 0.1f becomes 0.1, where new BigDecimal(double) would expand the binary value
                // into many digits.
                return new BigDecimal(((Float) this._value).toString());
            case VT_DOUBLE:
                return new BigDecimal(((Double) this._value).toString());
            case VT_BIGINTEGER:
                return new BigDecimal((BigInteger) this._value);
            case VT_BIGDECIMAL:
                return (BigDecimal) this._value;
            case VT_CHARACTER:
                return BigDecimal.valueOf(((Character) this._value).charValue());
            case VT_BOOLEAN:
                boolean bl = ((Boolean) this._value).booleanValue();
                return BigDecimal.valueOf(Util.booleanToInt(bl));
            case VT_DATE:
                return Util.dateToBigDecimal((Date) this._value);
            case VT_CALENDAR:
                return Util
                        .calendarToBigDecimal((Calendar) this._value);
            case VT_CURRENCY:
                return BigDecimal.valueOf(((Currency) this._value)
                        .getDefaultFractionDigits());
            // Uses the shared decimal cache; a string that does not parse propagates the exception
            // from getBufferedDecimal.
            case VT_STRING:
                BigDecimal ret =  (BigDecimal) getBufferedDecimal(
                        this._value.toString()).getValue();
                return ret;
            case VT_VARIANT:
                return ((Variant) this._value).toBigDecimal();
            case VT_OBJECT:
                ExprErr.goError(64L, ResManager.loadKDString("未知数据类型，无法转换为BigDecimal类型",
                        "Variant_20", "bos-print-engine", new Object[0]));
                return null;
            // A calc-last error is raised with its own code before the generic conversion error.
            case VT_ERROR:
                if (isCalcLast()) {
                    ExprErr.goError(2097152L, null);
                }
                ExprErr.goError(64L, ResManager.loadKDString("VT_ERROR数据类型无法转换为BigDecimal类型",
                        "Variant_19", "bos-print-engine", new Object[0]));
                return null;
            case VT_REFERENCES:
                return getVariant().toBigDecimal();
            default:
                return null;
            }
        }

        // Array, empty, invalid and unknown codes only choose the message; a single goError call
        // reports all of them with code 64.
        String msg = "";
        if (isArray()) {
            if (isCalcLast()) {
                ExprErr.goError(2097152L, null);
            }
            msg = ResManager.loadKDString("数组类型无法转换为BigDecimal类型", "Variant_21",
                    "bos-print-engine", new Object[0]);
        } else
            switch (this._vt) {
            case VT_EMPTY:
                msg = ResManager.loadKDString("emptyVariant无法转换为BigDecimal类型", "Variant_22",
                        "bos-print-engine", new Object[0]);

                break;
            case VT_INVALID:
                msg = ResManager.loadKDString("invalidVariant无法转换为BigDecimal类型",
                        "Variant_23", "bos-print-engine", new Object[0]);

                break;
            default:
                msg = ResManager.loadKDString("未知数据类型，无法转换为BigDecimal类型", "Variant_20",
                        "bos-print-engine", new Object[0]);
            }
        ExprErr.goError(64L, msg);
        return null;
    }

    /**
     * Scalars with a null value print as an empty string. BigDecimal prints without an exponent
     * through Util.bigDecimalToPlainString, a Calendar prints its numeric form, and booleans go
     * through Util.booleanToChinese. A reference prints its target, or the reference object itself
     * when the target is another reference.
     */
    public String toString()
    {
        if (this._vt < 512) {
            if (this._value == null) {
                return "";
            }
            if (this._vt == VT_BIGDECIMAL)
                return Util.bigDecimalToPlainString((BigDecimal) this._value);
            if ((this._vt == VT_CALENDAR) && ((this._value instanceof Calendar))) {
                return String.valueOf(Util
                        .calendarToBigDecimal((Calendar) this._value));
            }

            if (this._vt == VT_BOOLEAN)
                return Util.booleanToChinese(((Boolean) this._value)
                        .booleanValue());
            if (isReferences()) {
                Variant variant = getVariant();
                if (variant.isReferences()) {
                    return this._value.toString();
                }
                return variant.toString();
            }

            // Catches Boolean values stored under another code, for example through
            // setObject(Object, int).
            if ((this._value instanceof Boolean)) {
                return Util.booleanToChinese(((Boolean) this._value)
                        .booleanValue());
            }
            return this._value.toString();
        }
        // Arrays: byte[] is decoded as UTF-8 and Byte[] with the platform default charset, char
        // arrays become their characters, and a Variant[] joins its element strings with commas,
        // so elements 1 and "a" give "1,a". Other array codes fall back to the array object's own
        // toString.
        int len = 0;
        switch (this._vt) {
        case 769:
            return new String((byte[]) this._value,
                    Charset.forName("UTF-8"));

        case 513:
            len = Array.getLength(this._value);
            byte[] bta = new byte[len];

            for (int i = 0; i < len; i++) {
                bta[i] = ((Byte[]) this._value)[i].byteValue();
            }
            return new String(bta);

        case 775:
            return new String((char[]) this._value);

        case 519:
            len = Array.getLength(this._value);
            char[] ca = new char[len];

            for (int i = 0; i < len; i++) {
                ca[i] = ((Character[]) this._value)[i].charValue();
            }
            return new String(ca);

        case VT_EMPTY:
            return "";

        case VT_INVALID:
            return "";

        case 527:
            len = Array.getLength(this._value);
            // Starts at ten characters per element; the builder grows when needed.
            StringBuilder sb = new StringBuilder(len * 10);

            for (int i = 0; i < len; i++) {
                if (i != 0) {
                    sb.append(',');
                }
                sb.append(((Variant[]) this._value)[i].toString());
            }
            return sb.toString();
        }
        return this._value.toString();
    }

    /**
     * Numbers and currencies map through Util.addCalendar applied to their BigDecimal form. A
     * string is parsed as a date first and falls back to that numeric mapping, so a numeric string
     * is read as a number. VT_NULL gives null rather than an error.
     */
    public Date toDate() throws SyntaxErrorException {
        if (this._vt < 512) {
            switch (this._vt) {
            case VT_NULL:
                return null;
            case VT_BYTE:
            case VT_SHORT:
            case VT_INTEGER:
            case VT_LONG:
            case VT_FLOAT:
            case VT_DOUBLE:
            case VT_BIGINTEGER:
            case VT_BIGDECIMAL:
                return Util.addCalendar(toBigDecimal()).getTime();
            case VT_CHARACTER:
                ExprErr.goError(64L, ResManager.loadKDString("Character数据类型无法转换为Date类型",
                        "Variant_24", "bos-print-engine", new Object[0]));
                return null;
            case VT_BOOLEAN:
                ExprErr.goError(64L, ResManager.loadKDString("Boolean数据类型无法转换为Date类型",
                        "Variant_25", "bos-print-engine", new Object[0]));
                return null;
            case VT_STRING:
                Date dt = Util.stringToDate((String) this._value);
                if (dt == null)
                    dt = Util.addCalendar(toBigDecimal()).getTime();
                return dt;
            case VT_DATE:
                return (Date) this._value;
            case VT_CALENDAR:
                return ((Calendar) this._value).getTime();
            case VT_CURRENCY:
                return Util.addCalendar(toBigDecimal()).getTime();
            case VT_VARIANT:
                return ((Variant) this._value).toDate();
            case VT_ERROR:
                if (isCalcLast()) {
                    ExprErr.goError(2097152L, null);
                }
                ExprErr.goError(64L, ResManager.loadKDString("VT_ERROR数据类型无法转换为Date类型",
                        "Variant_26", "bos-print-engine", new Object[0]));
                return null;
            case VT_OBJECT:
                ExprErr.goError(64L, ResManager.loadKDString("未知数据类型，无法转换为Date类型",
                        "Variant_27", "bos-print-engine", new Object[0]));
                return null;
            case VT_REFERENCES:
                return getVariant().toDate();
            default:
                return Util.addCalendar(toBigDecimal()).getTime();
            }
        }

        if (isArray()) {
            if (isCalcLast()) {
                ExprErr.goError(2097152L, null);
            }
            ExprErr.goError(64L, ResManager.loadKDString("数组类型无法转换为Date类型", "Variant_28",
                    "bos-print-engine", new Object[0]));
        } else
            switch (this._vt) {
            case VT_EMPTY:
                ExprErr.goError(64L, ResManager.loadKDString("emptyVariant无法转换为Date类型",
                        "Variant_29", "bos-print-engine", new Object[0]));

                break;
            case VT_INVALID:
                ExprErr.goError(64L, ResManager.loadKDString("invalidVariant无法转换为Date类型",
                        "Variant_30", "bos-print-engine", new Object[0]));

                break;
            default:
                ExprErr.goError(64L, ResManager.loadKDString("未知数据类型，无法转换为Date类型",
                        "Variant_27", "bos-print-engine", new Object[0]));
            }
        return null;
    }

    /**
     * Mirrors toDate but returns Calendars: VT_NULL gives Util.getBaseDate() instead of null, a
     * string gives the shared cached Calendar from getBufferedCalendar, and a Date is copied into
     * a new Calendar in the default time zone. A VT_CALENDAR value is returned as the stored
     * object, so changes to the result change this variant.
     */
    public Calendar toCalendar() throws SyntaxErrorException
    {
        // Default text passed to ResManager.loadKDString with the Variant_18 key.
        String descriptionMsg = "未知数据类型，无法转换为Calendar类型";

        if (this._vt < 512) {
            switch (this._vt) {
            case VT_NULL:
                return Util.getBaseDate();

            case VT_CHARACTER:
                ExprErr.goError(64L, ResManager.loadKDString("Character数据类型无法转换为Calendar类型",
                        "Variant_31", "bos-print-engine", new Object[0]));
                return null;
            case VT_BOOLEAN:
                ExprErr.goError(64L, ResManager.loadKDString("Boolean数据类型无法转换为Calendar类型",
                        "Variant_32", "bos-print-engine", new Object[0]));
                return null;
            case VT_STRING:
                return getBufferedCalendar(this._value.toString());
            case VT_DATE:
                Calendar ret = Calendar.getInstance();
                ret.setTime((Date) this._value);
                return ret;
            case VT_CALENDAR:
                return (Calendar) this._value;
            case VT_CURRENCY:
            case VT_BYTE:
            case VT_SHORT:
            case VT_INTEGER:
            case VT_LONG:
            case VT_FLOAT:
            case VT_DOUBLE:
            case VT_BIGINTEGER:
            case VT_BIGDECIMAL:
            // The default label shares this branch with the numeric cases; the case labels after
            // it still match their own codes, because a switch picks the matching case wherever
            // default is placed.
            default:
                return Util.addCalendar(toBigDecimal());
            case VT_VARIANT:
                return ((Variant) this._value).toCalendar();
            case VT_ERROR:
                if (isCalcLast()) {
                    ExprErr.goError(2097152L, null);
                }
                ExprErr.goError(64L, ResManager.loadKDString("VT_ERROR数据类型无法转换为Calendar类型",
                        "Variant_33", "bos-print-engine", new Object[0]));
                return null;
            case VT_OBJECT:
                ExprErr.goError(64L, ResManager.loadKDString(descriptionMsg,
                        "Variant_18", "bos-print-engine", new Object[0]));
                return null;
            case VT_REFERENCES:
                return getVariant().toCalendar();
            }
        }

        if (isArray()) {
            if (isCalcLast()) {
                ExprErr.goError(2097152L, null);
            }
            ExprErr.goError(64L, ResManager.loadKDString("数组类型无法转换为Calendar类型",
                    "Variant_34", "bos-print-engine", new Object[0]));
        } else
            switch (this._vt) {
            case VT_EMPTY:
                ExprErr.goError(64L, ResManager.loadKDString("emptyVariant无法转换为Calendar类型",
                        "Variant_16", "bos-print-engine", new Object[0]));

                break;
            case VT_INVALID:
                ExprErr.goError(64L, ResManager.loadKDString("invalidVariant无法转换为Calendar类型",
                        "Variant_17", "bos-print-engine", new Object[0]));

                break;
            default:
                ExprErr.goError(64L, ResManager.loadKDString(descriptionMsg,
                        "Variant_18", "bos-print-engine", new Object[0]));
            }
        return null;
    }

    /**
     * Only a VT_CURRENCY yields a value; every other code, references and wrapped variants
     * included, gives null.
     */
    public Currency toCurrency()
    {
        if (this._vt == VT_CURRENCY)
            return (Currency) this._value;
        return null;
    }

    /**
     * Raises calc-last before anything else. BigInteger gives its two's-complement bytes, and
     * BigDecimal gives the bytes of its unscaled value, dropping the scale: 12.34 has unscaled
     * value 1234 = 0x04D2 and yields {0x04, 0xD2}.
     */
    public byte[] toByteArray()
            throws SyntaxErrorException
    {
        if (isCalcLast()) {
            ExprErr.goError(2097152L, null);
        }
        if (isNumber()) {
            if (this._vt == VT_BIGINTEGER)
                return ((BigInteger) this._value).toByteArray();
            if (this._vt == VT_BIGDECIMAL) {
                return ((BigDecimal) this._value).unscaledValue()
                        .toByteArray();
            }
            // Other numbers are truncated to a BigInteger first, so 3.9 yields {3}; VT_NULL passes
            // isNumber, so a null variant reaches here and yields the single byte 0.
            return toBigInteger().toByteArray();
        }

        // A byte[] value is returned as the stored array, not a copy, while a Byte[] is unboxed
        // into a new array.
        if (this._vt == 769) {
            return (byte[]) this._value;
        }
        if (this._vt == 513) {
            int len = Array.getLength(this._value);
            byte[] ret = new byte[len];
            for (int i = 0; i < len; i++) {
                ret[i] = ((Byte[]) this._value)[i].byteValue();
            }
            return ret;
        }

        // Strings and any remaining type are encoded with the platform default charset.
        if (this._vt == VT_STRING)
            return ((String) this._value).getBytes();
        if (this._vt == VT_NULL) {
            return null;
        }
        return toString().getBytes();
    }

    /**
     * A char[] value is returned as the stored array, so writes to it change this variant. A
     * Character[] is unboxed into a new array, null gives null, and everything else gives the
     * characters of toString.
     */
    public char[] toCharArray()
    {
        if (this._vt == 775) {
            return (char[]) this._value;
        }

        if (this._vt == VT_NULL) {
            return null;
        }

        if (this._vt == 519) {
            int len = Array.getLength(this._value);
            char[] ret = new char[len];
            for (int i = 0; i < len; i++) {
                ret[i] = ((Character[]) this._value)[i].charValue();
            }
            return ret;
        }

        return toString().toCharArray();
    }

    /**
     * Adds right to this and stores the sum in result, which is returned and may be this. Errors
     * win first: the left operand is checked before the right, and the first error found is copied
     * into result unchanged.
     */
    public Variant add(Variant right, Variant result)
            throws SyntaxErrorException
    {
        if (isErrorType(this, right, result)) {
            return result;
        }
        // A left code of 512 or more (array, empty, invalid) skips all work and leaves result as
        // it was. Past the inline case, the operand with the larger type code picks the vars
        // handler and is passed first, unless the left is BigDecimal: INTEGER plus STRING runs
        // vars[VT_STRING].add(right, this, result).
        if (this._vt < 512) {
            // Only right is dereferenced; a reference on the left goes to vars[VT_REFERENCES].
            right = right.getVariant();
            // When both codes lie in 1 to 6 (byte to double), the larger code picks the
            // arithmetic, so INTEGER 3 plus DOUBLE 6 adds as doubles. VT_NULL is 0 and never takes
            // this path.
            if ((this._vt > 0) && (this._vt < 7)
                    && (right._vt > 0) && (right._vt < 7)) {
                int type = right._vt > this._vt ? right._vt : this._vt;
                switch (type) {
                case VT_BYTE:
                    Util.add(((Number) this._value).byteValue(), ((Number) right._value).byteValue(), result);

                    break;
                case VT_SHORT:
                    Util.add(((Number) this._value).shortValue(), ((Number) right._value).shortValue(), result);

                    break;
                case VT_INTEGER:
                    Util.add(((Number) this._value).intValue(), ((Number) right._value).intValue(), result);

                    break;
                case VT_LONG:
                    Util.add(((Number) this._value).longValue(), ((Number) right._value).longValue(), result);

                    break;
                case VT_FLOAT:
                    Util.add(((Number) this._value).floatValue(), ((Number) right._value).floatValue(), result);

                    break;
                case VT_DOUBLE:
                    Util.add(((Number) this._value).doubleValue(), ((Number) right._value).doubleValue(), result);

                    break;
                default:
                	return nullVariant;
                }
            } else if ((this._vt < right._vt) && (right._vt < 512)
                    && (this._vt != VT_BIGDECIMAL)) {
                // An array, empty or invalid right operand has no entry in vars; the left type
                // handles it and leaves result untouched.
                vars[right._vt].add(right, this, result);
            } else
                vars[this._vt].add(this, right, result);
        }
        return result;
    }

    /**
     * Accumulates into this, replacing its value and type.
     */
    public Variant add(Variant right) throws SyntaxErrorException {
        return add(right, this);
    }

    /**
     * Left kinds from null through BigInteger, and strings, divide as BigDecimals; other left
     * kinds go to their vars handler. The divisor is converted and the quotient computed before
     * setObject runs, which is why result may be this.
     */
    public Variant divide(Variant right, Variant result)
            throws SyntaxErrorException
    {
        if (isErrorType(this, right, result)) {
            return result;
        }
        if (this._vt < 512) {
            right = right.getVariant();
            // For example 1 divided by 3 gives 0.3333333333333333 and 2 divided by 3 gives
            // 0.6666666666666667; a VT_NULL left counts as 0.
            if (((this._vt >= 0) && (this._vt < 10)) || (this._vt == VT_STRING)) {
                BigDecimal bd = right.toBigDecimal();
                // A zero divisor, such as a VT_NULL right that converts to 0, is reported with
                // code 2 and leaves result untouched.
                if (bd.signum() == 0) {
                    ExprErr.goError(2L, null);
                } else {
                    // 保留16位小数，四舍五入
                    result.setObject(
                            toBigDecimal().divide(bd, 16, BigDecimal.ROUND_HALF_UP), VT_BIGDECIMAL);
                }
            } else {
                // The byte cast keeps only the base kind; for scalar codes it equals _vt.
                vars[(byte) this._vt].divide(this, right, result);
            }
        }
        return result;
    }

    public Variant divide(Variant right)
            throws SyntaxErrorException {
        return divide(right, this);
    }

	/**
	 * Orders this against right for scalar left values; an array, empty or invalid left compares
	 * as 0 with anything, as does a null right. A right that wraps a Variant is unwrapped first,
	 * and a reference on the right is dereferenced one step.
	 */
	private int compareTo(Variant right, boolean ignoreCase) 
    	throws SyntaxErrorException	{
    	if (right == null) {
			return 0;
    	}
 

        if (right == this) {
            return 0;
        }

        if (right._vt == VT_VARIANT) {
            return compareTo((Variant) right._value, ignoreCase);
        }
        if (this._vt < 512) {
            right = right.getVariant();
            // Codes 0 to 6 compare as doubles, so a VT_NULL left equals a zero right and sorts
            // below 5. If right cannot convert to a number, this side sorts first with -1.
            if (this._vt < 7) {
                double dfThis = doubleValue();
                try
                {
                    double dfCmp = right.doubleValue();
                    return dfThis > dfCmp ? 1 : dfThis < dfCmp ? -1 : 0;
                }
                catch (SyntaxErrorException e)
                {
                    return -1;
                }
            }
            char cleft;
            char cright;
            switch (this._vt)
            {
                case VT_CHARACTER:
                    // With ignoreCase both characters are upper-cased, and a one-character string
                    // on the right counts as a character, so 'a' against "A" gives 0.
                    if (ignoreCase)
                    {
                        if (right._vt == VT_CHARACTER)
                        {
                            cleft = Character.toUpperCase(((Character) this._value)
                                    .charValue());
                            cright = Character.toUpperCase(((Character) right._value)
                                    .charValue());
                            return Character.compare(cleft, cright);
                        }
                        if ((right._vt == VT_STRING) && (right.toString().length() == 1))
                        {
                            cleft = Character.toUpperCase(((Character) this._value)
                                    .charValue());

                            cright = Character.toUpperCase(((String) right._value).charAt(0));
                            return Character.compare(cleft, cright);
                        }

                        return ((Character) this._value).compareTo((Character) right._value);
                    }

                    if (right._vt == VT_CHARACTER) {
                        return ((Character) this._value).compareTo((Character) right._value);
                    }

                    if ((right._vt == VT_STRING) && (right.toString().length() == 1)) {
                        return Character.compare(
                                ((Character) this._value).charValue(),
                                ((String) right._value).charAt(0));
                    }

                    return Character.compare(((Character) this._value)
                                    .charValue(),
                            ((Character) right._value).charValue());
                // A string against a non-string uses the right operand's rules and negates the
                // answer: "10" against Integer 9 asks 9 versus "10" as doubles, gets -1 and
                // returns 1. If that reverse comparison throws, the string sorts after with 1.
                case VT_STRING:
                    if (right._vt != VT_STRING) {
                        int rev = 0;
                        try {
                            rev = -right.compareTo(this, ignoreCase);
                            return rev;
                        } catch (SyntaxErrorException e) {
                            return 1;
                        }
                    }

                    // Two strings are ordered by ChinaComparator rather than String.compareTo.
                    String strright = right.getValue().toString();
                    return ChinaComparator.getInstance().compare(
                            this._value.toString(), strright);

                case VT_DATE:
                    // Date and Calendar lefts convert right through toDate or toCalendar, so a
                    // numeric or string right is compared as a date.
                    Date dt = right.toDate();
                    if (((Date) this._value).before(dt)) {
                        return -1;
                    }

                    if (((Date) this._value).after(dt)) {
                        return 1;
                    }

                    return 0;
                case VT_CALENDAR:
                    Calendar cldr = right.toCalendar();
                    if (((Calendar) this._value).before(cldr)) {
                        return -1;
                    }

                    if (((Calendar) this._value).after(cldr)) {
                        return 1;
                    }
                    return 0;

                case VT_VARIANT:
                    return ((Variant) this._value).compareTo(right, ignoreCase);

                case VT_ERROR:
                    int cmp = 0;
                    if ((this._value instanceof SyntaxErrorException)) {
                        cmp = ((SyntaxErrorException) this._value)
                                .compareTo(right._value);
                    } else
                        cmp = ((Exception) this._value).toString().compareTo(
                                right._value.toString());
                    return cmp;
                case VT_BIGINTEGER:
                    return ((BigInteger) this._value)
                            .compareTo(right.toBigInteger());

                case VT_BIGDECIMAL:
                    return ((BigDecimal) this._value)
                            .compareTo(right.toBigDecimal());

                // A boolean sorts before any non-boolean; between booleans true is above false, so
                // true against false gives 1 and false against true gives -1.
                case VT_BOOLEAN:
                    if (right.getVt() != VT_BOOLEAN) {
                        return -1;
                    }
                    boolean bleft = ((Boolean) this._value).booleanValue();
                    boolean bright;
                    try
                    {
                        bright = right.booleanValue();
                    }
                    catch (Exception e)
                    {
                        bright = false;
                    }
                    int il = bleft ? 1 : -1;
                    return bleft == bright ? 0 : il;

                // Currencies are ordered by default fraction digits alone, so two different
                // currencies with the same digit count compare as 0.
                case VT_CURRENCY:
                    int temp = ((Currency) this._value)
                            .getDefaultFractionDigits()
                            - right.toCurrency().getDefaultFractionDigits();
                    if (temp > 0)
                        return 1;
                    if (temp < 0) {
                        return -1;
                    }
                    return 0;
                case VT_OBJECT:
                    ExprErr.goError(64L, ResManager.loadKDString("未知数据类型，无法比较", "Variant_38",
                            "bos-print-engine", new Object[0]));
                    return 0;
                case VT_REFERENCES:
                    return getVariant().compareTo(right, ignoreCase);
            }
            
            return 0;
        }

        return 0;
    }

    /**
     * Any SyntaxErrorException from a conversion becomes -1, so an unconvertible pair sorts this
     * first; lessThan and greaterThan inherit that.
     */
    public int compareTo(Variant right)
    {
        if (right == this) {
            return 0;
        }
        Variant vright = right;
        int ret;
        try {
            ret = compareTo(vright, false);
        } catch (SyntaxErrorException e) {
            ret = -1;
        }
        return ret;
    }

    public int compareToIgnoreCase(Variant right) throws SyntaxErrorException {
        return compareTo(right, true);
    }

    /**
     * Scalar left values decide by their own kind after right is unwrapped and dereferenced. Kinds
     * 0 to 6 compare as doubles, so Integer 1 equals Double 1.0 and VT_NULL equals 0.
     */
    private boolean equals(Variant right, boolean ignoreCase) throws SyntaxErrorException {
        if (right == this) {
            return true;
        }
        if (right._vt == VT_VARIANT) {
            return equals((Variant) right._value, ignoreCase);
        }
        if (this._vt < 512) {
            right = right.getVariant();
            if (this._vt < 7) {
                return doubleValue() == right.doubleValue();
            }

            char cleft;
            char cright;
            switch (this._vt) {
                case VT_CHARACTER:
                    if (right._vt == VT_CHARACTER) {
                        cleft = ignoreCase ? Character.toUpperCase(((Character) this._value)
                                .charValue()) : ((Character) this._value).charValue();
                        cright = ignoreCase ? Character.toUpperCase(((Character) right._value)
                                .charValue()) : ((Character) right._value).charValue();
                        return cleft == cright;
                    }
                    if ((right._vt == VT_STRING) && (right.toString().length() == 1)) {
                        cleft = ignoreCase ? Character.toUpperCase(((Character) this._value).charValue()) : ((Character) this._value)
                                .charValue();
                        cright = ignoreCase ? Character.toUpperCase(((String) right._value).charAt(0)) : ((String) right._value)
                                .charAt(0);
                        return cleft == cright;
                    }
                    return ((Character) this._value).equals(right._value);
                case VT_BIGDECIMAL:
                    // Uses compareTo, not BigDecimal.equals, so 1.0 equals 1.00 despite the
                    // different scale.
                    return ((BigDecimal) this._value).compareTo(right.toBigDecimal()) == 0;
                case VT_BIGINTEGER:
                    return ((BigInteger) this._value)
                            .equals(right.toBigInteger());

                case VT_BOOLEAN:
                    return ((Boolean) this._value).booleanValue() == right
                            .booleanValue();
                case VT_STRING:
                    if (right._vt == VT_STRING) {
                        String strright = right._value.toString();
                        return ignoreCase ? this._value.toString().equalsIgnoreCase(strright) : this._value.toString().equals(strright);
                    }
                    // A string against a non-string: null is never equal. If both sides are
                    // numeric they compare as numbers, so "1.50" equals Double 1.5: the left
                    // becomes BigDecimal 1.50 and compares with 1.5 through compareTo. Otherwise
                    // the right's string form is compared.
                    Variant vleft = new Variant();
                    Variant vright = new Variant();
                    if (right.isNull())
                        return false;
                    if ((isNumeric(vleft)) && (right.isNumeric(vright))) {
                        return vleft.equals(vright);
                    }
                    String strright = right.toString();
                    return ignoreCase ? ((String) this._value).equalsIgnoreCase(strright) : ((String) this._value).equals(strright);
                case VT_DATE:
                    return ((Date) this._value).equals(right._value);
                case VT_CALENDAR:
                    return ((Calendar) this._value).equals(right._value);
                case VT_CURRENCY:
                    return ((Currency) this._value).equals(right._value);
                case VT_VARIANT:
                    return ((Variant) this._value).equals(right);
                case VT_ERROR:
                    return ((SyntaxErrorException) this._value).equals(right._value);
                case VT_OBJECT:
                    return this._value.equals(right._value);
                // A reference whose target is another reference compares the reference objects
                // themselves.
                case VT_REFERENCES:
                    Variant variant = getVariant();
                    if (variant.isReferences()) {
                        return this._value.equals(right._value);
                    }
                    return variant.equals(right);
            }

            return false;
        }
        // For array, empty and invalid left codes: two invalids are equal, and an empty equals
        // only another empty.
        if ((this._vt == VT_INVALID) && (right._vt == VT_INVALID)) {
            return true;
        }

        if (this._vt == VT_EMPTY) {
            return right._vt == VT_EMPTY;
        }
        // Variant arrays compare element by element in order; reference elements compare their
        // reference objects rather than their targets.
        if (((this._value instanceof Variant[])) && ((right._value instanceof Variant[]))) {
            Variant[] array = (Variant[]) this._value;
            Variant[] array2 = (Variant[]) right._value;
            if (array.length != array2.length) {
                return false;
            }
            for (int i = 0; i < array.length; i++) {
                Variant var = array[i];
                Variant var2 = array2[i];
                if (var.isReferences()) {
                    if (!var._value.equals(var2._value))
                        return false;
                }
                else if (!array[i].equals(array2[i])) {
                    return false;
                }
            }
            return true;
        }
        return this._value.equals(right._value);
    }

    /**
     * Wraps the private form and turns a SyntaxErrorException into false.
     */
    public boolean equals(Variant right) {
        boolean ret = false;
        try {
            ret = equals(right, false);
        } catch (SyntaxErrorException e) {
            ret = false;
        }
        return ret;
    }

    /**
     * Error operands pass through to result as in add; otherwise result receives a VT_BOOLEAN.
     */
    public Variant equals(Variant right, Variant result) throws SyntaxErrorException {
        if (isErrorType(this, right, result)) {
            return result;
        }
        result.setBoolean(equals(right));
        return result;
    }

    /**
     * A non-Variant argument is wrapped with the inferring constructor, so a VT_DOUBLE 5.0 equals
     * Integer 5. A Java null becomes a VT_NULL variant, which a numeric zero such as Integer 0
     * equals. Any exception during the comparison gives false.
     */
    public boolean equals(Object right) {
        if (right == this) {
            return true;
        }
        boolean ret = true;
        Variant vright = null;
        if ((right instanceof Variant))
            vright = (Variant) right;
        else {
            vright = new Variant(right);
        }
        try {
            ret = equals(vright);
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    public boolean equalsIgnoreCase(Variant right) throws SyntaxErrorException
    {
        return equals(right, true);
    }

    /**
     * Uses the public compareTo, so a pair that fails to convert counts as less-than.
     */
    public boolean lessThan(Variant right) throws SyntaxErrorException {
        return compareTo(right) < 0;
    }

    public Variant lessThan(Variant right, Variant result) throws SyntaxErrorException {
        if (isErrorType(this, right, result)) {
            return result;
        }
        result.setBoolean(lessThan(right));
        return result;
    }

    /**
     * A failed conversion gives -1 from compareTo, so it counts as not greater.
     */
    public boolean greaterThan(Variant right) throws SyntaxErrorException
    {
        return compareTo(right) > 0;
    }

    public Variant greaterThan(Variant right, Variant result) throws SyntaxErrorException {
        if (isErrorType(this, right, result)) {
            return result;
        }
        result.setBoolean(greaterThan(right));
        return result;
    }

    /**
     * Fallback for classes without an exact table match, testing with instanceof in a fixed order.
     * An array takes the first arrayType entry it is an instance of, so a java.sql.Date[] gets 524
     * through Date[]. Other objects map to VT_ERROR, VT_DATE, VT_CALENDAR, VT_BIGINTEGER,
     * VT_BIGDECIMAL or VT_VARIANT by subtype, for example a GregorianCalendar to VT_CALENDAR, and
     * anything else becomes VT_OBJECT.
     */
    private int setTypeAdvanced(Object obj, Class type) {
        this._vt = VT_INVALID;
        if (type == null) {
            type = obj.getClass();
        }
        if (type.isArray()) {
            for (int i = 0; i < arrayType.length; i++) {
                if (arrayType[i].isInstance(obj)) {
                    this._vt = vt4ArrayType[i];
                    break;
                }
            }
        } else if ((obj instanceof Exception))
            this._vt = VT_ERROR;
        else if ((obj instanceof Date))
            this._vt = VT_DATE;
        else if ((obj instanceof Calendar))
            this._vt = VT_CALENDAR;
        else if ((obj instanceof BigInteger))
            this._vt = VT_BIGINTEGER;
        else if ((obj instanceof BigDecimal))
            this._vt = VT_BIGDECIMAL;
        else if ((obj instanceof Variant))
            this._vt = VT_VARIANT;
        else {
            this._vt = VT_OBJECT;
        }
        return this._vt;
    }

    /**
     * Matches the exact runtime class against dataType, then arrayType, before falling back to
     * setTypeAdvanced; the exact match is why subclasses such as GregorianCalendar skip the first
     * table. An Integer gets 3 and a String[] gets 523. obj must be non-null.
     */
    private int setType(Object obj) {
        this._vt = VT_INVALID;
        Class type = obj.getClass();
        int i = 0;
        for (i = 0; i < dataType.length; i++) {
            if (dataType[i] == type) {
                this._vt = vt4DataType[i];
                break;
            }
        }
        if (this._vt == VT_INVALID) {
            for (i = 0; i < arrayType.length; i++) {
                if (arrayType[i] == type) {
                    this._vt = vt4ArrayType[i];
                    break;
                }
            }
        }
        if (this._vt == VT_INVALID) {
            setTypeAdvanced(obj, type);
        }
        return this._vt;
    }

    /**
     * Checks left before right, so when both are errors the left one ends up in result.
     */
    private boolean isErrorType(Variant left, Variant right, Variant result)
            throws SyntaxErrorException {
        return (left.isErrorType(result)) || (right.isErrorType(result));
    }

    /**
     * Detects an error held directly or behind one reference and copies that error variant into
     * result; a reference to a reference is not followed further.
     */
    private boolean isErrorType(Variant result) {
        if (this._vt == VT_ERROR) {
            result.setVariant(this);
            return true;
        }
        if (this._vt == VT_REFERENCES) {
            Variant value = ((IVarReferences) this._value).getValue();
            if (value._vt == VT_ERROR) {
                result.setVariant(value);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Computed lazily and cached: a null value hashes to its type code, a Variant[] combines
     * element hashes with the multiplier 31, and any other value XORs its own hash with the type
     * code. A hash that comes out as 0, such as for a VT_NULL variant, looks uncomputed and is
     * recomputed on every call.
     */
    public int hashCode() {
        if (this._hashCode == 0) {
            if (this._value == null)
            	this._hashCode = this._vt;
            else if ((this._value instanceof Variant[])) {
                Variant[] array = (Variant[]) this._value;
                int h = 0;
                for (int i = 0; i < array.length; i++)
                {
                    h = h * 31 + array[i].hashCode();
                }
                this._hashCode = h;
            } else {
            	this._hashCode = this._value.hashCode() ^ this._vt;
            }
        }
        return this._hashCode;
    }

	/**
	 * Returns true for every value.
	 */
	public boolean isCanPrint() {
    	return Boolean.TRUE;
    }


	/**
	 * Returns the same stored object as getValue, without dereferencing references.
	 */
	public Object getRealValue() {
		return this._value;
	}

}
