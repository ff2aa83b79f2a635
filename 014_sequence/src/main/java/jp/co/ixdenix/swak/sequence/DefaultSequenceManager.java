/*
 * Hands out sequence numbers per sequence ID and key string, keeping each Sequence and its per-key
 * SequenceValue in memory after the first load through the PersistenceManager. Each request locks
 * its SequenceValue, takes whatever is left in the current cache block, and reserves the rest from
 * persistence, rounding the reservation up to whole blocks of cacheSize. seqValueCacheCnt counts
 * the used numbers of the current block, and a missing entry means no block is available. Numeric
 * prefixes are spliced into the numbers here, while string prefixes and padding are applied in
 * convertSequence.
 */
package jp.co.ixdenix.swak.sequence;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * シーケンス管理のデフォルト実装
 *
 */
@Singleton
public class DefaultSequenceManager extends AbstractSequenceManager{

    /** 永続化管理 */
    private PersistenceManager persistenceManager = null;

    /** キー構築処理 */
    private KeysBuilder keysBuilder = null;

    /** キャッシュされたシーケンスマップ */
    private Map<String, Sequence> sequences = new ConcurrentHashMap<String, Sequence>();

    /** キャッシュされたシーケンス値の使用件数を管理するマップ */
    private Map<SequenceValue, Integer> seqValueCacheCnt = new ConcurrentHashMap<SequenceValue, Integer>();

    /**
     * コンストラクタ
     * @param pm 永続化管理
     * @param kb キー構築処理
     */
    @Inject
    public DefaultSequenceManager(PersistenceManager pm, KeysBuilder kb) {
        this.persistenceManager = pm;
        this.keysBuilder = kb;
    }

    @Override
    protected PersistenceManager getPersistenceManager() {
        return this.persistenceManager;
    }

    /**
     * Resolves the sequence and its value holder, loading them if needed, and draws count numbers
     * under the holder's lock. When perfix is given, it then rebuilds each number from the digits
     * of perfix, optional zero padding and the value.
     */
    @Override
    protected long[] getNextValues(String sequenceId, String sequenceKeys, int count, Long perfix) {

        long[] nextValues = null;
        // Loading here also places the Sequence in the sequences map, which convertSequence later
        // reads without loading.
        Sequence seq = this.getSequence(sequenceId);
        SequenceValue seqVal = this.getSequenceValue(seq, sequenceKeys);

        // 同一のシーケンスキーについては直列化
        synchronized(seqVal) {
            nextValues = this.incrementSequenceValue(seqVal, count);
        }

        if (perfix != null) {
            for(int i = 0; i < nextValues.length; i ++) {
                String strPerfix = perfix.toString();
                String zeros = "";
                String val = String.valueOf(nextValues[i]);

                int valLen = val.length();
                if (seq.isPadding()) {
                    int length = seq.getLength();
                    // A value wider than the padding length cannot be padded, so it raises
                    // SequenceException.
                    if (valLen > length) {
                        throw new SequenceException("the length of padding is invalid.");
                    }
                    if (length > valLen) {
                        char[] cs = new char[length - valLen];
                        Arrays.fill(cs, '0');
                        zeros = new String(cs);
                    }
                }

                // Example: perfix 9, length 4 and value 12 give the digits 90012. BigInteger keeps
                // the concatenation exact, so a result above Long.MAX_VALUE is caught before
                // longValue() would wrap it.
                BigInteger bigInteger = new BigInteger(strPerfix + zeros + val);
                if (bigInteger.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0) {
                    throw new SequenceException("sequence is over.");
                }
                nextValues[i] = bigInteger.longValue();
            }
        }

        return nextValues;
    }

    @Override
    protected String buildKeys(String[] keys) {
        return this.keysBuilder.build(keys);
    }

    /**
     * Relies on getNextValues having run for sequenceId so the Sequence is already in the map.
     * Each number is padded to the sequence length and then gets a non-empty prefix: prefix A,
     * length 4 and value 7 give A0007.
     */
    @Override
    protected String[] convertSequence(String sequenceId, long[] nextValues, String perfix) {
        String[] strNextValues = new String[nextValues.length];
        Sequence seq = sequences.get(sequenceId);
        for(int i = 0; i < nextValues.length; i ++) {
            String strNextValue = String.valueOf(nextValues[i]);
            if (seq.isPadding()) {
                int length = seq.getLength();
                strNextValue = zeroPadding(strNextValue, length);
            }
            if (perfix != null && perfix.length() > 0) {
                strNextValue = perfix + strNextValue;
            }
            strNextValues[i] = strNextValue;
        }
        return strNextValues;
    }

    /**
     * 指定の長さになるよう、文字列の先頭を0で埋めます。
     * @param str 対象文字列
     * @param length 桁数
     * @return 文字列
     */
    private static String zeroPadding(String str, int length) {

        // A string already at or beyond the length is returned unchanged, not truncated.
        if (str.length() >= length) {
            return str;
        }

        char[] cs = new char[length - str.length()];
        Arrays.fill(cs, '0');
        return new String(cs) + str;

    }

