/*
 * Holds one browser image either as a generator that draws it later or as encoded bytes, and turns
 * the first into the second on demand. serialize runs the generator once, encodes its result with
 * ImageIO in the current format and then drops the generator. getImageData, writeImage and Java
 * serialization through writeReplace all go through serialize. Each change of generator or format
 * assigns a new id from UniqueKeyGenerator, so the id changes whenever the content does. With
 * neither generator nor data, a 32x32 white GIF placeholder stands in and getFormat reports gif.
 */
package jp.co.ixdenix.swak.web.ui;

import com.google.common.base.Supplier;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.io.OutputStream;
import java.io.Serializable;

import javax.imageio.ImageIO;

import jp.co.ixdenix.swak.core.configuration.CoreConfig;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.core.util.ExceptionUtil;
import jp.co.ixdenix.swak.core.util.Lazy;
import jp.co.ixdenix.swak.uniquekey.UniqueKeyGenerator;

import org.slf4j.Logger;

/**
 * Webブラウザに描画するイメージを表します。
 * 
 */
public class WebImage implements Serializable {

    /** serialVersionUID */
    private static final long serialVersionUID = 5343620858473863356L;

    private static final Logger log = LoggerFactory.getLogger(WebImage.class);

    /**
     * どんな形式の画像を表します。
     * 
     */
    public static enum ImageFormat {
        @SuppressWarnings("javadoc")
        png("image/png"),
        @SuppressWarnings("javadoc")
        jpeg("image/jpeg"),
        @SuppressWarnings("javadoc")
        gif("image/gif"),
        @SuppressWarnings("javadoc")
        bmp("image/bmp");

        final private String mimeType;

        /**
         * @return mimeType
         */
        public String getMimeType() {
            return mimeType;
        }

        ImageFormat(final String mimeType) {
            this.mimeType = mimeType;
        }

        /**
         * {@linkplain javax.imageio.ImageIO}が利用するイメージの名前に変換します。
         * 
         * @return ImageIoが利用するイメージの名前
         */
        public String getImageIoFormatName() {
            // Takes the text after the slash, so "image/jpeg" gives "jpeg"; with no slash, indexOf
            // returns -1 and the whole string is returned.
            final int slash = mimeType.indexOf('/');
            return mimeType.substring(slash + 1);
        }

        @Override
        public String toString() {
            // Returns the MIME type, not the constant name, so string concatenation yields e.g.
            // "image/png".
            return mimeType;
        }
    };

    private String id = null;

    private ImageFormat format = ImageFormat.png;

    /**
     * Transient because a Supplier need not be serializable; writeReplace turns it into imageData
     * before the object is written.
     */
    private transient Supplier<BufferedImage> imageGenerator = null;

    /**
     * Encoded bytes in the current format; null until serialize succeeds or falls back.
     */
    private byte[] imageData = null;

    /**
     * @return シリアライズ後の画像データ、または null
     */
    public byte[] getImageData() {
        // Generating first means the result is null only when no generator was ever set.
        this.serialize();
        return this.imageData;
    }

    /**
     * @return ID
     */
    public String getId() {
        // The id is assigned on first request and replaced by every later changeId.
        if (id == null) {
            this.changeId();
        }
        return this.id;
    }

    private void changeId() {
        this.id =
            SWAKInjector.getInstance(UniqueKeyGenerator.class).generateUniqueKey();
    }

    /**
     * 描画時の画像形式を取得します。初期値はpngです。 画像ジェネレータがなくデータも未指定の場合、Gifを返します。
     * 
     * @return 画像形式
     */
    public ImageFormat getFormat() {
        // With neither generator nor data, the placeholder is what writeImage will send, so its
        // format gif is reported instead of the stored one.
        return imageGenerator == null && imageData == null ? noImageGeneratorRegisteredImageFormat
            : format;
    }

    /**
     * 描画時の画像形式を設定します。初期値はpngです。
     * 
     * @param format 画像形式
     */
    public void setFormat(final ImageFormat format) {
        // An unchanged format returns early, keeping both the id and the bytes.
        if (this.format.equals(format)) {
            // 一緒の場合何もしない
            return;
        }
        this.format = format;
        // Already encoded bytes are decoded and encoded again, e.g. PNG bytes after
        // setFormat(jpeg) become JPEG; a pending generator simply uses the new format when
        // serialize runs.
        if (isSerialized()) {
            // データに変更されている場合ImageRead/Writerの処理を実施する
            try (ByteArrayOutputStream out = new ByteArrayOutputStream();) {
                try (ByteArrayInputStream in =
                    new ByteArrayInputStream(imageData);) {
                    ImageIO.write(ImageIO.read(in), format
                        .getImageIoFormatName(), out);
                }
                out.flush();
                imageData = out.toByteArray();
            }
            catch (final IOException e) {
                throw new RuntimeException(e);
            }

        }
        // The bytes may have changed, so the image gets a new id.
        this.changeId();
    }

    /**
     * 既に描画データとイメージフォーマットが設定されている場合、そちらを破棄します。
     * イメージを生成するのに必要なジェネレータを指定すると、
     * そのジェネレータを用いて画像を生成します。
     * 
     * @param imageGenerator 画像を生成するためのファクトリクラス
     */
    public void setImageGenerator(final Supplier<BufferedImage> imageGenerator) {
        this.imageGenerator = imageGenerator;
        // Clearing the data makes the generator the only source, so isSerialized is false until
        // the next serialize.
        this.imageData = null;
        this.changeId();
    }

