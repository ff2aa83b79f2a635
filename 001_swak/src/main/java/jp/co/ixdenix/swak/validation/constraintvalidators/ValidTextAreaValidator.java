/*
 * Checks a text-area string against a row limit and a per-row length limit that initialize reads
 * from the annotation, so it must run first. isValid picks one line separator, splits on it, and
 * rejects text with more rows than maxRow or any row longer than maxLength; null passes.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.ixdenix.swak.validation.constraints.ValidTextArea;

/**
 * テキストエリアが正当かどうか検証する。
 * テキストエリアが空文字の場合はtrueとする。
 * 
 */
public class ValidTextAreaValidator implements ConstraintValidator<ValidTextArea, String> {

	private int maxLength;
	
	private int maxRow;

	/* (非 Javadoc)
	 * @see javax.validation.ConstraintValidator#initialize(java.lang.annotation.Annotation)
	 */
	@Override
	public void initialize(final ValidTextArea constraintAnnotation) {
		maxLength = constraintAnnotation.length();
		maxRow = constraintAnnotation.rows();
	}

	/* (非 Javadoc)
	 * @see javax.validation.ConstraintValidator#isValid(java.lang.Object, javax.validation.ConstraintValidatorContext)
	 */
	@Override
	public boolean isValid(final String value,
			final ConstraintValidatorContext context) {
		if (value == null) {
			return true;
		}
		// 改行コードを取得(最初に見つけたものとする)
		String lineSeparator = null;
		// Only the first match in this order is used. For "a\r\nb\nc" the split is on CRLF alone,
		// giving two rows, "a" and "b\nc", and the second row's length of 3 includes the LF.
		if (value.indexOf("\r\n") != -1) {
			lineSeparator = "\r\n";
		} else if (value.indexOf("\r") != -1) {
			lineSeparator = "\r";
		} else if (value.indexOf("\n") != -1) {
			lineSeparator = "\n";
		}
		String[] strRows;
		if (lineSeparator != null) {
			// A negative limit keeps trailing empty strings, so "a\n\n" counts as three rows.
			strRows = value.split(lineSeparator, -1);
		} else {
			strRows = new String[] { value };
		}
		if (strRows.length > maxRow) {
			return false;
		}
		for (String row : strRows) {
			// length counts UTF-16 code units, so a surrogate pair counts as two characters.
			if (row.length() > maxLength) {
				return false;
			}
		}
		return true;
	}

}
