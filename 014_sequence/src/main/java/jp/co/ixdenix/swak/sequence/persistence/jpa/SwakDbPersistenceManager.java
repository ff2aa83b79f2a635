/*
 * Implements the persistence hooks on an ExDBEntityManager kept per thread, which init obtains
 * from the injector and clear closes and removes. Subclasses map between entities, primary keys
 * and Sequence or SequenceValue through the abstract construct, get and set methods. Lookups copy
 * the current value into a new SequenceValue and clear the context. An insert is flushed at once,
 * and any failure is turned into UniqueConstraintException. The locked update reads the row
 * pessimistically and tries to advance it by the cache amount, falling back to the actual amount
 * near the maximum.
 */
package jp.co.ixdenix.swak.sequence.persistence.jpa;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.db.ExDBEntityManager;
import jp.co.ixdenix.swak.db.ExDBFactory;
import jp.co.ixdenix.swak.db.param.ExDBLockModeType;
import jp.co.ixdenix.swak.db.typesafe.ExDBEntity;
import jp.co.ixdenix.swak.db.typesafe.ExDBPrimaryKey;
import jp.co.ixdenix.swak.sequence.PersistenceException;
import jp.co.ixdenix.swak.sequence.Sequence;
import jp.co.ixdenix.swak.sequence.SequenceValue;
import jp.co.ixdenix.swak.sequence.UniqueConstraintException;
import jp.co.ixdenix.swak.sequence.persistence.AbstractPersistenceManager;

public abstract class SwakDbPersistenceManager<S extends ExDBEntity<S, SP>, SP extends ExDBPrimaryKey<S, SP>, V extends ExDBEntity<V, VP>, VP extends ExDBPrimaryKey<V, VP>>
		extends AbstractPersistenceManager {

	/**
	 * One manager per thread lets a single instance serve many threads; on a thread without init,
	 * get returns null and every operation fails there.
	 */
	private ThreadLocal<ExDBEntityManager> entityManager = new ThreadLocal<ExDBEntityManager>();

	@Override
	public void init() {
		entityManager.set(SWAKInjector.getInstance(ExDBFactory.class)
				.createExDBEntityManager());
	}

	@Override
	public void clear() {
		// After this the thread has no manager, so init must run again before further use.
		entityManager.get().getEntityManager().close();
		entityManager.remove();
	}

	@Override
	protected Sequence findSequenceByPk(String sequenceId) throws Exception {
		SP sequencePk = constructSequencePk(sequenceId);
		S sequenceEntity = entityManager.get().findByPK(sequencePk);
		return sequenceEntity == null ? null : constructSequence(sequenceEntity);
	}

	@Override
	protected SequenceValue findSequenceValueByPk(Sequence seq, String sequenceKeys) throws Exception {
		VP sequenceValuePk = constructSequenceValuePk(seq, sequenceKeys);
		V sequenceValueEntity = entityManager.get().findByPK(sequenceValuePk);
		if (sequenceValueEntity == null) {
			return null;
		}
		// Detaches everything loaded so far; only the current value leaves this method, in a new
		// SequenceValue.
		entityManager.get().clear();
		SequenceValue seqValue = new SequenceValue();
		seqValue.setSequence(seq);
		seqValue.setKeys(sequenceKeys);
		seqValue.setCurrentValue(getSequenceCurrentValue(sequenceValueEntity));
		return seqValue;
	}

	@Override
	protected void persistSequenceValue(SequenceValue seqVal) throws UniqueConstraintException {
		V seqValEntity = constructSequenceValueEntity(seqVal);
		try {
			entityManager.get().persist(seqValEntity);
			// Flushing forces the insert now, so a duplicate key fails inside this try rather than
			// at commit.
			entityManager.get().flush();
		} catch (Exception e) {
			// Every failure, not only a key violation, becomes UniqueConstraintException, which
			// makes the caller roll back and re-read.
			UniqueConstraintException uce = new UniqueConstraintException();
			uce.initCause(e);
			throw uce;
		} finally {
			// Clears the context whether or not the insert succeeded, so the new entity is not
			// kept attached.
			entityManager.get().clear();
		}
	}

	@Override
	protected long lockGetCurrentAndUpdateSequenceValue(SequenceValue seqVal, long actualPlusValue, long cachePlusValue)
			throws Exception {
		VP sequenceValuePk = constructSequenceValuePk(seqVal.getSequence(), seqVal.getKeys());
		// The pessimistic lock holds the row until commit or rollback, so concurrent callers
		// update it one after another and each one reads a different current value.
		V sequenceValueEntity = entityManager.get().findByPK(sequenceValuePk, ExDBLockModeType.PESSIMISTIC);
		long cuurentValue = getSequenceCurrentValue(sequenceValueEntity);
		// Example: current 10, cache 20, actual 1 and max 25 give 30, which exceeds max, so the
		// update falls back to 11; with max 10, even 11 exceeds it and the method throws.
		long updateValue = cuurentValue + cachePlusValue;
		if (updateValue > seqVal.getSequence().getMaxValue()) {
			updateValue = cuurentValue + actualPlusValue;
		}
		if (updateValue > seqVal.getSequence().getMaxValue()) {
			throw new PersistenceException("nextvalue is greater than maxvalue.");
		}
		setSequenceCurrentValue(sequenceValueEntity, updateValue);
		entityManager.get().flush();
		// Returns the value read before the update, not the value just stored.
		return cuurentValue;
	}

	@Override
	protected void begin() throws Exception {
		// Begins only when no transaction is active, so a call inside a transaction that is
		// already open joins it.
		if (!entityManager.get().getTransaction().isActive()) {
			entityManager.get().getTransaction().begin();
		}
	}

	@Override
	protected void commit() throws Exception {
		entityManager.get().getTransaction().commit();
	}

	@Override
	protected void rollback() throws Exception {
		entityManager.get().getTransaction().rollback();
	}

	protected abstract SP constructSequencePk(String sequenceId);

	protected abstract VP constructSequenceValuePk(Sequence seq, String sequenceKeys);

	protected abstract V constructSequenceValueEntity(SequenceValue seqVal);

	protected abstract Sequence constructSequence(S sequenceEntity);

	protected abstract long getSequenceCurrentValue(V sequenceValueEntity);

	protected abstract void setSequenceCurrentValue(V sequenceValueEntity, long currentValue);

}
