package jp.co.ixdenix.swak.util.string;

/**
 * 文字列変換インタフェース.
 *
 */
public interface IDataConvert {

	/** 前後空白除去設定定数(key) */
	public final static String sCONVERT_KEY_TRIM = "trim";
	/** 前後空白除去設定定数(右トリム) */
	public final static String sCONVERT_VAL_TRIM_R = "r";
	/** 前後空白除去設定定数(左トリム) */
	public final static String sCONVERT_VAL_TRIM_L = "l";
	/** 前後空白除去設定定数(両サイドトリム) */
	public final static String sCONVERT_VAL_TRIM_LR = "lr";

	/** 全半変換設定定数(key) */
	public final static String sCONVERT_KEY_DATA = "convert";
	/** 変換区分(全角 ⇒ 半角) */
	public final static int iCONVERT_CONVKBN_Z2H = 0x00001000;
	/** 変換区分(半角 ⇒ 全角) */
	public final static int iCONVERT_CONVKBN_H2Z = 0x00002000;
	/** 変換区分(半角 ⇒ 半角) */
	public final static int iCONVERT_CONVKBN_H2H = 0x00004000;
	/** 変換区分(全角 ⇒ 全角) */
	public final static int iCONVERT_CONVKBN_Z2Z = 0x00008000;

	/** 半角アルファベット⇒大文字変換 */
	public final static int iCONVERT_ALPHAKBN_UPPER = 0x00000400;
	/** 半角アルファベット⇒小文字変換 */
	public final static int iCONVERT_ALPHAKBN_LOWER = 0x00000800;

	/** 拗音許容 */
	public final static int iCONVERT_YOUONKBN_ON = 0x00000100;

	/** 変換対象文字種(記号) */
	public final static int iCONVERT_STRKIND_SYMBOL = 0x00000001;
	/** 変換対象文字種(数字) */
	public final static int iCONVERT_STRKIND_NUMERIC = 0x00000002;
	/** 変換対象文字種(半角アルファベット) */
	public final static int iCONVERT_STRKIND_ALPHA = 0x00000004;
	/** 変換対象文字種(半角カナ) */
	public final static int iCONVERT_STRKIND_KANA_H = 0x00000008;
	/** 変換対象文字種(全角カナ) */
	public final static int iCONVERT_STRKIND_KANA_K = 0x00000010;

	/** 全角 ⇒ 半角記号 */
	public final static int iCONVERT_Z2H_SYMBOL = (iCONVERT_CONVKBN_Z2H | iCONVERT_STRKIND_SYMBOL);
	/** 全角 ⇒ 半角0-9 */
	public final static int iCONVERT_Z2H_NUM = (iCONVERT_CONVKBN_Z2H | iCONVERT_STRKIND_NUMERIC);
	/** 全角 ⇒ 半角a-zA-Z */
	public final static int iCONVERT_Z2H_ALPHA = (iCONVERT_CONVKBN_Z2H | iCONVERT_STRKIND_ALPHA);
	/** 全角 ⇒ 半角A-Z */
	public final static int iCONVERT_Z2H_ALPHA_U = (iCONVERT_CONVKBN_Z2H | iCONVERT_ALPHAKBN_UPPER | iCONVERT_STRKIND_ALPHA);
	/** 全角 ⇒ 半角a-z */
	public final static int iCONVERT_Z2H_ALPHA_L = (iCONVERT_CONVKBN_Z2H | iCONVERT_ALPHAKBN_LOWER | iCONVERT_STRKIND_ALPHA);
	/** 全角 ⇒ 半角カナ */
	public final static int iCONVERT_Z2H_KANA_H = (iCONVERT_CONVKBN_Z2H | iCONVERT_STRKIND_KANA_H);
	/** 全角 ⇒ 半角カナ */
	public final static int iCONVERT_Z2H_KANA_K = (iCONVERT_CONVKBN_Z2H | iCONVERT_STRKIND_KANA_K);

	/** 全角 ⇒ 半角カナ(拗音許容) */
	public final static int iCONVERT_Z2H_KANA_HS = (iCONVERT_Z2H_KANA_H | iCONVERT_YOUONKBN_ON);
	/** 全角 ⇒ 半角カナ(拗音許容) */
	public final static int iCONVERT_Z2H_KANA_KS = (iCONVERT_Z2H_KANA_K | iCONVERT_YOUONKBN_ON);

