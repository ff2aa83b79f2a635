/*
 * Serializable label and value bean; Lombok generates accessors, equals, hashCode, toString, and
 * both the empty and the all-arguments constructors.
 */
package jp.co.ixdenix.swak.web.ui;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * ユーザー定義選択肢のラベルと値の組です。
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LabelValuePair implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 表示ラベル */
	private String label;

	/** 値 */
	private String value;
}
