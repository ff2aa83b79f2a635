/*
 * Turns a millisecond count into a localized duration string. It splits the count into hours,
 * minutes, seconds and milliseconds, then picks the largest nonzero unit and a bundle key with at
 * most two units.
 */
package jp.co.ixdenix.swak.util.time;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import jp.co.ixdenix.swak.core.resource.ResourceUtil;

/**
 * 時刻ユーティリティ
 */
public class TimeUtil {

  /**
   * インスタンス化防止
   */
  private TimeUtil() {
  }

  /**
   * 時間の文字列表示を返す
   *
   * @param milliSeconds
   *          ミリ秒数。
   * @return 時間の文字列表示
   */
  public static String getTimeString(final long milliSeconds) {
    final ResourceBundle res = ResourceUtil.getBundle(TimeUtil.class);

    int h, m, s, ms;
    // Hours are not wrapped into days. For example, 3,725,400 ms gives h=1, m=2, s=5, ms=400,
    // which is formatted with "hours.minutes" as 1 and 2.
    h = (int) (milliSeconds / 1000 / 60 / 60);
    m = (int) (milliSeconds / 1000 / 60 % 60);
    s = (int) (milliSeconds / 1000 % 60);
    ms = (int) (milliSeconds % 1000);

    if (h > 0) {
      if (m > 0) {
        return MessageFormat.format(res.getString("hours.minutes"), h, m);
      } else {
        return MessageFormat.format(res.getString("hours"), h);
      }
    } else if (m > 0) {
      if (s > 0) {
        return MessageFormat.format(res.getString("minutes.seconds"), m, s);
      } else {
        return MessageFormat.format(res.getString("minutes"), m);
      }
    } else if (s > 0) {
      // 500ミリ秒以上は切り上げ
      if (ms >= 500) {
        // Only the seconds-only branch rounds. For example, 1,600 ms gives s=1 and ms=600, so 2 is
        // shown.
        s++;
      }
      return MessageFormat.format(res.getString("seconds"), s);
    } else if (ms > 0) {
      return MessageFormat.format(res.getString("milliSeconds"), ms);
    } else {
      // Zero and negative inputs make every unit non-positive, so they reach this branch and show
      // 0 seconds.
      return MessageFormat.format(res.getString("seconds"), 0);
    }
  }

}
