/*
 * Static helpers for moving data between entities and fixed-length text. They collect fields and
 * methods by reflection up the class hierarchy, and compute and apply padding for single- or
 * double-byte widths. They also pick a padding character from a type name and trim trailing
 * characters. Entity properties are copied into a per-thread map. Entities are filled from strings
 * with optional Bean Validation, and every violation is gathered into one CvtVdtException. The
 * per-thread map is registered in ThreadLocalContext and read back at class load, so extract adds
 * to the same map across calls on one thread, and nothing here clears it.
 */
package jp.co.ixdenix.swak.file.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;

import jp.co.ixdenix.swak.conversion.accessor.BeanAccessException;
import jp.co.ixdenix.swak.conversion.accessor.BeanAccessor;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.thread.ThreadLocalContext;
import jp.co.ixdenix.swak.file.exception.CvtVdtException;
import jp.co.ixdenix.swak.util.message.MessageBuilder;
import jp.co.ixdenix.swak.util.string.StringUtil;

/**
 * 
 * <pre>
 * 	基底変換処理クラス
 * </pre>
 * 
 *
 */
public class BaseConvertUtil {

	/**
	 * フィールド格納マップ
	 */
	protected static final ThreadLocal<Map<String, Object>> tlPropertyMap;

	static {
		// Registering must come before the read below; initialValue gives each thread its own new
		// HashMap.
		ThreadLocalContext.put(BaseConvertUtil.class, new ThreadLocal<Map<String, Object>>() {
			@Override
			protected Map<String, Object> initialValue() {
				return new HashMap<>();
			}
		});

		tlPropertyMap = ThreadLocalContext.get(BaseConvertUtil.class);
	}

	/**
	 * エンティティに設定されている親フィールドも含め、全フィールドを取得します。
	 * 
	 * @param entityClass
	 *            エンティティクラス
	 * @return エンティティに含まれるフィールド
	 */
	protected static Field[] findAllFields(final Class<?> entityClass) {

		final Map<String, Field> fields = new HashMap<>();
		findAllFields(entityClass, fields);

		// The array order follows HashMap iteration and is not defined.
		return fields.values().toArray(new Field[fields.values().size()]);
	}

	/**
	 * エンティティに設定されている親フィールドも含め、全フィールドを取得します。
	 * 
	 * @param entityClass
	 *            エンティティクラス
	 * @param fields
	 *            フィールドマップ
	 */
	protected static void findAllFields(final Class<?> entityClass, final Map<String, Field> fields) {

		// The walk stops at Object, so Object's own members are never included.
		if (entityClass == Object.class) {
			return;
		}

		final Field[] fs = entityClass.getDeclaredFields();
		for (final Field f : fs) {
			// The walk goes from the subclass upward, so a subclass field hides any same-named
			// superclass field.
			if (!fields.containsKey(f.getName())) {
				fields.put(f.getName(), f);
			}
		}

		findAllFields(entityClass.getSuperclass(), fields);
	}

	/**
	 * エンティティに設定されている親フィールドのメソッドも含め、全メソッドを取得します。
	 * 
	 * @param entityClass
	 *            エンティティクラス
	 * @return エンティティに含まれるメソッド
	 */
	protected static Method[] findAllMethods(final Class<?> entityClass) {

		final Map<String, Method> methods = new HashMap<>();
		findAllMethods(entityClass, methods);

		return methods.values().toArray(new Method[methods.values().size()]);
	}

	/**
	 * エンティティに設定されている親フィールドのメソッドも含め、全メソッドを取得します。
	 * 
	 * @param entityClass
	 *            エンティティクラス
	 * @param methods
	 *            メソッドマップ
	 */
	private static void findAllMethods(final Class<?> entityClass, final Map<String, Method> methods) {

		if (entityClass == Object.class) {
			return;
		}

		final Method[] ms = entityClass.getDeclaredMethods();
		for (final Method m : ms) {
			// Methods are keyed by name alone, so overloads collapse to one entry: a subclass
			// declaration wins, and within one class the first one getDeclaredMethods returns
			// wins.
			if (!methods.containsKey(m.getName())) {
				methods.put(m.getName(), m);
			}
		}

		findAllMethods(entityClass.getSuperclass(), methods);
	}

