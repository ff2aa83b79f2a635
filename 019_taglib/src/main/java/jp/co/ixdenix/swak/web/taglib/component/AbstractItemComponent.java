package jp.co.ixdenix.swak.web.taglib.component;

import java.text.ParseException;

import jp.co.ixdenix.swak.bizinfr.configuration.fieldconfig.MFieldDef;
import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.TFieldDef;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.util.message.MessageUtil;
import jp.co.ixdenix.swak.web.taglib.AbstractGroupTag;
import jp.co.ixdenix.swak.web.taglib.AbstractSwakTag;
import jp.co.ixdenix.swak.web.taglib.FormTag;
import jp.co.ixdenix.swak.web.taglib.ItemTag;
import jp.co.ixdenix.swak.web.taglib.UIManager;
import jp.co.ixdenix.swak.web.taglib.config.TaglibConfig;

import org.slf4j.Logger;

/**
 * コンポーネントの抽象クラス。
 * <p>
 * コンポーネントは下記のライフサイクルを持つ。
 * <ul>
 * <li>インスタンス生成</li>
 * <li>{@linkplain #setParent(ItemTag) setParent}</li>
 * <li>{@linkplain #initTag() initTag}</li>
 * <li>描画用メソッド</li>
 * <li>{@linkplain #termTag() termTag}</li>
 * </ul>
 * <p>
 * 描画用メソッドの呼ばれる順番は下記の通り。
 * <ul>
 * <li>{@linkplain #renderLabel() renderLabel}</li>
 * <li>{@linkplain #renderContentHeader() renderContentHeader}</li>
 * <li>{@linkplain #renderPrefix() renderPrefix}</li>
 * <li>{@linkplain #renderContent() renderContent}</li>
 * <li>{@linkplain #renderSuffix() renderSuffix}</li>
 * <li>{@linkplain #renderUnit() renderUnit}</li>
 * <li>{@linkplain #renderContentFooter() renderContentFooter}</li>
 * </ul>
 *
 */
public abstract class AbstractItemComponent {

	/** loggger */
	protected final Logger log = LoggerFactory.getLogger(this);

	/** 改行文字列 */
	protected final String lineSeparator = AbstractSwakTag.lineSeparator;

	/**
	 * 項目のラベルタグでlabelを使用する。<br/>
	 * falseの場合、spanタグを使用する。
	 */
	protected final boolean labelEnabled = AbstractSwakTag.labelEnabled;

	/** 親 */
	private ItemTag parent;

	/** HTMLのinput要素のname属性値 */
	private String name = null;

	/** 追加パラメータパーサ */
	private ParamParser paramParser = null;

	/** コンバージョンエラー項目の場合、HTTPには入ったがUIBeanに入れられなかった値 */
	private String errorValue = null;

	/**
	 * インスタンスを生成する。
	 */
	public AbstractItemComponent() {
	}

	/**
	 * タグの初期化処理を行う。
	 * <p>
	 * 具象クラスは {@linkplain #initComponent()} をオーバライドして処理を記述すること。
	 */
	public final void initTag() {
		// Subclasses add setup through initComponent; initTag is final so the lifecycle entry
		// point cannot be replaced.
		initComponent();
	}

	/**
	 * タグの初期化処理を行う。
	 * <p>
	 * 具象クラスは当メソッドをオーバライドして処理を記述すること。
	 */
	protected void initComponent() {
	}

	/**
	 * コンポーネントの破棄処理を行う。
	 * <p>
	 * 具象クラスは当メソッドをオーバライドして処理を記述すること。
	 */
	protected void termComponent() {
	}

	/**
	 * タグの破棄処理を行う。
	 * <p>
	 * 具象クラスは<code>final</code>。 {@linkplain #termComponent()} をオーバライドして処理を記述すること。
	 */
	public final void termTag() {
		// The subclass hook runs before the fields are cleared, so termComponent can still reach
		// the parent and the cached values.
		termComponent();

		// Clearing the lazily cached name and paramParser stops values from this item carrying
		// over if the instance is later given a new parent.
		parent = null;
		name = null;
		paramParser = null;
		errorValue = null;
	}

	/**
	 * ItemTag を取得する。
	 *
	 * @return ItemTag
	 */
	protected ItemTag getItemTag() {
		return getParent();
	}

	/**
	 * HTMLのid属性値を取得する。
	 *
	 * @return HTMLのid属性値
	 */
	public String getId() {
		return getItemTag().getItemId();
	}

