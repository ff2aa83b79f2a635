/*
 * Shows a BufferedImage in its own JFrame, inside a scroll pane, with a File menu (close, close
 * all) and a View menu (zoom in, zoom out, 100 %). The three zoom actions share one icon and one
 * AtomicInteger index into a fixed list of percentages. Each zoom scales the original image again
 * and sets the result on the icon. Each viewer listens to its own frame: it joins the shared
 * static list when the window opens and leaves it when the window closes. That list is what
 * close-all walks. Callers build a viewer from an image, file or byte array, then call show().
 */
package jp.co.ixdenix.swak.core.swing;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.core.resource.ResourceUtil;

import org.slf4j.Logger;

/**
 * ビットマップイメージファイルを表示するビューア
 */
public class ImageViewer extends WindowAdapter {

    /** logger */
    static final Logger log = LoggerFactory.getLogger(ImageViewer.class);

    /** 開いているビューアの一覧（synchronized でアクセスする） */
    static final List<ImageViewer> imageViewers = new ArrayList<ImageViewer>();

    /** ウィンドウの最小サイズ(200 x 100) */
    private static final Dimension minSize = new Dimension(200, 100);

    /** ウィンドウの最大サイズ（1920 x 1080） */
    private static final Dimension maxSize = new Dimension(1920, 1080);

    /** フレームインスタンス */
    final JFrame frame;

    /** アクションの既定クラス */
    public static class DefaultAction extends AbstractAction {

        private static final long serialVersionUID = -8725807975068711879L;

        /**
         * コンストラクタ
         */
        public DefaultAction(ResourceBundle res, String actionName) {
            // Each action reads its display name and its mnemonic from the bundle, so both keys
            // must exist for every action name.
            super();

            putValue(res, actionName, Action.NAME);
            putValue(res, actionName, Action.MNEMONIC_KEY);
        }

        /** プロパティファイルから値を設定する */
        private void putValue(ResourceBundle res, String actionName, String valueName) {
            // The key is built from the action name and the Swing property key. For "Close" and
            // Action.NAME it is "action.Close.Name". ResourceBundle.getString throws
            // MissingResourceException if the key is absent.
            Object value = res.getString(String.format("action.%s.%s", actionName, valueName));

            if (valueName.equals(Action.MNEMONIC_KEY)) {
                // The mnemonic is the first character of the bundle text, stored as an int. The
                // text "Close" gives 'C', which is 67. An empty value throws
                // StringIndexOutOfBoundsException.
                value = (int) value.toString().charAt(0);
            }

            putValue(valueName, value);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // do nothing
        }
    }

    /** イメージ拡大・縮小アクションクラス */
    public static class ResizeImageAction extends DefaultAction {

        private static final long serialVersionUID = 5802912398932152610L;

        /** 倍率設定値 */
        private static final int[] scalingFactors = {10, 25, 50, 75, 100, 150, 200, 300, 400, 800, 1600};

        /** 倍率 100 % のインデックス（見つからない場合は 0） */
        private static int getDefaultIndex() {
            // Searches for 100 rather than hard-coding a position. For the current array it
            // returns 4.
            for (int index = 0; index < scalingFactors.length; index++) {
                if (scalingFactors[index] == 100) {
                    return index;
                }
            }
            return 0;
        }

        /** イメージインスタンス */
        private final BufferedImage image;

        /** 元イメージのサイズ */
        private final Dimension imageSize;

        /** アイコン */
        private final ImageIcon icon;

        /** scalingFactors のインデックス値 */
        private final AtomicInteger scalingIndex;

        /**
         * コンストラクタ
         */
        public ResizeImageAction(ResourceBundle res, String actionName
            , BufferedImage image, ImageIcon icon, AtomicInteger scalingIndex) {
            super(res, actionName);
            this.image = image;
            this.imageSize = new Dimension(image.getWidth(), image.getHeight());
            this.icon = icon;
            this.scalingIndex = scalingIndex;

            // Every ResizeImageAction built on a shared index resets it to the 100 % position. The
            // viewer builds three of them, so its index holds 4 once construction ends.
            this.scalingIndex.set(getDefaultIndex());
        }

        /**
         * 拡大
         */
        public void zoomIn() {
            // The index stops at the last entry (1600 %). Further zoom-ins do nothing and skip the
            // resize.
            if (scalingIndex.get() >= scalingFactors.length - 1) {
                return;
            }
            scalingIndex.incrementAndGet();
            resize();
        }

