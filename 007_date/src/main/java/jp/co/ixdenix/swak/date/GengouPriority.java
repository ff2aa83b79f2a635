package jp.co.ixdenix.swak.date;

/**
 * 和暦を日付に変換するときの
 * 「和暦表記から元号を識別する」優先順位を表します。
 *
 * 元号を省略した和暦入力を日付に変換すると、
 * 元号の優先度によって異なる結果が得られます。
 * <ul>
 *   <li>Newer(平成優先または新しい元号優先)
 *   <li>Older(明治優先または古い元号優先)
 *   <li>SYMDate(SYM形式優先)
 * </ul>
 */
public enum GengouPriority
{
    /** 平成優先または新しい元号優先 */
    Newer,
    /** 明治優先または古い元号優先 */
    Older,
    /** SYM日付優先 */
    SYMDate;
}
