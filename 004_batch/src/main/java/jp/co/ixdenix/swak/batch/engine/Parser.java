/*
 * Parses a batch command made of a batch ID, a space, and then comma-separated name=value pairs.
 * parseConfig takes the text before the first space as the batch ID and fetches its BatchDef from
 * Configuration. parse then, if parameters are present, loads the parameter bean class, gets an
 * instance from the injector, binds the parsed map onto it and validates each supplied property,
 * and finally loads the batch class named in the definition. Conversion and validation failures
 * are each logged and combined into one IllegalBatchParameterException message.
 */
package jp.co.ixdenix.swak.batch.engine;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;

import jp.co.ixdenix.swak.batch.config.Configuration;
import jp.co.ixdenix.swak.batch.exception.IllegalBatchException;
import jp.co.ixdenix.swak.batch.exception.IllegalBatchIdException;
import jp.co.ixdenix.swak.batch.exception.IllegalBatchParameterException;
import jp.co.ixdenix.swak.conversion.accessor.BeanAccessException;
import jp.co.ixdenix.swak.conversion.accessor.BeanAccessor;
import jp.co.ixdenix.swak.conversion.accessor.ConversionErrors;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.util.message.MessageBuilder;
import jp.co.ixdenix.swak.util.reflect.ClassUtils;

import org.slf4j.Logger;

/**
 * バッチの起動リクエスト（バッチコマンドライン）に関する構文解析・検証を行います。
 *
 */
public class Parser {

  // ロガー取得
  private static final Logger logger = LoggerFactory.getLogger(Parser.class);

  /**
   * 引数のバッチ起動コマンド文字列から構文解析しバッチID(key)に合致したバッチ定義情報をメモリより返します。
   *
   * @param bacthCommand
   *          指定されたバッチ起動コマンド文字列
   * @throws IllegalBatchIdException
   *          指定されたバッチIDが存在しない場合
   * @return バッチの定義情報
   */
  public BatchDef parseConfig(final String bacthCommand) throws IllegalBatchIdException {

    // バッチID抽出
    final String batchId = extractBatchId(bacthCommand);

    // バッチ定義情報取得
    final BatchDef config = Configuration.getBatchDef(batchId);

    // An ID with no definition in Configuration is rejected here, before any parameter parsing.
    if (config == null) {
      throw new IllegalBatchIdException(batchId);
    }

    return config;
  }

  /**
   * パラメータをパースしてパラメータオブジェクトにバインドし、バッチ処理クラスを返します。
   *
   * @param bacthCommand
   *          バッチの起動リクエスト（バッチコマンドライン）
   * @param config
   *          バッチ定義
   * @throws IllegalBatchParameterException
   *          パラメータの検証・統合に異常があった場合
   * @throws IllegalBatchException
   *          パラメータを受け付けないバッチにパラメータが指定された場合、またはクラスが見つからない場合
   * @return バッチ処理クラス
   */
  public Class<?> parse(final String bacthCommand, final BatchDef config)
      throws IllegalBatchParameterException, IllegalBatchException {

    if (hasParameters(bacthCommand)) {

      // Parameters are refused when neither the specific nor the default parameter class name is
      // configured.
      if (Strings.isNullOrEmpty(config.getParamBeanClass())
          && Strings.isNullOrEmpty(config.getDefaultParamBeanClass())) {
        throw new IllegalBatchException("パラメータの存在しないバッチ処理にパラメータを指定しています。");
      }

      // バッチパラメータの型取得
      Class<?> paramBeanClass = null;
      try {
        // The specific class name takes precedence; the default is used only when the specific one
        // is null or empty.
        paramBeanClass = ClassUtils.loadClass(Strings.isNullOrEmpty(config.getParamBeanClass())
            ? config.getDefaultParamBeanClass()
            : config.getParamBeanClass());
      } catch (ClassNotFoundException e) {
        throw new IllegalBatchException("バッチパラメータクラスが見つかりません。" + e.getMessage());
      }

      // 指定されたパラメータ取得
      final Map<String, Object> params = extractParameters(bacthCommand);

      // The populated bean is not returned; parse returns only the batch class.
      final Object bean = SWAKInjector.getInstance(paramBeanClass);

      // パラメータをバインドし、型変換および整合性検証
      populateParamBean(bean, params);
    }

    // バッチ定義に基づきバッチ処理（ビジネスロジック）クラスを取得
    try {
      return ClassUtils.loadClass(config.getClassName());
    } catch (ClassNotFoundException e) {
      throw new IllegalBatchException("バッチ処理（ビジネスロジック）クラスが見つかりません。" + e.getMessage());
    }
  }

