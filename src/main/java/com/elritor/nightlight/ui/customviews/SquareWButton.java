/*
 * A TextView whose height is measured under the same constraint as its width, because onMeasure
 * ignores the parent's height constraint.
 */
package com.elritor.nightlight.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SquareWButton extends TextView {
   //-------------------------------------------------------------------------------------------|
   public SquareWButton(Context context) {
      super(context);
   }
   //-------------------------------------------------------------------------------------------|
   public SquareWButton(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
   //-------------------------------------------------------------------------------------------|
   public SquareWButton(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }
   //-------------------------------------------------------------------------------------------|
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Passing the width spec twice means an exact width, such as 120 pixels, also yields a
      // 120-pixel height. With wrap-content or at-most widths, the two sides are measured
      // separately under the same limit and need not match.
      super.onMeasure(widthMeasureSpec, widthMeasureSpec);
   }
   //-------------------------------------------------------------------------------------------|
}
