package jp.co.ixdenix.swak.web.struts;

/**
 * Strutsフレームワークで利用する定数を設定します。
 *
 */
public interface Constants {

	/** 和暦プロパティのサフィックス */
	static final String GENGOU_SUFFIX = ":gengou";

	/** 西暦プロパティのサフィックス */
	static final String DATE_SUFFIX = ":date";

}
