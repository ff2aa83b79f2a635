/*
 * Parses and validates integer conversion modes for full-width/half-width character conversion. A
 * mode is a set of bit flags, and the private constants have the same values as the public ones in
 * IDataConvert. The low byte (0x000000FF) selects character kinds, 0x300 holds the youon flag,
 * 0xC00 the letter case, and 0xF000 the direction (Z2H 0x1000, H2Z 0x2000, H2H 0x4000, Z2Z
 * 0x8000). Combined constants are ORs of these; for example, iCONVERT_Z2H_ALL is
 * 0x1001|0x1002|0x1004|0x1010 = 0x1017. parseConvertMode builds one mode from a comma-separated
 * list, and each check method tests that mode for one forbidden combination, returning false when
 * it finds it.
 */
package jp.co.ixdenix.swak.util.string;

import java.util.StringTokenizer;

/**
 * 英数関連ユーティリティ
 *
 */
public class CheckConvAlphaUtil {

	/** 変換区分(全角 ⇒ 半角) */
	private final static int iCONVERT_CONVKBN_Z2H = 0x00001000;
	/** 変換区分(半角 ⇒ 全角) */
	private final static int iCONVERT_CONVKBN_H2Z = 0x00002000;
	/** 変換区分(半角 ⇒ 半角) */
	private final static int iCONVERT_CONVKBN_H2H = 0x00004000;
	/** 変換区分(全角 ⇒ 全角) */
	private final static int iCONVERT_CONVKBN_Z2Z = 0x00008000;

	/** 半角アルファベット⇒大文字変換 */
	private final static int iCONVERT_ALPHAKBN_UPPER = 0x00000400;
	/** 半角アルファベット⇒小文字変換 */
	private final static int iCONVERT_ALPHAKBN_LOWER = 0x00000800;

	/** 拗音許容 */
	private final static int iCONVERT_YOUONKBN_ON = 0x00000100;

	/** 変換対象文字種(記号)  */
	private final static int iCONVERT_STRKIND_SYMBOL = 0x00000001;
	/** 変換対象文字種(数字)  */
	private final static int iCONVERT_STRKIND_NUMERIC = 0x00000002;
	/** 変換対象文字種(半角アルファベット)  */
	private final static int iCONVERT_STRKIND_ALPHA = 0x00000004;
	/** 変換対象文字種(半角カナ)  */
	private final static int iCONVERT_STRKIND_KANA_H = 0x00000008;
	/** 変換対象文字種(全角カナ)  */
	private final static int iCONVERT_STRKIND_KANA_K = 0x00000010;

	/** 全角 ⇒ 半角記号 */
	private final static int iCONVERT_Z2H_SYMBOL = (iCONVERT_CONVKBN_Z2H|iCONVERT_STRKIND_SYMBOL);
	/** 全角 ⇒ 半角0-9 */
	private final static int iCONVERT_Z2H_NUM = (iCONVERT_CONVKBN_Z2H|iCONVERT_STRKIND_NUMERIC);
	/** 全角 ⇒ 半角a-zA-Z */
	private final static int iCONVERT_Z2H_ALPHA = (iCONVERT_CONVKBN_Z2H|iCONVERT_STRKIND_ALPHA);
	/** 全角 ⇒ 半角A-Z */
	private final static int iCONVERT_Z2H_ALPHA_U = (iCONVERT_CONVKBN_Z2H|iCONVERT_ALPHAKBN_UPPER|iCONVERT_STRKIND_ALPHA);
	/** 全角 ⇒ 半角a-z */
	private final static int iCONVERT_Z2H_ALPHA_L = (iCONVERT_CONVKBN_Z2H|iCONVERT_ALPHAKBN_LOWER|iCONVERT_STRKIND_ALPHA);
	/** 全角 ⇒ 半角カナ */
	private final static int iCONVERT_Z2H_KANA_H = (iCONVERT_CONVKBN_Z2H|iCONVERT_STRKIND_KANA_H);
	/** 全角 ⇒ 半角カナ */
	private final static int iCONVERT_Z2H_KANA_K = (iCONVERT_CONVKBN_Z2H|iCONVERT_STRKIND_KANA_K);

	/** 全角 ⇒ 半角カナ(拗音許容) */
	private final static int iCONVERT_Z2H_KANA_HS = (iCONVERT_Z2H_KANA_H|iCONVERT_YOUONKBN_ON);
	/** 全角 ⇒ 半角カナ(拗音許容) */
	private final static int iCONVERT_Z2H_KANA_KS = (iCONVERT_Z2H_KANA_K|iCONVERT_YOUONKBN_ON);

