/*
 * Builds the link URL and the hidden parameter spans for items that open another screen, all taken
 * from the field's additional parameter through getParamParser. getHref requires that parameter,
 * takes its URL, adds the conversation id to internal URLs and caches the result. Each render
 * method writes a hidden span with the class "defaultNonVisible" only when the parser returns
 * non-empty text. The modal flag is fixed at construction for subclasses to read.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import com.google.common.base.Strings;

import jp.co.ixdenix.swak.web.conversation.ConversationContext;
import jp.co.ixdenix.swak.web.pages.ConfigurationException;
import jp.co.ixdenix.swak.web.taglib.ItemTag;

/**
 * ポップアップ処理を行う画面項目部品の抽象クラス。
 *
 */
public abstract class AbstractPopupComponent extends AbstractItemComponent {

	/** リンク先URL */
	private String href = null;

	/** モーダルで表示するフラグ */
	protected final boolean modal;

	/**
	 * インスタンスを生成する。
	 *
	 * @param modal モーダルで表示する場合は true
	 */
	protected AbstractPopupComponent(final boolean modal) {
		this.modal = modal;
	}

	/**
	 * リンク先URLを取得する。
	 *
	 * @return リンク先URL
	 */
	protected String getHref() {
		if (href == null) {
			// The check runs before getParamParser, so a missing parameter fails with a message
			// naming the input method.
			if (Strings.isNullOrEmpty(getFieldDef().getParam())) {
				throw new ConfigurationException("入力形式が " + getFieldDef().getInputMethod()
					+ " の場合、追加パラメータに「リンク先のURL」を指定しなければなりません。");
			}
			href = getParamParser().kinouUrl();

			// 遷移先が外部の場合、そのまま遷移する。
			if (!ItemTag.isExternalUrl(href) && ConversationContext.getLongRunningConversationId() != null) {
				// The id is added only for internal URLs while a long-running conversation exists.
				// "/menu?x=1" gets "&" plus the id letter, "=" and the id; "/menu" gets "?"
				// instead.
				href += (href.indexOf("?") > 0 ? "&" : "?") + ConversationContext.getConversationIdLetter() + "="
					+ ConversationContext.getLongRunningConversationId();
			}
		}
		return href;
	}

	/**
	 * 画面間連携パラメータの送信パラメータを描画する。<br>
	 */
	protected void renderInParam() {
		String inParams = getParamParser().sendParams();

		// Without send parameters no span is written at all.
		if (!Strings.isNullOrEmpty(inParams)) {
			write("<span%s%s>%s</span>", //
				getTagAttribute("id", getId() + "InParams"), //
				getStyleClass("inParams", "defaultNonVisible"), //
				inParams);
		}
	}

	/**
	 * 画面間連携パラメータの受信パラメータを描画する。<br>
	 */
	protected void renderOutParam() {
		String outParams = getParamParser().receiveParams();

		if (!Strings.isNullOrEmpty(outParams)) {
			write("<span%s%s>%s</span>", //
				getTagAttribute("id", getId() + "OutParams"), //
				getStyleClass("outParams", "defaultNonVisible"), //
				outParams);
		}
	}

	/**
	 * ターゲットを描画する。<br>
	 * 画面遷移したい場合はblankを設定する。
	 */
	protected void renderTarget() {
		String target = getParamParser().target();
		if (!Strings.isNullOrEmpty(target)) {
			write("<span%s%s>%s</span>", //
				getTagAttribute("id", getId() + "TargetParams"), //
				getStyleClass("targetParams", "defaultNonVisible"), //
				target);
		}
	}

	@Override
	public String getOutputValue() {
		return getDefaultOutputValue();
	}
}
