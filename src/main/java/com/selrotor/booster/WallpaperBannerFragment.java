package com.selrotor.booster;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridazo.test.module.smartlocker.wallpaper.WallpaperInfo;

import java.util.List;

/**
 * The wallpapers on offer: the hot ones in an endless pager on top, the others in a grid below
 * that shows a page more each time its end is reached. A tap opens CropWallpaperActivity.
 */
public class WallpaperBannerFragment extends Fragment {
    private static final int PAGE_SIZE = 10;

    private RecyclerView grid;
    private WallpaperGridAdapter gridAdapter;
    private List<WallpaperInfo> normalWallpapers;
    private int shown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallpaper_banner_fragment, container, false);

        ViewPager pager = (ViewPager) view.findViewById(R.id.wallpaper_banner_pager);
        List<WallpaperInfo> hotWallpapers = WallpaperUtils.getOnlineWallpapers(true);
        if (hotWallpapers.isEmpty()) {
            // The pager maps its endless positions onto the wallpapers, so it needs one at least.
            pager.setVisibility(View.GONE);
        } else {
            WallpaperPagerAdapter pagerAdapter = new WallpaperPagerAdapter(getActivity());
            pagerAdapter.setWallpapers(hotWallpapers);
            pager.setAdapter(pagerAdapter);
            // Starts mid-way, on the first wallpaper, so the pager can be swiped both ways.
            int middle = Integer.MAX_VALUE / 2;
            pager.setCurrentItem(middle - middle % hotWallpapers.size(), false);
        }

        grid = (RecyclerView) view.findViewById(R.id.wallpaper_banner_grid);
        gridAdapter = new WallpaperGridAdapter(getActivity());
        grid.setLayoutManager(gridAdapter.getLayoutManager());
        grid.setAdapter(gridAdapter);
        normalWallpapers = WallpaperUtils.getOnlineWallpapers(false);
        shown = 0;
        gridAdapter.setLoadMoreListener(new WallpaperGridAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asked while the grid binds its footer, so the next page is added after that.
                grid.post(new Runnable() {
                    @Override
                    public void run() {
                        showNextPage();
                    }
                });
            }
        });
        showNextPage();
        return view;
    }

    private void showNextPage() {
        if (shown >= normalWallpapers.size() && shown > 0) {
            return;
        }
        shown = Math.min(shown + PAGE_SIZE, normalWallpapers.size());
        gridAdapter.setWallpapers(normalWallpapers.subList(0, shown));
    }
}