  /**
   * バッチ起動コマンドよりバッチIDを抽出します。
   *
   * @param bacthCommand
   *          バッチ起動コマンド文字列
   * @return バッチID
   */
  protected String extractBatchId(final String bacthCommand) {
    // For example, "B01 a=1" gives "B01" and "B01" gives "B01".
    return hasParameters(bacthCommand) ? bacthCommand.substring(0, bacthCommand.indexOf(' '))
        : bacthCommand;
  }

  /**
   * バッチ起動コマンドにパラメータ指定があるか否か
   *
   * @param bacthCommand
   *          バッチ起動コマンド文字列
   * @return バッチ起動コマンドにパラメータが存在する場合、TRUE
   */
  protected boolean hasParameters(final String bacthCommand) {
    // Requires an index above 0, so a command starting with a space is not treated as having
    // parameters and is used whole as the batch ID.
    return bacthCommand.indexOf(' ') > 0;
  }

  /**
   * コマンドライン引数を','で分解、plain stringの配列をMap< String , Object >にパースします。
   *
   * @param bacthCommand
   *          バッチ起動コマンド文字列
   * @return Map< String , Object > 同名パラメータが複数ある場合、値はString配列
   */
  protected Map<String, Object> extractParameters(final String bacthCommand) {
    Map<String, Object> map = new HashMap<String, Object>();

    // コマンドラインからパラメータ抽出と分解
    String parameters = bacthCommand.substring(bacthCommand.indexOf(' ') + 1);
    // For example, "B01 a=1,b=2" gives the pieces "a=1" and "b=2"; String.split drops trailing
    // empty pieces, so "a=1," yields only "a=1".
    String[] paramArray = parameters.split( ",");

    // Map< String , Object >にコンバート
    for (String param : paramArray) {
      // A piece without '=' gets one appended, so "flag" becomes ["flag", ""]; the limit of 2
      // keeps later '=' in the value, so "a=x=y" becomes ["a", "x=y"].
      final String[] ps = (param.indexOf('=') < 0 ? param + "=" : param) .split( "=", 2);
      // An empty value is stored as null, so "a=" and "a" both bind null.
      if (ps[1].length() == 0) {
        ps[1] = null;
      }
      // The first occurrence of a name is stored as a plain String, or null.
      if ( !map.containsKey(ps[0])) {
        map.put(ps[0], ps[1]);
      } else {
        // Repeated names collect into a String array: "a=1,a=2,a=3" gives {"1","2"} after the
        // second piece and {"1","2","3"} after the third; a null first value stays as a null
        // element.
        String[] array = null;
        Object o = map.get(ps[0]);
        if (o == null || o instanceof String) {
          array = new String[] { (String) o, ps[1] };
        } else {
          array = new String[ ((String[]) o).length + 1];
          System.arraycopy(o, 0, array, 0, array.length - 1);
          array[array.length - 1] = ps[1];
        }
        map.put(ps[0], array);
      }
    }

    return map;
  }

