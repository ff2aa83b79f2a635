package jp.co.ixdenix.swak.db.configuration;

import lombok.Data;

/**
 * データソース定義
 */
@Data
public class DataSourceDef {

    /** 名前 */
    private String name;
    /** データソースタイプ */
    private DataSourceType dataSourceType;
    /** データソース名 */
    private String dataSourceName;
    /** ENC値使用有無 */
    private boolean useENC;

}