    /**
     * 画像ジェネレータが設定されているか。
     * 
     * @return 設定されているならtrue、さもなくばfalse。
     */
    public boolean hasImageGenerator() {
        return this.imageGenerator != null;
    }

    /**
     * Java serialization calls this before writing; generating here keeps the result of the
     * transient generator as bytes.
     */
    synchronized private Object writeReplace() throws ObjectStreamException {
        this.serialize();
        return this;
    }

    /**
     * シリアライズします。<br>
     * 成功した場合、ジェネレータは開放されます。
     * シリアライズに失敗した場合、デバッグモードでは{@link ExceptionUtil#toImage(Throwable)}の結果を、
     * さもなくば代替イメージを画像データとします。
     */
    synchronized public void serialize() {
        // Without a generator nothing happens: existing data, or null, stays.
        if (imageGenerator != null) {
            try (ByteArrayOutputStream out = new ByteArrayOutputStream();) {
                ImageIO.write(imageGenerator.get(), getFormat()
                    .getImageIoFormatName(), out);
                out.flush();
                // The generator is dropped only after the bytes are stored.
                imageData = out.toByteArray();
                // 次回よりジェネレータは利用しない。
                imageGenerator = null;
            }
            catch (final Throwable t) {
                // Catches Throwable, so errors thrown by the generator also reach the fallback.
                log.warn("image generate failed.", t);
                if (CoreConfig.instance.isDebugMode()) {
                    // In debug mode the failing generator is replaced by one that draws the
                    // exception, and serialize runs again with it; setImageGenerator also gives
                    // the image a new id.
                    this.setImageGenerator(new Supplier<BufferedImage>() {
                        @Override
                        public BufferedImage get() {
                            return ExceptionUtil.toImage(t);
                        }
                    });
                    serialize();
                }
                else {
                    // Otherwise placeholder GIF bytes are stored while the generator stays set, so
                    // isSerialized stays false and the next call tries the generator again.
                    imageData = noImageGeneratorRegisteredImage.get();
                }
            }
        }
    }

    /**
     * 現在画像データを持っているか。
     * 
     * @return {@link #getImageData()}が利用可能か。
     */
    public boolean isSerialized() {
        return this.imageGenerator == null && this.imageData != null;
    }

    /**
     * イメージ本体を指定したOutputStreamに書き出します。 生成するのに必要なジェネレータが指定されている場合、そちらを用いて生成を行います。
     * 
     * @param out 画像版の出力先
     * @throws IOException IO例外
     */
    synchronized public void writeImage(final OutputStream out)
        throws IOException {
        if (!isSerialized()) {
            serialize();
        }
        // imageData can still be null when no generator was ever set; the placeholder bytes are
        // written then.
        try (InputStream in =
            new ByteArrayInputStream(imageData == null ? noImageGeneratorRegisteredImage
                .get() : imageData);) {
            int b;
            // データ量が多い場合を考えて、割り込みチェック
            int count = 0;
            while ((b = in.read()) >= 0) {
                out.write(b);
                count++;
                // The interrupt flag is checked once per 1024 bytes, e.g. after the 1024th and
                // 2048th; an interrupted thread aborts with a RuntimeException wrapping
                // InterruptedException, leaving out partly written.
                if (count % 1024 == 0) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new RuntimeException(new InterruptedException());
                    }
                }
            }
        }
    }

    /**
     * デバッグ用途向けに IDを表示します。
     * 
     * @return このインスタンスのID
     */
    @Override
    public String toString() {
        // Goes through getId, so printing an image may assign its id.
        return this.getId();
    }

    /**
     * gif is used both to encode the placeholder and as what getFormat reports when there is
     * nothing else.
     */
    static final ImageFormat noImageGeneratorRegisteredImageFormat =
        ImageFormat.gif;

    /**
     * {@link #hasImageGenerator()}によりfalseと返される場合に描画するイメージです。
     */
    private static final Lazy<byte[]> noImageGeneratorRegisteredImage =
        new Lazy<byte[]>(new Supplier<byte[]>() {
            @Override
            public byte[] get() {
                // A 32x32 image in 16-bit RGB 565, filled white.
                final int size = 32;
                final int height = size;
                final int width = size;
                final BufferedImage img =
                    new BufferedImage(width, height,
                        BufferedImage.TYPE_USHORT_565_RGB);
                final Graphics2D g = img.createGraphics();
                try {
                    g.setColor(Color.WHITE);
                    g.fillRect(0, 0, width, height);
                }
                finally {
                    // dispose in finally releases the graphics even if the fill throws.
                    g.dispose();
                }

                // ストリームに書き出す
                try (ByteArrayOutputStream w = new ByteArrayOutputStream();) {
                    ImageIO.write(img,
                        noImageGeneratorRegisteredImageFormat
                            .getImageIoFormatName(), w);
                    w.flush();
                    return w.toByteArray();
                }
                catch (final IOException e) {
                    throw new RuntimeException(e);
                }

            }
        });

    /**
     * Returns null once serialize has succeeded.
     */
    public Supplier<BufferedImage> getImageGenerator() {
        return this.imageGenerator;
    }
}
