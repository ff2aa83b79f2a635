/*
 * Builds holiday groups and their patterns from text definitions and keeps them in one map keyed
 * by holiday code. Subclasses call addGroup before addPattern, because addPattern rejects a code
 * whose group is not yet registered. addPattern finds the pattern class by name and turns the
 * semicolon-separated parameter text into typed values. It then puts the parent group, the
 * effective range and the legal flag in front of those values as the name lists require, finds a
 * public constructor by reflection and adds the new pattern to the parent group.
 */
package jp.co.ixdenix.swak.date.reader;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jp.co.ixdenix.swak.core.exception.ExIllegalArgumentException;
import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.DayOfWeek;
import jp.co.ixdenix.swak.date.HolidayGroup;
import jp.co.ixdenix.swak.date.HolidayInfoReader;
import jp.co.ixdenix.swak.date.HolidayPattern;
import jp.co.ixdenix.swak.date.exception.NoHolidayGroupFoundException;
import jp.co.ixdenix.swak.date.holiday.pattern.AbstractHolidayPattern;

/**
 * Holiday Information reader
 * 
 * This class implement of creating holiday patterns by parameters.
 * 休日パターンをパラメータから生成する実装です。
 * 
 */
public abstract class AbstractHolidayInfoReader implements HolidayInfoReader {

    /**
     * These patterns take the legal holiday flag as the first parameter.
     * これらのパターン(指定日, 毎年指定日, 第n曜日)は法令休日フラグを引数に取る
     */
    private static final String[] needLegalParamPatterns__ = {
        "SpecificDay",
        "SpecificDayEveryYear",
        "SpecificDayOfWeek"
    };

    /**
     * These patterns take no effective range parameters.
     * これらのパターンは適用開始日、適用終了日を引数に取らない
     */
    private static final String[] noStartEndDatePatterns__ = {
        "OtherHolidayGroup",
        "SpecificDay"
    };

    /**
     * In case of these patterns, the parent group is passed
     * as the first argument.
     * 親の祝日グループを直接参照する引数を取る
     */
    private static final String[] refsParentGroupPatterns__ = {
    	"SubstituteHoliday1",
        "SubstituteHoliday2",
        "NationalHoliday"
    };

    /**
     * Accepts an optional minus sign and one to ten digits as the whole token; a ten-digit value
     * beyond int range still matches, and Integer.valueOf then throws NumberFormatException.
     */
    private final static Pattern patInteger__ = Pattern
            .compile("-?\\d{1,10}");

    /**
     * A year/month/day token of 1-4, 1-2 and 1-2 digits, with up to two non-digit characters
     * allowed in front, such as "2020/3/20"; bare digits never get here because the integer test
     * runs first.
     */
    private final static Pattern patDate__ = Pattern
            .compile("[^\\d]{0,2}?\\d{1,4}/\\d{1,2}/\\d{1,2}");

    /**
     * Matches only these exact, case-sensitive English names; the text is handed unchanged to
     * DayOfWeek.valueOf.
     */
    private final static Pattern patDayOfWeek__ = Pattern
            .compile("Sunday|Monday|Tuesday|Wednesday|Thursday|Friday|Saturday");

    /**
     * Filled by addGroup and read by addPattern and mkParams; registering a code again replaces
     * the group object, and patterns already attached to the old object stay with it.
     */
    private final Map<String, HolidayGroup> holidayGroupMap = new HashMap<String, HolidayGroup>();

    @Override
    public Map<String, HolidayGroup> getHolidayGroupMap() {
        // Returns the map instance itself, so callers see groups added later.
        return holidayGroupMap;
    }

    protected void addGroup(String pHolidayCode, String pDispName, String pDescription) {
    	// HashMap.put, so a duplicate code silently overwrites the earlier group.
    	holidayGroupMap.put(pHolidayCode, new HolidayGroup(pHolidayCode, pDispName, pDescription));
    }

