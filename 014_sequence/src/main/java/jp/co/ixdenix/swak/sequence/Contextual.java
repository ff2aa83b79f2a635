/*
 * Lifecycle pair: init before a unit of work, clear afterwards.
 */
package jp.co.ixdenix.swak.sequence;

public interface Contextual {

    void init();

    void clear();

}
