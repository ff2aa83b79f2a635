/*
 * Mutable holder of one key string's current value, linked to its parent Sequence and used as the
 * lock and map key for drawing numbers.
 */
package jp.co.ixdenix.swak.sequence;

import java.io.Serializable;

public class SequenceValue implements Serializable {
	/** シリアル値 */
	private static final long serialVersionUID = 20120207L;

	/** 親シーケンス */
	private Sequence sequence = null;

	/** シーケンスキー */
	private String keys = null;

	/** 現在値 */
	private long currentValue = 0;

	public Sequence getSequence() { return this.sequence; }

	public void setSequence(Sequence sequence) { this.sequence = sequence; }

	public String getKeys() { return this.keys; }

	public void setKeys(String keys) { this.keys = keys; }

	public long getCurrentValue() { return this.currentValue; }

	public void setCurrentValue(long currentValue) { this.currentValue = currentValue; }

	/**
	 * hashCode reads the parent's ID and the keys, so both must be set before the object is
	 * hashed. equals is identity, so a map entry matches only the same instance.
	 */
	@Override
	public int hashCode() {
		return this.sequence.getId().hashCode() + this.keys.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this;
	}

}
