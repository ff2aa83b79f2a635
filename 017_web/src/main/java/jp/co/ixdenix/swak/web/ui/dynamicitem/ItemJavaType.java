/*
 * Names the value types a dynamic UI item may hold and maps each to its Java class for building
 * components.
 */
package jp.co.ixdenix.swak.web.ui.dynamicitem;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * UI項目が持つ値の型を規定します。
 * 
 */
public enum ItemJavaType {
  /**
   * 文字列
   */
  String,
  /**
   * 真偽値
   */
  Boolean,
  /**
   * 長整数
   */
  Long,
  /**
   * 浮動小数
   */
  Doble,
  /**
   * 可変長整数
   */
  BigInteger,
  /**
   * 可変長実数
   */
  BigDecimal;

  /**
   * enumに定義されている値から、UIコンポーネント動的生成のための型情報を取得します。
   * 
   * @return 該当するJavaの予約型
   */
  public Class<?> getType() {
    // Every constant has a case, so the default branch is reached only for a constant added
    // without one; Doble maps to Double.class.
    switch (this) {
    case String:
      return java.lang.String.class;
    case Boolean:
      return Boolean.class;
    case Long:
      return Long.class;
    case Doble:
      return Double.class;
    case BigInteger:
      return BigInteger.class;
    case BigDecimal:
      return BigDecimal.class;
    default:
      throw new UnsupportedOperationException("Unknown ItemJavaType. " + this);
    }
  }
}
