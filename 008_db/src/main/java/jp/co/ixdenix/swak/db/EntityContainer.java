package jp.co.ixdenix.swak.db;

/**
 * entity container
 */
public interface EntityContainer {
}
