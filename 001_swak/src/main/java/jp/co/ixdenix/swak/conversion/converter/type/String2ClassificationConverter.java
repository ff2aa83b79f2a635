/*
 * Calls a public static valueOf(String) by reflection on the requested target class, so each
 * concrete classification supplies its own lookup. Null or empty input gives null.
 */
package jp.co.ixdenix.swak.conversion.converter.type;

import com.google.common.base.Strings;

import java.lang.reflect.Method;

import jp.co.ixdenix.swak.core.classification.Classification;

import org.apache.commons.beanutils.MethodUtils;

public class String2ClassificationConverter extends TypeConverter<String, Classification>{

	@Override
	protected Classification convertType(String pFrom, Class<Classification> pToType)
			throws Exception {
		Method method = MethodUtils.getAccessibleMethod(pToType, "valueOf", String.class);
		return Strings.isNullOrEmpty(pFrom) ? null : (Classification)method.invoke(null, pFrom);
	}

}
