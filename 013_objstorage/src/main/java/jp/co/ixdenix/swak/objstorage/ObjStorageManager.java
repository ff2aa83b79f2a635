package jp.co.ixdenix.swak.objstorage;

import java.io.Serializable;

/**
 * オブジェクトの保存・復元を行う{@link ObjStorageManager}インターフェイス。
 */
public interface ObjStorageManager {

    /**
     * オブジェクトを保存する。
     *
     * @param object 保存対象オブジェクト
     * @return この操作で付与された保存対象の識別IDを返す。
     * @throws ObjStorageException
     */
    String save(Serializable object) throws ObjStorageException;

    /**
     * 指定されたIDでオブジェクトを保存する。
     * <p>
     * 同一の識別IDがすでに存在する場合は、上書きする。
     *
     * @param id 保存対象オブジェクトの識別IDを指定する。
     * @param object 保存対象オブジェクト
     * @throws ObjStorageException
     */
    void save(String id, Serializable object) throws ObjStorageException;

    /**
     * インスタンスを復元する。
     *
     * @param id 保存対象の識別IDを指定する。
     * @return 復元対象オブジェクトを返す。
     * @throws ObjStorageException
     */
    <T extends Serializable> T retrieve(String id) throws ObjStorageException;

    /**
     * ストレージから保存対象インスタンスを削除する。
     * @param id 保存対象の識別IDを指定する。
     * @throws ObjStorageException
     */
    void remove(String id) throws ObjStorageException;
}
