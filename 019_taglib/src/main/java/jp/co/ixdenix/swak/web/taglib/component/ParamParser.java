/*
 * Parses a child-screen call parameter such as "list.do,popup?x=1;a,b:c" into nested parts, all in
 * the constructor. The text is split on ';' into a FirstParam and an optional SecondParam.
 * FirstParam splits on '?' into a comma list (URL first, call pattern second) and a query string.
 * SecondParam splits on ':' into sent and received comma lists. Each comma list is a KeyValues of
 * KeyValue items split on '='. The getters and the shortcut methods at the end only read this
 * result, and each level's toString rebuilds its text.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.util.string.StringUtil;

import org.slf4j.Logger;

/**
 * 子画面呼び出しタグのパラメータをパースするオブジェクト
 */
public class ParamParser {

  static Logger log = LoggerFactory.getLogger(ParamParser.class);

  /** 呼出機能URLと画面遷移先のやつ */
  private final FirstParam firstParam;
  /** 子画面に送る値(引数)のやつ */
  private final SecondParam secondParam;

  /**
   * コンストラクタ
   *
   * @param allParams
   * @throws ParseException
   *           想定外のフォーマットでパースできなかったとき。(;が2つ以上あるとか)
   */
  public ParamParser(Object allParams) throws ParseException {

    // Null becomes "", which splits to one empty part and so takes case 1. String.split drops
    // trailing empty parts, so "a;" also takes case 1, and ";" yields zero parts and reaches the
    // default branch.
    String[] params = (allParams == null ? "" : allParams.toString()).split(";");

    switch (params.length) {
      case 1:
        this.firstParam = new FirstParam(params[0]);
        this.secondParam = new SecondParam("");
        break;
      case 2:
        this.firstParam = new FirstParam(params[0]);
        this.secondParam = new SecondParam(params[1]);
        break;
      default:
        // The error offset is the position of the second ';'. For example, in "a;b;c" the first
        // ';' is at 1, and the search from 2 finds the second at 3.
        throw new ParseException("Too many parameters. (" + allParams + ")", allParams.toString()
            .indexOf(';', 1 + allParams.toString().indexOf(';')));
    }
  }

  /**
   * 子画面呼び出し先URL,パラメータなどのオブジェクトを返す。
   *
   * @return 子画面を呼び出すための情報オブジェクト
   */
  public FirstParam first() {
    return this.firstParam;
  }

  /**
   * 子画面に渡す値オブジェクトを返す。
   *
   * @return 子画面に渡す値を持ったオブジェクト
   */
  public SecondParam second() {
    return this.secondParam;
  }

  /**
   * 呼び出す機能と呼び出しパターンを表すオブジェクト
   */
  public static class FirstParam {

    private KeyValues kinouTarget;
    private String queryParam;

    FirstParam(String param) throws ParseException {

      // The '?' is escaped because split takes a regex. "a?b?c" gives three parts and fails with
      // offset 0.
      String[] params = param.split("\\?");

      switch (params.length) {
        case 1:
          this.kinouTarget = new KeyValues(params[0]);
          this.queryParam = "";
          break;
        case 2:
          this.kinouTarget = new KeyValues(params[0]);
          this.queryParam = params[1];
          break;
        default:
          throw new ParseException("Syntax error. (" + StringUtil.quote(param) + ")",
              0);
      }
    }

    /**
     * 呼び出す機能のURLを返す
     *
     * @return 呼び出す機能のURL
     */
    public String getKinouUrl() {
      // The URL is the text of the first comma item plus any query. For example,
      // "list.do,popup?x=1" gives "list.do?x=1" here and "popup" from getTarget.
      return kinouTarget.get(0)
          + (Strings.isNullOrEmpty(queryParam) ? "" : "?"
              + queryParam);
    }

    /**
     * 呼び出す機能の呼び出しパターンを返す。(通常画面に戻すとか、別画面で開くとか)
     *
     * @return 呼び出す機能の呼び出しパターン
     */
    public String getTarget() {
      // The call pattern is the second comma item. It is empty when only a URL was given.
      return (kinouTarget.size() < 2) ? "" : kinouTarget.get(1).toString();
    }

    /**
     * 生の値を返すよ
     *
     * @return 生の値
     */
    public KeyValues getParams() {
      return kinouTarget;
    }