	/**
	 * ComponentのHTMLのid属性値を取得する。
	 *
	 * @param index インデックス
	 * @return HTMLのid属性値
	 */
	protected String getId(final int index) {
		// For example, id "item" and index 2 give "item[2]".
		return String.format("%s[%d]", getId(), index);
	}

	/**
	 * 項目ラベルを取得する。
	 *
	 * @return 項目ラベル
	 */
	protected String getLabel() {
		return getItemTag().getLabel();
	}

	/**
	 * 項目コンポーネントのタイプ名を取得する。
	 * <p>
	 * getFieldDef().getInputMethod()がnullでない場合は、それを返す。
	 *
	 * @return 項目コンポーネントのタイプ名
	 */
	protected String getComponentType() {
		// An input method set on the field definition always wins. Only when it is null is the
		// type inferred from the concrete class, and the first matching instanceof decides.
		if (getFieldDef().getInputMethod() == null) {
			if (this instanceof TextComponent) {
				return TFieldDef.InputMethods.text.toString();
			} else if (this instanceof BizCurrencyComponent) {
				return "bizcurrency";
			} else if (this instanceof BizNumberComponent) {
				return "biznumber";
			} else if (this instanceof BizRateComponent) {
				return "bizrate";
			} else if (this instanceof DateYComponent) {
				return TFieldDef.InputMethods.dateY.toString();
			} else if (this instanceof DateYmComponent) {
				return TFieldDef.InputMethods.dateYM.toString();
			} else if (this instanceof DateYmdComponent) {
				return TFieldDef.InputMethods.dateYMD.toString();
			} else if (this instanceof DateMdComponent) {
				return TFieldDef.InputMethods.dateMD.toString();
			} else if (this instanceof KbnTextComponent) {
				return TFieldDef.InputMethods.kbnText.toString();
			} else if (this instanceof UnsupportedComponent) {
				return null;
			} else {
				return null;
			}
		} else {
			return getFieldDef().getInputMethod().toString();
		}
	}

	/**
	 * スタイルクラスを取得する。
	 *
	 * @param values スタイルクラス
	 * @return スタイルクラス
	 * @see ItemTag#getStyleClass(String...)
	 */
	protected String getStyleClass(final String... values) {
		return getItemTag().getStyleClass(values);
	}

	/**
	 * デフォルトのスタイルクラスを取得する。
	 * <p>
	 * 入力モードまたはボタンの場合は、コンポーネント種類、内部レイアウト、エラー時のスタイルクラスをセットする。
	 * それ以外は内部レイアウトのスタイルクラスのみセットする。
	 *
	 * @return スタイルクラス
	 */
	protected String getDefaultComponentStyle() {
		// Input mode and buttons get the component type and, on an error item, "errorItem". Output
		// mode gets only the inner layout class.
		if (isInputMode() || this instanceof ButtonComponent) {
			return getStyleClass(getComponentType(), getFieldDef().getInnerStyle(), isErrorItem() ? "errorItem" : null);
		} else {
			return getStyleClass(getFieldDef().getInnerStyle());
		}
	}

	/**
	 * タグの属性値文字列を取得する。<br>
	 *
	 * @param attributeName 属性名
	 * @param value 属性値
	 * @return タグの属性値文字列
	 * @see ItemTag#getTagAttribute(String, Object)
	 */
	protected String getTagAttribute(final String attributeName, final Integer value) {
		// Only this Integer overload drops maxlength when isMaxlengthEnabled is false. The int
		// overload passes maxlength through unchanged.
		if (attributeName.equals("maxlength")) {
			return getItemTag().getTagAttribute(attributeName, isMaxlengthEnabled() ? value : null);
		}
		return getItemTag().getTagAttribute(attributeName, value);
	}

	/**
	 * タグの属性値文字列を取得する。<br>
	 *
	 * @param attributeName 属性名
	 * @param value 属性値
	 * @return タグの属性値文字列
	 * @see ItemTag#getTagAttribute(String, Object)
	 */
	protected String getTagAttribute(final String attributeName, final int value) {
		return getItemTag().getTagAttribute(attributeName, value);
	}

	/**
	 * タグの属性値文字列を取得する。<br>
	 *
	 * @param attributeName 属性名
	 * @param value 属性値
	 * @return タグの属性値文字列
	 * @see ItemTag#getTagAttribute(String, Object)
	 */
	protected String getTagAttribute(final String attributeName, final Object value) {
		return getItemTag().getTagAttribute(attributeName, value);
	}

