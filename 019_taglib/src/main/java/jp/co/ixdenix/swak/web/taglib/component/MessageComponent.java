/*
 * Shows a message in a span in both modes, since there is nothing to enter. The span text is the
 * default output value.
 */
package jp.co.ixdenix.swak.web.taglib.component;

/**
 * メッセージを表示するタグコンポーネント実装クラス。
 *
 */
public class MessageComponent extends AbstractItemComponent {

	@Override
	protected void renderInputContent() {
		/** 入力できないのでレンダリングは出力モード時と同じ */
		renderOutputContent();
	}

	@Override
	protected void renderOutputContent() {
		write("<span%s%s>%s</span>", //
				getTagAttribute("id", getId()),//
				getDefaultComponentStyle(),//
				getOutputValue());
	}

	@Override
	public String getOutputValue() {
		return getDefaultOutputValue();
	}
}
