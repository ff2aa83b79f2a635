/*
 * Starts batch configuration loading by delegating to the static Configuration initializer.
 */
package jp.co.ixdenix.swak.batch;

import jp.co.ixdenix.swak.batch.config.Configuration;

/**
 * コンフィグレーションの初期化を行うクラス。<br>
 */
public class Initializer {
	public void init() {
        Configuration.init();
    }
}
