package jp.co.ixdenix.swak.batch.engine;

import java.io.Serializable;

/**
 * バッチパラメータ。
 * バッチ起動定義に対してパラメータを指定するインタフェース。
 *
 */
public interface BatchParam extends Serializable {
}