	/**
	 * 指定カラムの余白長さを取得します。
	 * 
	 * @param objColValue オブジェクトのカラム値
	 * @param colLength カラム長さ
	 * @param multiByteFlg マルチバイトフラグ
	 * @param headMultiByteFlg ヘッダマルチバイトフラグ
	 * @return 余白長さ
	 */
	protected static int getPaddingLength(Object objColValue, int colLength, boolean multiByteFlg, boolean headMultiByteFlg) {

		String strColValue = "";
		// nullの場合は空で処理する
		if (objColValue == null) {
			strColValue = "";
		} else {
			strColValue = objColValue.toString();
		}

		int remainder = 0;
		// With multiByteFlg the column width is measured as colLength * 2 against lenB of the
		// value; for example, colLength 5 and lenB 6 give a remainder of 4.
		if (multiByteFlg) {
			if (headMultiByteFlg) {
				// 全角半角混在チェック
				if (strColValue.length() * 2 != StringUtil.lenB(strColValue)) {
					throw new RuntimeException("full-width and half-width are both can't exist.");
				}
			}
			remainder = (colLength * 2) - StringUtil.lenB(strColValue);

		} else {
			if (headMultiByteFlg) {
				// 全角半角混在チェック
				if (strColValue.length() != StringUtil.lenB(strColValue)) {
					throw new RuntimeException("full-width and half-width are both can't exist.");
				}
			}
			// Without multiByteFlg the remainder is in plain chars, e.g. 5 - 3 = 2.
			remainder = colLength - strColValue.length();
		}

		if (remainder < 0) {
			throw new IllegalStateException("the length of data is more than fixed-length.");
		}

		return remainder;
	}

	/**
	 * 移送するデータを文字列に変換します。
	 * 
	 * @param objColValue カラム情報
	 * @param multiByteFlg マルチバイトフラグ
	 * @param headMultiByteFlg ヘッダマルチバイトフラグ
	 * @param remainder 余白の長さ
	 * @param padChar 余白文字
	 * @return 変換済み情報
	 */
	protected static String padding(Object objColValue, final boolean multiByteFlg, final boolean headMultiByteFlg, final int remainder,
			final char padChar) {

		final StringBuilder sb = new StringBuilder();

		int remainderLgh = remainder;

		String strColValue = "";
		// nullの場合は空で処理する
		if (objColValue == null) {
			strColValue = "";
		} else {
			strColValue = objColValue.toString();
		}

		// With both flags the remainder is in lenB units, so it is halved into pad characters; 4
		// gives 2, and an odd remainder such as 3 gives 1.
		if (headMultiByteFlg && multiByteFlg) {
			remainderLgh = remainderLgh / 2;
		}

		for (int i = 0; i < remainderLgh; i++) {
			sb.append(padChar);
		}

		// The sign rule is the same as for single-byte zero padding: "-7" with two zeros becomes
		// "-007".
		if (padChar == '0') {
			if (strColValue.startsWith("-")) {
				return "-" + sb.toString() + strColValue.substring(1);
			}
			return sb.toString() + strColValue;

		}

		return strColValue + sb.toString();
	}

	/**
	 * PropertyをMapに変換します。
	 * 
	 * @param <T>
	 * @param entity Entity情報
	 * @param cols カラム名情報
	 */
	protected static <T> void extract(final T entity, final Set<String> cols) {

		final BeanAccessor beanAccessor = SWAKInjector.getInstance(BeanAccessor.class);

		try {

			for (final String col : cols) {
				// Each property is stored under its column name, and keys from earlier calls on
				// this thread stay in the map.
				tlPropertyMap.get().put(col, beanAccessor.getProperty(entity, col, Object.class));
			}

		} catch (final Exception e) {
			// Any failure, checked or not, is wrapped in a RuntimeException with its cause kept.
			throw new RuntimeException("Unexpected error while extracting data from entity.", e);
		}
	}