	/**
	 * チェックボックスなどのcheckedの状態を表す文字列を取得する。
	 *
	 * @param checkedParam UIBeanの値
	 * @return checked属性があれば checked="checked"文字列。なければnull
	 */
	protected String getCheckedAttribute(final Boolean checkedParam) {
		return getItemTag().getCheckedAttribute(checkedParam);
	}

	/**
	 * チェックボックスなどのcheckedの状態を表す文字列を取得する。
	 *
	 * @param checkedParam UIBeanの値
	 * @return checked属性があれば checked="checked"文字列。なければnull
	 */
	protected String getCheckedAttribute(final boolean checkedParam) {
		return getItemTag().getCheckedAttribute(checkedParam);
	}

	/**
	 * 一覧コンボボックスのoption要素で選択された状態を表す文字列を取得する。<br>
	 *
	 * @param selectedParam 選択された状態かtrue、選択されていない状態ならfalse
	 * @return selectedなら selected="selected"文字列。なければnull
	 */
	public String getSelectedAttribute(final Boolean selectedParam) {
		return getItemTag().getSelectedAttribute(selectedParam);
	}

	/**
	 * 一覧コンボボックスのoption要素で選択された状態を表す文字列を取得する。<br>
	 *
	 * @param selectedParam 選択された状態かtrue、選択されていない状態ならfalse
	 * @return selectedなら selected="selected"文字列。なければnull
	 */
	protected String getSelectedAttribute(final boolean selectedParam) {
		return getItemTag().getSelectedAttribute(selectedParam);
	}

	/**
	 * HTMLのinput要素のname属性値を取得する。
	 *
	 * @return HTMLのinput要素のname属性値
	 */
	protected String getName() {
		// The name is built on first use from the UI prefix and the id, and is kept until termTag.
		if (name == null) {
			name = getUIManager().generateUiPrefix() + getId();
		}

		return name;
	}

	/**
	 * HTMLのinput要素のnameを取得する。
	 * <p>
	 * getName()と異なり、Null項を渡す。これはフォーム送信時のNullチェックなどに必要。
	 *
	 * @return HTMLのinput要素のname属性値
	 */
	protected String getNullableName() {
		getName(); // name をセットするため。

		// This uses the same id as getName but a different prefix, so the two names never coincide
		// unless the prefixes do.
		return getUIManager().generateHiPrefix() + getId();
	}

	/**
	 * UIManagerを取得する。
	 *
	 * @return UIManager
	 */
	protected UIManager getUIManager() {
		return getItemTag().getUIManager();
	}

	/**
	 * プロパティ名を取得する。
	 *
	 * @return プロパティ名
	 */
	protected String getPropertyName() {
		return getItemTag().getPropertyName();
	}

	/**
	 * プロパティの値を取得する。<br>
	 * 取得した値は Object 型となる。
	 *
	 * @return プロパティの値
	 */
	public Object getValue() {
		return getItemTag().getValue();
	}

	/**
	 * 親コンポーネント（グループ）が保有するEL式に設定されたオブジェクトからアウトプットタグで表示する文字列を作成する。
	 *
	 * @return アウトプットタグで表示する文字列
	 */
	public abstract String getOutputValue();

	/**
	 * 親コンポーネント（グループ）が保有するEL式に設定されたオブジェクトからアウトプットタグで表示する文字列を作成する。
	 * <p>
	 * デフォルトで呼び出される getOutputValue は getValue().toString() を返す。
	 *
	 * @return アウトプットタグで表示する文字列
	 */
	protected String getDefaultOutputValue() {
		// A null value stays null rather than becoming the text "null".
		return getValue() == null ? null : getValue().toString();
	}

	/**
	 * UIBeanのプロパティの値を取得する。<br>
	 * 取得した値は Object 型となる。
	 *
	 * @return UIBeanのプロパティの値
	 */
	protected Object getUiBeanProperty() {
		return getItemTag().getUiBeanProperty();
	}

	/**
	 * コンバージョンエラー項目の場合、HTTPには入ったがUIBeanに入れられなかった値を取得する。
	 * <p>
	 * もし、本メソッドで null が取得される場合は、その項目に対するコンバージョンエラーを参照してエラーメッセージを表示すること。
	 *
	 * @return コンバージョンエラー項目の場合、HTTPには入ったがUIBeanに入れられなかった値
	 */
	protected Object getErrorValue() {
		// A value stored with setErrorValue takes precedence over the ItemTag's. Storing null
		// restores the fallback.
		return errorValue == null ? getItemTag().getErrorValue() : errorValue;
	}

