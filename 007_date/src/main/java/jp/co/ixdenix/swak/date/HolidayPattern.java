package jp.co.ixdenix.swak.date;

/**
 * 休日を表す休日パターンクラスのためのインターフェイスです。<br>
 * <p>
 * このインターフェースは、実際の判定処理を実装するためのものです。<br>
 * 祝日を表す休日パターンや、任意の休日パターンは、本インターフェイスを
 * 実装したクラスで表現します。
 * </p>
 */
public interface HolidayPattern
{

	/**
	 * 休日パターン名を返します。<br>
	 *
	 * @return 休日パターン名
	 */
	String getName();

	/**
	 * この休日パターンの名前を設定します。<br>
	 *
	 * @param pName
	 *            休日パターン名
	 */
	void setName(final String pName);

	/**
	 * 休日パターンの説明文を返します。<br>
	 *
	 * @return 休日パターンの説明文
	 */
	String getDescription();

	/**
	 * 休日パターンの説明文を設定します。<br>
	 *
	 * @param pDescription
	 *            休日パターンの説明文
	 */
	void setDescription(final String pDescription);

	/**
	 * この休日が有効になる開始日を返します。
	 * <p>
	 * nullの場合は最も過去日とみなし、開始及び無限です。 例えば、短期間の祝日を設定したい場合などに使用されます。
	 * </p>
	 *
	 * @return 開始日または nullの場合は最も過去を意味します。
	 */
	BizDate getStartDate();

	/**
	 * 終了日
	 * <p>
	 * nullの場合は最も未来日とみなし、終了なし(無限)です。
	 * </p>
	 *
	 * <p>
	 * 例えば、事前に２００４年５月に臨時国民の休日が設定される法律が成立すれば、 休日パターンの開始日に２００４年５月４日
	 * <br>
	 * 終了日に２００４年５月５日を指定すると、 この間の日付に対する休日が設定可能です。
	 * </p>
	 *
	 * @return 終了日または nullの場合は最も未来を意味します。
	 */
	BizDate getEndDate();

	/**
	 * 法定休日フラグを返します。
	 * <p>
	 * 法定休日はその名の通り法律で定められた休日です。<br> 休日パターングループでは祝日や日曜日を祝日とする定義もまとめて設定できるため、
	 * 法定休日であるかどうかが重要となる場合に、休日判定処理のための情報として自動的に扱います。
	 * </p>
	 * <p>
	 * 例えば・・・、
	 * <li>恵方巻の大阪のローカル休日
	 * <li>高速道路での○○さんの日
	 * <li>勤務先の創立記念日
	 * </p>
	 * <p>
	 * などがこの法定休日でないものとなります。
	 * </p>
	 *
	 * @return 法定休日の場合はtrue(法定休日である/ない)
	 */
	boolean isLegal();

	/**
	 * 法定休日フラグを設定します。
	 * <p>
	 * 休日パターンはこれを指定することで「法定休日」を表すことができます。 詳細は
	 * <em>HolidayPattern#isLegal()</em> を参照してください。
	 * </p>
	 *
	 * @param pLegal
	 *            法定休日かどうか(true:法定休日/false:法定休日ではない)
	 */
	void setLegal(final boolean pLegal);

	/**
	 * 指定された日付がこの休日パターンに一致するか判定します。
	 *
	 * @param pDate
	 *            休日かどうかを判定する日付(nullの場合はfalseが返ります)
	 * @return 指定された日付がこの休日パターンに一致する場合はtrue。
	 *         そうでない場合はfalse。
	 */
	boolean isHoliday(final BizDate pDate);

	/**
	 * 指定された日付が法定休日かどうか判定します。
	 * <p>
	 * この休日パターンが「法定休日」パターンかつ、指定した日付がこのパターンに一致する場合はtrue
	 * </p>
	 *
	 * @param pDate
	 *            判定を行う日付(nullの場合はfalse)
	 * @return 指定した日付が法定休日の場合はtrue/それ以外はfalse
	 */
	boolean isLegalHoliday(final BizDate pDate);

	/**
	 * 追加情報を文字列で返します。<br>
	 *
	 * <pre>
	 * 	例. 第1月曜日:休日
	 * </pre>
	 *
	 * @return パターンの追加情報
	 */
	String getParams();

}
