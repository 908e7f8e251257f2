/*
 * Loads a wallpaper bitmap, from the local cache file if one exists or else from its URL through
 * Glide, and shows it fitted inside an ImageView under a fixed-aspect crop overlay whose ratio is
 * the screen's width to height. When a bitmap arrives, the Glide target stores it in sourceBitmap,
 * sets imageLoaded and posts updateCropLayout. That method fits the bitmap into the view, records
 * the displayed bounds in imageRect, and places a centred crop window. On confirm, cropBitmap
 * reads the image matrix back to turn the overlay window into bitmap pixels. This runs on a
 * background thread, which passes the cropped and source bitmaps through BitmapHolder to
 * WallpaperPreviewActivity. Confirm only proceeds when the wallpaper is unlocked or needs no ads.
 */
package com.selrotor.booster;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bridazo.test.module.smartlocker.wallpaper.WallpaperInfo;
import com.bridazo.test.module.smartlocker.wallpaper.crop.CropImageOptions;
import com.bridazo.test.module.smartlocker.wallpaper.crop.CropOverlayView;

public class CropWallpaperActivity extends BoosterBaseActivity {
    /**
     * Number of ads required for this wallpaper, taken from the hot or normal count; zero or less
     * means confirm is never gated.
     */
    private int maxCount;
    private WallpaperInfo wallpaperInfo;
    private ProgressBar progressBar;
    private ImageView imageView;
    private CropOverlayView cropOverlay;
    private View confirmButton;
    private View countBadge;
    private TextView countText;
    private Bitmap sourceBitmap;
    private boolean imageLoaded;
    private ViewGroup containerView;
    private RewardedAdBase loadingTask;
    private RewardedVideoLoader pendingTask;
    /**
     * Crop origin and size in source-bitmap pixels, written by updateCropOffsets just before
     * cropBitmap rounds and clamps them.
     */
    private float cropX = 0;
    private float cropY = 0;
    private float cropWidth = 0;
    private float cropHeight = 0;
    /**
     * Bounds of the bitmap as drawn inside imageView, in view pixels; set by updateCropLayout and
     * required by computeCropWindow.
     */
    private RectF imageRect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.trackEvent("SmartLock_DisplayPage_Viewed");
        setContentView(R.layout.bi);
        containerView = (ViewGroup) findViewById(R.id.dw);
        Toolbar toolbar = (Toolbar) findViewById(R.id.ar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.ap6);
        wallpaperInfo = getIntent().getParcelableExtra("EXTRA_WALLPAPER_INFO");
        if (wallpaperInfo.isHot) {
            maxCount = WallpaperUtils.getHotWallpaperAdsCount();
        } else {
            maxCount = WallpaperUtils.getNormalWallpaperAdsCount();
        }
        confirmButton = findViewById(R.id.bb_);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clicks before the first bitmap arrives are ignored, because cropping needs
                // sourceBitmap, the image matrix and the laid-out overlay.
                if (!imageLoaded)
                    return;
                if (wallpaperInfo.isUnlocked || maxCount <= 0) {
                    // Blocks repeat taps so a second crop thread is not started; onStart makes the
                    // button clickable again after the preview returns.
                    confirmButton.setClickable(false);

                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }, 200);
                    }

                    // Caching and cropping run off the main thread; the thread reads imageView's
                    // matrix and the overlay rectangle and starts the preview itself.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The first confirm writes the source bitmap to the cache file and
                            // records the info; isCached is set first, so the info sent to the
                            // preview already says cached.
                            if (!wallpaperInfo.isCached) {
                                wallpaperInfo.isCached = true;
                                WallpaperUtils.saveWallpaperToCache(sourceBitmap, wallpaperInfo.id);
                                WallpaperCache.cacheWallpaper(wallpaperInfo);
                            }
                            Bitmap croppedBitmap = cropBitmap();
                            // The bitmaps travel through the singleton, and only wallpaperInfo
                            // goes in the intent; onDestroy clears the singleton again.
                            BitmapHolder.getInstance().setCachedBitmap(croppedBitmap);
                            BitmapHolder.getInstance().setSourceBitmap(sourceBitmap);
                            Intent intent = new Intent(CropWallpaperActivity.this, WallpaperPreviewActivity.class);
                            intent.putExtra("EXTRA_WALLPAPER_INFO", wallpaperInfo);
                            startActivity(intent);
                        }
                    }).start();

                } else  {
                        // The ad requirement is not met here, so the only effect is to show the
                        // progress bar.
                        if (progressBar.getVisibility() == View.GONE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                }
            }
        });
        countBadge = findViewById(R.id.bbn);
        countBadge.setBackgroundResource(R.drawable.a4i);
        countText = (TextView)findViewById(R.id.bd7);
        // The badge shows progress as watched/max, e.g. 1 of 3 ads gives "1/3"; it is hidden once
        // the counts are equal or when no ads are required.
        if (wallpaperInfo.watchedAdsCount != maxCount && maxCount > 0) {
            countText.setText(String.valueOf(wallpaperInfo.watchedAdsCount) + "/" + maxCount);
        } else {
            countBadge.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
        }
        cropOverlay = (CropOverlayView) findViewById(R.id.bd0);
        initCropOverlay();
        imageView = (ImageView) findViewById(R.id.bcz);
        // The two Glide targets are identical apart from their source: the cached file for a
        // cached wallpaper, the remote imageUrl otherwise.
        if (wallpaperInfo.isCached) {
            Glide.with(this).load(WallpaperUtils.getWallpaperFile(wallpaperInfo.id)).asBitmap().into(new ImageViewTarget<Bitmap>(imageView) {
                @Override
                protected void setResource(Bitmap resource) {
                    showBitmap(resource);
                }

                protected void showBitmap(Bitmap resource) {
                    progressBar.setVisibility(View.GONE);
                    confirmButton.setClickable(true);
                    imageView.setImageBitmap(resource);
                    // The same Bitmap object shown in the view is kept as the crop source, so
                    // crops are taken at the bitmap's own resolution.
                    sourceBitmap = resource;
                    imageLoaded = true;

                    // post so the image view has been laid out before sizing the crop overlay
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateCropLayout();
                        }
                    }, 10);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // A failed load closes the screen, and so does Glide clearing the target,
                    // because there is no image to crop.
                    finish();
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    super.onLoadCleared(placeholder);
                    finish();
                }
            });
        } else {
            Glide.with(this).load(wallpaperInfo.imageUrl).asBitmap().into(new ImageViewTarget<Bitmap>(imageView) {
                @Override
                protected void setResource(Bitmap resource) {
                    showBitmap(resource);
                }

                protected void showBitmap(Bitmap resource) {
                    progressBar.setVisibility(View.GONE);
                    confirmButton.setClickable(true);
                    imageView.setImageBitmap(resource);
                    sourceBitmap = resource;
                    imageLoaded = true;
                    // post so the image view has been laid out before sizing the crop overlay
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateCropLayout();
                        }
                    }, 10);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    finish();
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    super.onLoadCleared(placeholder);
                    finish();
                }
            });
            // Only the URL branch checks this flag; when it is off, an empty-state view is shown
            // over the screen.
            if (! NetworkUtils.isAdEnabled()) {
                showEmptyState(new EmptyStateView(this));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        confirmButton.setClickable(true);
        if (imageLoaded) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void applyToolbarColor() {
        // KITKAT DEVICES SUPPORT TRANSLUCENT STATUS BARS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Setup status bar to be translucent and replace it's color
            StatusBarUtils.setTranslucentStatusBar(this);
            StatusBarUtils.setStatusBarAlpha(this, 44);
            // Pads the top view by the status-bar height so that it starts below the translucent
            // status bar set just above.
            findViewById(R.id.b_e).setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId()==android.R.id.home){
            // The toolbar's home arrow acts exactly like the system back button.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the shared bitmaps so the singleton does not keep them once this screen is gone.
        BitmapHolder.getInstance().clearCachedBitmap();
        BitmapHolder.getInstance().clearSourceBitmap();
        if (loadingTask != null) {
            loadingTask.release();
        }
        if (pendingTask != null) {
            pendingTask.cancel();
        }
    }

    private void initCropOverlay() {
        CropImageOptions options = new CropImageOptions();
        // Starts from default overlay options, then turns guidelines off and fixes a rectangular
        // shape with a locked aspect ratio.
        cropOverlay.setInitialAttributeValues(options);
        cropOverlay.setGuidelines(CropImageOptions.Guidelines.OFF);
        cropOverlay.setCropShape(CropImageOptions.CropShape.RECTANGLE);
        cropOverlay.setFixedAspectRatio(true);
    }

    private void updateCropLayout() {
        ViewGroup.LayoutParams lp = cropOverlay.getLayoutParams();
        // The overlay is sized to cover the image view exactly, so both use the same coordinate
        // space.
        lp.width = ((RelativeLayout.LayoutParams) lp).width = imageView.getWidth();
        lp.height = ((RelativeLayout.LayoutParams) lp).height = imageView.getHeight();
        cropOverlay.setLayoutParams(lp);
        imageRect = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
        RectF srcRectF = new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        Matrix matrix = new Matrix();
        // CENTER scales uniformly and centres the bitmap. For example, a 2000x1000 bitmap in a
        // 1080x1500 view scales by min(0.54, 1.5)=0.54, so it is drawn 1080x540 and imageRect
        // becomes (0,480,1080,1020).
        matrix.setRectToRect(srcRectF, imageRect, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(imageRect, srcRectF);
        // This matrix is installed on the view, and cropBitmap later reads it back to map overlay
        // coordinates into bitmap pixels.
        imageView.setImageMatrix(matrix);
        float[] points = new float[8];
        mapRectToCorners(imageRect, points);
        // The overlay's movement bounds are the four corners of the drawn image, not of the whole
        // view.
        cropOverlay.setBounds(points, imageView.getWidth(), imageView.getHeight());
        cropOverlay.setCropWindowLimits(imageView.getWidth(), imageView.getHeight(), 2, 2);
        PointF size = getScreenSize();
        // The crop ratio is the screen's width to height, so the cropped result has the screen's
        // proportions.
        cropOverlay.setAspectRatio((int) size.x, (int) size.y);
        cropOverlay.setCropWindowRect(computeCropWindow());
        cropOverlay.invalidate();
    }

    /**
     * Writes the corners as x,y pairs in the order top-left, top-right, bottom-right, bottom-left;
     * pts needs at least 8 slots.
     */
    private static void mapRectToCorners(RectF rect, float[] pts) {
        pts[0] = rect.left;
        pts[1] = rect.top;
        pts[2] = rect.right;
        pts[3] = rect.top;
        pts[4] = rect.right;
        pts[5] = rect.bottom;
        pts[6] = rect.left;
        pts[7] = rect.bottom;
    }

    /**
     * Returns the largest rectangle with the screen's aspect ratio that fits in imageRect, centred
     * within it.
     */
    private RectF computeCropWindow() {
        PointF size = getScreenSize();
        float cropWidth = size.x;
        float cropHeight = size.y;
        float cropRatio = cropWidth / cropHeight;
        float realWidth = imageRect.width();
        float realHeight = imageRect.height();
        // If the drawn image is relatively taller than the screen ratio, the height is cut;
        // otherwise the width is. For example, with a 1080x1920 screen (ratio 0.5625) and
        // imageRect 1080x540, 540 is not greater than 1920, so the width becomes
        // 540*0.5625=303.75.
        if (realHeight > realWidth / cropRatio) {
            realHeight = realWidth / cropRatio;
        } else {
            realWidth = realHeight * cropRatio;
        }

        RectF srcRectF = new RectF(0,0,realWidth,realHeight);
        Matrix matrix = new Matrix();
        // Since one side already matches, the scale is 1 and this only centres the rectangle; in
        // the example it lands at left (1080-303.75)/2=388.125, top 480.
        matrix.setRectToRect(srcRectF, imageRect, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(srcRectF);
        return srcRectF;
    }

    private PointF getScreenSize() {
        return new PointF(ResourceUtils.getScreenWidth(), ResourceUtils.getRealScreenHeight());
    }

    /**
     * Rounds the float crop to whole pixels and shrinks the width and height so they stop at the
     * bitmap's right and bottom edges. For example, cropY 0.5 rounds to 1 and a height of 999.5
     * rounds to 1000, so 1001 exceeds a 1000-pixel bitmap and the height becomes 999. Returns null
     * if createBitmap throws.
     */
    private Bitmap cropBitmap() {
        updateCropOffsets(imageView.getImageMatrix());
        int leftTopX = Math.round(cropX);
        int leftTopY = Math.round(cropY);
        int width = Math.round(cropWidth);
        int height = Math.round(cropHeight);
        if ((leftTopX + width) > sourceBitmap.getWidth())
            width = sourceBitmap.getWidth() - leftTopX;
        if ((leftTopY + height) > sourceBitmap.getHeight())
            height = sourceBitmap.getHeight() - leftTopY;
        // An identity matrix with filtering off gives a plain pixel copy, with no scaling.
        Matrix matrix = new Matrix();
        Bitmap croppedBitmap = null;
        try {
            croppedBitmap = Bitmap.createBitmap(sourceBitmap, leftTopX, leftTopY, width, height, matrix, false);
        } catch (Exception e) {
        }
        return croppedBitmap;
    }

    /**
     * Inverts the image matrix for the overlay window. Mapping an empty rectangle at the origin
     * gives the bitmap's drawn origin, and the square root of the 2x2 determinant gives a uniform
     * scale. In the earlier example that is sqrt(0.54*0.54)=0.54, so a left of 388.125 becomes
     * cropX 718.75 and a width of 303.75 becomes 562.5. The sign of m[0] or m[1] selects flipped
     * or quarter-turn layouts, which swap edges and axes. If all the checked entries are zero, no
     * branch runs and the previous crop values are kept.
     */
    private void updateCropOffsets(Matrix matrix) {
        RectF rect = new RectF();
        matrix.mapRect(rect);
        RectF cropWindowRect = cropOverlay.getCropWindowRect();
        float[] m = new float[9];
        matrix.getValues(m);

        float scale = (float) Math.sqrt(m[0] * m[4] - m[1] * m[3]);
        if (m[0] > 0) {
            cropX = Math.abs(cropWindowRect.left - rect.left) / scale;
            cropY = Math.abs(cropWindowRect.top - rect.top) / scale;
            cropWidth = cropWindowRect.width() / scale;
            cropHeight = cropWindowRect.height() / scale;
        } else if (m[0] < 0) {
            cropX = Math.abs(cropWindowRect.right - rect.right) / scale;
            cropY = Math.abs(cropWindowRect.bottom - rect.bottom) / scale;
            cropWidth = cropWindowRect.width() / scale;
            cropHeight = cropWindowRect.height() / scale;
        } else if (m[1] > 0) {
            cropX = Math.abs(cropWindowRect.bottom - rect.bottom) / scale;
            cropY = Math.abs(cropWindowRect.left - rect.left) / scale;
            cropWidth = cropWindowRect.height() / scale;
            cropHeight = cropWindowRect.width() / scale;
        } else if (m[1] < 0) {
            cropX = Math.abs(cropWindowRect.top - rect.top) / scale;
            cropY = Math.abs(cropWindowRect.right - rect.right) / scale;
            cropWidth = cropWindowRect.height() / scale;
            cropHeight = cropWindowRect.width() / scale;
        }
    }
}
