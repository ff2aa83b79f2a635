package jp.co.ixdenix.swak.webservice.core;

/**
 * プロバイダ共通の定数群です。<br>
 * <p>
 *
 */
public interface Constants {

    /** パス */
    String PATH = "/{class}/{method}";

    /** パスパラメーター名 : クラス名 */
    String PATH_PARAM_CLASS = "class";
    /** パスパラメーター名 : メソッド名 */
    String PATH_PARAM_METHOD = "method";
}
