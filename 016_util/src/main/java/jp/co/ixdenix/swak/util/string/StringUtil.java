package jp.co.ixdenix.swak.util.string;

import com.google.common.base.Strings;

import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.ixdenix.swak.core.resource.ResourceUtil;

/**
 * 文字列操作にかかわる汎用メソッドを提供します。
 */
public class StringUtil {

  /** 半角空白, 全角空白, 後退, 改ページ, 改行, キャリッジリターン, 水平タブ */
  public static final String TRIM_CHARS = " \u3000\b\u000C\n\r\t";

  /**
   * コンストラクタ
   */
  private StringUtil() {
    // DO NOTHING
  }

  /**
   * 値をクォートします。
   *
   * @param pValue
   *          クォート対象値
   * @return クォート済み文字列
   */
  public static String quote(final Object pValue) {

    if (pValue == null) {
      return null;
    }
    return "'" + pValue + "'";
  }

  /**
   * コレクションの中の最大レングス値を取得します。
   *
   * @param pStrings
   *          コレクション
   * @return 最大レングス値
   */
  public static int maxLength(final Iterable<String> pStrings) {

    int maxLength = -1;
    for (final String s : pStrings) {
      if (s == null) {
        continue;
      }
      if (maxLength >= s.length()) {
        continue;
      }
      maxLength = s.length();
    }
    return maxLength;
  }

  /**
   * コレクションの中の最大レングス値を取得します。
   *
   * @param pStrings
   *          コレクション
   * @return 最大レングス値
   */
  public static int maxLength(final String[] pStrings) {

    int maxLength = -1;
    for (final String s : pStrings) {
      if (s == null) {
        continue;
      }
      if (maxLength < s.length()) {
        maxLength = s.length();
      }
    }
    return maxLength;
  }

  /**
   * 文字列の空白チェック (半角空白, タブ, 改行コード, 全角空白に対応)
   *
   * @param str
   *          処理対象
   * @return {@code null} , 空白 または null の場合 {@code true}、そうでない場合 {@code false}
   */
  public static boolean isNullOrBlank(final String str) {
    return Strings.isNullOrEmpty(lrTrim(str));
  }

  /** 数値判定用 */
  private static final Pattern digitPattern = Pattern
      .compile("^(-?[1-9]\\d*\\.?\\d*)|(-?0\\.\\d*[1-9])|(-?[0])|(-?[0]\\.\\d*)$");

  /**
   * 数値判定
   *
   * @param str
   *          処理対象
   * @return 数値の場合 {@code true}、そうでない場合 {@code false}
   */
  public static boolean isDigit(final String str) {

    if (str == null) {
      return true;
    }

    if (isNullOrBlank(str)) {
      return false;
    }
    return digitPattern.matcher(lrTrim(str)).matches();
  }

  /** toHexString用定義 */
  private static final String hex = "0123456789ABCDEF";

  /**
   * バイト配列をBASE16エンコード文字列に変換する
   *
   * @param bytes
   *          変換元のバイト配列
   * @return BASE16エンコード文字列
   */
  public static String toHexString(final byte[] bytes) {

    if (bytes == null || bytes.length == 0) {
      return "";
    }

    final StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (final byte b : bytes) {
      final int i = b & 0xFF;
      sb.append(hex.charAt(i >> 4)); // 上位4ビット
      sb.append(hex.charAt(i & 0xF)); // 下位4ビット
    }
    return sb.toString();
  }

  /**
   * BASE16エンコード文字列をバイト配列に変換する
   *
   * @param str
   *          BASE16エンコード文字列
   * @return 変換後のバイト配列
   */
  public static byte[] hexToArray(final String str) {

    if (str == null || str.length() == 0) {
      return new byte[0];
    }
    if ((str.length() % 2) != 0) {
      throw new IllegalArgumentException(
          ResourceUtil.getMessageResource(StringUtil.class).getString("StringUtil.hexToArray.IllegalArgument"));
    }

    final byte[] ret = new byte[str.length() / 2];
    for (int i = 0; i < ret.length; ++i) {
      ret[i] = (byte) ((hexCharToInt(str.charAt(i * 2)) * 16) + hexCharToInt(str.charAt((i * 2) + 1)));
    }
    return ret;
  }

