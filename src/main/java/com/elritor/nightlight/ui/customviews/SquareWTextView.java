/*
 * A TextView whose height is measured under its width's constraint, ignoring the height constraint
 * from the parent.
 */
package com.elritor.nightlight.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SquareWTextView extends TextView {
   //-------------------------------------------------------------------------------------------|
   public SquareWTextView(Context context) {
      super(context);
   }
   //-------------------------------------------------------------------------------------------|
   public SquareWTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
   //-------------------------------------------------------------------------------------------|
   public SquareWTextView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }
   //-------------------------------------------------------------------------------------------|
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // An exact width, such as 80 pixels, gives an 80-pixel height. Under a wrap-content width,
      // each side is measured from the text within the same limit, so the view is square only for
      // exact widths.
      super.onMeasure(widthMeasureSpec, widthMeasureSpec);
   }
   //-------------------------------------------------------------------------------------------|
}
