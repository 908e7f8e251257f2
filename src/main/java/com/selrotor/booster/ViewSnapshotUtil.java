/*
 * Makes a static image copy of a view. createViewSnapshot maps the target's bounds into root
 * coordinates, draws the target into a size-capped bitmap, and returns an ImageView already
 * measured and laid out at that spot. captureBitmap may briefly move a detached view into the
 * root's overlay to draw it, then puts it back. Two small helpers merge animators and interpolate
 * matrices.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ViewSnapshotUtil {

	private static final boolean atLeastApi19 = Build.VERSION.SDK_INT >= 19;
	private static final boolean atLeastApi18 = Build.VERSION.SDK_INT >= 18;
	private static final boolean atLeastApi28 = Build.VERSION.SDK_INT >= 28;

	public static View createViewSnapshot(ViewGroup root, View target, View parent) {
		int left;
		int top;
		int width;
		int height;

		Matrix matrix = new Matrix();
		// Undoing the parent's scroll, then going to window coordinates and back into the root's,
		// gives a matrix from target space to root space.
		matrix.setTranslate(-parent.getScrollX(), -parent.getScrollY());
		target.transformMatrixToGlobal(matrix);
		root.transformMatrixToLocal(matrix);
		RectF bounds = new RectF(0, 0, target.getWidth(), target.getHeight());
		// Bounds must be mapped before captureBitmap, which post-translates and scales this same
		// matrix.
		matrix.mapRect(bounds);
		left = Math.round(bounds.left);
		top = Math.round(bounds.top);
		int right = Math.round(bounds.right);
		int bottom = Math.round(bounds.bottom);
		width = right - left;
		height = bottom - top;
		ImageView imageView = new ImageView(target.getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Bitmap bitmap = captureBitmap(target, matrix, bounds, root);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		// Exact measure and layout give the ImageView its size and place without a parent layout
		// pass.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
		imageView.measure(widthSpec, heightSpec);
		imageView.layout(left, top, right, bottom);
		return imageView;
	}

	private static Bitmap captureBitmap(View view, Matrix matrix, RectF bounds, ViewGroup sceneRoot) {
		Bitmap bitmap = null;
		int parentIndex = 0;
		boolean addToOverlay;
		boolean sceneRootIsAttached;
		if (atLeastApi19) {
			addToOverlay = !view.isAttachedToWindow();
			sceneRootIsAttached = sceneRoot == null ? false : sceneRoot.isAttachedToWindow();
		} else {
			addToOverlay = false;
			sceneRootIsAttached = false;
		}
		ViewGroup parent = null;
		// A detached view is temporarily moved into the scene root's overlay so it can be drawn
		if (atLeastApi18 && addToOverlay) {
			// A detached view whose scene root is also detached gives null.
			if (!sceneRootIsAttached) {
				return bitmap;
			}
			parent = (ViewGroup) view.getParent();
			// The index is saved so the view goes back to the same position in its parent.
			parentIndex = parent.indexOfChild(view);
			sceneRoot.getOverlay().add(view);
		}
		int bitmapWidth = Math.round(bounds.width());
		int bitmapHeight = Math.round(bounds.height());
		if (bitmapWidth > 0 && bitmapHeight > 0) {
			// Caps the pixel area at MAX_IMAGE_SIZE by scaling both sides by the area ratio.
			// 2048x1024 has area 2097152, so the scale is 0.5 and the result is 1024x512.
			float scale = Math.min(1, (MAX_IMAGE_SIZE / (float) (bitmapWidth * bitmapHeight)));
			bitmapWidth = Math.round(bitmapWidth * scale);
			bitmapHeight = Math.round(bitmapHeight * scale);
			matrix.postTranslate(-bounds.left, -bounds.top);
			matrix.postScale(scale, scale);
			if (atLeastApi28) {
				// From API 28 the drawing is recorded into a Picture and turned into a bitmap.
				// Earlier versions draw straight into an ARGB_8888 bitmap.
				Picture picture = new Picture();
				Canvas picCanvas = picture.beginRecording(bitmapWidth, bitmapHeight);
				picCanvas.concat(matrix);
				view.draw(picCanvas);
				picture.endRecording();
				bitmap = Bitmap.createBitmap(picture);
			} else {
				bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvas.concat(matrix);
				view.draw(canvas);
			}
		}
		if (atLeastApi18 && addToOverlay) {
			sceneRoot.getOverlay().remove(view);
			parent.addView(view, parentIndex);
		}
		return bitmap;
	}

	private static int MAX_IMAGE_SIZE = 1024 * 1024;

	public static Animator combineAnimators(Animator animator1, Animator animator2) {
		// A null animator is dropped, and two non-null ones play together in a set.
		if (animator1 == null) {
			return animator2;
		}
		if (animator2 == null) {
			return animator1;
		}
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animator1, animator2);
		return animatorSet;
	}

	public static class MatrixEvaluator implements TypeEvaluator<Matrix> {

		/**
		 * The buffers and result are reused, so evaluate returns the same Matrix each call.
		 * Callers must copy it to keep a value.
		 */
		final float[] startValues = new float[9];
		final float[] endValues = new float[9];
		final Matrix result = new Matrix();

		@Override
		public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
			return interpolateMatrix(fraction, startValue, endValue);
		}

		public Matrix interpolateMatrix(float fraction, Matrix startValue, Matrix endValue) {
			startValue.getValues(startValues);
			endValue.getValues(endValues);
			// Each of the nine entries is blended linearly: start 0, end 8 and fraction 0.25 give
			// 2.
			for (int i = 0; i < 9; i++) {
				float diff = endValues[i] - startValues[i];
				endValues[i] = startValues[i] + (fraction * diff);
			}
			result.setValues(endValues);
			return result;
		}
	}
}
