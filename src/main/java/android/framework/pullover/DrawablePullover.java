/*
 * Fetches images for views and listeners through one naming scheme: getDrawableName turns the
 * prefixed URL into an MD5 name that serves as the memory cache key, the key for waiting holders
 * and the file name under the image directory. pullDrawable answers at once from local storage or
 * with a default, and otherwise downloads on an executor task and returns the result as a
 * MSG_PULLED message built by sendDrawableToTarget. The addPullDrawable family groups view holders
 * wanting the same image under one key, so only the first starts a download and onPulled then
 * serves the holders still waiting in that set.
 */
package android.framework.pullover;

import android.assist.Utility;
import android.extend.view.module.BitmapUtils;
import android.framework.E;
import android.framework.IRuntime;
import android.framework.Shape;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.network.http.HTTPUtils;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Loads images on background tasks and delivers them through handler messages with what MSG_PULLED.
 * Memory cache comes first, then a file on disk, then the network.
 */
public class DrawablePullover extends Pullover {
    public static final String TAG = "DrawablePullover";
    /**
     * Static, so every instance shares it; keyed by getDrawableName. Soft references let the
     * collector reclaim images under memory pressure, after which lookups fall back to the file on
     * disk.
     */
    private static Hashtable<String, SoftReference<Drawable>> sImageCache = new Hashtable<String, SoftReference<Drawable>>();

    /**
     * Maps an image key to the holders waiting for it. A present key marks a fetch as started, so
     * later holders for that key join the set instead of starting another download.
     */
    private ArrayMap<String, HashSet<DrawableHolder>> mHolderCache = new ArrayMap<>();
    /**
     * Memoizes the prefixed URL to its MD5 name so repeated lookups skip hashing; every access is
     * synchronized on the map itself.
     */
    private ArrayMap<String, String> mUrlPathCache = new ArrayMap<>();

    public DrawablePullover() {
        super();
    }

    public void finish() {
        // Drops image deliveries still queued as what MSG_PULLED. Tasks already submitted keep running.
        removeMessages(MSG_PULLED);
    }

    /**
     * Recycles the bitmap of each cached drawable still referenced and empties the memory cache.
     * Because the cache is static, this also affects images handed out by other instances, and
     * views still showing them can no longer draw them.
     */
    public void releaseResource() {
        if (null != sImageCache) {
            if (!sImageCache.isEmpty()) {
                Set<Map.Entry<String, SoftReference<Drawable>>> entrySet = sImageCache.entrySet();

                for (Map.Entry<String, SoftReference<Drawable>> entry : entrySet) {
                    if (null != entry) {
                        if (null != entry.getValue()) {
                            BitmapUtils.recycle(entry.getValue().get());
                        }
                    }
                }

                sImageCache.clear();
            }
        }

        // Clearing the name memo only costs rehashing, because the same string always yields the
        // same MD5 name.
        if (null != mUrlPathCache) {
            synchronized (mUrlPathCache) {
                mUrlPathCache.clear();
            }
        }
    }

    /**
     * Drops the waiting holders. A fetch already running still finishes and caches its image, but
     * its onPulled finds no set for the key, so no view is updated.
     */
    public void releaseHolderCache() {
        if (null != mHolderCache) {
            if (!mHolderCache.isEmpty()) {
                mHolderCache.clear();
            }
        }
    }

    /**
     * The overloads below resolve a resource id through E.getDrawable and default position to -1
     * and isForce to false before reaching the full version.
     */
    public Future<Drawable> pullDrawable(String prefix, String imgUrl,
                                         int defResId, OnPullListener<Drawable> pullListener) {
        return pullDrawable(-1, prefix, imgUrl, defResId, pullListener);
    }

    public Future<Drawable> pullDrawable(int position, String prefix, String imgUrl,
                                         int defaultDrawableResId, OnPullListener<Drawable> pullListener) {
        return pullDrawable(position, prefix, imgUrl, E.getDrawable(defaultDrawableResId), pullListener);
    }

