package jp.co.ixdenix.swak.core.accesslog;

/**
 * 何も除外しない {@link AccessLogExcluder} です。
 * swak-core-config.xml に accessLogExcluder の指定がない場合に使われます。
 */
public class DefaultAccessLogExcluder implements AccessLogExcluder {

	@Override
	public boolean isExclude() {
		return false;
	}

	@Override
	public boolean isExclude(String pPropName) {
		return false;
	}
}
