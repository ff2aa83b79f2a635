package jp.co.ixdenix.swak.db.configuration;

import lombok.Data;

/**
 * JDBCドライバの追加プロパティ (jdbcConnection/properties/property)
 */
@Data
public class Property {

    /** 名前 */
    private String name;
    /** 値 */
    private String value;
}