	/**
	 * コンバージョンエラー項目の場合、HTTPには入ったがUIBeanに入れられなかった値を設定する。
	 *
	 * @param value エラー値
	 */
	protected void setErrorValue(final String value) {
		this.errorValue = value;
	}

	/**
	 * 親コンポーネント（グループ）が保有するEL式の値を取得する。<br>
	 * 取得した値は Object 型となる。
	 *
	 * @param el EL式
	 * @return EL式の値
	 */
	protected Object getValue(final String el) {
		return getItemTag().getValue(el);
	}

	/**
	 * プロパティ名の設定値が $ から始まる場合、その値を取得する。
	 * <p>
	 * 例えば、化粧板の色のように表示対象が変動するような場合に利用する。
	 *
	 * @param reference プロパティ名（$ から始まる）
	 * @return 取得した値
	 */
	protected Object getOtherValue(final String reference) {
		return getItemTag().getOtherValue(reference);
	}

	/**
	 * FormTag を取得する。
	 *
	 * @return FormTag
	 */
	protected FormTag getFormTag() {
		return getItemTag().getFormTag();
	}

	/**
	 * AbstractGroupTag を取得する。
	 * <p>
	 * 当TagがAbstractGroupTagの直接の配下にない場合、本メソッドの振る舞いは保証しない。
	 *
	 * @return AbstractGroupTag
	 */
	protected AbstractGroupTag getGroupTag() {
		return getItemTag().getGroupTag();
	}

	/**
	 * TFieldDef を取得する。
	 *
	 * @return TFieldDef
	 */
	protected TFieldDef getFieldDef() {
		return getItemTag().getFieldDef();
	}

	/**
	 * MFieldDef を取得する。
	 *
	 * @return MFieldDef
	 */
	protected MFieldDef getDataDic() {
		return getItemTag().getDataDic();
	}

	/**
	 * 項目カラム数を取得する。
	 *
	 * @return 項目カラム数
	 */
	protected int getColumns() {
		return getItemTag().getColumns();
	}

	/**
	 * スパン数を取得する。
	 *
	 * @return スパン数
	 */
	protected String getColSpan() {
		return getItemTag().getColSpan();
	}

	/**
	 * 当項目の描画モードが入力モードかどうかを取得する。
	 *
	 * @return 入力モードの場合true、出力モードの場合false
	 */
	protected boolean isInputMode() {
		return getItemTag().isInputMode();
	}

	/**
	 * 指定されたHTML文字列をResponseに書き込む。<br>
	 *
	 * @param html HTML文字列
	 * @param args 書式パラメータ
	 * @see String#format(String, Object...)
	 */
	protected void write(final String html, final Object... args) {
		getItemTag().write(html, args);
	}

	/**
	 * メッセージIDからメッセージを取得する。<br>
	 * メッセージIDを持たないメッセージの場合は、そのまま文字列を返す。<br>
	 * rb:idからはじまるメッセージIDの場合は、定義ファイルに記載されたメッセージコードに置換する。<br>
	 *
	 * @param key キー
	 * @return メッセージ
	 * @see ItemTag#getMessageResource(String)
	 */
	protected String getMessageResource(final String key) {
		return ItemTag.getMessageResource(key);
	}

	/**
	 * 文字列をURIとしてエンコードする。
	 *
	 * @param path 文字列
	 * @return URIとしてエンコードした文字列
	 * @see ItemTag#encodeURL(String)
	 */
	protected String encodeURL(final String path) {
		return getItemTag().encodeURL(path);
	}

	/**
	 * エスケープ済の文字列を取得する。<br>
	 *
	 * @param obj オブジェクト
	 * @return エスケープ済の文字列
	 * @see ItemTag#filter(Object)
	 */
	protected String filter(final Object obj) {
		return getItemTag().filter(obj);
	}

	/**
	 * エスケープ済の文字列を取得する。
	 * <p>
	 * 'ToUi()'と異なりNullをNullとして扱う。
	 * <p>
	 * <b>※ 本メソッドで改行を<br />に変換しない。</b>
	 *
	 * @param obj オブジェクト
	 * @return エスケープ済の文字列
	 * @see ItemTag#filterNoLineBreak(Object)
	 */
	protected String filterNoLineBreak(final Object obj) {
		return getItemTag().filterNoLineBreak(obj);
	}

	/**
	 * 入力モードで、コンバージョンエラー項目の場合に処理を行う。
	 *
	 * @return 入力モードがエラー項目の場合は true、それ以外は false
	 */
	protected boolean isErrorItem() {
		return getItemTag().isErrorItem();
	}

