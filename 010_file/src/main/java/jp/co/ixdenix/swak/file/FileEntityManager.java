package jp.co.ixdenix.swak.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import jp.co.ixdenix.swak.file.description.ColumnDesc;
import jp.co.ixdenix.swak.file.description.HeadDesc;
import jp.co.ixdenix.swak.file.exception.CvtVdtException;

/**
 * 項目・項目定義インターフェース.
 */
public interface FileEntityManager {
    /**************************************************
     * parseDescription
     **************************************************/
    /**
     * 項目情報定義を取得する.
     * @param <E>
     *            パースするエンティティのタイプ
     * @param clazz
     *            パースするエンティティのクラス
     * @return 項目定義
     */
    <E> FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> parseDescription(
            final Class<E> clazz);

    /**
     * 項目情報定義を取得する.
     * @param <E>
     *            パースするエンティティのタイプ
     * @param clazz
     *            パースするエンティティのクラス
     * @param in
     *            ファイル項目体入力ストリーム
     * @return 項目定義
     * @throws IOException
     *             IO処理エラー
     */
    <E> FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> parseDescription(
            final Class<E> clazz, final InputStream in) throws IOException;

    /**
     * 項目情報定義を取得する.
     * @param <E>
     *            パースするエンティティのタイプ
     * @param clazz
     *            パースするエンティティのクラス
     * @param in
     *            ファイル項目体入力ストリーム
     * @param encoding
     *            文字エンコード
     * @return 項目定義
     * @throws IOException
     *             IO処理エラー
     */
    <E> FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> parseDescription(
            final Class<E> clazz,
            final InputStream in,
            final String encoding) throws IOException;

    /**************************************************
     * read
     **************************************************/
    /**
     * 読み込み、一括変換.
     * @param <E>
     *            読み込むエンティティのタイプ
     * @param clazz
     *            読み込むエンティティのクラス
     * @param in
     *            読み込むエンティティの値を持つ項目、コンテントストリーム
     * @return 読み込んだエンティティの一覧
     * @throws IOException
     *             IO処理エラー
     * @throws CvtVdtException
     *             変換or検証エラー
     */
    <E> List<E> read(final Class<E> clazz, final InputStream in)
            throws IOException, CvtVdtException;

    /**
     * 読み込み、一括変換.
     * @param <E>
     *            読み込むエンティティのタイプ
     * @param fileDesc
     *            読み込むエンティティの項目定義
     * @param in
     *            読み込むエンティティの値を持つコンテントストリーム
     * @return 読み込んだエンティティの一覧
     * @throws IOException
     *             IO処理エラー
     * @throws CvtVdtException
     *             変換or検証エラー
     */
    <E> List<E> read(
            final FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fileDesc,
            final InputStream in) throws IOException, CvtVdtException;

    /**
     * 読み込み、逐次変換.
     * @param <E>
     *            読み込むエンティティのタイプ
     * @param clazz
     *            読み込むエンティティのクラス
     * @param in
     *            読み込むエンティティの値を持つ項目、コンテントストリーム
     * @return 読み込んだエンティティのリーダー
     * @throws IOException
     *             IO処理エラー
     */
    <E> FileEntityReader<E> getFileEntityReader(final Class<E> clazz,
            final InputStream in) throws IOException;

    /**
     * 読み込み、逐次変換.
     * @param <E>
     *            読み込むエンティティのタイプ
     * @param fileDesc
     *            読み込むエンティティの項目定義
     * @param in
     *            読み込むコンテントストリーム
     * @return 読み込んだエンティティのリーダー
     * @throws IOException
     *             IO処理エラー
     */
    <E> FileEntityReader<E> getFileEntityReader(
            final FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fileDesc,
            final InputStream in)
            throws IOException;

    /**************************************************
     * write
     **************************************************/
    /**
     * エンティティーをストリームに書き込み.
     * @param <E>
     *            書き込むエンティティのタイプ
     * @param clazz
     *            書き込むエンティティクラス
     * @param entities
     *            エンティティの一覧
     * @param out
     *            書き込み先ストリーム
     * @throws IOException
     *             IO処理エラー
     */
    <E> void write(final Class<E> clazz, final Iterable<E> entities,
            final OutputStream out) throws IOException;

    /**
     * エンティティーをストリームに書き込み.
     * @param <E>
     *            書き込むエンティティのタイプ
     * @param clazz
     *            書き込むエンティティクラス
     * @param entities
     *            エンティティの一覧
     * @param out
     *            書き込み先ストリーム
     * @param withHead
     *            ヘッダの有無
     * @throws IOException
     *             IO処理エラー
     */
    <E> void write(final Class<E> clazz, final Iterable<E> entities,
            final OutputStream out, final boolean withHead) throws IOException;