    @Override
    public String toString() {
      return getKinouUrl();
    }
  }

  /**
   * Holds the "in:out" part: the values sent to the child screen and the names that receive its
   * results.
   */
  public static class SecondParam {

    private final KeyValues inParams;
    private final KeyValues outParams;

    SecondParam(String param) throws ParseException {

      // まず:で分ける。
      String[] params = param.split(":");
      if (params.length > 1 &&
          params[1].startsWith("/")) {
        // 2つ目が/で始まる場合はURLとみなし、コロンで分けない。
        inParams = new KeyValues(Joiner.on(':').join(params));
        outParams = new KeyValues("");
      } else {

        inParams = new KeyValues(params[0]);
        outParams = new KeyValues(params.length > 1 ? params[1] : "");

        // This check runs after both lists are built, so any input with two or more ':' outside
        // the URL case fails. For "a:b:c" the offset is 3.
        if (params.length > 2) {
          throw new ParseException("Syntax error. ':' is too much. ("
              + param + ")", param.indexOf(':', param
              .indexOf(':') + 1));
        }
      }
    }

    public KeyValues getInParams() {
      return inParams;
    }

    public KeyValues getOutParams() {
      return outParams;
    }

    @Override
    public String toString() {
      // The ':' is written only when the received list has text, so "a" round-trips as "a", not
      // "a:".
      return inParams
          + (Strings.isNullOrEmpty(outParams.toString()) ? "" : ":"
              + outParams);
    }
  }

  /**
   * Lists.transform returns a lazy view, so every get or iteration builds new KeyValue objects
   * from the split strings.
   */
  public static class KeyValues implements Iterable<KeyValue> {

    /**
     * Shared item with empty key and value, returned for indexes past the end, so callers can read
     * optional positions without a size check.
     */
    private final static KeyValue emptyKeyValue = new KeyValue("");

    private final List<KeyValue> keyValues;

    KeyValues(String keyValues) {

      // "".split(",") gives one empty string, so an empty input still yields size 1, never 0.
      this.keyValues = Lists.transform(Arrays.asList(keyValues.split(",")),
          new Function<String, KeyValue>() {

        @Override
        public KeyValue apply(String keyValue) {
          return new KeyValue(keyValue);
        }
      });
    }

    @Override
    public Iterator<KeyValue> iterator() {
      return keyValues.iterator();
    }

    public int size() {
      return keyValues.size();
    }

    public KeyValue get(int index) {
      if (index >= size()) {
        return emptyKeyValue;
      }
      return keyValues.get(index);
    }

    @Override
    public String toString() {
      return Joiner.on(",").join(keyValues);
    }
  }

  public static class KeyValue {

    private final String key;
    private final String value;

    KeyValue(String keyValue) {

      // Only the first two '=' pieces are kept. "a=b=c" gives key "a" and value "b", and spaces
      // around each are trimmed.
      String[] keyValues = keyValue.split("=");
      this.key = Strings.isNullOrEmpty(keyValues[0]) ? "" : keyValues[0].trim();
      this.value = (keyValues.length > 1) ? keyValues[1].trim() : "";
    }

    public String getKey() {
      return key;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      // The '=' is omitted when the value is empty, so a plain item such as "list.do" prints
      // unchanged.
      return key
          + (Strings.isNullOrEmpty(value) ? "" : "="
              + value);
    }
  }

  // ***** シンプルに取得する用メソット

  /**
   * 呼び出し先URLを取得
   *
   * @return 呼び出し先URL
   */
  public String kinouUrl() {
    return first().getKinouUrl();
  }

  /**
   * 機能の呼び出しパターンを取得
   *
   * @return 呼び出しパターン
   */
  public String target() {
    return first().getTarget();
  }

  /**
   * Comma-joined text of the values sent to the child screen.
   */
  public String sendParams() {
    return second().getInParams().toString();
  }

  /**
   * Comma-joined text of the names that receive the child screen's results.
   */
  public String receiveParams() {
    return second().getOutParams().toString();
  }

  @Override
  public String toString() {
    // The ';' is added only when the second part prints non-empty.
    return firstParam
        + (Strings.isNullOrEmpty(secondParam.toString()) ? "" : ";" + secondParam);
  }
}