	/**
	 * コンバージョンエラー項目である場合に処理を行う。
	 *
	 * @return 入力モードがエラー項目の場合は true、それ以外は false
	 */
	protected boolean isConversionError() {
		// getErrorInfo is consulted only when isErrorItem is true, because of short-circuit
		// evaluation.
		return isErrorItem() && getErrorInfo().isConversionError();
	}

	/**
	 * コンポーネントのエラー情報を取得する。<br>
	 *
	 * @return ErrorInfo
	 */
	protected ItemTag.ErrorInfo getErrorInfo() {
		return getItemTag().getErrorInfo();
	}

	// ====================================================================
	// ライフサイクルに紐づくメソッド
	// HTML部を出力するときに使う
	// ====================================================================
	/**
	 * 項目ラベル部を描画する。<br>
	 * 本メソッドは {@linkplain Tag#doEndTag()} のタイミングで呼ばれる。
	 *
	 */
	public void renderLabel() {

		// With label elements, "for" points at the full input id. The span form carries no "for".
		if (labelEnabled) {
			write("<label%s%s%s>%s</label>", //
					getTagAttribute("id", removeParent(getId()) + "_label"), //
					getTagAttribute("for", getId()), //
					getStyleClass(removeParent(getId()) + "_label"), //
					getLabel());
		} else {
			write("<span%s%s>%s</span>", //
					getTagAttribute("id", removeParent(getId()) + "_label"), //
					getStyleClass(removeParent(getId()) + "_label"), //
					getLabel());
		}
	}

	/**
	 * propNameの親プロパティ名を削除する。<br>
	 *
	 * @param propName プロパティ
	 * @return propNameから一番親のプロパティ名を削除した値
	 * @see #getId()
	 */
	protected String removeParent(final String propName) {
		return ItemTag.removeParent(propName);
	}

	/**
	 * 項目の本体部のヘッダータグを描画する。<br>
	 * 本メソッドは、 {@linkplain Tag#doEndTag()} のタイミングで呼ばれる。
	 *
	 */
	public void renderContentHeader() {
		// With no input method the style class argument is null. Input method "text" yields
		// "textItem".
		write("<span%s%s>", //
				getTagAttribute("id", getId() + "Span"), //
				getStyleClass(getFieldDef().getInputMethod() == null ? null : getFieldDef().getInputMethod() + "Item"));
	}

	/**
	 * 項目の本体部の接頭辞を描画する。<br>
	 * 本メソッドは、 {@linkplain Tag#doEndTag()} のタイミングで呼ばれる。
	 *
	 */
	public void renderPrefix() {
		if (labelEnabled) {
			// Prefix and suffix are resolved through MessageUtil, while the unit goes through
			// getMessageResource.
			write("<label%s%s%s>%s</label>", //
					getTagAttribute("id", getId() + "Prefix"), //
					getTagAttribute("for", getId()), //
					getStyleClass("itemPrefix"), //
					MessageUtil.getMessage(getFieldDef().getPrefix()));
		} else {
			write("<span%s%s>%s</span>", //
					getTagAttribute("id", getId() + "Prefix"), //
					getStyleClass("itemPrefix"), //
					MessageUtil.getMessage(getFieldDef().getPrefix()));
		}
	}

	/**
	 * 項目の本体部を描画する。<br>
	 * 本メソッドは、 {@linkplain Tag#doEndTag()} のタイミングで呼ばれる。<br>
	 * 具象クラスは {@link #renderInputContent()} と {@link #renderOutputContent()} をオーバーライドすること。
	 *
	 */
	public final void renderContent() {
		// This is final so the choice between input and output rendering stays fixed. Subclasses
		// supply only the two bodies.
		if (isInputMode()) {
			renderInputContent();
		} else {
			renderOutputContent();
		}
	}

	/**
	 * 入力モードの項目の本文を出力する。<br>
	 * <p>
	 * 具象クラスは必ずオーバーライドすること。
	 */
	protected abstract void renderInputContent();

	/**
	 * 出力モードの項目の本文を出力する。<br>
	 * <p>
	 * 具象クラスは必ずオーバーライドすること。
	 */
	protected abstract void renderOutputContent();