  /**
   * バッチパラメータをbeanにバインドし、型変換および整合性検証を行います。
   *
   * @param bean
   *          バッチパラメータBean
   * @param params
   *          パース済みのリクエスト情報
   * @exception IllegalBatchParameterException
   *              バッチパラメータの不正
   */
  protected void populateParamBean(final Object bean, final Map<String, Object> params)
      throws IllegalBatchParameterException {

    // バッチパラメータをバインド
    final BeanAccessor beanAccessor = SWAKInjector.getInstance(BeanAccessor.class);

    try {
      // バインド
      beanAccessor.setProperties(bean, params);
    } catch (BeanAccessException e) {

      // Builds a message such as "Java型に変換できません。[ p1:'…', p2:'…' ]" listing every conversion
      // error.
      StringBuilder sb = new StringBuilder("Java型に変換できません。[ ");

      // 変換エラー（型不正）
      final int l = sb.length();
      for (final ConversionErrors.ConversionError conversionError : e.getConversionErrors()) {
        logConversionError(conversionError);

        // l is the length right after the prefix, so the separator is added only before the second
        // and later entries.
        if (l < sb.length()) {
          sb.append(", ");
        }
        sb.append(conversionError.getProperty()).append(":").append("'")
            .append(conversionError.getMessages()).append("'");
      }

      sb.append(" ]");

      throw new IllegalBatchParameterException(sb.toString());
    }

    // バッチパラメータの整合性チェック（BeanValidators）
    for (String name : params.keySet()) {

      // 該当プロパティのみチェック
      final Set<ConstraintViolation<Object>> cvSet =
          SWAKInjector.getInstance(Validator.class)
              .validateProperty(bean, name);

      // Throws at the first property with violations, so properties after it are not checked.
      if (!cvSet.isEmpty()) {

        StringBuilder sb = new StringBuilder("整合性制約違反があります。[ ");

        // バリデーションエラー（相関・整合性・範囲制約違反 等）
        final int l = sb.length();
        for (ConstraintViolation<Object> cv : cvSet) {
          logValidationError(cv);

          if (l < sb.length()) {
            sb.append(", ");
          }
          sb.append(name).append(":").append("'")
              .append(cv.getMessage()).append("'");
        }

        sb.append(" ]");

        throw new IllegalBatchParameterException(sb.toString());
      }
    }
  }

  /**
   * BeanAccessorのConversionErrorを出力。
   *
   * @param error 変換エラー
   */
  private static void logConversionError(ConversionErrors.ConversionError error) {
    // メッセージビルダー取得
    MessageBuilder msgBuilder = getMessageBuilder();

    // メッセージ出力
    StringBuilder message = new StringBuilder();
    for (ConversionErrors.Message msg : error.getMessages()) {
      message.append(msgBuilder
          .buildMessage(msg.getMessage(), msg.getMessageArgs()))
          .append("\n");
    }
    // Removes the newline appended after the last message.
    message.deleteCharAt(message.length() - 1);
    logger.error(message.toString());
  }

  /**
   * BeanValidatorsのConstraintViolationを出力。
   *
   * @param cv 制約違反
   */
  private static void logValidationError(ConstraintViolation<?> cv) {
    // メッセージビルダー取得
    MessageBuilder msgBuilder = getMessageBuilder();

    // メッセージ出力
    String message = msgBuilder.buildMessage(
        cv.getMessage(), buildMessageArgs(cv));
    logger.error(message);
  }

  /**
   * BeanValidatorsのConstraintViolationからメッセージ引数を構築します。
   *
   * @param cv 制約違反
   * @return エラーメッセージの引数
   */
  private static Map<String, Object> buildMessageArgs(ConstraintViolation<?> cv) {
    Map<String, Object> args = new HashMap<>();

    // アノテーション属性値
    if (cv.getConstraintDescriptor().getAttributes() != null) {
      // Annotation attributes become message arguments for the validation message template.
      args.putAll(cv.getConstraintDescriptor().getAttributes());
    }

    // プロパティパス
    args.put("item-id", "{" + cv.getPropertyPath().toString() + "}");

    // Besides the attributes, args holds "item-id" set to the property path in braces, for example
    // "{count}" for property count.
    return args;
  }

  /**
   * メッセージビルダーを取得します。
   *
   * @return メッセージビルダー
   */
  private static MessageBuilder getMessageBuilder() {
    // Fetched from the injector on each call rather than cached.
    return SWAKInjector.getInstance(MessageBuilder.class);
  }

}
