/*
 * An ImageView whose height is measured under its width's constraint instead of the one the parent
 * supplies.
 */
package com.elritor.nightlight.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareWImageView extends ImageView {
   //-------------------------------------------------------------------------------------------|
   public SquareWImageView(Context context) {
      super(context);
   }
   //-------------------------------------------------------------------------------------------|
   public SquareWImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
   //-------------------------------------------------------------------------------------------|
   public SquareWImageView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }
   //-------------------------------------------------------------------------------------------|
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // An exact width, such as 96 pixels, makes the measured height 96 as well. Under an at-most
      // width, the drawable and the scaling settings decide each side within the same limit, so
      // the sides can differ.
      super.onMeasure(widthMeasureSpec, widthMeasureSpec);
   }
   //-------------------------------------------------------------------------------------------|
}
