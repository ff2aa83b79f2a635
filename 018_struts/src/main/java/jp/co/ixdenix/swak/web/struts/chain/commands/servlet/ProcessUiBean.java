/*
 * Base for chain commands that use the action's UI bean. execute passes straight on when the
 * context holds EmptyUIBean.INSTANCE, and otherwise calls the subclass's process. Helpers support
 * error reporting: getKinouId derives the function ID from the UI bean class name, and findItemDef
 * maps a parameter key to its TFieldDef through the action's KinouDef. rebuildMessageArgs fills
 * "row-index" and "item-id" from a property path, and buildMessage then resolves "item-id" against
 * group-qualified message keys before building the text.
 */
package jp.co.ixdenix.swak.web.struts.chain.commands.servlet;

import com.google.common.base.Strings;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.Path;

import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.KinouDef;
import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.KinouDefManager;
import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.TFieldDef;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.util.message.MessageBuilder;
import jp.co.ixdenix.swak.web.struts.action.SwakServletActionContext;
import jp.co.ixdenix.swak.web.struts.config.SwakActionConfig;
import jp.co.ixdenix.swak.web.ui.AbstractUiBean;

import org.hibernate.validator.internal.engine.PathImpl;

/**
 * UiBeanを使用するアクション処理の基底クラス。
 */
public abstract class ProcessUiBean extends SwakActionCommand {

	/**
	 * 配列表示の入力項目の正規表現パターン定義
	 */
	private final static Pattern ROW_DATA_PTN = Pattern.compile("^((.+)\\[\\d+\\])\\.(.+)$");

	@Override
	protected boolean execute(SwakServletActionContext actionContext) throws Exception {
		// The UI bean is compared by identity; returning false skips process and lets the chain
		// continue.
		if (actionContext.getUIBean() == EmptyUIBean.INSTANCE) return false;
		return process(actionContext);
	}

	/**
	 * UIBeanを使用する処理を実装する。
	 */
	protected abstract boolean process(SwakServletActionContext actionContext) throws Exception;

	/**
	 * 機能IDを取得する。
	 *
	 * @param actionConfig アクション定義
	 */
	protected String getKinouId(SwakActionConfig actionConfig) {

		Class<?> uiBeanClass = actionConfig.getUIBeanClass();
		if (uiBeanClass != null && AbstractUiBean.class.isAssignableFrom(uiBeanClass)) {
			// 「機能ID」は画面Beanクラスから取得する
			String classSimpleName = uiBeanClass.getSimpleName();
			if (!classSimpleName.endsWith("UiBean")) {
				throw new RuntimeException("UiBeanネーミングのルールに違反してます、○○UiBeanは必要です。");
			}
			// The prefix before the first "UiBean" is lowercased: "OrderEntryUiBean" gives
			// "orderentry".
			return classSimpleName.substring(0, classSimpleName.indexOf("UiBean")).toLowerCase();
		}
		// Null when the action has no UI bean class or it is not an AbstractUiBean.
		return null;
    }

	/**
     * 対象項目を取得する。
     *
     * @param actionConfig アクション定義
     * @param pageNo 現在ページ番号
     * @param pParamKey パラメータのキー
     * @return 項目定義、見つからない場合はnull
     */
    protected ItemDef findItemDef(SwakActionConfig actionConfig, int pageNo, String pParamKey) {
    	ItemDef itemDef = new ItemDef();
		String groupId = null;
		String itemId = null;
		String paramKey = pParamKey;
		// 画面定義上の配列情報
		Matcher matcher = ROW_DATA_PTN.matcher(paramKey);
		// The leading group is greedy, so the last "[n]." splits the key: "a[0].b[1].c" gives
		// branch "a[0].b[1]", group ID "a[0].b" and leaf "c".
		if (matcher.find()) {
			groupId = matcher.group(2);
			paramKey = matcher.group(3); // arrays[0].propA.id -> propA.id
			itemDef.rowData = new RowDataInfo();
			itemDef.rowData.branch = matcher.group(1);
			itemDef.rowData.leaf = paramKey;
		}
		// targetからグループIDと項目IDを取得
		final String dataSource;
		// The key is split at its last dot: "user.name" gives data source "user" and item ID
		// "name". A key with no dot, or only a leading one, has no data source.
		int location = paramKey.lastIndexOf('.');
		if (location > 0) {
			dataSource = paramKey.substring(0, location);
			itemId = paramKey.substring(location + 1);
		} else {
			dataSource = null;
			itemId = paramKey;
		}
		// 機能定義
		KinouDefManager kinouDefManager = SWAKInjector.getInstance(KinouDefManager.class);
		KinouDef kinouDef = kinouDefManager.getKinouDef(actionConfig.getActionClass());
		// 項目定義
		if (!Strings.isNullOrEmpty(groupId)) {
			// For an array key, the definition is looked up directly: "arrays[0].propA.id" looks
			// up "arrays:id", and the data source is not used.
			itemDef.tfieldDef = kinouDef.getTFieldDef(groupId + ":" + itemId, pageNo);
    	} else {
    		// 項目IDとdataSourceが一致する定義を全て走査する
    		Map<String, TFieldDef> map = kinouDef.getTFieldDefMap(pageNo);
    		for (Map.Entry<String, TFieldDef> ent : map.entrySet()) {
    			// Every definition whose key ends in ":" plus the item ID and whose data source
    			// matches is visited, and the last one wins; null and empty data sources count as
    			// equal.
    			if (ent.getKey().endsWith(":" + itemId) && equals(dataSource, ent.getValue().getDataSource())) {
    				itemDef.tfieldDef = ent.getValue();
    			}
        	}
    	}
		return itemDef.tfieldDef == null ? null : itemDef;
    }