	/** 半角 ⇒ 全角記号 */
	public final static int iCONVERT_H2Z_SYMBOL = (iCONVERT_CONVKBN_H2Z | iCONVERT_STRKIND_SYMBOL);
	/** 半角 ⇒ 全角0-9 */
	public final static int iCONVERT_H2Z_NUM = (iCONVERT_CONVKBN_H2Z | iCONVERT_STRKIND_NUMERIC);
	/** 半角 ⇒ 全角a-zA-Z */
	public final static int iCONVERT_H2Z_ALPHA = (iCONVERT_CONVKBN_H2Z | iCONVERT_STRKIND_ALPHA);
	/** 半角 ⇒ 全角A-Z */
	public final static int iCONVERT_H2Z_ALPHA_U = (iCONVERT_CONVKBN_H2Z | iCONVERT_ALPHAKBN_UPPER | iCONVERT_STRKIND_ALPHA);
	/** 半角 ⇒ 全角a-z */
	public final static int iCONVERT_H2Z_ALPHA_L = (iCONVERT_CONVKBN_H2Z | iCONVERT_ALPHAKBN_LOWER | iCONVERT_STRKIND_ALPHA);
	/** 半角 ⇒ 全角カナ */
	public final static int iCONVERT_H2Z_KANA_H = (iCONVERT_CONVKBN_H2Z | iCONVERT_STRKIND_KANA_H);
	/** 半角 ⇒ 全角カナ */
	public final static int iCONVERT_H2Z_KANA_K = (iCONVERT_CONVKBN_H2Z | iCONVERT_STRKIND_KANA_K);

	/** 半角 ⇒ 半角A-Z */
	public final static int iCONVERT_H2H_ALPHA_U = (iCONVERT_CONVKBN_H2H | iCONVERT_ALPHAKBN_UPPER | iCONVERT_STRKIND_ALPHA);
	/** 半角 ⇒ 半角a-z */
	public final static int iCONVERT_H2H_ALPHA_L = (iCONVERT_CONVKBN_H2H | iCONVERT_ALPHAKBN_LOWER | iCONVERT_STRKIND_ALPHA);

	/** 全角 ⇒ 全角カナ(半角カナ区分) */
	public final static int iCONVERT_Z2Z_KANA_H = (iCONVERT_CONVKBN_Z2Z | iCONVERT_STRKIND_KANA_H);
	/** 全角 ⇒ 全角カナ(全角カナ区分) */
	public final static int iCONVERT_Z2Z_KANA_K = (iCONVERT_CONVKBN_Z2Z | iCONVERT_STRKIND_KANA_K);

	/** 全角 ⇒ 全角A-Z */
	public final static int iCONVERT_Z2Z_ALPHA_U = (iCONVERT_CONVKBN_Z2Z | iCONVERT_ALPHAKBN_UPPER | iCONVERT_STRKIND_ALPHA);
	/** 全角 ⇒ 全角a-z */
	public final static int iCONVERT_Z2Z_ALPHA_L = (iCONVERT_CONVKBN_Z2Z | iCONVERT_ALPHAKBN_LOWER | iCONVERT_STRKIND_ALPHA);

	/** 全角 ⇒ 半角 記号・数字・アルファベット・カナ */
	public final static int iCONVERT_Z2H_ALL = (iCONVERT_Z2H_SYMBOL | iCONVERT_Z2H_NUM | iCONVERT_Z2H_ALPHA | iCONVERT_Z2H_KANA_K);
	/** 半角 ⇒ 全角 記号・数字・アルファベット・カナ */
	public final static int iCONVERT_H2Z_ALL = (iCONVERT_H2Z_SYMBOL | iCONVERT_H2Z_NUM | iCONVERT_H2Z_ALPHA | iCONVERT_H2Z_KANA_K);

	/** 変換モード抽出マスク値定数 0x0000 FFFF */
	public final static int iCONVERT_MASK_MODE = 0x0000FFFF;
	/** 対象文字範囲指定用マスク値 0x0000F000(変換区分) */
	public final static int iCONVERT_MASK_HENKAN_KBN = 0x0000F000;
	/** 変換文字指定用マスク値 0x00000C00(大小文字制御) */
	public final static int iCONVERT_MASK_ALPHA_KBN = 0x00000C00;
	/** 変換文字指定用マスク値 0x00000300(拗音区分) */
	public final static int iCONVERT_MASK_YOUON_KBN = 0x00000300;
	/** 変換文字種指定用マスク値 0x000000FF(文字種指定) */
	public final static int iCONVERT_MASK_STR_KIND = 0x000000FF;
}