  /**
   * 16進数文字の数値変換 <br>
   * ('0' ～ '9', 'A' ～ 'F', 'a' ～ 'f' を変換します)
   *
   * @param c
   *          変換元文字
   * @return 変換後整数(負数は返されません)
   */
  private static int hexCharToInt(final char c) {

    int r = -1;
    if ('0' <= c && c <= '9') {
      r = c - '0';
    } else if ('A' <= c && c <= 'F') {
      r = (c - 'A') + 0xA;
    } else if ('a' <= c && c <= 'f') {
      r = (c - 'a') + 0xA;
    }

    if (r < 0) {
      throw new IllegalArgumentException(
          ResourceUtil.getMessageResource(StringUtil.class).getString("StringUtil.hexCharToInt.IllegalArgument"));
    }
    return r;
  }

  /**
   * キーワードのリプレースを行う
   *
   * @param input
   *          入力文字列
   * @param keywordPattern
   *          キーワードの探索用パターン（キーワード名は、find後の一番目のGroup APIの戻り値として得られるようにすること）
   * @param replacer
   *          置き換え文字列を生成するオブジェクト
   * @param functions
   *          組み込み関数。 不要ならnullを入れること。
   * @return 置き換えられた文字列
   */
  public static String replaceKeywords(final String input, final Pattern keywordPattern, final KeywordReplacer replacer,
      final BuiltInFunctions functions) {

    final Stack<String> functionStack = new Stack<String>();
    final StringBuffer sb = new StringBuffer();
    final Matcher keywordMatcher = keywordPattern.matcher(input);

    while (keywordMatcher.find()) {
      // キーワード名をリプレースに出す。
      String replaceKey = keywordMatcher.group(1);

      // 関数のフィルタリング
      if (functions != null) {
        Matcher functionMatcher;
        while ((functionMatcher = functionExtractorPattern.matcher(replaceKey)).find()) {
          functionStack.push(functionMatcher.group(1));
          replaceKey = functionMatcher.group(2);
        }
      }

      // リプレースの実行
      Object replaced = replacer.replace(replaceKey);

      if (replaced != null) {
        // 関数の実行
        while (functionStack.size() > 0) {
          if (functions != null) {
            final Object result = functions.apply(functionStack.pop(), replaced);
            if (result != null) {
              replaced = result;
            }
          }
        }
      } else {
        // 対象がない場合は元の文字列
        replaced = replaceKey;
        // 未使用の関数を次のキーワードへ持ち越さない
        functionStack.clear();
      }

      keywordMatcher.appendReplacement(sb, Matcher.quoteReplacement(replaced.toString()));
    }
    keywordMatcher.appendTail(sb);

    return sb.toString();
  }

  /**
   * キーワードのリプレースを行う（キーワードの表記は、${keyword}とする。）
   *
   * @param input
   *          入力文字列
   * @param replacer
   *          置き換え文字列を生成するオブジェクト
   * @param functions
   *          組み込み関数。 不要ならnullを入れること。
   * @return 置き換えられた文字列
   */
  public static String replaceKeywords(final String input, final KeywordReplacer replacer,
      final BuiltInFunctions functions) {
    return replaceKeywords(input, keywordReplacePattern, replacer, functions);
  }

  /**
   * キーワードのリプレースを行う
   *
   * Built-in関数は有効になります。
   *
   * @param input
   *          入力文字列
   * @param keywordPattern
   *          キーワードの探索用パターン（キーワード名は、find後の一番目のGroup APIの戻り値として得られるようにすること）
   * @param replacer
   *          置き換え文字列を生成するオブジェクト
   * @return 置き換えられた文字列
   */
  public static String replaceKeywords(final String input, final Pattern keywordPattern,
      final KeywordReplacer replacer) {
    return replaceKeywords(input, keywordPattern, replacer, CaseFormatFunctions.instance);
  }