        /**
         * 縮小
         */
        public void zoomOut() {
            // The index stops at 0 (10 %), so zooming out never goes below the smallest factor.
            if (scalingIndex.get() <= 0) {
                return;
            }
            scalingIndex.decrementAndGet();
            resize();
        }

        /**
         * 100 % に戻す
         */
        public void revertZoom() {
            scalingIndex.set(getDefaultIndex());
            resize();
        }

        /**
         * 拡大縮小
         */
        private void resize() {
            // Always scales from the original image, never from the last scaled copy, so repeated
            // zooming does not pile up quality loss.
            int scalingFactor = scalingFactors[scalingIndex.get()];
            if (scalingFactor == 100) {
                log.trace("scalingIndex={}, scalingFactor={}, originalSize={}"
                    , scalingIndex.get(), scalingFactor, imageSize);
                // At 100 % the original image itself is shown, and no new buffer is made.
                icon.setImage(image);
                return;
            }

            // Integer division truncates. For example, 333 px at 75 % gives 24975 / 100 = 249 px.
            // A side that would truncate to 0 is kept at 1 px, since the BufferedImage constructor
            // rejects 0.
            Dimension newSize = new Dimension(Math.max(1, imageSize.width * scalingFactor / 100)
                , Math.max(1, imageSize.height * scalingFactor / 100));
            log.trace("scalingIndex={}, scalingFactor={}, originalSize={}, newSize={}"
                , scalingIndex.get(), scalingFactor, imageSize, newSize);

            // TYPE_CUSTOM では BufferedImage を生成できないため ARGB で代用する
            int imageType = image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB
                : image.getType();
            // Example: a 400 x 300 image at 150 % becomes a 600 x 450 buffer, and the original is
            // drawn stretched over all of it.
            BufferedImage newImg = new BufferedImage(newSize.width, newSize.height, imageType);
            Graphics2D g = newImg.createGraphics();
            try {
                g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                g.drawImage(image, 0, 0, newSize.width, newSize.height, null);
            } finally {
                // The graphics context is released even if drawing fails.
                g.dispose();
            }
            // Swapping the image changes the icon's size, which is why the callers revalidate the
            // label afterwards.
            icon.setImage(newImg);
        }
    }

    /** scalingFactors のインデックス */
    private AtomicInteger scalingIndex = new AtomicInteger(2);

    /**
     * コンストラクタ
     */
    public ImageViewer(BufferedImage image) {
        this("ImageViewer", image);
    }

