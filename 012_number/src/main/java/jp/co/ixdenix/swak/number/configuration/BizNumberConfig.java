/*
 * Holds the application-wide number settings: the default rate mode, the default currency type and
 * a list of per-currency settings. One shared instance is read from swak-biznumber-config.xml by
 * XMLResourceUtil when the class initializes, and getInstance hands out that same object. The
 * setters write trace log lines, and getDefaultCurrencyType turns the stored enum into its shared
 * CurrencyType.
 */
package jp.co.ixdenix.swak.number.configuration;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.core.resource.ConfigFile;
import jp.co.ixdenix.swak.core.resource.XMLResourceUtil;
import jp.co.ixdenix.swak.number.BizRate;
import jp.co.ixdenix.swak.number.currencytype.BizCurrencyTypes;
import jp.co.ixdenix.swak.number.currencytype.CurrencyType;

import org.slf4j.Logger;

/**
 * 業務数値設定.<br>
 * <p>
 * 通貨関連のインターフェースを簡略化するため{@link CurrencyType}のデフォルト設定を行う。
 * <br>
  * 本クラスが扱う通貨に関して以下の情報を持つ。
 * <ul>
 * <li>通貨タイプ</li>
 * <li>扱う通貨の単位</li>
 * <li>単位の位置</li>
 * <li>デフォルト表示フォーマット</li>
 * </ul>
 * <p>
 * 設定情報はswak-biznumber-config.xmlから読み込むものとする。
 * <br>
 * アプリ全体共通の機能であるため設定情報はSingletonクラスとして扱うものとする
 *
 */
@Singleton
public class BizNumberConfig {

	/*
	 * ロガー
	 */
	private static final Logger logger = LoggerFactory.getLogger(BizNumberConfig.class);

	/*
	 * 設定ファイルパス名
	 */
	private static final String configFileName = "swak-biznumber-config.xml";

	/**
	 *	アプリ全体設定を1つだけ保持する
	 */
	public static final BizNumberConfig instance = XMLResourceUtil
			.getXMLResource(ConfigFile.getConfigFileStream(configFileName), BizNumberConfig.class);

	/**
	 * デフォルトレートモード
	 */
	private BizRate.RateMode defaultRateMode;

	/**
	 * デフォルト通貨種類区分
	 */
	private BizCurrencyTypes.CurrencyTypeEnum defaultCurrencyTypeEnum;

	/**
	 * 外部公開用ファクトリメソッド
	 * @return {@link BizNumberConfig}
	 */
	public static BizNumberConfig getInstance() {
		return instance;
	}

	/**
	 * コンストラクタ
	 */
	@Deprecated
	public BizNumberConfig() {
	}

	/**
	 * デフォルト通貨設定リスト
	 */
	private List<BizCurrencyTypeConfig> bizCurrencyTypeConfigs = new LinkedList<BizCurrencyTypeConfig>();

	/**
	 * デフォルトレートモード
	 * @return rateMode
	 */
	public BizRate.RateMode getDefaultRateMode() {
		return defaultRateMode;
	}

	/**
	 *	デフォルトレートモード
	 * @param rateMode 対象のrateMode
	 */
	@Deprecated
	public void setDefaultRateMode(BizRate.RateMode rateMode) {
		logger.trace("◇ BizNumberConfig : default rate mode is " + rateMode);
		this.defaultRateMode = rateMode;
	}

	/**
	 *@param defaultCurrencyTypeEnum defaultCurrencyTypeEnum
	 */
	@Deprecated
	public void setDefaultCurrencyTypeEnum(BizCurrencyTypes.CurrencyTypeEnum defaultCurrencyTypeEnum) {
		logger.trace("◇ BizNumberConfig : default currency type is " + defaultCurrencyTypeEnum);
		this.defaultCurrencyTypeEnum = defaultCurrencyTypeEnum;
	}

	/**
	 * リスト化された設定値を保持
	 * @param bizCurrencyTypeConfig 対象のbizCurrencyTypeConfig
	 */
	@Deprecated
	public void addBizCurrencyTypeConfig(BizCurrencyTypeConfig bizCurrencyTypeConfig) {
		// Entries are appended in call order, and duplicates are kept.
		bizCurrencyTypeConfigs.add(bizCurrencyTypeConfig);
	}

	/**
	 * @return defaultCurrencyTypeEnum
	 */
	@Deprecated
	public BizCurrencyTypes.CurrencyTypeEnum getDefaultCurrencyTypeEnum() {
		return defaultCurrencyTypeEnum;
	}

	/**
	 * デフォルト通貨種類
	 * @return 通貨種類
	 */
	public CurrencyType getDefaultCurrencyType() {
		// If no default currency type was ever set, the field is null and this call throws
		// NullPointerException.
		return defaultCurrencyTypeEnum.getType();
	}

	/**
	 * @return bizCurrencyTypeConfigs
	 */
	@Deprecated
	public List<BizCurrencyTypeConfig> getBizCurrencyTypeConfigs() {
		// Returns the internal list itself, so any change a caller makes through it changes this
		// configuration.
		return bizCurrencyTypeConfigs;
	}

}
