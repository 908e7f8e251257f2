/*
 * Composes a square launcher icon from three layers: a background vector, up to four app icons
 * laid out in a 2x2 grid, and then a mask vector drawn over them. The grid fills from the
 * top-left, so a single icon takes only the top-left cell and the other cells show the background.
 * The result is a new ARGB bitmap sized from the collage dimension resource, or null when either
 * vector fails to load.
 */
package com.selrotor.booster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class CollageIconBuilder {
    public static Bitmap createCollage(Context cxt, List<Bitmap> iconList) {
        final int shortcutBgWidth = cxt.getResources().getDimensionPixelSize(R.dimen.collage_icon_size);
        final int shortcutBgHeight = cxt.getResources().getDimensionPixelSize(R.dimen.collage_icon_size);

        Bitmap bg = null;
        Bitmap shortcutBgMask = null;
        bg = ResourceUtils.vectorResToBitmap2(cxt, R.drawable.collage_background);
        shortcutBgMask = ResourceUtils.vectorResToBitmap2(cxt, R.drawable.collage_mask);

        // A null from either conversion stops the method before any output bitmap is allocated.
        if (bg == null || shortcutBgMask == null) {
            return null;
        }

        final int iconPadding = cxt.getResources().getDimensionPixelSize(R.dimen.collage_icon_padding);
        Bitmap theBitmap = Bitmap.createBitmap(shortcutBgWidth, shortcutBgHeight, Bitmap.Config.ARGB_8888);

        Canvas cas = new Canvas(theBitmap);
        cas.drawBitmap(bg, 0, 0, null);

        // 绘制app图标
        if (iconList.size() > 4) {
            List<Bitmap> iconListClone = new ArrayList<>();
            for (Bitmap b : iconList) {
                iconListClone.add(b);
                if (iconListClone.size() == 4) {
                    break;
                }
            }
            iconList.clear();
            iconList.addAll(iconListClone);
        }
        // The cases fall through: four icons draw bottom-right, bottom-left, top-right and then
        // top-left, and fewer icons start lower down the chain. With a 200 px size and 10 px
        // padding, the top-left cell is (10,10)-(90,90). An empty list matches no case, which
        // leaves only the background and the mask.
        switch (iconList.size()) {
            case 4:
                Rect rc4Icon = new Rect();
                rc4Icon.set(shortcutBgWidth / 2 + iconPadding,
                        shortcutBgHeight / 2 + iconPadding,
                        shortcutBgWidth - iconPadding,
                        shortcutBgHeight - iconPadding);
                cas.drawBitmap(iconList.get(3), null, rc4Icon, null);
            case 3:
                Rect rc3Icon = new Rect();
                rc3Icon.set(iconPadding,
                        shortcutBgHeight / 2 + iconPadding,
                        shortcutBgWidth / 2 - iconPadding,
                        shortcutBgHeight - iconPadding);
                cas.drawBitmap(iconList.get(2), null, rc3Icon, null);
            case 2:
                Rect rc2Icon = new Rect();
                rc2Icon.set(shortcutBgWidth / 2 + iconPadding,
                        iconPadding,
                        shortcutBgWidth - iconPadding,
                        shortcutBgHeight / 2 - iconPadding);
                cas.drawBitmap(iconList.get(1), null, rc2Icon, null);
            case 1:
                Rect rc1Icon = new Rect();
                rc1Icon.set(iconPadding,
                        iconPadding,
                        shortcutBgWidth / 2 - iconPadding,
                        shortcutBgHeight / 2 - iconPadding);
                cas.drawBitmap(iconList.get(0), null, rc1Icon, null);
                break;
        }

        // Drawing the mask after the icons puts it on top of them.
        cas.drawBitmap(shortcutBgMask, 0, 0, null);
        cas.save();
        cas.restore();

        return theBitmap;
    }
}