	/**
	 * メッセージを組み立てる。
	 *
	 * @param kinouId
	 * @param groupId
	 * @param msg
	 * @param msgArgs
	 * @return
	 */
	protected String buildMessage(String kinouId, String groupId, String msg, Map<String, Object> msgArgs) {
		final MessageBuilder mb = getMessageBuilder();
		String warmItemId;
		// msgArgs must hold "item-id" as a String and is rewritten in place, so the caller sees
		// the value used last.
		String itemId = (String) msgArgs.get("item-id");
		if (!Strings.isNullOrEmpty(groupId)) {
			warmItemId = String.format("error.%s.%s.%s", kinouId, groupId, itemId);
			msgArgs.put("item-id", "{" + warmItemId + "}");
			String processed = mb.buildMessage(msg, msgArgs);
			// Text of the key still present in the output is taken as an unresolved lookup, so the
			// "disp." key is tried next, for example "disp.order.lines.qty" after
			// "error.order.lines.qty".
			if (processed.indexOf(warmItemId) < 0) return processed;
			warmItemId = String.format("disp.%s.%s.%s", kinouId, groupId, itemId);
			msgArgs.put("item-id", "{" + warmItemId + "}");
			processed = mb.buildMessage(msg, msgArgs);
			if (processed.indexOf(warmItemId) < 0) return processed;
		}
		// Without a group, or when both qualified keys stay unresolved, the bare item ID is used
		// as the key.
		warmItemId = itemId;
		msgArgs.put("item-id", "{" + warmItemId + "}");
		return mb.buildMessage(msg, msgArgs);
	}

	/**
	 * メッセージビルダー
	 *
	 */
	protected MessageBuilder getMessageBuilder() {
		return SWAKInjector.getInstance(MessageBuilder.class);
	}

	/**
	 * メッセージのパラメータを調整する。
	 *
	 * @param paramKey キー
	 * @param args 引数
	 * @return メッセージ引数
	 */
	protected Map<String, Object> rebuildMessageArgs(String paramKey, Map<String, Object> args) {
		// The key is parsed into a property path with Hibernate Validator's PathImpl.
		return rebuildMessageArgs(PathImpl.createPathFromString(paramKey), args);
	}

	/**
	 * メッセージのパラメータを調整する。
	 * @param path パス
	 * @param args 引数
	 * @return メッセージ引数
	 */
	protected Map<String, Object> rebuildMessageArgs(Path path, Map<String, Object> args) {
		String property = null;
		Iterator<Path.Node> iterator = path.iterator();
		Path.Node node = null;
		while (iterator.hasNext()) {
            node = iterator.next();
            // Indexes are stored 1-based, and a later indexed node overwrites an earlier one:
            // "lines[2].qty" gives row-index 3 and item-id "qty".
            if (node.isInIterable() && node.getIndex() != null) {
            	args.put("row-index", node.getIndex() + 1);
            }
            if (node.getName() != null) {
	            property = node.getName();
            }
        }
		// item-id is the last non-null node name, or null if no node has a name.
		args.put("item-id", property);
		return args;
	}

	private static boolean equals(String val1, String val2) {
		if (Strings.isNullOrEmpty(val1)) return Strings.isNullOrEmpty(val2);
		return val1.equals(val2);
	}

	/**
	 * 表示項目の定義情報
	 *
	 */
	protected static class ItemDef {
		TFieldDef tfieldDef = null;
		RowDataInfo rowData = null;
		/**
		 * True only for keys that matched the array pattern in findItemDef.
		 */
		boolean isRowData() {
			return rowData != null;
		}
	}

	/**
	 * 配列表示項目の情報を保持する。
	 *
	 *
	 */
	protected static class RowDataInfo {
		// 配列部分（例: arrays[0]）
		String branch = null;
		// 配列要素内の項目部分
		String leaf = null;
	}

}