    public Future<Drawable> pullDrawable(int position, String prefix, String imgUrl,
                                         int defaultDrawableResId, OnPullListener<Drawable> pullListener, boolean isForce) {
        return pullDrawable(position, prefix, imgUrl, E.getDrawable(defaultDrawableResId), pullListener, isForce);
    }

    public Future<Drawable> pullDrawable(int position, String prefix, String imgUrl,
                                         Drawable defaultDrawable, OnPullListener<Drawable> pullListener) {
        return pullDrawable(position, prefix, imgUrl, defaultDrawable, pullListener, false);
    }

    /**
     * Returns the Future of the remote fetch, or null when no fetch was started; with a null
     * listener nothing is looked up at all. The listener can hear twice: first with the local
     * image or the default, then through a MSG_PULLED message carrying the downloaded result,
     * which may be null if the download failed.
     */
    public Future<Drawable> pullDrawable(int position, final String prefix, final String imgUrl,
                                         Drawable defaultDrawable, final OnPullListener<Drawable> pullListener, boolean isForce) {
        Future<Drawable> future = null;

        if (null != pullListener) {
            Drawable drawable = null;

            // isForce skips memory and disk, so a fresh download is made and its result replaces
            // the memory cache entry.
            if (!isForce) {
                drawable = getLocalDrawable(prefix, imgUrl);
            }

            // No usable local image: the default stands in for now, and the task both posts its
            // result by message and returns it through the Future.
            if (BitmapUtils.isRecycled(drawable)) {
                drawable = defaultDrawable;
                // The position parameter is not final, so it is copied for use inside the
                // anonymous Callable.
                final int pos = position;
                future = obtainExecutor().submit(new Callable<Drawable>() {

                    @Override
                    public Drawable call() throws Exception {
                        Drawable d = getRemoteDrawable(prefix, imgUrl);
                        sendDrawableToTarget(pos, prefix, imgUrl, d, pullListener);
                        return d;
                    }

                });
            }

            // Covers a local hit or a usable default. On the main thread the listener is called
            // synchronously, before this method returns; on any other thread the value goes
            // through a MSG_PULLED message instead.
            if (!BitmapUtils.isRecycled(drawable)) {
                if (IRuntime.isRunningInMainThread()) { //检查是否在主线程
                    pullListener.onPulled(position, drawable, imgUrl);
                } else {
                    sendDrawableToTarget(position, prefix, imgUrl, drawable, pullListener);
                }
            }
        }

        return future;
    }

    /**
     * A message carries one object, so position, prefix and URL ride on the DrawableEnta together
     * with the drawable and listener.
     */
    private void sendDrawableToTarget(int position, String prefix, String imgUrl,
                                      Drawable drawable, OnPullListener<Drawable> pullListener) {
        DrawableEnta enta = new DrawableEnta(drawable, pullListener);
        enta.position = position;
        enta.prefix = prefix;
        enta.url = imgUrl;
        obtainMessage(MSG_PULLED, enta).sendToTarget();
    }