  /**
   * キーワードのリプレースを行う（キーワードの表記は、${keyword}とする。）
   *
   * Built-in関数は有効になります。
   *
   * @param input
   *          入力文字列
   * @param replacer
   *          置き換え文字列を生成するオブジェクト
   * @return 置き換えられた文字列
   */
  public static String replaceKeywords(final String input, final KeywordReplacer replacer) {
    return replaceKeywords(input, replacer, CaseFormatFunctions.instance);
  }

  /** キーワードのリプレース用パターン */
  private static final Pattern keywordReplacePattern = Pattern.compile("\\$\\{(.+?)\\}");
  /** 関数分析用パターン */
  private static final Pattern functionExtractorPattern = Pattern.compile("(.+?)\\((.+)\\)");

  /**
   * キーワードをリプレースするための処理Interface
   */
  public interface KeywordReplacer {

    /**
     * キーワードのリプレースを行う
     *
     * @param key
     *          キーワード
     * @return 置き換えた文字列
     */
    Object replace(final String key);
  }

  /**
   * 組み込み関数を実装するためのInterface
   */
  public interface BuiltInFunctions {

    /**
     * 指定の関数を適用する
     *
     * @param function
     *          関数名
     * @param param
     *          関数に与えられたパラメータ
     * @return 関数を適用した後結果。関数が対応していない場合や処理結果がnullの場合はnullを返す。
     */
    Object apply(final String function, final Object param);

  }

  /**
   * CaseFormatの結果を活用する組み込み関数集
   *
   * 対応する関数名は次の通りです： lowercase(), UPPERCASE(), lowerCamel(),
   * UpperCamel(), lower_underscore(),
   * UPPER_UNDERSCORE(), lower-hyphen(), UPPER-HYPHEN()
   */
  public static class CaseFormatFunctions implements BuiltInFunctions {

    /**
     * デフォルトインスタンス
     */
    public static final CaseFormatFunctions instance = new CaseFormatFunctions();

    /**
     * 内部インスタンス生成用コンストラクタ
     */
    protected CaseFormatFunctions() {
    }

    @Override
    public Object apply(final String function, final Object param) {

      final String paramStr = param.toString();

      if (function.equalsIgnoreCase("lowercase")) {
        return CaseFormat.LOWER_CASE.of(paramStr);
      } else if (function.equalsIgnoreCase("UPPERCASE")) {
        return CaseFormat.UPPER_CASE.of(paramStr);
      } else if (function.equalsIgnoreCase("lowerCamel")) {
        return CaseFormat.LOWER_CAMEL.of(paramStr);
      } else if (function.equalsIgnoreCase("UpperCamel")) {
        return CaseFormat.UPPER_CAMEL.of(paramStr);
      } else if (function.equalsIgnoreCase("lower_underscore")) {
        return CaseFormat.LOWER_UNDERSCORE.of(paramStr);
      } else if (function.equalsIgnoreCase("UPPER_UNDERSCORE")) {
        return CaseFormat.UPPER_UNDERSCORE.of(paramStr);
      } else if (function.equalsIgnoreCase("lower-hyphen")) {
        return CaseFormat.LOWER_HYPHEN.of(paramStr);
      } else if (function.equalsIgnoreCase("UPPER-HYPHEN")) {
        return CaseFormat.UPPER_HYPHEN.of(paramStr);
      }
      return null;
    }

  }

  /***************************************************************************
   * Google Guava Libraryのサポートメソッド<br>
   * 常より便利なメソッドを提供します。
   **************************************************************************/

  /**
   * 文字列の左側のTRIM処理を行います。
   *
   * @param str
   *          処理対象
   * @return TRIM処理後の文字列、入力文字列が{@code null}又は空文字の場合は入力文字列
   */
  public static String lTrim(final String str) {

    if (Strings.isNullOrEmpty(str)) {
      return str;
    }

    int pos = 0;
    while (pos < str.length() && TRIM_CHARS.indexOf(str.charAt(pos)) >= 0) {
      ++pos;
    }
    return str.substring(pos);
  }

