/*
 * Runs each persistence operation inside begin and commit; on any failure it rolls back, ignores
 * errors from the rollback itself, and throws a PersistenceException that carries the cause.
 * Subclasses supply the lookups, the insert and the locked update, along with the transaction
 * hooks. A missing sequence is an error, but a missing sequence value row is created on first use.
 * If another thread inserts the same row first, the row is read again instead.
 */
package jp.co.ixdenix.swak.sequence.persistence;

import jp.co.ixdenix.swak.sequence.PersistenceException;
import jp.co.ixdenix.swak.sequence.PersistenceManager;
import jp.co.ixdenix.swak.sequence.Sequence;
import jp.co.ixdenix.swak.sequence.SequenceValue;
import jp.co.ixdenix.swak.sequence.UniqueConstraintException;

public abstract class AbstractPersistenceManager implements PersistenceManager {

	protected abstract Sequence findSequenceByPk(String sequenceId) throws Exception;

	protected abstract SequenceValue findSequenceValueByPk(Sequence seq, String sequenceKeys) throws Exception;

	protected abstract void persistSequenceValue(SequenceValue seqVal) throws UniqueConstraintException, Exception;

	protected abstract long lockGetCurrentAndUpdateSequenceValue(SequenceValue seqVal, long actualPlusValue, long cachePlusValue)
			throws Exception;

	/**
	 * Does nothing by default, for subclasses that need no explicit transaction start.
	 */
	protected void begin() throws Exception {
		// ignore
	}

	protected abstract void commit() throws Exception;

	protected abstract void rollback() throws Exception;

	@Override
	public final Sequence loadSequence(String sequenceId) {
		Sequence seq = null;
		try {
			begin();
			seq = findSequenceByPk(sequenceId);
			commit();
		} catch (Exception e) {
			try {
				rollback();
			} catch (Exception e1) {
				// ignore
			}
			throw new PersistenceException(String.format("error while loading sequence[id = %s].", sequenceId), e);
		}
		// A sequence that is not found is reported only after the transaction has committed, as a
		// PersistenceException with no cause.
		if (seq == null) {
			throw new PersistenceException(String.format("sequence[id = %s] is not found.", sequenceId));
		}
		return seq;
	}

	@Override
	public final SequenceValue loadSequenceValue(Sequence seq, String sequenceKeys) {
		SequenceValue seqVal = null;
		try {
			begin();
			seqVal = findSequenceValueByPk(seq, sequenceKeys);
			if (seqVal == null) {
				seqVal = new SequenceValue();
				seqVal.setSequence(seq);
				seqVal.setKeys(sequenceKeys);
				// Stores one step below startWith so that the first increment yields startWith;
				// for example, startWith 1 and increment 1 store 0, and the first value handed out
				// is 1.
				seqVal.setCurrentValue(seq.getStartWith() - seq.getIncrement());
				try {
					persistSequenceValue(seqVal);
				} catch (UniqueConstraintException uce) {
					// 他のスレッドで先にinsertされた場合
					try {
						// Ends the failed insert and begins a fresh transaction for the re-read;
						// errors here are swallowed so that the re-read is still attempted.
						rollback();
						begin();
					} catch (Exception ex) {
						// ignore
					}
					// 再検索
					seqVal = findSequenceValueByPk(seq, sequenceKeys);
					if (seqVal == null) {
						// 本来はありえない
						throw new PersistenceException(String.format("unexpected error while loading sequenceValue[id = %s, keys = %s].",
								seq.getId(), sequenceKeys), uce);
					}
				}
			}
			commit();
			return seqVal;
		} catch (Exception e) {
			try {
				rollback();
			} catch (Exception ex) {
				// ignore
			}
			// Every failure reaching this point, including a failed re-read after a conflict, is
			// rolled back and rewrapped with the id and keys.
			throw new PersistenceException(String
					.format("error while loading sequenceValue[id = %s, keys = %s].", seq.getId(), sequenceKeys), e);
		}
	}

	@Override
	public final long getAndLockUpdateSequenceValue(SequenceValue sequenceValue,
			long actualPlusValue, long cachePlusValue) {
		long currentValue = 0;
		try {
			begin();
			// Returns the value stored before the update; the subclass adds the cache or actual
			// amount to it under a lock.
			currentValue = lockGetCurrentAndUpdateSequenceValue(sequenceValue,
					actualPlusValue, cachePlusValue);
			commit();
			return currentValue;
		} catch (Exception e) {
			try {
				rollback();
			} catch (Exception e1) {
				// ignore
			}
			throw new PersistenceException(String.format(
					"error while updating sequenceValue[id = %s, keys = %s].",
					sequenceValue.getSequence().getId(),
					sequenceValue.getKeys()), e);
		}
	}

}
