/*
 * Binds PersistenceManager to ExampleSequencePersistenceManager, so this example keeps sequence
 * state in the SeqDef and SeqValue entities.
 */
package example.batch;

import jp.co.ixdenix.swak.core.inject.AbstractSWAKModule;
import jp.co.ixdenix.swak.sequence.PersistenceManager;

/**
 * バッチの例のモジュール。連番の永続化先を指定する。
 */
public class ExampleBatchModule extends AbstractSWAKModule {

    @Override
    protected void configure() {
        bind(PersistenceManager.class).to(ExampleSequencePersistenceManager.class);
    }
}