    /**
     * コンストラクタ
     */
    public ImageViewer(String title, BufferedImage image) {

        // The same bundle supplies the labels for all menus and actions built below.
        ResourceBundle res = ResourceUtil.getBundle(ImageViewer.class);

        Dimension imageSize = new Dimension(image.getWidth(), image.getHeight());
        log.trace("image.size = ({}, {})", imageSize.width, imageSize.height);

        // Frame の生成
        frame = new JFrame(title);
        frame.setLocationByPlatform(true);
        frame.setMaximumSize(maxSize);
        frame.setMinimumSize(minSize);
        // Disposing the frame on close fires windowClosed, which takes this viewer out of the
        // shared list.
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // frame の初期描画サイズをイメージのサイズにあわせる
        frame.getContentPane().setPreferredSize(SwingUtil.inflate(imageSize, 3));

        // フレームにリスナを登録
        frame.addWindowListener(this);

        // Frame に追加するコンポーネントを生成
        ImageIcon icon = new ImageIcon(image);
        // The label holds the icon that the zoom actions change, and it sits in the scroll pane so
        // images larger than the frame can be scrolled.
        final JLabel label = new JLabel(icon);
        final JScrollPane scrollPane = new JScrollPane(label);

        // フレームにコンポーネントを追加
        frame.getContentPane().add(scrollPane);

        // ツールバーの作成
        Action actFile = new DefaultAction(res, "File");
        Action actView = new DefaultAction(res, "View");

        // 「閉じる」
        Action actClose = new DefaultAction(res, "Close") {
            @Override
            public void actionPerformed(ActionEvent e) {
                frame.dispose();
            }
        };

        // 「全てのウィンドウを閉じる」
        Action actCloseAll = new DefaultAction(res, "CloseAll") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Holds the list lock while disposing each open viewer, which keeps windowOpened
                // from changing the list during the loop.
                synchronized (imageViewers) {
                    for (ImageViewer imageViewer : imageViewers) {
                        imageViewer.frame.dispose();
                    }
                }
            }
        };

        // 「拡大」
        Action actZoomIn = new ResizeImageAction(res, "ZoomIn", image, icon, scalingIndex) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // After the icon changes, revalidate lets the scroll pane recompute its extent and
                // repaint redraws the content pane. The other two zoom actions do the same.
                zoomIn();
                label.revalidate();
                frame.getContentPane().repaint();
            }
        };

        // 「縮小」
        Action actZoomOut = new ResizeImageAction(res, "ZoomOut", image, icon, scalingIndex) {
            @Override
            public void actionPerformed(ActionEvent e) {
                zoomOut();
                label.revalidate();
                frame.getContentPane().repaint();
            }
        };

        // 「100 %」
        Action actRevertZoom = new ResizeImageAction(res, "RevertZoom", image, icon, scalingIndex) {
            @Override
            public void actionPerformed(ActionEvent e) {
                revertZoom();
                label.revalidate();
                frame.getContentPane().repaint();
            }
        };

        // 「File」メニュー
        JMenu menuFile = new JMenu(actFile);

        // 「閉じる」メニュー
        JMenuItem menuItemClose = new JMenuItem(actClose);

        // 「全てのウィンドウを閉じる」メニュー
        JMenuItem menuItemCloseAll = new JMenuItem(actCloseAll);

        menuFile.add(menuItemClose);
        menuFile.add(menuItemCloseAll);

        // 「View」メニュー
        JMenu menuView = new JMenu(actView);

        // 「拡大」メニュー
        JMenuItem menuItemZoomIn = new JMenuItem(actZoomIn);

        // 「縮小」メニュー
        JMenuItem menuItemZoomOut = new JMenuItem(actZoomOut);

        // 「100 %」に戻す
        JMenuItem menuItemRevertZoom = new JMenuItem(actRevertZoom);

        menuView.add(menuItemZoomIn);
        menuView.add(menuItemZoomOut);
        menuView.add(menuItemRevertZoom);

        // メニューバー
        JMenuBar menu = new JMenuBar();

        // File comes first and View second in the bar.
        menu.add(menuFile);
        menu.add(menuView);

        // フレームに設定
        frame.setJMenuBar(menu);

        // フレームの整合
        frame.pack();
    }

    /**
     * コンストラクタ
     */
    public ImageViewer(File file) throws IOException {
        // The frame title is the file name. If ImageIO finds no reader for the file it returns
        // null, and the delegated constructor then fails at image.getWidth.
        this(file.getName(), ImageIO.read(file));
    }

    /**
     * コンストラクタ
     */
    public ImageViewer(byte[] imageData) {
        this(toBufferedImage(imageData));
    }

    /**
     * コンストラクタ
     */
    public ImageViewer(String title, byte[] imageData) {
        this(title, toBufferedImage(imageData));
    }

    /** ByteArray から BufferedImage への変換 */
    private static BufferedImage toBufferedImage(byte[] imageData) {
        try {
            // Read errors are rethrown unchecked, so the byte-array constructors declare no
            // checked exception.
            return ImageIO.read(toInputStream(imageData));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** ByteArray から InputStream へ */
    private static InputStream toInputStream(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }

    /**
     * 画像ビューアを表示する
     */
    public void show() {
        // The frame is made visible on the event dispatch thread. When it first opens,
        // windowOpened adds this viewer to the shared list.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                frame.setVisible(true);
            }
        });
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JScrollPane scrollPane = (JScrollPane) frame.getContentPane().getComponent(0);
            }
        });
    }

    /**
     * 画像ビューアを閉じる
     */
    public void close() {
        // Disposal runs later on the event dispatch thread, so the viewer is still in the list
        // when this method returns.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                frame.dispose();
            }
        });
    }

    @Override
    public void windowOpened(WindowEvent e) {
        synchronized (imageViewers) {
            // Access to the static list is synchronized because viewers can be opened and closed
            // from any of the frames.
            imageViewers.add(this);
        }
    }

    @Override
    public void windowClosed(WindowEvent e) {
        synchronized (imageViewers) {
            // Equality is by identity, so only this viewer is removed.
            imageViewers.remove(this);
        }
    }
}
// ---------------------------------------------------------------------------------------------------------------------
// end of file
// ---------------------------------------------------------------------------------------------------------------------
