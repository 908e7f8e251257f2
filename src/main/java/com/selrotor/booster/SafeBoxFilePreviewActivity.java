package com.selrotor.booster;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bridazo.test.module.safebox.FileInfo;
import com.bridazo.test.module.safebox.SafeBoxViewPager;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the hidden files one by one, starting at the tapped one; a swipe goes to the next hidden
 * file. The current file can be moved back to the gallery or deleted.
 */
public class SafeBoxFilePreviewActivity extends SafeBoxLockActivity {

    private final List<String> paths = new ArrayList<>();
    private String fileType;
    private SafeBoxViewPager pager;
    private PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileType = getIntent().getStringExtra("INTENT_EXTRA_KEY_FILE_TYPE");
        if (TextUtils.isEmpty(fileType)) {
            fileType = "FILE_TYPE_PHOTO";
        }
        Bundle bundle = getIntent().getBundleExtra("INTENT_EXTRA_KEY_BUNDLE");
        FileInfo file = bundle == null ? null : (FileInfo) bundle.getParcelable("BUNDLE_EXTRA_KEY_A_FILE_INFO");
        List<String> hiddenPaths = getIntent().getStringArrayListExtra("INTENT_EXTRA_KEY_HIDDEN_FILE_PATHS_LIST");
        if (hiddenPaths != null) {
            paths.addAll(hiddenPaths);
        }
        if (file != null && !paths.contains(file.path)) {
            paths.add(0, file.path);
        }
        if (paths.isEmpty()) {
            finish();
            return;
        }

        setContentView(R.layout.safe_box_preview);
        setSupportActionBar((Toolbar) findViewById(R.id.b_a));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
        pager = (SafeBoxViewPager) findViewById(R.id.preview_pager);
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(SafeBoxFilePreviewActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setTag(paths.get(position));
                Glide.with(SafeBoxFilePreviewActivity.this).load(new File(paths.get(position))).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Pages are rebuilt after a file leaves the list.
                return POSITION_NONE;
            }
        };
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(file == null ? 0 : Math.max(0, paths.indexOf(file.path)), false);

        findViewById(R.id.preview_unhide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = currentPath();
                if (SafeBoxManager.getInstance().unhideFile(new FileInfo(path, fileType, 0)) > 0) {
                    Toast.makeText(AppContext2.getContext(), R.string.a6v, Toast.LENGTH_SHORT).show();
                    removeCurrent();
                }
            }
        });
        findViewById(R.id.preview_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String path = currentPath();
                FeatureSupport.showConfirmDialog(SafeBoxFilePreviewActivity.this, "USER_DELETE", new Runnable() {
                    @Override
                    public void run() {
                        SafeBoxManager.getInstance().deleteFile(new FileInfo(path, fileType, 0));
                        Toast.makeText(AppContext2.getContext(), R.string.a65, Toast.LENGTH_SHORT).show();
                        removeCurrent();
                    }
                });
            }
        });
    }

    private String currentPath() {
        return paths.get(pager.getCurrentItem());
    }

    private void removeCurrent() {
        paths.remove(pager.getCurrentItem());
        if (paths.isEmpty()) {
            finish();
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