	/** 半角 ⇒ 全角記号 */
	private final static int iCONVERT_H2Z_SYMBOL = (iCONVERT_CONVKBN_H2Z|iCONVERT_STRKIND_SYMBOL);
	/** 半角 ⇒ 全角0-9  */
	private final static int iCONVERT_H2Z_NUM = (iCONVERT_CONVKBN_H2Z|iCONVERT_STRKIND_NUMERIC);
	/** 半角 ⇒ 全角a-zA-Z */
	private final static int iCONVERT_H2Z_ALPHA = (iCONVERT_CONVKBN_H2Z|iCONVERT_STRKIND_ALPHA);
	/** 半角 ⇒ 全角A-Z */
	private final static int iCONVERT_H2Z_ALPHA_U = (iCONVERT_CONVKBN_H2Z|iCONVERT_ALPHAKBN_UPPER|iCONVERT_STRKIND_ALPHA);
	/** 半角 ⇒ 全角a-z */
	private final static int iCONVERT_H2Z_ALPHA_L = (iCONVERT_CONVKBN_H2Z|iCONVERT_ALPHAKBN_LOWER|iCONVERT_STRKIND_ALPHA);

	/** 半角 ⇒ 全角カナ */
	private final static int iCONVERT_H2Z_KANA_H = (iCONVERT_CONVKBN_H2Z|iCONVERT_STRKIND_KANA_H);
	/** 半角 ⇒ 全角カナ */
	private final static int iCONVERT_H2Z_KANA_K = (iCONVERT_CONVKBN_H2Z|iCONVERT_STRKIND_KANA_K);

	/** 半角 ⇒ 半角A-Z */
	private final static int iCONVERT_H2H_ALPHA_U = (iCONVERT_CONVKBN_H2H|iCONVERT_ALPHAKBN_UPPER|iCONVERT_STRKIND_ALPHA);
	/** 半角 ⇒ 半角a-z */
	private final static int iCONVERT_H2H_ALPHA_L = (iCONVERT_CONVKBN_H2H|iCONVERT_ALPHAKBN_LOWER|iCONVERT_STRKIND_ALPHA);

	/** 全角 ⇒ 全角カナ(半角カナ区分)  */
	private final static int iCONVERT_Z2Z_KANA_H = (iCONVERT_CONVKBN_Z2Z|iCONVERT_STRKIND_KANA_H);
	/** 全角 ⇒ 全角カナ(全角カナ区分)  */
	private final static int iCONVERT_Z2Z_KANA_K = (iCONVERT_CONVKBN_Z2Z|iCONVERT_STRKIND_KANA_K);

	/** 全角 ⇒ 全角A-Z */
	private final static int iCONVERT_Z2Z_ALPHA_U = (iCONVERT_CONVKBN_Z2Z|iCONVERT_ALPHAKBN_UPPER|iCONVERT_STRKIND_ALPHA);
	/** 全角 ⇒ 全角a-z */
	private final static int iCONVERT_Z2Z_ALPHA_L = (iCONVERT_CONVKBN_Z2Z|iCONVERT_ALPHAKBN_LOWER|iCONVERT_STRKIND_ALPHA);

	/** 全角 ⇒ 半角 記号・数字・アルファベット・カナ */
	private final static int iCONVERT_Z2H_ALL = (iCONVERT_Z2H_SYMBOL|iCONVERT_Z2H_NUM|iCONVERT_Z2H_ALPHA|iCONVERT_Z2H_KANA_K);
	/** 半角 ⇒ 全角 記号・数字・アルファベット・カナ */
	private final static int iCONVERT_H2Z_ALL = (iCONVERT_H2Z_SYMBOL|iCONVERT_H2Z_NUM|iCONVERT_H2Z_ALPHA|iCONVERT_H2Z_KANA_K);

	/** 対象文字範囲指定用マスク値 0x0000F000(変換区分)  */
	private final static int iCONVERT_MASK_HENKAN_KBN = 0x0000F000;	
	/** 変換文字指定用マスク値 0x00000C00(大小文字制御) */
	private final static int iCONVERT_MASK_ALPHA_KBN = 0x00000C00;
	/** 変換文字指定用マスク値 0x00000300(拗音区分) */
	private final static int iCONVERT_MASK_YOUON_KBN = 0x00000300;
	/** 変換文字種指定用マスク値 0x000000FF(文字種指定) */
	private final static int iCONVERT_MASK_STR_KIND = 0x000000FF;

	/**
	 * コンストラクタ.
	 */
	private CheckConvAlphaUtil() {
	}