    /**
     * シーケンスの現在値を増加させます。<br>
     * キャッシュ・永続化を考慮して必要に応じた増加処理を行います。
     *
     * @param seqVal シーケンス値
     * @param count 採番数
     * @return 採番した配列
     */
    private long[] incrementSequenceValue(SequenceValue seqVal, int count) {

        long[] fromCache = null;
        long[] fromPersistence = null;

        // キャッシュから値を増加させます。
        if (isCacheSequence(seqVal)) {
            fromCache = this.incrementCache(seqVal, count);
        }

        // Persistence supplies whatever the cache could not. For example, with 2 numbers left in
        // the block and count 5, 2 come from the cache and 3 from persistence.
        if (fromCache == null || fromCache.length < count) {
            // 永続化から値を増加させます。
            fromPersistence = this.incrementPersistence(seqVal, fromCache == null ? count: count - fromCache.length);
        }

        // Cache numbers come first in the merged array because they belong to the block reserved
        // earlier.
        if (fromCache == null) {
            return fromPersistence;
        } else if (fromPersistence == null) {
            return fromCache;
        } else {
            return merge(fromCache, fromPersistence);
        }

    }

    /**
     * キャッシュシーケンスから採番処理を行います。
     * @param seqVal 対象シーケンス
     * @param count 採番数
     * @return 採番した配列。対象でない場合はnull。
     */
    private long[] incrementCache(SequenceValue seqVal, int count) {

        if (!isCacheSequence(seqVal)) {
            return null;
        }

        // A missing count is treated as zero remaining, which sends the whole request to
        // persistence.
        int remaining = 0;
        Integer cnt = seqValueCacheCnt.get(seqVal);
        if (cnt == null) {
            remaining = 0;
        } else {
            remaining = seqVal.getSequence().getCacheSize() - cnt;
        }

        if (remaining == 0) {
            // 現在含まれるキャッシュに全て使用済みの ==> 今回分は永続化シーケンスを使う
            return null;
        }

        int min = remaining < count ? remaining: count;
        long[] renbans = new long[min];
        for(int i = 0; i < min; i ++) {
            // Each number steps from the holder's current value by the sequence increment. The
            // holder is updated every time so the next request continues from the last number
            // issued.
            renbans[i] = seqVal.getCurrentValue() + seqVal.getSequence().getIncrement();
            seqVal.setCurrentValue(renbans[i]);
            this.countupCahceValue(seqVal);
        }

        return renbans;

    }

    /**
     * 永続化シーケンスから採番処理を行います。<br>
     * @param seqVal 対象シーケンス
     * @param count 採番数
     * @return 採番した配列
     */
    private long[] incrementPersistence(SequenceValue seqVal, int count) {

        // The used count is cleared first so that countupCahceValue below starts the new block at
        // 1.
        this.resetCahceValue(seqVal);

        int actualCountPersistence = count;
        int cacheCountPersistence = count;
        // For cached sequences the reservation is rounded up to whole blocks: count 3 with
        // cacheSize 10 reserves 10, and count 10 stays 10.
        if (isCacheSequence(seqVal)) {
            // 切り上げ
            int cacheSize = seqVal.getSequence().getCacheSize();
            if (cacheCountPersistence % cacheSize > 0) {
                cacheCountPersistence = (cacheCountPersistence / cacheSize + 1) * cacheSize;
            }
        }

        int increment = seqVal.getSequence().getIncrement();
        // Continuing the example with increment 2, actualPlusValue is 6 and cachePlusValue is 20.
        // Both are passed to the persistence layer.
        long actualPlusValue = actualCountPersistence * increment;
        long cachePlusValue = cacheCountPersistence * increment;

        // DBの値を更新する
        long currentValuePersistence = this.getAndLockUpdateSequenceValue(seqVal, actualPlusValue, cachePlusValue);

        // The value returned from before the update becomes the base. From 100 the three numbers
        // are 102, 104 and 106, and the count of 3 leaves 7 numbers of the block for later cache
        // hits.
        seqVal.setCurrentValue(currentValuePersistence);

        long[] renbans = new long[count];
        for(int i = 0; i < count; i ++) {
            renbans[i] = seqVal.getCurrentValue() + increment;
            seqVal.setCurrentValue(renbans[i]);
            this.countupCahceValue(seqVal);
        }

        // When the reserved block runs past maxValue the used count is dropped. The next request
        // then goes back to persistence instead of drawing the rest of the block from the cache.
        if (currentValuePersistence + cachePlusValue > seqVal.getSequence().getMaxValue()) {
            // 最大値に達した場合は、リセットする必要がある
            this.resetCahceValue(seqVal);
        }

        return renbans;
    }