    /**
     * Downloads into a temporary file and renames it to the cache path only after a non-empty
     * download, so getLocalDrawable never opens a half-written file at the final path. A decoded
     * result is also put into the memory cache; any failure returns null. pullDrawable calls this
     * from an executor task.
     */
    public Drawable getRemoteDrawable(String prefix, String imgUrl) {
        Drawable drawable = null;
        String imgPath = getDrawablePath(prefix, imgUrl);
        // The millisecond suffix, as in imgPath + "." + millis + ".tmp", keeps two concurrent
        // downloads of one URL from writing the same temporary file unless they start in the same
        // millisecond.
        String tempImagePath = imgPath + "." + System.currentTimeMillis() + ".tmp";
        File tempImgFile = new File(tempImagePath);
        Bitmap tempBitmap;

        // Only http and https URLs are fetched; for any other URL drawable stays null.
        if (URLUtil.isNetworkUrl(imgUrl)) {
            if (HTTPUtils.download(HTTPUtils.createHttpUriRequest(HTTPUtils.HttpType.GET, imgUrl), tempImagePath)
                    && tempImgFile.exists() && tempImgFile.length() > 0) {
                try {
                    // If the rename fails, nothing is decoded and the temporary file is deleted
                    // below.
                    if (tempImgFile.renameTo(new File(imgPath))) {
                        tempBitmap = BitmapFactory.decodeFile(imgPath);

                        if (!BitmapUtils.isRecycled(tempBitmap)) {
                            drawable = new BitmapDrawable(E.sAppContext.getResources(), tempBitmap);

                            // Stored under getDrawableName so getLocalDrawable and addPullDrawable
                            // look it up under the same key.
                            if (null != sImageCache) {
                                sImageCache.put(getDrawableName(prefix, imgUrl), new SoftReference<Drawable>(drawable));
                            }
                        }
                    }
                } catch (Throwable e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            // Still present only when the download or the rename did not go through; after a
            // successful rename the temporary name no longer exists.
            if (tempImgFile.exists()) {
                tempImgFile.delete();
            }
        } else if (URLUtil.isFileUrl(imgUrl)) {

        }

        return drawable;
    }

    /**
     * Ignored for holders already showing their image, without an image view, or with an empty
     * URL. With no fetch pending for the key, a local hit is shown at once and the holder is not
     * kept, while a miss creates the key's set and starts one fetch; with the key present, the
     * holder only joins the set. For example, three list rows with the same URL cause one
     * download, and onPulled walks all three holders.
     */
    public void addPullDrawable(String prefix, DrawableHolder viewHolder) {
        if (null != viewHolder && null != mHolderCache
                && !viewHolder.isDrawableShowed
                && viewHolder.imageView != null
                && !TextUtils.isEmpty(viewHolder.imageUrl)
        ) {
            Drawable draw;
            HashSet<DrawableHolder> holderSet;
            String drawableKey;
            drawableKey = getDrawableName(prefix, viewHolder.imageUrl);

            if (!mHolderCache.containsKey(drawableKey)) {
                draw = getLocalDrawable(prefix, viewHolder.imageUrl);

                if (BitmapUtils.isRecycled(draw)) {
                    final Drawable defDrawable = E.getDrawable(viewHolder.defaultDrawableResId);
                    // Putting the key before starting the fetch sends later calls for the same key
                    // down the join path.
                    mHolderCache.put(drawableKey, new HashSet<DrawableHolder>());
                    pullDrawable(viewHolder.position,
                            prefix,
                            viewHolder.imageUrl,
                            defDrawable,
                            new OnPullListener<Drawable>() {

                                @Override
                                public void onError(int errorCode, String message) {
                                    // A failed fetch drops the set, so the next request for this key fetches again.
                                    mHolderCache.remove(drawableKey);
                                }

                                @Override
                                public void onPulled(int position, Drawable content, String imgUrl) {
                                    // Removing the set means the next request for this key starts
                                    // fresh. A holder only gets the image if its URL still
                                    // matches, since a reused view may now show another URL. List
                                    // holders also need their position within the visible range,
                                    // e.g. position 7 with rows 3..9 visible.
                                    // The default drawable is not the fetched result, so the set
                                    // stays until the fetch answers.
                                    if (content == defDrawable) {
                                        return;
                                    }

                                    if (!TextUtils.isEmpty(imgUrl)) {
                                        int start;
                                        int end;
                                        String drawKey = getDrawableName(prefix, imgUrl);
                                        HashSet<DrawableHolder> holderSet = mHolderCache.remove(drawKey);

                                        if (null != holderSet) {
                                            if (!holderSet.isEmpty()) {
                                                for (DrawableHolder temHld : holderSet) {
                                                    // A holder whose URL no longer matches is skipped
                                                    // together with its own listener.
                                                    if (null != temHld
                                                            && null != temHld.imageView
                                                            && imgUrl.equals(temHld.imageUrl)
                                                    ) {
                                                        if (null != temHld.absListView) {
                                                            start = temHld.absListView.getFirstVisiblePosition();
                                                            end = temHld.absListView.getLastVisiblePosition();

                                                            if (temHld.position >= start && temHld.position <= end) {
                                                                setImage(temHld, content);
                                                            }
                                                        } else {
                                                            setImage(temHld, content);
                                                        }

                                                        // The holder's listener is told even when its row
                                                        // was off screen and the view was left unset. It
                                                        // gets content.mutate(), which stops its state
                                                        // changes from reaching other drawables sharing the
                                                        // cached state.
                                                        if (null != temHld.pullListener) {
                                                            temHld.pullListener.onPulled(temHld.position,
                                                                    content.mutate(),
                                                                    temHld.imageUrl);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                    );
                } else {
                    // Local hit: shown directly. No set exists for the key, so the lookup below
                    // finds none and the holder is not stored.
                    setImage(viewHolder, draw);
                }
            }

            // Finds either the set just created or one already pending; it is null only after a
            // local hit.
            holderSet = mHolderCache.get(drawableKey);

            if (null != holderSet) {
                holderSet.add(viewHolder);
            }
        }
    }

    /**
     * Marks the holder as shown only when an image was actually set, so a holder that received
     * nothing can be submitted again.
     */
    private static void setImage(DrawableHolder temHld, Drawable drawable) {
        if (null != temHld && !BitmapUtils.isRecycled(drawable)
                && temHld.imageView != null) {

            // -1001: image is scaled to the shape and drawn as a circle
            if (temHld.imageType == -1001 && temHld.imageShape != null) {
                // The cast holds for what reaches here: the memory cache only stores
                // BitmapDrawables created by this class, and the default drawable is filtered out
                // in onPulled before setImage.
                Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), temHld.imageShape.width, temHld.imageShape.height, true);
                bitmap = BitmapUtils.drawCircle(bitmap, temHld.imageShape.width, temHld.imageShape.height);
                temHld.imageView.setImageBitmap(bitmap);
            } else {
                // mutate() gives this drawable its own state, so state changes made through one
                // view do not reach others sharing the cached image.
                temHld.imageView.setImageDrawable(drawable.mutate());
            }

            temHld.isDrawableShowed = true;
        }
    }

    /**
     * List-bound variant: the AbsListView lets onPulled skip rows scrolled out of view by
     * comparing position with the visible range.
     */
    public void addPullDrawable(AbsListView absListView, int position, ImageView imageView,
                                boolean isDrawableShowed, String prefix, String imageUrl,
                                OnPullListener<Drawable> pullDrawableListener) {
        DrawableHolder holder = new DrawableHolder(absListView, position, imageView, isDrawableShowed, imageUrl);
        holder.pullListener = pullDrawableListener;
        addPullDrawable(prefix, holder);
    }

    /**
     * Same as above, but imageType and imageShape select the circular, scaled rendering in
     * setImage.
     */
    public void addPullDrawable(AbsListView absListView, int position, ImageView imageView, boolean isDrawableShowed,
                                String prefix, String imageUrl, int imageType, Shape imageShape,
                                OnPullListener<Drawable> pullDrawableListener) {
        DrawableHolder holder = new DrawableHolder(absListView, position, imageView, isDrawableShowed, imageUrl, imageType, imageShape);
        holder.pullListener = pullDrawableListener;
        addPullDrawable(prefix, holder);
    }

    /**
     * With no list view the image is set regardless of position.
     */
    public void addPullDrawable(int position, ImageView imageView, String prefix, String imageUrl,
                                OnPullListener<Drawable> pullDrawableListener) {
        DrawableHolder holder = new DrawableHolder(null, position, imageView, false, imageUrl);
        holder.pullListener = pullDrawableListener;
        addPullDrawable(prefix, holder);
    }

    public void addPullDrawable(ImageView imageView, String prefix, String imageUrl,
                                OnPullListener<Drawable> pullDrawableListener) {
        DrawableHolder holder = new DrawableHolder(imageView, false, imageUrl);
        holder.pullListener = pullDrawableListener;
        addPullDrawable(prefix, holder);
    }

    public String getDrawablePath(String prefix, String imgUrl) {
        return getDrawablePath(prefix, imgUrl, false);
    }

    /**
     * Returns null for an empty URL; otherwise the image directory from IRuntime joined with the
     * name from getDrawableName, which is also the memory cache key.
     */
    public String getDrawablePath(String prefix, String imgUrl, boolean doStamp) {
        String imgPath = null;

        if (!TextUtils.isEmpty(imgUrl)) {
            imgPath = IRuntime.createImageFilePathBuilder().append(getDrawableName(prefix, imgUrl)).toFilePath();
        }

        return imgPath;
    }

    public String getDrawableName(String prefix, String imgUrl) {
        return getDrawableName(prefix, imgUrl, false);
    }

    /**
     * The hashed string is the URL, with "prefix_" in front when prefix is non-empty and the
     * current millis appended when doStamp is set, so stamped names differ between calls. For
     * example, prefix "thumb" and URL "a.png" give "thumb_a.png", whose lower-case MD5 becomes the
     * name. If anything throws, the error is logged and null is returned.
     */
    public String getDrawableName(String prefix, String imgUrl, boolean doStamp) {
        String name = null;

        try {
            imgUrl = (TextUtils.isEmpty(prefix) ? "" : (prefix + "_")) + imgUrl + (doStamp ? System.currentTimeMillis() : "");

            if (null != mUrlPathCache) {
                synchronized (mUrlPathCache) {
                    name = mUrlPathCache.get(imgUrl);
                }
            }

            // On a memo miss the name is hashed and recorded; two threads missing at once both
            // hash and store the same value.
            if (TextUtils.isEmpty(name)) {
                name = Utility.toLowerMD5(imgUrl);

                if (null != mUrlPathCache) {
                    synchronized (mUrlPathCache) {
                        mUrlPathCache.put(imgUrl, name);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return name;
    }

    public Drawable getLocalDrawable(String imgUrl) {
        return getLocalDrawable(null, imgUrl);
    }

    /**
     * Checks memory first, then the file; a decoded file is put back into the memory cache under
     * the same name, so the next lookup stays in memory. Returns null for an empty URL, or when no
     * cached entry is usable and no file exists.
     */
    public Drawable getLocalDrawable(String prefix, String imgUrl) {
        Drawable drawable = null;
        BitmapDrawable bitDraw;

        if (!TextUtils.isEmpty(imgUrl)) {
            if (null != sImageCache) {
                String drawableName = getDrawableName(prefix, imgUrl);
                SoftReference<Drawable> tmpDrawable = sImageCache.get(drawableName);

                if (null != tmpDrawable) {
                    Drawable tmpDraw = tmpDrawable.get();

                    if (!BitmapUtils.isRecycled(tmpDraw)) {
                        drawable = tmpDraw.mutate();
                    }
                }
            }

            if (BitmapUtils.isRecycled(drawable)) {
                String imgPath = getDrawablePath(prefix, imgUrl);
                File imgFile = new File(imgPath);

                if (imgFile.exists()) {
                    try {
                        bitDraw = new BitmapDrawable(imgPath);
                        // Built from a path without Resources, the drawable has no screen density,
                        // so the app's display metrics are applied to scale it like a
                        // resource-loaded image.
                        bitDraw.setTargetDensity(E.sAppContext.getResources().getDisplayMetrics());
                        drawable = bitDraw.mutate();

                        if (null != sImageCache) {
                            sImageCache.put(getDrawableName(prefix, imgUrl), new SoftReference<Drawable>(drawable));
                        }
                    } catch (Throwable t) {
                        Log.e(TAG, t.getMessage(), t);
                    }
                }
            }
        }

        return drawable;
    }

}