  /**
   * 文字列の右側のTRIM処理を行います。
   *
   * @param str
   *          処理対象
   * @return TRIM処理後の文字列、入力文字列が{@code null}又は空文字の場合は入力文字列
   */
  public static String rTrim(final String str) {

    if (Strings.isNullOrEmpty(str)) {
      return str;
    }

    int pos = str.length() - 1;
    while (pos >= 0 && TRIM_CHARS.indexOf(str.charAt(pos)) >= 0) {
      --pos;
    }
    return str.substring(0, pos + 1);
  }

  /**
   * 文字列の左右両方のTRIM処理を行います。
   *
   * @param str
   *          処理対象
   * @return TRIM処理後の文字列、入力文字列が{@code null}又は空文字の場合は入力文字列
   */
  public static String lrTrim(final String str) {
    return lTrim(rTrim(str));
  }

  /**
   * 文字列のバイト数を算出します。
   *
   * @param str
   *          処理対象
   * @return バイト数(ゼロ以上)
   */
  public static int lenB(final String str) {

    if (Strings.isNullOrEmpty(str)) {
      return 0;
    }

    int length = 0;
    for (int i = 0; i < str.length(); i++) {
      length += lenB(str.charAt(i));
    }
    return length;
  }

  /**
   * 文字のバイト数を算出します。
   *
   * @param c
   *          処理対象
   * @return バイト数(1 以上。半角は1, 全角は2)
   */
  public static int lenB(final char c) {

    // サロゲート文字はそれぞれ1として計算
    if (c <= 0xFF) {
      return 1;
    } else if (c >= 0xFF61 && c <= 0xFF9F) {
      return 1;
    } else if (Character.isHighSurrogate(c)) {
      return 1;
    } else if (Character.isLowSurrogate(c)) {
      return 1;
    } else {
      return 2;
    }
  }

  /**
   * 文字列の開始にバイト数換算で文字を繰り返して、指定サイズ以上の長さの文字列を作成します。
   *
   * <p>
   * 計算は目安となります。文字列に半角文字と全角文字が混じっている場合など、
   * 即座にバイト数換算の目安にならない場合もあるので留意してください。
   * </p>
   *
   * @param str
   *          処理対象
   * @param minLength
   *          指定サイズ
   * @param padChar
   *          繰り返す文字
   * @return パディング済みの文字列
   */
  public static String padStartB(final String str, final int minLength, final char padChar) {

    if (str == null) {
      return null;
    }

    return Strings.padStart(str, calcPadLen(str, minLength, padChar), padChar);
  }

  /**
   * 文字列の末尾にバイト数換算で文字を繰り返して、指定サイズ以上の長さの文字列を作成します。
   *
   * <p>
   * 計算は目安となります。文字列に半角文字と全角文字が混じっている場合など、
   * 即座にバイト数換算の目安にならない場合もあるので留意してください。
   * </p>
   *
   * @param str
   *          処理対象
   * @param minLength
   *          指定サイズ
   * @param padChar
   *          繰り返す文字
   * @return パディング済みの文字列
   */
  public static String padEndB(final String str, final int minLength, final char padChar) {

    if (str == null) {
      return null;
    }

    return Strings.padEnd(str, calcPadLen(str, minLength, padChar), padChar);
  }

  /**
   * PAD文字列長の算出
   *
   * <p>
   * 計算は目安となります。文字列に半角文字と全角文字が混じっている場合など、
   * 即座にバイト数換算の目安にならない場合もあるので留意してください。
   * </p>
   *
   * @param str
   *          処理対象
   * @param minLength
   *          最低文字長（バイト）
   * @param padChar
   *          繰り返す文字
   * @return 必要な文字数
   */
  private static int calcPadLen(final String str, final int minLength, final char padChar) {

    if (str == null) {
      return 0;
    }

    int len = minLength - lenB(str);
    if (len < 0) {
      return str.length();
    } else {
      len = len / lenB(padChar);
      len += str.length();

      return len;
    }
  }

}