    /**
     * 指定のシーケンスの現在値を取得し、加算値でロックしてDBの値を更新します。
     * @param seqVal 対象シーケンス
     * @param actualPlusValue 実増加値
     * @param cachePlusValue キャッシュ分含めた増加値
     * @return 更新前の現在値
     */
    private long getAndLockUpdateSequenceValue(SequenceValue seqVal, long actualPlusValue, long cachePlusValue) {

        PersistenceManager pm = getPersistenceManager();
        return pm.getAndLockUpdateSequenceValue(seqVal, actualPlusValue, cachePlusValue);

    }

    /**
     * キャッシュを使用するシーケンスかどうか
     *
     * @param seqVal 対象シーケンス
     * @return キャッシュサイズが1より大きい場合はtrue
     */
    private static boolean isCacheSequence(SequenceValue seqVal) {
        // A cacheSize of 1 or less sends every request to persistence, and no used count is kept
        // for it.
        return seqVal.getSequence().getCacheSize() > 1;
    }

    /**
     * キャッシュ値を加算します
     *
     * @param seqVal 対象シーケンス
     */
    private void countupCahceValue(SequenceValue seqVal) {
        if (!isCacheSequence(seqVal)) {
            return;
        }
        Integer cnt = this.seqValueCacheCnt.get(seqVal);
        if (cnt == null) {
            cnt = 1;
        } else {
            cnt ++;
            // Counts past cacheSize wrap by modulo: with cacheSize 5, a count of 5 becomes 6 and
            // then 6 % 5 = 1.
            if (cnt > seqVal.getSequence().getCacheSize()) {
                cnt = cnt % seqVal.getSequence().getCacheSize();
            }
        }
        this.seqValueCacheCnt.put(seqVal, cnt);
    }

    /**
     * キャッシュ値を0にリセットします
     *
     * @param seqVal 対象シーケンス
     */
    private void resetCahceValue(SequenceValue seqVal) {
        if (!isCacheSequence(seqVal)) {
            return;
        }
        this.seqValueCacheCnt.remove(seqVal);
    }

    /**
     * 配列をマージします。<br>
     * 前、後の順番に配列の要素をマージします。
     * @param arr1 前の配列
     * @param arr2 後の配列
     * @return マージ済みの配列
     */
    private static long[] merge(long[] arr1, long[] arr2) {

        long[] merge = new long[arr1.length + arr2.length];
        int index = 0;
        for(int i = 0; i < arr1.length; i ++) {
            merge[index ++] = arr1[i];
        }
        for(int i = 0; i < arr2.length; i ++) {
            merge[index ++] = arr2[i];
        }

        return merge;

    }

    /**
     * シーケンス情報を取得します
     *
     * @param id シーケンスID
     * @return シーケンス
     */
    private Sequence getSequence(String id) {

        // キャッシュからシーケンスを取得
        Sequence seq = sequences.get(id);
        if (seq == null) {
            // The map is checked again after taking its lock, because another thread may have
            // loaded the entry in the meantime.
            synchronized(this.sequences) {
                seq = sequences.get(id);
                if (seq == null) {
                    // DBからシーケンスを取得
                    seq = loadSequence(id);
                    // The entry is stored under the ID the loaded Sequence reports, not under the
                    // requested id.
                    this.sequences.put(seq.getId(), seq);
                }
            }
        }

        return seq;

    }

    /**
     * DBからシーケンス情報を取得
     * @param id シーケンスID
     * @return シーケンス
     */
    private Sequence loadSequence(String id) {
        PersistenceManager pm = getPersistenceManager();
        return pm.loadSequence(id);
    }

    /**
     * シーケンス値情報を取得します
     * @param seq 対象シーケンス
     * @param keys シーケンスキー
     * @return シーケンス値情報
     */
    private SequenceValue getSequenceValue(Sequence seq, String keys) {

        SequenceValue seqVal = seq.getSequenceValue(keys);
        if (seqVal == null) {
            // Same check-again pattern, but locking the Sequence so that value holders of
            // different sequences load independently.
            synchronized (seq) {
                seqVal = seq.getSequenceValue(keys);
                if (seqVal == null) {
                    seqVal = loadSequenceValue(seq, keys);
                    // The parent link must be set before the holder is shared, because hashCode
                    // and the cache-size checks read it.
                    seqVal.setSequence(seq);
                    seq.addSequenceValue(seqVal);
                }
            }
        }
        return seqVal;

    }

    /**
     * DBからシーケンス値を取得します
     * @param seq 対象シーケンス
     * @param keys シーケンスキー
     * @return シーケンス値情報
     */
    private SequenceValue loadSequenceValue(Sequence seq, String keys) {
        PersistenceManager pm = getPersistenceManager();
        return pm.loadSequenceValue(seq, keys);
    }

}