    protected void addPattern(String pHolidayCode, boolean pLegal,
            BizDate pStartDate, BizDate pEndDate, String pPatternName,
            String pParamStr, String pDispName, String pDescription) throws Throwable {

    	// The group must already exist, so the group definitions have to be loaded before any
    	// pattern that uses their code.
    	if (!holidayGroupMap.containsKey(pHolidayCode)) {
            throw new NoHolidayGroupFoundException(pHolidayCode);
        }
    	HolidayGroup parent = holidayGroupMap.get(pHolidayCode);

        Class<HolidayPattern> patternClass = getHolidayPatternClass(pPatternName);

        List<Object> paramList = mkParams(patternClass, pParamStr, holidayGroupMap);

        // 親の祝日グループを直接参照する引数は特別扱い
        for (String pattern : refsParentGroupPatterns__) {
            // Each prefix is inserted at index 0 in turn (parent group, then range, then legal
            // flag), so the final order is legal flag, start, end, parent group, parsed values;
            // e.g. SubstituteHoliday1 with no parameter text becomes [start, end, parent], which
            // fits its (BizDate, BizDate, HolidayGroup) constructor.
            if (pPatternName.equals(pattern)) {
                // 親グループを引数の先頭に追加
                paramList.add(0, parent);
                break;
            }
        }

        // 引数の先頭に 適用開始、適用終了
        boolean needStartEndDate = true;
        for (String pattern : noStartEndDatePatterns__) {
            if (pPatternName.equals(pattern)) {
                needStartEndDate = false;
                break;
            }
        }
        // Start and end may be null when the source leaves them empty; null passes any reference
        // type in searchConstructor.
        if (needStartEndDate) {
            paramList.add(0, pStartDate);
            paramList.add(1, pEndDate);
        }

        // In case of set legal holiday (true, false) at first parameter
        // 法定休日 or 独自定休日
        for (String pattern : needLegalParamPatterns__) {
            if (pPatternName.equals(pattern)) {
                // Example: SpecificDayOfWeek with "5;2;Sunday" ends as [legal, start, end, 5, 2,
                // Sunday], fitting its (boolean, BizDate, BizDate, int, int, DayOfWeek)
                // constructor.
                paramList.add(0, pLegal);
                break;
            }
        }

        // コンストラクタ
        Object[] params = paramList.toArray(new Object[paramList.size()]);
        // Throws ExIllegalArgumentException when no public constructor fits the assembled values.
        Constructor<HolidayPattern> ctrt = searchConstructor(patternClass,
                params);

        // 生成
        HolidayPattern pattern = ctrt.newInstance(params);
        // Name and description are set after construction because no constructor receives them.
        pattern.setName(pDispName);
        pattern.setDescription(pDescription);

        // 祝日グループに加える
        parent.addPattern(pattern);

    }

    /**
     * Get holiday pattern class.
     * @param pPatternName pattern name
     * @return HolidayPattern class
     * @throws ClassNotFoundException on exception
     */
    private static Class<HolidayPattern> getHolidayPatternClass(
            String pPatternName) throws ClassNotFoundException {

        String fullClassName = null;
        // A dot after the first character marks a fully qualified name; otherwise the pattern
        // package is prefixed, so "SpecificDay" becomes that package plus ".SpecificDay".
        if (pPatternName.indexOf('.') > 0) {
            // フルクラス名
            fullClassName = pPatternName;
        } else {
            // パッケージ名を補完
            fullClassName = AbstractHolidayPattern.class.getPackage().getName()
                    + "." + pPatternName;
        }

        // The cast is unchecked, so whether the loaded class really is a HolidayPattern is not
        // verified here.
        @SuppressWarnings("unchecked")
        Class<HolidayPattern> patternClass = (Class<HolidayPattern>) Class
                .forName(fullClassName);
        return patternClass;

    }

