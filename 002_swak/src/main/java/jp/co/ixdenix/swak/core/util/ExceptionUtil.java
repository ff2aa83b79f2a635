/*
 * Works with chains of causes on exceptions and renders an exception as an image. getCauses walks
 * lazily from the given throwable down through getCause. contains and getCause scan that walk for
 * the first link whose class is the requested type or a subtype of it. toImage draws the
 * throwable's text and its stack frames in red on a fixed white image.
 */
package jp.co.ixdenix.swak.core.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;

/**
 * 例外クラスのユーティリティです。
 *
 */
public class ExceptionUtil {

    /**
     * コンストラクタ
     *
     */
    private ExceptionUtil() {
        // ユーティリティクラスのコンストラクタは実行しません
    }

    /**
     * 例外クラスが原因クラスを含むかどうかを返します。<br>
     *
     * @param throwable Throwableクラス
     * @param cause 原因の元となるクラス
     * @return boolean true:含む場合 / false:含まない場合
     */
    public static boolean contains(Throwable throwable, Class<? extends Throwable> cause) {

        // The walk starts with the throwable itself, so for a RuntimeException wrapping an
        // IOException, asking for IOException.class checks the RuntimeException, then matches the
        // IOException; a null throwable yields nothing and gives false.
        for (Throwable t : getCauses(throwable)) {
            if (cause.isAssignableFrom(t.getClass())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throwableから原因を辿る、反復子を返します。<br>
     *
     * @param throwable Throwableクラス
     * @return 原因の連鎖
     */
    public static Iterable<Throwable> getCauses(Throwable throwable) {

        return new Iterable<Throwable>() {
            // This single iterator is returned by every iterator() call, so each Iterable from
            // getCauses can be walked only once.
            private Iterator<Throwable> i = new Iterator<Throwable>() {
                /**
                 * 原因を格納
                 */
                private Throwable t = null;

                @Override
                public void remove() {
                    // Elements cannot be removed.
                    throw new UnsupportedOperationException("ExceptionUtil#getCauses() : Elements can not be remove.");
                }

                @Override
                public Throwable next() {

                    // A null t means nothing was returned yet, so the first step yields the
                    // throwable and later steps move to its cause.
                    if (t == null) {
                        t = throwable;
                    } else {
                        t = t.getCause();
                    }
                    return t;
                }

                @Override
                public boolean hasNext() {
                    // For a chain A with cause B and no further cause, this is true before A and
                    // before B, then false.
                    return (t == null && throwable != null) || (t != null && t.getCause() != null);
                }
            };

            @Override
            public Iterator<Throwable> iterator() {
                return i;
            }
        };
    }

    /**
     * 例外クラスより、指定された例外を取得します。<br>
     *
     * @param t Throwableクラス
     * @param cause 原因の元となるクラス
     * @return Throwable 指定された例外。※指定された例外が存在しない場合、nullを返します。
     */
    @SuppressWarnings({
        "unchecked"
    })
    public static <T extends Throwable> T getCause(Throwable t, Class<T> cause) {

        // Returns the outermost match cast to T, or null if nothing matches.
        for (Throwable tt : getCauses(t)) {
            if (cause.isAssignableFrom(tt.getClass())) {
                return (T)tt;
            }
        }
        return null;
    }

    /**
     * 例外情報を画像に出力します。<br>
     *
     */
    public static BufferedImage toImage(Throwable t) {
        final int imgWidth = 768;
        final int imgHeight = 512;
        final int leftMargine = 4;
        final int stackTraceIndent = 16;
        final int strHeight = 13;
        final Color bgColor = Color.WHITE;
        final Color fontColor = Color.RED;

        String title = t.toString();
        BufferedImage img =
            new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_BYTE_INDEXED);

        Graphics2D g = img.createGraphics();
        try {
            g.setColor(bgColor);
            g.fillRect(0, 0, imgWidth, imgHeight);
            g.setColor(fontColor);
            int line = 0;
            g.drawString(t.toString(), leftMargine, ++line * strHeight);
            for (StackTraceElement ste : t.getStackTrace()) {
                g.drawString(ste.toString(), stackTraceIndent, ++line * strHeight);
            }
        } finally {
            // Disposing in finally frees the graphics context even if drawing throws.
            g.dispose();
        }
        return img;
    }
}
