/*
 * Holds the numbering settings of one sequence together with the current value for each numbering
 * key. Values are kept in a ConcurrentHashMap keyed by each SequenceValue's own keys string, so
 * concurrent lookups and registrations don't need external locking. Setters store whatever they
 * receive without checking ranges.
 */
package jp.co.ixdenix.swak.sequence;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * シーケンス定義。
 * <p>採番の開始値・増分・最大値・キャッシュ数・0埋め桁数と、採番キーごとのシーケンス値を保持します。
 */
public class Sequence implements Serializable {
	/** シリアル値 */
	private static final long serialVersionUID = 20120207L;

	/** シーケンスID */
	private String id = null;

	/** 増分 */
	private int increment = 1;

	/** 開始値 */
	private long startWith = 1;

	/** 最大値 */
	private long maxValue = Long.MAX_VALUE;

	/** キャッシュ数（1以下はキャッシュなし） */
	private int cacheSize = 0;

	/** 0埋めするか */
	private boolean padding = false;

	/** 0埋め桁数 */
	private int length = 0;

	/** 採番キーごとのシーケンス値 */
	private final Map<String, SequenceValue> sequenceValues = new ConcurrentHashMap<String, SequenceValue>();

	public String getId() { return this.id; }

	public void setId(String id) { this.id = id; }

	public int getIncrement() { return this.increment; }

	public void setIncrement(int increment) { this.increment = increment; }

	public long getStartWith() { return this.startWith; }

	public void setStartWith(long startWith) { this.startWith = startWith; }

	public long getMaxValue() { return this.maxValue; }

	public void setMaxValue(long maxValue) { this.maxValue = maxValue; }

	public int getCacheSize() { return this.cacheSize; }

	public void setCacheSize(int cacheSize) { this.cacheSize = cacheSize; }

	public boolean isPadding() { return this.padding; }

	public void setPadding(boolean padding) { this.padding = padding; }

	public int getLength() { return this.length; }

	public void setLength(int length) { this.length = length; }

	/**
	 * 採番キーのシーケンス値を取得します。
	 * @param keys 採番キー
	 * @return シーケンス値。未登録の場合はnull
	 */
	public SequenceValue getSequenceValue(String keys) {
		// Returns null for an unregistered key; a null key throws NullPointerException because
		// ConcurrentHashMap rejects null keys.
		return this.sequenceValues.get(keys);
	}

	/**
	 * シーケンス値を採番キーで登録します。
	 * @param sequenceValue シーケンス値
	 */
	public void addSequenceValue(SequenceValue sequenceValue) {
		// A value whose keys match an existing entry replaces it; a value returning null keys
		// throws NullPointerException.
		this.sequenceValues.put(sequenceValue.getKeys(), sequenceValue);
	}

}