	/**
	 * 文字列トリム
	 * 
	 * @param value 対象文字列
	 * @param trimChar 左寄せの文字列
	 * @return 変換後の文字列
	 */
	protected static String trim(final String value, final char trimChar) {

		final int index = value.lastIndexOf(trimChar);

		// lastIndexOf equals length - 1 only when the last char is trimChar, so a value without
		// that trailing char returns untouched; for "" both sides are -1, and the loop leaves it
		// empty.
		if (index != value.length() - 1) {
			return value;
		}

		final StringBuilder sb = new StringBuilder(value);

		// Only trailing characters are removed: "AB  " with ' ' becomes "AB", while leading ones
		// stay.
		while (sb.length() > 0 && sb.charAt(sb.length() - 1) == trimChar) {
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
	}

	/**
	 * 該当する余白文字を取得します。
	 * 
	 * <pre>
	 * 数値型の場合は「0」を固定とします。
	 * </pre>
	 * 
	 * @param <T>
	 * @param colValue カラム情報
	 * @param type クラス型
	 * @param paddingChar 余白文字
	 * @param paddingMultiByte 余白マルチバイト文字
	 * @param multiByteFlg マルチバイトフラグ
	 * @param headMultiByteFlg ヘッダマルチバイトフラグ
	 * @return 余白文字
	 */
	protected static <T> char getPaddingchar(final Object colValue, final String type, final char paddingChar, final char paddingMultiByte,
			final boolean multiByteFlg, final boolean headMultiByteFlg) {
		// java.lang系
		// 数字の場合は「0」で埋める
		if (type.indexOf("Integer") > 0 || type.indexOf("Double") > 0 || type.indexOf("Long") > 0) {
			// A null numeric value pads with the configured character, since it is written as an
			// empty string.
			if (null == colValue) {
				return paddingChar;
			} else {
				return '0';
			}
		}
		// 数字の場合は「0」で埋める
		if (type.indexOf("BizNumber") > 0 || type.indexOf("BizRate") > 0) {
			if (null == colValue) {
				return paddingChar;
			} else {
				return '0';
			}
		}
		// BizCurrency型はサポート外
		if (type.indexOf("BizCurrency") > 0) {
			throw new RuntimeException("BizCurrency type can't used.");
		}
		// Boolean型はサポート外
		if (type.indexOf("Boolean") > 0) {
			throw new RuntimeException("Boolean type can't used.");
		}
		// byte[]はサポート外
		if (type.indexOf("[B") >= 0) {
			throw new RuntimeException("byte[] type can't used.");
		}
		// 日付型は余白文字で埋める
		if (type.indexOf("BizDate") > 0 || type.indexOf("BizDateYM") > 0 || type.indexOf("BizDateMD") > 0 || type.indexOf("BizDateY") > 0) {
			return paddingChar;
		}

		// The multi-byte padding character is used only when both flags are set; in every other
		// case the single-byte character is used.
		if (headMultiByteFlg && multiByteFlg) {
			return paddingMultiByte;
		}

		return paddingChar;
	}

	/**
	 * <pre>
	 * 	Entity にデータを流し込みます。
	 * 
	 * 	Null,BeanAccessor利用可能。
	 * </pre>
	 * 
	 * @param <E>
	 * @param entity Entity
	 * @param datas データ
	 * @param validationFlg バリデーションフラグ
	 * @throws CvtVdtException 変換、検証例外
	 * @throws BeanAccessException Bean変換例外
	 */
	protected static <E> void populate(final E entity, final Map<String, String> datas, final boolean validationFlg)
			throws CvtVdtException, BeanAccessException {
		List<CvtVdtException.Message> messages = null;
		final BeanAccessor beanAccessor = SWAKInjector.getInstance(BeanAccessor.class);

		// All properties are set before validating, so the entity holds the new values even when a
		// CvtVdtException follows.
		beanAccessor.setProperties(entity, datas);

		if (validationFlg) {
			// Each key is validated separately, and every violation from every property is
			// collected before one exception is thrown.
			for (final String name : datas.keySet()) {
				final Validator validator = SWAKInjector.getInstance(Validator.class);

				final Set<ConstraintViolation<E>> cvSet = validator.validateProperty(entity, name);

				if (cvSet != null && !cvSet.isEmpty()) {

					if (messages == null) {
						messages = new ArrayList<>();
					}

					for (final ConstraintViolation<E> cv : cvSet) {
						messages.add(buildValidationMessage(cv));
					}
				}

			}
		}

		// messages stays null when there are no violations, and then nothing is thrown.
		if (messages != null) {
			throw new CvtVdtException(messages.toArray(new CvtVdtException.Message[messages.size()]));
		}

	}

	/**
	 * MessageBuilderを取得します。
	 * 
	 * @return MessageBuilder
	 */
	protected static MessageBuilder getMessageBuilder() {
		return SWAKInjector.getInstance(MessageBuilder.class);
	}

	/**
	 * メッセージMapを構築します。
	 * 
	 * @param <E>
	 * @param cv ConstraintViolation
	 * @return 構築済みMap
	 */
	protected static <E> Map<String, Object> buildMessageArgs(final ConstraintViolation<E> cv) {

		final Map<String, Object> args = new HashMap<>();

		if (cv.getConstraintDescriptor().getAttributes() != null) {
			// Constraint attributes go in first, so the three fixed keys below overwrite any
			// attributes with the same names.
			args.putAll(cv.getConstraintDescriptor().getAttributes());
		}

		args.put("item-id", "{" + cv.getPropertyPath().toString() + "}");
		args.put("original-value", cv.getInvalidValue());
		// The row index is always 1 here.
		args.put("row-index", 1);

		return args;
	}

	/**
	 * Validationメッセージを構築します。
	 * 
	 * @param cv ConstraintViolation
	 * @return メッセージオブジェクト
	 */
	protected static <E> CvtVdtException.Message buildValidationMessage(final ConstraintViolation<E> cv) {
		final MessageBuilder msgBuilder = getMessageBuilder();
		// プロパティ指定とエラーメッセージ連結
		final String message = "項目名:" + cv.getPropertyPath() + " " + msgBuilder.buildMessage(cv.getMessage(), buildMessageArgs(cv));

		return new CvtVdtException.Message(message, CvtVdtException.MessageType.VALIDATION);
	}
}
