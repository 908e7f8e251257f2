package com.selrotor.booster;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bridazo.test.module.smartlocker.wallpaper.WallpaperInfo;

import java.io.IOException;

/**
 * Shows the wallpaper as CropWallpaperActivity cropped it (handed over in BitmapHolder) and sets
 * it as the home screen wallpaper through WallpaperManager. Once set, it is the user's wallpaper in
 * use and the wallpaper screen shows again.
 */
public class WallpaperPreviewActivity extends BoosterBaseActivity {
    private WallpaperInfo wallpaperInfo;
    private Bitmap wallpaper;
    private View applyButton;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wallpaperInfo = getIntent().getParcelableExtra("EXTRA_WALLPAPER_INFO");
        wallpaper = BitmapHolder.getInstance().getCachedBitmap();
        // A crop that failed hands over no bitmap, and there is nothing to preview.
        if (wallpaper == null || wallpaperInfo == null) {
            finish();
            return;
        }
        setContentView(R.layout.wallpaper_preview);
        ((ImageView) findViewById(R.id.wallpaper_preview_image)).setImageBitmap(wallpaper);
        progressBar = findViewById(R.id.wallpaper_preview_progress);
        applyButton = findViewById(R.id.wallpaper_preview_apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyWallpaper();
            }
        });
    }

    /**
     * Setting a wallpaper decodes and writes the whole image, so it runs off the main thread.
     */
    private void applyWallpaper() {
        applyButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean applied;
                try {
                    WallpaperManager.getInstance(getApplicationContext()).setBitmap(wallpaper);
                    applied = true;
                } catch (IOException | SecurityException e) {
                    applied = false;
                }
                final boolean done = applied;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onApplied(done);
                    }
                });
            }
        }).start();
    }

    private void onApplied(boolean applied) {
        progressBar.setVisibility(View.GONE);
        if (!applied) {
            applyButton.setEnabled(true);
            ToastUtils.showToast(getString(R.string.wallpaper_preview_failed));
            return;
        }
        WallpaperCache.setCurrentWallpaperId(wallpaperInfo.id);
        ToastUtils.showToast(getString(R.string.wallpaper_preview_applied));
        // Back to the wallpaper screen, closing the crop screen under this one.
        startActivity(new Intent(this, WallpaperMainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }
}