	/**
	 * 項目の本体部の接尾辞を描画する。<br>
	 * 本メソッドは、 {@linkplain Tag#doEndTag()} のタイミングで呼ばれる。
	 *
	 */
	public void renderSuffix() {
		if (labelEnabled) {
			write("<label%s%s%s>%s</label>", //
					getTagAttribute("id", getId() + "Suffix"), //
					getTagAttribute("for", getId()), //
					getStyleClass("itemSuffix"), //
					MessageUtil.getMessage(getFieldDef().getSuffix()));
		} else {
			write("<span%s%s>%s</span>", //
					getTagAttribute("id", getId() + "Suffix"), //
					getStyleClass("itemSuffix"), //
					MessageUtil.getMessage(getFieldDef().getSuffix()));
		}
	}

	/**
	 * 単位部を描画する。<br>
	 * 本メソッドは、 {@linkplain Tag#doEndTag()} のタイミングで呼ばれる。
	 *
	 */
	public void renderUnit() {
		if (labelEnabled) {
			// getMessageResource replaces keys starting with rb:id and returns other text
			// unchanged.
			write("<label%s%s%s>%s</label>", //
					getTagAttribute("id", getId() + "Unit"), //
					getTagAttribute("for", getId()), //
					getStyleClass("itemUnit"), //
					getMessageResource(getFieldDef().getUnit()));
		} else {
			write("<span%s%s>%s</span>", //
					getTagAttribute("id", getId() + "Unit"), //
					getStyleClass("itemUnit"), //
					getMessageResource(getFieldDef().getUnit()));
		}
	}

	/**
	 * 項目の本体部のフッタータグを描画する。<br>
	 * 本メソッドは、 {@linkplain Tag#doEndTag()} のタイミングで呼ばれる。
	 *
	 */
	public void renderContentFooter() {
		write("</span>");
	}

	// ====================================================================
	// 便利ツール
	// ====================================================================
	/**
	 * 追加パラメータパーサを取得する。<br>
	 *
	 * @return 追加パラメータパーサ
	 */
	protected ParamParser getParamParser() {
		// The parser is built once from the field's param. It goes through getOtherValue, so a "$"
		// reference is read from another property.
		if (paramParser == null) {
			try {
				paramParser = new ParamParser(getOtherValue(getFieldDef().getParam()));
			} catch (final ParseException e) {
				// A malformed param aborts rendering with an unchecked exception.
				throw new RuntimeException(e);
			}
		}
		return paramParser;
	}

	/**
	 * 入力項目タグ（テキストボックスなど）に maxlength属性を付ける設定かを取得する。<br>
	 *
	 * @see TaglibConfig#getMaxlengthRenderingMode()
	 * @return 入力項目タグに maxlength属性を付ける場合は true. 付けない場合は false.
	 */
	protected boolean isMaxlengthEnabled() {
		// Password fields always get maxlength, whatever the configured rendering mode.
		if (this instanceof PasswordComponent) {
			return true;
		}

		switch (TaglibConfig.instance.getMaxlengthRenderingMode()) {
			case ALL:
				return true;
			case NONE:
				return false;
			case H_ONLY:
				// In H_ONLY mode only half-width ("H") fields get maxlength.
				return "H".equals(getDataDic().getZenhanKbn());
			default:
				return true;
		}
	}

	/**
	 * 追加パラメータのパラメータ名を取得する。<br>
	 *
	 * @return 追加パラメータ
	 */
	protected String getParamName() {
		return getItemTag().getParamName();
	}

	/**
	 * リクエストスコープから取得できるパラメータ名に対する値を取得する（getParamName() で取得できるパラメータ名）。
	 *
	 * @return 追加パラメータの値
	 */
	protected Object getParamValue() {
		return getItemTag().getParamValue();
	}

	/**
	 * リクエストスコープから取得できるパラメータ名に対する値を取得する。
	 *
	 * @param paramName パラメータ名
	 * @return 追加パラメータの値
	 */
	protected Object getParamValue(final String paramName) {
		return getItemTag().getParamValue(paramName);
	}

	/**
	 * 画面間パラメータパーサから取得したパラメータ値を出力するかどうかを判定する。
	 *
	 * @return パラメータ値を出力する場合true、しない場合false
	 */
	protected boolean isRenderRequestPramValue() {
		return getItemTag().isRenderRequestPramValue();
	}

	// ====================================================================
	// setter/getter
	// ====================================================================
	/**
	 * 親を取得する。
	 *
	 * @return 親
	 */
	protected ItemTag getParent() {
		return parent;
	}

	/**
	 * 親を設定する。
	 *
	 * @param parent 親
	 */
	public void setParent(final ItemTag parent) {
		this.parent = parent;
	}
}