    /**
     * 定義文字列からパターンのコンストラクタ引数の配列を生成します。
     * @param pPatternClass pattern class
     * @param pParamStr 休日定義文字列
     * @param pHolidayGroupMap 休日グループのマップ
     * @return parameter list
     */
    private static List<Object> mkParams(
            @SuppressWarnings("unused") Class<HolidayPattern> pPatternClass,
            String pParamStr, Map<String, HolidayGroup> pHolidayGroupMap) {

        // A LinkedList, since addPattern later inserts several values at the head.
        List<Object> paramList = new LinkedList<Object>();

        // パラメータが無い場合
        if (pParamStr == null || pParamStr.trim().length() == 0) {
            // Null or blank text yields an empty, still modifiable list, so the prefixes alone
            // make up the constructor arguments.
            return paramList;
        }

        String[] params = pParamStr.split(";");
        for (String param : params) {
            param = param.trim();

            // type 推測
            if (patInteger__.matcher(param).matches()) {
                paramList.add(Integer.valueOf(param));
            } else if (patDate__.matcher(param).matches()) {
                paramList.add(BizDate.valueOf(param));
            } else if (patDayOfWeek__.matcher(param).matches()) {
                paramList.add(DayOfWeek.valueOf(param));
            } else {
                // A token of no known shape must be a registered group code; otherwise the whole
                // parameter text and the token go into the exception.
                if (!pHolidayGroupMap.containsKey(param)) {
                    throw new ExIllegalArgumentException(pParamStr, param);
                }
                paramList.add(pHolidayGroupMap.get(param));
            }

        }
        return paramList;
    }

    /**
     * Search constructor that matching on parameters of constructor
     * @param pPatternClass pattern class
     * @param pParams parameters of constructor
     * @return constructor instance
     */
    @SuppressWarnings("unchecked")
    private static Constructor<HolidayPattern> searchConstructor(
            Class<HolidayPattern> pPatternClass, Object[] pParams) {

        // Only public constructors are considered, and the first one that fits wins, in whatever
        // order the reflection array lists them.
        Constructor<?>[] ctrts = pPatternClass.getConstructors();
        for (Constructor<?> ctrt : ctrts) {
            Class<?>[] paramTypes = ctrt.getParameterTypes();
            if (paramTypes.length == pParams.length) {
                boolean match = true;
                for (int i = 0; i < paramTypes.length; i++) {
                    Class<?> type = paramTypes[i];
                    Object param = pParams[i];
                    // A null value skips the type check for that position, so it matches any
                    // parameter type.
                    if (param == null) {
                        continue;
                    }

                    // isInstance is false for primitive parameter types, so a boxed value is
                    // accepted when it is the exact wrapper of that primitive; there is no
                    // widening, so an Integer does not fit a long parameter.
                    if (!type.isInstance(param)) {
                        // プリミティブ型の対応
                        boolean primitiveMatch = false;
                        if (type.isPrimitive()) {
                            if ((type.equals(Boolean.TYPE) && param instanceof Boolean)
                                    || (type.equals(Byte.TYPE) && param instanceof Byte)
                                    || (type.equals(Character.TYPE) && param instanceof Character)
                                    || (type.equals(Short.TYPE) && param instanceof Short)
                                    || (type.equals(Integer.TYPE) && param instanceof Integer)
                                    || (type.equals(Long.TYPE) && param instanceof Long)
                                    || (type.equals(Float.TYPE) && param instanceof Float)
                                    || (type.equals(Double.TYPE) && param instanceof Double)) {
                                primitiveMatch = true;
                            }
                        }
                        if (!primitiveMatch) {
                            match = false;
                            break;
                        }
                    }
                }
                if (match) {
                    return (Constructor<HolidayPattern>) ctrt;
                }
            }
        }

        // Builds the error text: strings are quoted and other values show as value plus simple
        // class name, e.g. "5(Integer), Sunday(DayOfWeek)".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pParams.length; i++) {
            Object param = pParams[i];
            if (i > 0) {
                sb.append(", ");
            }
            if (param == null) {
                sb.append("null");
            } else if (param instanceof String) {
                sb.append('"');
                sb.append(param);
                sb.append('"');
            } else {
                sb.append(param.toString());
                sb.append("(");
                sb.append(param.getClass().getSimpleName());
                sb.append(")");
            }
        }

        throw new ExIllegalArgumentException(String.format(
                "No constructor matches. class=%s params=[%s]", pPatternClass
                        .getSimpleName(), sb.toString()));
    }

}
