/*
 * A RelativeLayout whose height is measured under its width's constraint, making it square when
 * the width is exact.
 */
package com.elritor.nightlight.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareWRelativeLayout extends RelativeLayout {
   //-------------------------------------------------------------------------------------------|
   public SquareWRelativeLayout(Context context) {
      super(context);
   }
   //-------------------------------------------------------------------------------------------|
   public SquareWRelativeLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
   //-------------------------------------------------------------------------------------------|
   public SquareWRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }
   //-------------------------------------------------------------------------------------------|
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The parent's height spec never reaches RelativeLayout. Its children are laid out inside a
      // box whose height limit equals the width limit, for example 150 by 150 for an exact
      // 150-pixel width.
      super.onMeasure(widthMeasureSpec, widthMeasureSpec);
   }
   //-------------------------------------------------------------------------------------------|
}