	/**
	 * 変換モードの解析を行う.
	 *
	 * @param psValue
	 *         カンマ区切りの変換モード値
	 * @return 既知の変換モード値の論理和。
	 *         全変換指定(iCONVERT_Z2H_ALL / iCONVERT_H2Z_ALL)が現れた場合はその値を返し、以降は解析しない。
	 * @throws Exception
	 */
	public static int parseConvertMode(String psValue) throws Exception {

		boolean bFlag = true;
		int iConvertMode = 0;
		int iValue = 0;
		String sValue = "";
		// Splits on commas only. An empty input yields no tokens, and the method then returns 0.
		StringTokenizer st = new StringTokenizer(psValue, ",");

		// bFlag ends the loop either when the tokens run out or when a whole-set value has been
		// read.
		while (bFlag) {

			if (st.hasMoreTokens()) {
				sValue = st.nextToken().trim();
				// Integer.decode accepts decimal, 0x/0X or # hex, and leading-zero octal, so
				// "0x1001" and "4097" give the same value. A non-numeric token throws
				// NumberFormatException out of this method.
				iValue = Integer.decode(sValue).intValue();

				// A value is used only if it equals one of the listed constants. An unlisted
				// combination such as 0x3 (symbol|numeric with no direction) reaches default and
				// is ignored without error.
				switch (iValue) {

					case iCONVERT_CONVKBN_Z2H:
					case iCONVERT_CONVKBN_H2Z:
					case iCONVERT_CONVKBN_H2H:
					case iCONVERT_CONVKBN_Z2Z:

					case iCONVERT_STRKIND_SYMBOL:
					case iCONVERT_STRKIND_NUMERIC:
					case iCONVERT_STRKIND_ALPHA:
					case iCONVERT_STRKIND_KANA_H:
					case iCONVERT_STRKIND_KANA_K:

					case iCONVERT_ALPHAKBN_UPPER:
					case iCONVERT_ALPHAKBN_LOWER:

					case iCONVERT_YOUONKBN_ON:

					case iCONVERT_Z2H_SYMBOL:
					case iCONVERT_Z2H_NUM:
					case iCONVERT_Z2H_ALPHA:
					case iCONVERT_Z2H_ALPHA_U:
					case iCONVERT_Z2H_ALPHA_L:
					case iCONVERT_Z2H_KANA_H:
					case iCONVERT_Z2H_KANA_K:
					case iCONVERT_Z2H_KANA_HS:
					case iCONVERT_Z2H_KANA_KS:

					case iCONVERT_H2Z_SYMBOL:
					case iCONVERT_H2Z_NUM:
					case iCONVERT_H2Z_ALPHA:
					case iCONVERT_H2Z_ALPHA_U:
					case iCONVERT_H2Z_ALPHA_L:
					case iCONVERT_H2Z_KANA_H:
					case iCONVERT_H2Z_KANA_K:

					case iCONVERT_H2H_ALPHA_U:
					case iCONVERT_H2H_ALPHA_L:

					case iCONVERT_Z2Z_KANA_H:
					case iCONVERT_Z2Z_KANA_K:

					case iCONVERT_Z2Z_ALPHA_U:
					case iCONVERT_Z2Z_ALPHA_L:

						// Values are collected by OR, so repeats have no effect:
						// "0x1001,0x1002,0x1001" gives 0x1003.
						iConvertMode = iConvertMode | iValue;
						break;

					case iCONVERT_Z2H_ALL:
					case iCONVERT_H2Z_ALL:

						// A whole-set value replaces everything read so far and stops parsing, so
						// "0x1001,0x1017,xyz" returns 0x1017 and never decodes xyz.
						iConvertMode = iValue;
						bFlag = false;
						break;

					default:
						break;
				}

			} else {
				bFlag = false;
			}
		}

		return iConvertMode;
	}

