/*
 * Lists the three display modes a configuration can choose for business currency values.
 */
package jp.co.ixdenix.swak.web.taglib.config;

public enum BizCurrencyViewMode {
	OneSpan,
	TwoSpan,
	ThreeSpan
}
