package com.elritor.nightlight.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * View helpers: apply a Dimensions, switch visibility and wait for the next layout pass.
 */
public class UViews {

    public interface IOnGlobalLayoutListener {
        void onGlobalLayout(View view);
    }

    /**
     * Applies the sizes, margins and paddings that the Dimensions has set; the others keep their
     * current values.
     */
    public static void setDimensions(View view, Dimensions dimensions) {
        if (view == null || dimensions == null) return;
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = dimensions.getWidth(params.width);
            params.height = dimensions.getHeight(params.height);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins(dimensions.getLeftMargin(margins.leftMargin),
                        dimensions.getTopMargin(margins.topMargin),
                        dimensions.getRightMargin(margins.rightMargin),
                        dimensions.getBottomMargin(margins.bottomMargin));
            }
            view.setLayoutParams(params);
        }
        view.setPadding(dimensions.getLeftPadding(view.getPaddingLeft()),
                dimensions.getTopPadding(view.getPaddingTop()),
                dimensions.getRightPadding(view.getPaddingRight()),
                dimensions.getBottomPadding(view.getPaddingBottom()));
    }

    public static void makeVisible(View view) {
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    public static void makeInvisible(View view) {
        if (view != null) view.setVisibility(View.INVISIBLE);
    }

    /**
     * Views that draw themselves (such as MinimalistProgressBar) must clear the will-not-draw
     * flag, or onDraw is skipped.
     */
    public static void enableOnDrawCalls(View view) {
        view.setWillNotDraw(false);
    }

    /**
     * Calls the listener once, after the next layout pass of the view.
     */
    public static void waitForOnGlobalLayout(final View view, final IOnGlobalLayoutListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (listener != null) listener.onGlobalLayout(view);
            }
        });
    }
}
