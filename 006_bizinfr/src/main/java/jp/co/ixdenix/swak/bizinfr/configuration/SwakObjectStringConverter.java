/*
 * Converts SWAK value types to and from the strings used in Betwixt XML mapping, and passes every
 * other type to DefaultObjectStringConverter. objectToString writes enums by constant name,
 * BizCurrency and BizRate as "value;qualifier", and StringValuedEnum, BizDate and BizNumber by
 * toString. stringToObject reverses this by dispatching on the target class. Most branches call a
 * static valueOf factory on that class through reflection. Any reflection failure is rethrown
 * wrapped in a RuntimeException.
 */
package jp.co.ixdenix.swak.bizinfr.configuration;

import com.google.common.base.Strings;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;

import jp.co.ixdenix.swak.core.classification.StringValuedEnum;
import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.number.BizCurrency;
import jp.co.ixdenix.swak.number.BizNumber;
import jp.co.ixdenix.swak.number.BizRate;
import jp.co.ixdenix.swak.number.currencytype.BizCurrencyTypes;
import jp.co.ixdenix.swak.number.currencytype.CurrencyType;

import org.apache.commons.betwixt.expression.Context;
import org.apache.commons.betwixt.strategy.DefaultObjectStringConverter;

/**
 * SWAK用のオブジェクト、文字列変換戦略。<br>
 * SWAKでのネイティブなオブジェクトと文字列変換を行う。<br>
 * 
 * {@link BizDate}, {@link BizCurrency}, {@link BizNumber}, {@link Enum}は独自の変換を行い、その他は{@link DefaultObjectStringConverter}に変換に任す。<br>
 * 
 */
public class SwakObjectStringConverter extends DefaultObjectStringConverter {

    private static final long serialVersionUID = 9216203593088065507L;

    /**
     * {inheritdoc}
     */
    @Override
    public String objectToString(Object object, Class type, String flavour, Context context) {
        // The instanceof checks run in order and the first match wins, so a value matching several
        // branches takes the earliest one.
        String value = null;
        // name() is used rather than toString() because some enums override toString. ErrorMsgKbn,
        // for example, lowercases it, and Enum.valueOf on the reading side needs the exact
        // constant name.
        if (object instanceof Enum) {
            // enum
            value = ((Enum<?>) object).name();
        } else if (object instanceof StringValuedEnum) {
            // StringValuedEnum
            value = object.toString();
        } else if (object instanceof BizDate) {
            // BizDateは専用にパース
            value = object.toString();
        } else if (object instanceof BizCurrency) {
            // BizCurrencyは専用にパース
            value = ((BizCurrency) object).toString() + ";" //$NON-NLS-1$
                + ((BizCurrency) object).getType().toString();
        } else if (object instanceof BizRate) {
            // BizRateは専用にパース
            value = ((BizRate) object).toString() + ";" //$NON-NLS-1$
                + ((BizRate) object).getMode().toString();
        } else if (object instanceof BizNumber) {
            // BizNumberは専用にパース
            value = object.toString();
        } else {
            // The three-argument parent method is called, so the flavour argument is not passed
            // on.
            value = super.objectToString(object, type, context);
        }

        return value;
    }

