/*
 * Request-scoped container for messages raised from exceptions; addMessage turns an error text and
 * item id into one Message, splitting list ids of the form group[row].item into their parts.
 */
package jp.co.ixdenix.swak.web.message;

import com.google.inject.servlet.RequestScoped;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.ixdenix.swak.bizinfr.configuration.Item;
import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.TFieldDef;
import jp.co.ixdenix.swak.bizinfr.message.Message;
import jp.co.ixdenix.swak.bizinfr.message.Messages;

/**
 * <p>
 * IModelEventListenerの実行時に発生した例外を格納するコンテナ。
 * </p>
 *
 */
@RequestScoped
@Deprecated
public class ExceptionMessages extends Messages {

	/**
	 * Generated serialVersionUID.
	 */
	private static final long serialVersionUID = 8248824526584277431L;

	/**
	 * 一覧項目ID（グループID[行番号].項目ID）の形式
	 */
	private static final Pattern listItemIdPattern
			= Pattern.compile("(.+)\\[(\\d+)\\]\\.(.+)");

	/**
	 * Item(TFieldDef)情報を元にメッセージを登録。
	 * もし、TFieldDefがnullの場合はkinouId,errorItemIdからItemオブジェクト作成し
	 * メッセージに設定
	 *
	 * @param errorMessage エラー表示するメッセージ
	 * @param kinouId この機能の画面ID
	 * @param fieldDef フィールドの情報が格納されたオブジェクト
	 * @param errItemId エラー表示する項目の情報
	 */
	public void addMessage(String errorMessage, String kinouId, TFieldDef fieldDef,
			String errItemId) {

		String groupId = null;
		int rowIndex = -1;
		String itemId = errItemId;

		// "detail[3].price" yields group "detail", row 3 and item "price"; any other form keeps
		// the whole id, with no group and row -1.
		Matcher matcher = listItemIdPattern.matcher(errItemId);
		if (matcher.matches()) {
			groupId = matcher.group(1);
			// A row number too large for an int makes parseInt throw NumberFormatException.
			rowIndex = Integer.parseInt(matcher.group(2));
			itemId = matcher.group(3);
		}

		// When fieldDef is present the Item is built from it alone; the parsed row index goes on
		// the message either way.
		add(new Message(0, errorMessage, null, rowIndex,
				new Item[] {
		fieldDef == null
				? new Item(kinouId, groupId, itemId) : new Item(fieldDef) }, null));

	}


}
