/*
 * Renders a text field with a popup button beside it, then hidden spans that describe the external
 * target the popup uses, and finally the form's dialog. The spans come from ParamParser: a path,
 * input and output parameter lists, and a target. Client code finds each one by the field id plus
 * a suffix.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import com.google.common.base.Strings;

public class CodeComponent extends TextComponent {

	@Override
	public void renderInputContent() {
		/** アイテム */
		super.renderInputContent();
		/** ポップアップボタン */
		write("<input" //
				+ "%s%s%s" // type,id,class
				+ " />",//
				getTagAttribute("type", "button"),//
				getTagAttribute("id", getId() + "PopupButton"),//
				getStyleClass("codePopupButton"));
		/** 外部リンクパラメータ群 */
		renderExternalPath(true, false);
		/** ダイアログ */
		getFormTag().renderDialog();
	}

	/**
	 * 外部リンクパラメータの出力。
	 *
	 * @param modal
	 *            ポップアップかダイアログか
	 * @param inheritCid
	 *            引き継ぐか否か
	 */
	private void renderExternalPath(boolean modal, boolean inheritCid) {

		ParamParser parser = getParamParser();
		// An empty param means there is no popup link, so no path spans are written, while the
		// button and dialog are still rendered.
		if (parser.toString().length() == 0) {
			/** コードポップアップ機能が無い場合は、何もしない */
			return;
		}

		// The first part is written URL-encoded as the path, whereas the parameter spans below are
		// HTML-filtered.
		final String kinou = parser.first().toString();
		// Each parameter list and the target get a span only when non-empty, so client code must
		// handle any of them being absent.
		final String inParams = parser.second().getInParams().toString();
		final String outParams = parser.second().getOutParams().toString();
		final String target = parser.target();

		/** 外部リンクパスのレンダリング */
		write("<span%s%s>%s</span>", //
				getTagAttribute("id", getId() + "Path"),//
				getStyleClass("externalPath"),//
				encodeURL(kinou.toString()));

		/** 外部リンクに渡すパラメータのレンダリング */
		if (!Strings.isNullOrEmpty(inParams)) {
			write("<span%s%s>%s</span>", //
					getTagAttribute("id", getId() + "InParams"),//
					getStyleClass("inParams", "defaultNonVisible"),//
					filter(inParams));
		}
		if (!Strings.isNullOrEmpty(outParams)) {
			write("<span%s%s>%s</span>", //
					getTagAttribute("id", getId() + "OutParams"),//
					getStyleClass("outParams", "defaultNonVisible"),//
					filter(outParams));
		}
		if (!Strings.isNullOrEmpty(target)) {
			write("<span%s%s>%s</span>", //
					getTagAttribute("id", getId() + "TargetParams"),//
					getStyleClass("targetParams", "defaultNonVisible"),//
					filter(target));
		}
	}
}
