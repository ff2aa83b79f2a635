/*
 * Looks up field definitions by ID across the ordered list of field definition files from
 * BizInfrConfig, using one manager per file. The static instance reads the first file. When an ID
 * is missing, getMFieldDef loads the next file's manager the first time it is needed, keeps it in
 * nextManager and delegates to it. This forms a chain in which a file earlier in the list wins.
 * addMFieldDef fills each manager's map and rejects an ID repeated within that manager.
 */
package jp.co.ixdenix.swak.bizinfr.configuration.fieldconfig;

import com.google.common.base.Joiner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.bizinfr.configuration.BizInfrConfig;
import jp.co.ixdenix.swak.core.exception.configuration.ConfigurationNotFoundException;
import jp.co.ixdenix.swak.core.exception.configuration.ConfigurationRepeatException;
import jp.co.ixdenix.swak.core.resource.ConfigFile;
import jp.co.ixdenix.swak.core.resource.XMLResourceUtil;

/**
 * フィールド定義情報のルートタグです。<br>
 *
 *
 */
@Singleton
public class FieldDefManager {

  /** 先頭の項目定義ファイルから読み込んだインスタンス */
  public static final FieldDefManager instance = read(0);

  /**
   * getインスタンスの取得
   *
   * @return instance
   */
  public static FieldDefManager getInstance() {
    return FieldDefManager.instance;
  }

  private Map<String, MFieldDef> mFieldDefs = new HashMap<>();

  private int index;

  private volatile FieldDefManager nextManager = null;

  /**
   * Loads the file at this position in the configured list and records the position, so lookups
   * know whether a later file exists. An index outside the list makes List.get throw.
   */
  private static FieldDefManager read(final int index) {
    FieldDefManager manager = XMLResourceUtil.getXMLResource(
        ConfigFile.getConfigFileStream(
            BizInfrConfig.instance.getFieldDefFiles().get(index)), FieldDefManager.class, false);
    manager.setIndex(index);
    return manager;
  }

  /**
   * {コンストラクタ}<br>
   * FieldDefManagerを生成します。<br>
   *
   * @deprecated SWAKからの利用以外では利用禁止です。
   */
  @Deprecated
  public FieldDefManager() {
    super();
  }

  private String getFieldDefFileName() {
    // Error messages name every configured file, for example "a.xml, b.xml".
    return Joiner.on(", ").join(BizInfrConfig.instance.getFieldDefFiles());
  }

  /**
   * フィールド定義情報一覧の取得
   *
   * @return フィールド定義情報一覧
   * @deprecated 利用禁止
   */
  @Deprecated
  public List<MFieldDef> getMFieldDefs() {
    return null;
  }

  /**
   * フィールド定義情報一覧を設定します
   *
   * @param pMFieldDef フィールド定義情報
   * @deprecated 内部利用禁止
   */
  @Deprecated
  public void addMFieldDef(final MFieldDef pMFieldDef) {
    // The duplicate check covers only this manager's map. The same ID in two different files is
    // accepted, and the earlier file's definition is the one found.
    if (mFieldDefs.containsKey(pMFieldDef.getId())) {
      throw new ConfigurationRepeatException(getFieldDefFileName(), pMFieldDef.getId());
    }

    mFieldDefs.put(pMFieldDef.getId(), pMFieldDef);
  }

  /**
   * フィールド定義番号からフィールド定義を取得します。<br>
   * 見つからない場合は次の項目定義ファイルから検索します。
   *
   * @param pKoumokuId フィールド定義番号
   * @return フィールド定義
   */
  public MFieldDef getMFieldDef(final String pKoumokuId) {
    if (mFieldDefs.containsKey(pKoumokuId)) {
      return mFieldDefs.get(pKoumokuId);
    } else {
      // For example, with three files the manager at index 2 is the last one (2 + 1 < 3 is false),
      // so a miss there throws ConfigurationNotFoundException.
      if (getIndex() + 1 < BizInfrConfig.instance.getFieldDefFiles().size()) {
        // Double-checked locking. The volatile field lets other threads see a fully built
        // successor, and locking on this manager makes it read its successor file at most once.
        if (nextManager == null) {
          synchronized (this) {
            if (nextManager == null) {
              nextManager = read(getIndex() + 1);
            }
          }
        }
        // Delegation recurses down the chain until some file holds the ID or the last file is
        // reached.
        return nextManager.getMFieldDef(pKoumokuId);
      } else {
        throw new ConfigurationNotFoundException(getFieldDefFileName(), pKoumokuId);
      }
    }
  }

  /**
   * getindexの取得
   *
   * @return index
   */
  private int getIndex() {
    return index;
  }

  /**
   * setindex
   *
   * @param index セットする index
   */
  private void setIndex(final int index) {
    this.index = index;
  }

  /**
   * getnextManagerの取得
   *
   * @return nextManager
   */
  private FieldDefManager getNextManager() {
    return nextManager;
  }

  /**
   * setnextManager
   *
   * @param nextManager セットする nextManager
   */
  private void setNextManager(final FieldDefManager nextManager) {
    this.nextManager = nextManager;
  }
} // end of class FieldDefManager