	/**
	 * 英数変換の重複チェックを行う.
	 *
	 * @param piConvMode
	 *         変換モード
	 * @return true：正常
	 *         false：異常
	 * @throws Exception
	 */
	public static boolean checkConvAlpha(int piConvMode) throws Exception {

		boolean bResult = true;
		// Isolates the case bits, 0x400 for upper and 0x800 for lower.
		int iAlphaKbn = piConvMode & iCONVERT_MASK_ALPHA_KBN;

		switch (iAlphaKbn) {

			// With no case bit, the alphabet kind combined with an H2H or Z2Z direction is
			// rejected. For example, 0x4004 gives false, while 0x1004 (Z2H alphabet) passes.
			case 0:

				int iStrKbn = piConvMode & iCONVERT_MASK_STR_KIND;
				int iConvKbn = piConvMode & iCONVERT_MASK_HENKAN_KBN;
				if (((iStrKbn & iCONVERT_STRKIND_ALPHA) != 0) &&
				    ( ((iConvKbn & iCONVERT_CONVKBN_H2H) != 0) ||
				      ((iConvKbn & iCONVERT_CONVKBN_Z2Z) != 0)    )) {

					bResult = false;
				}
				break;

			// A single case bit is accepted whatever the direction.
			case iCONVERT_ALPHAKBN_UPPER:
			case iCONVERT_ALPHAKBN_LOWER:
				break;

			// Only 0xC00 can reach here, meaning upper and lower were both requested; for example,
			// 0x1C04 gives false.
			default:
				bResult = false;
				break;
		}

		return bResult;
	}

	/**
	 * カナ拗音チェックを行う.
	 *
	 * @param piConvMode
	 *         変換モード
	 * @return true：正常
	 *         false：異常
	 * @throws Exception
	 */
	public static boolean checkConvKana(int piConvMode) throws Exception {

		boolean bResult = true;
		// Keeps only the H2Z direction bit, so only H2Z can trigger the youon rule below.
		int iConvKbn = piConvMode & iCONVERT_CONVKBN_H2Z;
		int iStrKind = piConvMode & (iCONVERT_STRKIND_KANA_H | iCONVERT_STRKIND_KANA_K);

		// Switches on the two kana kind bits, 0x08 and 0x10.
		switch (iStrKind) {

			case 0:
				break;

			case iCONVERT_STRKIND_KANA_H:
			case iCONVERT_STRKIND_KANA_K:

				int iYouonKbn = piConvMode & iCONVERT_MASK_YOUON_KBN;
				// Any youon bit combined with H2Z is rejected. For example, 0x2110 (H2Z kana_K
				// plus youon) gives false, while iCONVERT_Z2H_KANA_KS (0x1110) passes.
				if ((iConvKbn != 0 ) && (iYouonKbn != 0)) {
					bResult = false;
				}
				break;

			// Both kana kinds together (0x18) are rejected whatever the direction.
			default:
				bResult = false;
				break;
		}

		return bResult;
	}

	/**
	 * 全角半角変換区分・全角全角変換区分の重複チェックを行う.
	 * 
	 * @param piConvMode
	 *         変換モード
	 * @return true：正常
	 *         false：異常
	 * @throws Exception
	 */
	public static boolean checkZ2H_Z2Z(int piConvMode) throws Exception {

		boolean bResult = true;
		// Masking to 0xF000 first means kind, case and youon bits never affect this test.
		int iConvKbn = piConvMode & iCONVERT_MASK_HENKAN_KBN;
		// Rejects Z2H together with Z2Z: 0x9004 gives false, while 0x1004 passes.
		if (((iConvKbn & iCONVERT_CONVKBN_Z2H) != 0 ) &&
		    ((iConvKbn & iCONVERT_CONVKBN_Z2Z) != 0 )) {

			bResult = false;
		}

		return bResult;
	}

	/**
	 * 半角全角変換区分・半角半角変換区分の重複チェックを行う
	 * 
	 * @param piConvMode
	 *         変換モード
	 * @return true：正常
	 *         false：異常
	 * @throws Exception
	 */
	public static boolean checkH2Z_H2H(int piConvMode) throws Exception {

		boolean bResult = true;
		int iConvKbn = piConvMode & iCONVERT_MASK_HENKAN_KBN;
		// Rejects H2Z together with H2H; for example, 0x6404 gives false.
		if (((iConvKbn & iCONVERT_CONVKBN_H2Z) != 0 ) &&
		    ((iConvKbn & iCONVERT_CONVKBN_H2H) != 0 )) {

			bResult = false;
		}

		return bResult;
	}

	/**
	 * 全角全角変換区分・半角半角変換区分の重複チェックを行う
	 * 
	 * @param piConvMode
	 *         変換モード
	 * @return true：正常
	 *         false：異常
	 * @throws Exception
	 */
	public static boolean checkZ2Z_H2H(int piConvMode) throws Exception {

		boolean bResult = true;
		int iConvKbn = piConvMode & iCONVERT_MASK_HENKAN_KBN;
		// Rejects Z2Z together with H2H; for example, 0xC404 gives false.
		if (((iConvKbn & iCONVERT_CONVKBN_Z2Z) != 0 ) &&
		    ((iConvKbn & iCONVERT_CONVKBN_H2H) != 0 )) {

			bResult = false;
		}

		return bResult;
	}
}