    /**
     * エンティティーをストリームに書き込み.
     * @param <E>
     *            書き込むエンティティのタイプ
     * @param fileDesc
     *            書き込むエンティティの項目定義
     * @param entities
     *            エンティティの一覧
     * @param out
     *            書き込み先ストリーム
     * @throws IOException
     *             IO処理エラー
     */
    <E> void write(
            final FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fileDesc,
            final Iterable<E> entities, final OutputStream out)
            throws IOException;

    /**
     * エンティティーをストリームに書き込み.
     * @param <E>
     *            書き込むエンティティのタイプ
     * @param fileDesc
     *            書き込むエンティティの項目定義
     * @param entities
     *            エンティティの一覧
     * @param out
     *            書き込み先ストリーム
     * @param withHead
     *            ヘッダの有無
     * @throws IOException
     *             IO処理エラー
     */
    <E> void write(
            final FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fileDesc,
            final Iterable<E> entities, final OutputStream out,
            final boolean withHead) throws IOException;

    /**
     * 書き込みライターの取得.
     * @param <E>
     *            書き込むエンティティのタイプ
     * @param clazz
     *            書き込むエンティティクラス
     * @param out
     *            書き込み先ストリーム
     * @return 書き込み先の項目書き込みライター
     * @throws IOException
     *             IO処理エラー
     */
    <E> FileEntityWriter<E> getFileEntityWriter(final Class<E> clazz,
            final OutputStream out) throws IOException;

    /**
     * 書き込みライターの取得.
     * @param <E>
     *            書き込むエンティティのタイプ
     * @param clazz
     *            書き込むエンティティクラス
     * @param out
     *            書き込み先ストリーム
     * @param withHead
     *            ヘッダの有無
     * @return 書き込み先の項目書き込みライター
     * @throws IOException
     *             IO処理エラー
     */
    <E> FileEntityWriter<E> getFileEntityWriter(final Class<E> clazz,
            final OutputStream out, final boolean withHead) throws IOException;

    /**
     * 書き込みライターの取得.
     * @param <E>
     *            書き込むエンティティのタイプ
     * @param fileDesc
     *            書き込むエンティティの項目定義
     * @param out
     *            書き込み先ストリーム
     * @param withHead
     *            ヘッダの有無
     * @return 書き込み先の項目書き込みライター
     * @throws IOException
     *             IO処理エラー
     */
    <E> FileEntityWriter<E> getFileEntityWriter(
            final FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fileDesc,
            final OutputStream out, final boolean withHead)
            throws IOException;

    /**************************************************
     * write(with template)
     **************************************************/
    /**
     * エンティティーをストリームに書き込み.
     * <p>
     * テンプレートストリームと差分を持つように書き込み
     * </p>
     * @param <E>
     *            書き込むエンティティのタイプ
     * @param clazz
     *            書き込むエンティティクラス
     * @param entities
     *            エンティティの一覧
     * @param out
     *            書き込み先ストリーム
     * @param template
     *            テンプレートストリーム
     * @throws IOException
     *             IO処理エラー
     */
    <E> void write(final Class<E> clazz, final Iterable<E> entities,
            final OutputStream out, final InputStream template)
            throws IOException;

    /**
     * エンティティーをストリームに書き込み.
     * <p>
     * テンプレートストリームと差分を持つように書き込み
     * </p>
     * @param <E>
     *            書き込むエンティティのタイプ
     * @param fileDesc
     *            書き込むエンティティの項目定義
     * @param entities
     *            エンティティの一覧
     * @param out
     *            書き込み先ストリーム
     * @param template
     *            テンプレートストリーム
     * @throws IOException
     *             IO処理エラー
     */
    <E> void write(
            final FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fileDesc,
            final Iterable<E> entities, final OutputStream out,
            final InputStream template) throws IOException;

    /**
     * 書き込みライターの取得.
     * <p>
     * テンプレートストリームと差分を持つように書き込み
     * </p>
     * @param <E>
     *            書き込むエンティティのタイプ
     * @param clazz
     *            書き込むエンティティクラス
     * @param out
     *            書き込み先ストリーム
     * @param template
     *            テンプレートストリーム
     * @return 書き込み先の項目書き込みライター
     * @throws IOException
     *             IO処理エラー
     */
    <E> FileEntityWriter<E> getFileEntityWriter(final Class<E> clazz,
            final OutputStream out, final InputStream template)
            throws IOException;

    /**
     * 書き込みライターの取得.
     * <p>
     * テンプレートストリームと差分を持つように書き込み
     * </p>
     * @param <E>
     *            書き込むエンティティのタイプ
     * @param fileDesc
     *            書き込むエンティティの項目定義
     * @param out
     *            書き込み先ストリーム
     * @param template
     *            テンプレートストリーム
     * @return 書き込み先の項目書き込みライター
     * @throws IOException
     *             IO処理エラー
     */
    <E> FileEntityWriter<E> getFileEntityWriter(
            final FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fileDesc,
            final OutputStream out, final InputStream template)
            throws IOException;
}
