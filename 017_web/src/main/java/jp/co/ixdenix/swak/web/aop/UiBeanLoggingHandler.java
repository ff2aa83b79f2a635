/*
 * Hooks for UiBeanLogger's property dump: setup over the sorted properties, line output, the
 * DataSource row limit (negative means none) and name formatting (an empty name skips the
 * property).
 */
package jp.co.ixdenix.swak.web.aop;

import java.beans.PropertyDescriptor;

public interface UiBeanLoggingHandler {

	/**
	 * プロパティー一覧に対して、処理の最初に行っておきたい処理を行う
	 */
	public void preprocess(Iterable<PropertyDescriptor> props);

	public void log(String format, Object... values);

	public int getLimitOfDataSourceList();

	/**
	 * プロパティー名を取得・加工し、返す。<br>
	 */
	public String getPropName(PropertyDescriptor prop);

}
