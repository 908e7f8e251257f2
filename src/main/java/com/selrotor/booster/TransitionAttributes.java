/*
 * Holds static arrays of framework attribute ids, grouped by transition feature: targets, scenes,
 * animator timing, and single options such as resize clipping, visibility and fading modes,
 * reparenting, slide edge, ordering, path-motion angles and pattern path data. When such an array
 * is passed to obtainStyledAttributes, the returned TypedArray is indexed by position, so
 * reordering entries shifts the index of each attribute.
 */
package com.selrotor.booster;

import android.annotation.SuppressLint;

/**
 * Attribute id arrays for transition-related XML attributes.
 */
@SuppressLint("InlinedApi")
public class TransitionAttributes {
	
	/**
	 * This array and SCENE_ATTRS are package-private; every other array here is public.
	 */
	static final int[] TARGET_ATTRS = {
        android.R.attr.targetClass,
        android.R.attr.targetId,
        android.R.attr.excludeId,
        android.R.attr.excludeClass,
        android.R.attr.targetName,
        android.R.attr.excludeName,
	};
	
	static final int[] SCENE_ATTRS = {
        android.R.attr.fromScene,
        android.R.attr.toScene,
        android.R.attr.transition,
	};
	
    public static final int[] TRANSITION_ANIMATOR_ATTRS = {
        android.R.attr.interpolator,
        android.R.attr.duration,
        android.R.attr.startDelay,
        android.R.attr.matchOrder
    };
	
	public static final int[] RESIZE_CLIP_ATTRS = {
        android.R.attr.resizeClip
    };
	
	public static final int[] VISIBILITY_MODE_ATTRS = {
        android.R.attr.transitionVisibilityMode
    };

	public static final int[] FADING_MODE_ATTRS = {
        android.R.attr.fadingMode
    };

	public static final int[] REPARENT_ATTRS = {
        android.R.attr.reparent,
        android.R.attr.reparentWithOverlay
    };
	          
	public static final int[] SLIDE_EDGE_ATTRS = {
        android.R.attr.slideEdge
    };
	
	public static final int[] ORDERING_ATTRS = {
        android.R.attr.transitionOrdering
    };
	
	public static final int[] PATH_MOTION_ANGLE_ATTRS = {
        android.R.attr.minimumHorizontalAngle,
        android.R.attr.minimumVerticalAngle,
        android.R.attr.maximumAngle
    };
	
	public static final int[] PATTERN_PATH_DATA_ATTRS = {
        android.R.attr.patternPathData
    };

}
