/*
 * Maps a message ID to an icon path and a sort position by its first letter, using rank. "E" means
 * error, "W" means warning, and anything else, including null, means information.
 */
package jp.co.ixdenix.swak.web.message;

import java.util.Comparator;

import javax.inject.Singleton;

/**
 * {@link MessageResolver}のデフォルト実装。<br>
 * メッセージIDの先頭文字（E:エラー、W:警告、その他:情報）でアイコンと表示順を決める。
 * アイコンはアプリケーションの {@code /images/} 配下に配置する。
 */
@Singleton
public class DefaultMessageResolver implements MessageResolver {

	/** エラーアイコン */
	static final String ERROR_ICON = "/images/error.png";

	/** 警告アイコン */
	static final String WARN_ICON = "/images/warn.png";

	/** 情報アイコン */
	static final String INFO_ICON = "/images/info.png";

	/** エラー、警告、情報の順に並べる */
	private static final Comparator<String> DISPLAY_ORDER = new Comparator<String>() {
		@Override
		public int compare(final String o1, final String o2) {
			// Ranks differ by at most 2, so the subtraction cannot overflow; comparing "W01" with
			// "E02" gives 1, which puts the error first.
			final int c = rank(o1) - rank(o2);
			if (c != 0) {
				return c;
			}
			// Within one rank, null sorts first and the remaining IDs follow in natural string
			// order.
			return o1 == null ? (o2 == null ? 0 : -1) : (o2 == null ? 1 : o1.compareTo(o2));
		}
	};

	@Override
	public String getIconResource(final String messageType) {
		switch (rank(messageType)) {
		case 0:
			return ERROR_ICON;
		case 1:
			return WARN_ICON;
		default:
			return INFO_ICON;
		}
	}

	@Override
	public String getValidationIconResource() {
		// 入力チェックのメッセージはエラーとして表示する
		return ERROR_ICON;
	}

	@Override
	public Comparator<String> getDisplayOrderComparator() {
		return DISPLAY_ORDER;
	}

	/**
	 * 0: error ("E..."), 1: warning ("W..."), 2: anything else.
	 */
	private static int rank(final String messageType) {
		// The match is case-sensitive, so "e01" ranks as information.
		if (messageType != null && messageType.startsWith("E")) {
			return 0;
		}
		if (messageType != null && messageType.startsWith("W")) {
			return 1;
		}
		return 2;
	}
}
