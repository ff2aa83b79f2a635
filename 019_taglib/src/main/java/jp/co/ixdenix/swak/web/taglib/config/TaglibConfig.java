/*
 * Holds tag-library display settings in one shared instance, built when the class is first
 * initialized by reading a named config file stream and mapping it onto this class. Each setting
 * has a plain getter and setter. The boolean and enum settings start with defaults, while the
 * three format strings start null.
 */
package jp.co.ixdenix.swak.web.taglib.config;

import jp.co.ixdenix.swak.core.resource.ConfigFile;
import jp.co.ixdenix.swak.core.resource.XMLResourceUtil;

public class TaglibConfig {

	private static final String configFileName = "swak-web-taglib-config.xml";

	/**
	 * Built once during class initialization, so an exception thrown while reading or mapping the
	 * file surfaces as an ExceptionInInitializerError the first time the class is used.
	 */
	public static final TaglibConfig instance = XMLResourceUtil.getXMLResource(
			ConfigFile.getConfigFileStream(configFileName), TaglibConfig.class, true);

	public enum MaxlengthRenderingMode {
		NONE, H_ONLY, ALL
	};

	private boolean labelEnabled = true;

	/**
	 * Defaults to ALL unless a setter changes it; the setter accepts null without a check.
	 */
	private MaxlengthRenderingMode maxlengthRenderingMode = MaxlengthRenderingMode.ALL;

	/**
	 * The three format strings have no default and stay null until set.
	 */
	private String numberFormat;
	private String bizNumberFormat;
	private String bizCurrencyFormat;
	private BizCurrencyViewMode bizCurrencyViewMode = BizCurrencyViewMode.OneSpan;

	/**
	 * Starts false, unlike labelEnabled, which starts true.
	 */
	private boolean passwordValueEnabled = false;

	public MaxlengthRenderingMode getMaxlengthRenderingMode() {
		return maxlengthRenderingMode;
	}

	public boolean isLabelEnabled() {
		return labelEnabled;
	}

	/**
	 * @return passwordValueEnabled
	 */
	public boolean isPasswordValueEnabled() {
		return passwordValueEnabled;
	}

	/**
	 * @param labelEnabled セットする labelEnabled
	 */
	public void setLabelEnabled(boolean labelEnabled) {
		this.labelEnabled = labelEnabled;
	}

	/**
	 * @param maxlengthRenderingMode セットする maxlengthRenderingMode
	 */
	public void setMaxlengthRenderingMode(MaxlengthRenderingMode maxlengthRenderingMode) {
		this.maxlengthRenderingMode = maxlengthRenderingMode;
	}

	/**
	 * @return numberFormat
	 */
	public String getNumberFormat() {
		return numberFormat;
	}

	/**
	 * @param numberFormat セットする numberFormat
	 */
	public void setNumberFormat(String numberFormat) {
		this.numberFormat = numberFormat;
	}

	/**
	 * @return bizNumberFormat
	 */
	public String getBizNumberFormat() {
		return bizNumberFormat;
	}

	/**
	 * @param bizNumberFormat セットする bizNumberFormat
	 */
	public void setBizNumberFormat(String bizNumberFormat) {
		this.bizNumberFormat = bizNumberFormat;
	}

	/**
	 * @return bizCurrencyFormat
	 */
	public String getBizCurrencyFormat() {
		return bizCurrencyFormat;
	}

	/**
	 * @param bizCurrencyFormat セットする bizCurrencyFormat
	 */
	public void setBizCurrencyFormat(String bizCurrencyFormat) {
		this.bizCurrencyFormat = bizCurrencyFormat;
	}

	/**
	 * @return bizCurrencyViewMode
	 */
	public BizCurrencyViewMode getBizCurrencyViewMode() {
		return bizCurrencyViewMode;
	}

	/**
	 * @param bizCurrencyViewMode セットする bizCurrencyViewMode
	 */
	public void setBizCurrencyViewMode(BizCurrencyViewMode bizCurrencyViewMode) {
		this.bizCurrencyViewMode = bizCurrencyViewMode;
	}

	/**
	 * @param passwordValueEnabled セットする passwordValueEnabled
	 */
	public void setPasswordValueEnabled(boolean passwordValueEnabled) {
		// Called on the shared instance, this changes what every later reader of that instance
		// sees, with no synchronization.
		this.passwordValueEnabled = passwordValueEnabled;
	}
}
