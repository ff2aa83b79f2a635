/*
 * Declares an empty interface with no constants or methods in it.
 */
package jp.co.ixdenix.swak.batch;

public interface Constants {
}