    /**
     * {inheritdoc}
     */
    @Override
    public Object stringToObject(String value, @SuppressWarnings("rawtypes") Class type,
            org.apache.commons.betwixt.expression.Context context) {
        Object object = null;
        // A null or empty string becomes null. A name with no matching constant makes Enum.valueOf
        // throw IllegalArgumentException.
        if (Enum.class.isAssignableFrom(type)) {
            // Enumの場合
            object = Strings.isNullOrEmpty(value) ? null
                : Enum.valueOf(type, value);
        } else if (StringValuedEnum.class.isAssignableFrom(type)
            || BizDate.class.isAssignableFrom(type)) {
            // StringValuedEnum, BizDate 場合、文字列からのインスタンス化
            try {
                // The static valueOf(String) is looked up on the concrete target class, so a
                // subclass's own factory is used. The null receiver is correct because the method
                // is static.
                object = type.getMethod("valueOf", //$NON-NLS-1$
                    new Class[] {
                        String.class
                    }).invoke(null, new Object[] {
                    value
                });
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (SecurityException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                // InvocationTargetException carries whatever the valueOf factory itself threw, so
                // the real cause sits two levels down in the wrapped exception.
                throw new RuntimeException(e);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            }
        } else if (BizCurrency.class.isAssignableFrom(type)) {
            // BizCurrencyはXML文字列の特殊な形式からのインスタンス化
            if (Strings.isNullOrEmpty(value)) {
                return object;
            }
            // For example "1,234;X" splits into "1,234" and "X". String.split drops trailing empty
            // parts, so "1,234;" yields only "1,234".
            String[] strValue = value.toString().split(";"); //$NON-NLS-1$
            if (strValue == null) {
                return object;
            }
            // Takes this branch when the amount part is empty (";X") or when both amount and
            // currency part are present. A bare amount such as "1,234" falls to the else branch.
            // In this branch the second part is resolved as a CurrencyTypeEnum constant name and
            // converted to its CurrencyType.
            if (Strings.isNullOrEmpty(strValue[0]) || strValue.length == 2
                && !Strings.isNullOrEmpty(strValue[1])) {
                // 値を保持していない、または、値と通貨区分の両方を保持している場合
                CurrencyType currType = Enum.valueOf(BizCurrencyTypes.CurrencyTypeEnum.class,
                    strValue[1]).getType();
    
                // With an empty amount, an optional currency value that carries only the currency
                // type is returned.
                if (Strings.isNullOrEmpty(strValue[0])) {
                    // 値を保持していないが、通貨区分を保持している場合
                    return BizCurrency.optional(currType);
                } else {
                    // 値と通貨区分の両方を保持している場合
                    try {
                        object = type.getMethod(
                            "valueOf", //$NON-NLS-1$
                            new Class[] {
                                Number.class, CurrencyType.class
                            })
                            .invoke(
                                null,
                                new Object[] {
                                    new BigDecimal(strValue[0].replaceAll(",", "")), currType //$NON-NLS-1$ //$NON-NLS-2$
                                });
                    } catch (IllegalArgumentException e) {
                        throw new RuntimeException(e);
                    } catch (SecurityException e) {
                        throw new RuntimeException(e);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e);
                    } catch (NoSuchMethodException e) {
                        throw new RuntimeException(e);
                    }
                }
            } else {
                // 値のみを保持している場合、値のみでインスタンス化
                return BizCurrency.valueOf(new BigDecimal(strValue[0].replaceAll(",", ""))); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else if (BizRate.class.isAssignableFrom(type)) {
            // BizRateはXML文字列の特殊な形式(ex: "0.05;AS_IS")からのインスタンス化
            if (Strings.isNullOrEmpty(value)) {
                return object;
            }
            String[] strValue = value.toString().split(";"); //$NON-NLS-1$
            if (strValue == null) {
                return object;
            }
            // Same layout as currency, as in "0.05;AS_IS", except that a literal "null" second
            // part is treated as no rounding mode. So "0.05;null" is parsed as a bare value.
            if (Strings.isNullOrEmpty(strValue[0]) || strValue.length == 2
                && null != strValue[1] && !"null".equals(strValue[1])) { //$NON-NLS-1$
                // 値を保持していない、または、値と丸め区分の両方を保持している場合
                BizRate.RateMode mode = Enum.valueOf(BizRate.RateMode.class, strValue[1]);

                if (Strings.isNullOrEmpty(strValue[0])) {
                    // 値を保持していないが、丸め区分を保持している場合
                    return BizRate.optional(mode);
                } else {
                    // 値と丸め区分の両方を保持している場合
                    try {
                        object = type.getMethod(
                            "valueOf", //$NON-NLS-1$
                            new Class[] {
                                Number.class, BizRate.RateMode.class
                            })
                            .invoke(
                                null,
                                new Object[] {
                                    new BigDecimal(strValue[0]), mode
                                });
                    } catch (IllegalArgumentException e) {
                        throw new RuntimeException(e);
                    } catch (SecurityException e) {
                        throw new RuntimeException(e);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e);
                    } catch (NoSuchMethodException e) {
                        throw new RuntimeException(e);
                    }
                }
            } else {
                // 値のみを保持している場合、値のみでインスタンス化
                return BizRate.valueOf(new BigDecimal(strValue[0]));
            }
        } else if (BizNumber.class.isAssignableFrom(type)) {
            // BizNumberはカンマ付き文字列からのインスタンス化
            if (Strings.isNullOrEmpty(value)) {
                // An empty string yields an optional BizNumber, whereas the enum, currency and
                // rate branches return null for empty input.
                return BizNumber.optional();
            } else {
                try {
                    object = type.getMethod(
                        "valueOf", // //$NON-NLS-1$
                        new Class[] {
                            Number.class
                        }).invoke(
                        null,
                        new Object[] {
                            new BigDecimal(value.toString().replaceAll(",", "")) //$NON-NLS-1$ //$NON-NLS-2$
                        });
                } catch (IllegalArgumentException e) {
                    throw new RuntimeException(e);
                } catch (SecurityException e) {
                    throw new RuntimeException(e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            // Any type not handled above goes to the default Betwixt conversion.
            object = super.stringToObject(value, type, context);
        }

        return object;
    }
}
