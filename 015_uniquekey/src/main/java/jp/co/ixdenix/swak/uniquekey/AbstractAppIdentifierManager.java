/*
 * Hands out one application ID per instance and keeps it alive. The first getIdentifier call asks
 * the subclass for an ID through requestIdentifier, then registers this object with the
 * ScheduleManager, which repeatedly calls run so the subclass can extend the ID's expiry through
 * refresh. countUp is a base-36 successor helper for subclasses, sized by getIdentifierLength.
 */
package jp.co.ixdenix.swak.uniquekey;

import com.google.common.base.Strings;

import javax.inject.Inject;

import jp.co.ixdenix.swak.util.schedule.ScheduleManager;

/**
 * {@link AppIdentifierManager}の実装クラスの基底クラスです。<br>
 * 具象クラスではID取得先を選択して登録、削除と有効期限延長処理について実装してください。<br>
 * <br>
 * 本クラスはチェックを厳密に行わないため、重複の可能性を理解したうえで使用してください。<br>
 */
public abstract class AbstractAppIdentifierManager implements AppIdentifierManager, Runnable {

    /** ジョブスケジュール管理 */
    @Inject
    private ScheduleManager scheduleManager;

    /** 採番済みID */
    private String identifier;

    @Override
    public final String getIdentifier() {

        // Once an ID exists, later calls return it without taking the lock or scheduling again.
        if (identifier != null) return identifier;

        synchronized (this) {
            // The check is repeated under the lock so that concurrent first callers request and
            // schedule only once.
            if (identifier == null) {

                // IDを採番済みじゃない場合は、新規採番
                identifier = requestIdentifier();

                // The same value is both the initial delay and the period, so the first refresh
                // comes one interval after the ID is issued.
                long interval = getInterval();

                // 有効期限延長処理を定期実行として登録
                scheduleManager.submitTask(this, interval, interval);
            }
        }

        return identifier;
    }

    @Override
    public final void run() {

        // 有効期限延長。
        refresh(identifier, getInterval() + (10 * 60 * 1000));// インターバルより10分長くする
    }

    /**
     * ID採番処理を実装してください。<br>
     *
     * @return 採番したID
     */
    protected abstract String requestIdentifier();

    /**
     * ID有効期限延長処理を実装してください。<br>
     *
     * @param identifier
     *            ID
     * @param interval
     *            有効期限
     */
    protected abstract void refresh(String identifier, int interval);

    /**
     * IDを36進数としてカウントアップします。<br>
     * IDがnullまたは最大値の場合は、0詰めの零値を返します。<br>
     *
     * @param id
     *            ID
     * @return 次の有効なID
     */
    protected String countUp(String id) {

        // ID長を取得
        int idLen = getIdentifierLength();

        String maxId = Strings.repeat("z", idLen);
        if (id == null || maxId.equals(id)) {

            // 最大値の場合は、零値に。
            return Strings.repeat("0", idLen);
        }

        // カウントアップしたID値
        String countUpId = Integer.toString(Integer.valueOf(id, 36).intValue() + 1, 36);

        // With length 3, "0az" is 395 and plus one gives 396, rendered "b0", so one zero is
        // prepended to make "0b0"; with length 1, "9" becomes "a" and "z" wraps to "0".
        if (countUpId.length() < idLen) {
            // 0詰め
            countUpId = Strings.repeat("0", idLen - countUpId.length()) + countUpId;
        }

        return countUpId;

    }

    /**
     * IDの長さを取得します。<br>
     *
     * @return IDの長さ
     */
    protected int getIdentifierLength() {
        return 1;
    }

    /**
     * 有効期限を取得します。<br>
     *
     * @return 有効期限
     */
    protected int getInterval() {
        // This is 86,400,000 ms; run passes this plus 600,000 ms to refresh, so the expiry lasts
        // ten minutes past the next scheduled extension.
        return (60 * 60 * 24 * 1000);// 1日
    }

}
