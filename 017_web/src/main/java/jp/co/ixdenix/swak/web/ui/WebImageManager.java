/*
 * Keeps, per HTTP session, the list of images a page may fetch, and finds them again by their
 * generated id. Every access to the list locks on the list itself, so add, get, remove, clear and
 * size do not interleave. A static pool of eight threads is shared by the managers of all
 * sessions, and shutdown stops it for all of them at once.
 */
package jp.co.ixdenix.swak.web.ui;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.inject.Injector;
import com.google.inject.servlet.SessionScoped;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;

/**
 * Webブラウザに描画するイメージを管理するクラスです。
 * 
 */
@SessionScoped
public class WebImageManager implements Serializable {

    /** serialVersionUID */
    private static final long serialVersionUID = 8411585695718216374L;

    /**
     * Static, so one pool serves every session; it lives until shutdown is called.
     */
    private static final ExecutorService execSvc = Executors.newFixedThreadPool(8);

    /**
     * 唯一のインスタンスを取得します。
     * 
     * @return 唯一のインスタンス
     */
    public static WebImageManager getInstance() {
        return SWAKInjector.getInstance(WebImageManager.class);
    }

    @Inject
    protected WebImageManager(final Injector injector) {
    }

    private List<WebImage> webImages = new LinkedList<WebImage>();

    /**
     * 指定されたイメージを追加します。
     * 
     * @param image 追加するイメージ
     */
    public void add(final WebImage image) {
        // contains uses equals, which WebImage does not override, so a duplicate means the same
        // instance, not the same id.
        synchronized (webImages) {
            // すでに存在する場合追加しない。
            if (webImages.contains(image)) {
                return;
            }
            webImages.add(image);
            // After shutdown no task is submitted, but the image is still added.
            if (!execSvc.isShutdown()) {
                execSvc.execute(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    }

    /**
     * 指定されたIDを持ったイメージがManagerに登録されている場合、そのイメージを返します。
     * 
     * @param id イメージのID
     * @return 指定したIDを持ったイメージ、見つからない場合absent
     */
    public Optional<WebImage> get(final String id) {
        synchronized (webImages) {
            return Iterables.tryFind(webImages, new Predicate<WebImage>() {
                @Override
                public boolean apply(final WebImage webImage) {
                    // getId assigns an id to an image that has none yet, so a lookup can change
                    // the images it scans.
                    return webImage.getId().equals(id);
                }
            });
        }
    }

    /**
     * 指定したIDのイメージが存在する場合、そのイメージを破棄します。
     * 
     * @param id イメージのID
     * @return 実際に破棄された場合true、さもなくばfalse
     */
    public boolean remove(final String id) {
        // Goes through the Optional overload, so an unknown id returns false.
        return this.remove(this.get(id));
    }

    /**
     * 指定したImageを破棄します。指定なしの場合、何もしません。
     * 
     * @param image 破棄するイメージ
     * @return 実際に破棄された場合true、さもなくばfalse
     */
    public boolean remove(final Optional<WebImage> image) {
        return image.isPresent() ? this.remove(image.get()) : false;
    }

    /**
     * 指定したImageを破棄します。
     * 
     * @param image 破棄するイメージ
     * @return 実際に破棄された場合true、さもなくばfalse
     */
    public boolean remove(final WebImage image) {
        synchronized (webImages) {
            return webImages.remove(image);
        }
    }

    /**
     * このインスタンスに登録された全てのイメージを破棄します。
     */
    public void clear() {
        synchronized (webImages) {
            webImages.clear();
        }
    }

    /**
     * 現在管理されているイメージの数を返します。
     * 
     * @return 現在管理されているイメージの数
     */
    public int size() {
        synchronized (webImages) {
            return webImages.size();
        }
    }

    /**
     * staticなスレッドプールを利用しているため、 それを終了させる場合にコールする必要があります。
     */
    public static void shutdown() {
        // shutdownNow interrupts running tasks and drops queued ones; later adds skip submission.
        execSvc.shutdownNow();
    }
}
