/*
 * A FrameLayout whose height is measured under its width's constraint, so with an exact width it
 * comes out square.
 */
package com.elritor.nightlight.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareWFrameLayout extends FrameLayout {
   //-------------------------------------------------------------------------------------------|
   public SquareWFrameLayout(Context context) {
      super(context);
   }
   //-------------------------------------------------------------------------------------------|
   public SquareWFrameLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
   //-------------------------------------------------------------------------------------------|
   public SquareWFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }
   //-------------------------------------------------------------------------------------------|
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The parent's height spec is dropped, and FrameLayout measures its children with the width
      // spec on both axes. Example: an exact 200-pixel width gives a 200-pixel-high frame and
      // match-parent children 200 pixels high.
      super.onMeasure(widthMeasureSpec, widthMeasureSpec);
   }
   //-------------------------------------------------------------------------------------------|
}
