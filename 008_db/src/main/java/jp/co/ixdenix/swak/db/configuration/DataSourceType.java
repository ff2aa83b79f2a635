/*
 * Distinguishes the two data source kinds a DataSourceDef can declare: JDBC or JNDI.
 */
package jp.co.ixdenix.swak.db.configuration;

/**
 * データソースタイプ
 */
public enum DataSourceType {
    JDBC,
    JNDI
}
