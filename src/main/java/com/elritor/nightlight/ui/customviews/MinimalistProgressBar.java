/*
 * Draws a horizontal bar whose filled part, starting at the left edge, is the stored fraction of
 * the view's width. Colours come from XML attributes read in the constructor, or from the white
 * and black defaults, and init then applies them to the view background and to the fill paint.
 * setProgress stores a new fraction and posts a redraw to the context's UI thread. onDraw rebuilds
 * the fill rectangle from the current size on every pass.
 */
package com.elritor.nightlight.ui.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.elritor.nightlight.R;
import com.elritor.nightlight.utils.UViews;

public class MinimalistProgressBar extends View {

   /**
    * Field initialisers run after the View super constructor, so getResources is available here.
    * They also run before getAttributes, which can overwrite the two colour fields below.
    */
   private final int DEFAULT_BACKGROUND = getResources().getColor(android.R.color.white);
   private final int DEFAULT_FOREGROUND = getResources().getColor(android.R.color.black);
   private int mColorBckgnd = DEFAULT_BACKGROUND;
   private int mColorForeground = DEFAULT_FOREGROUND;

   private Rect mRect = new Rect();
   private Paint mPaint = new Paint();
   private float mProgress = 0f;
   //-------------------------------------------------------------------------------------------|
   public MinimalistProgressBar(Context context) {
      super(context);
      init();
   }
   //-------------------------------------------------------------------------------------------|
   public MinimalistProgressBar(Context context, AttributeSet attrs) {
      super(context, attrs);
      getAttributes(context, attrs);
      init();
   }
   //-------------------------------------------------------------------------------------------|
   public MinimalistProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      getAttributes(context, attrs);
      init();
   }
   //-------------------------------------------------------------------------------------------|
   @Override
   protected void onDraw(Canvas canvas) {
      // Example: a 300-pixel-wide view at progress 0.5 fills pixels 0 to 150 across the full
      // height; at 0 the rectangle is empty and only the background shows.
      mRect.set(0, 0, (int) (getWidth() * mProgress), getHeight());
      canvas.drawRect(mRect, mPaint);
   }
   //-------------------------------------------------------------------------------------------|
   private void init() {
      UViews.enableOnDrawCalls(this);
      // Uses the colours from getAttributes, or the defaults with the one-argument constructor.
      setBackgroundColor(mColorBckgnd);

      mPaint.setStyle(Paint.Style.FILL);
      mPaint.setAntiAlias(true);
      mPaint.setColor(mColorForeground);
   }
   //-------------------------------------------------------------------------------------------|
   private void getAttributes(Context context, AttributeSet attrs) {
      // Attributes missing from the layout keep the defaults, and recycle in finally returns the
      // array even if reading a colour throws.
      TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MinimalistProgressBar);
      try {
         mColorBckgnd = typedArray.getColor(R.styleable.MinimalistProgressBar_minimalistBackground, DEFAULT_BACKGROUND);
         mColorForeground = typedArray.getColor(R.styleable.MinimalistProgressBar_minimalistForeground, DEFAULT_FOREGROUND);
      } finally {
         typedArray.recycle();
      }
   }
   //-------------------------------------------------------------------------------------------|
   public void setProgress(float progress) {
      // Values outside 0 to 1 inclusive, such as 1.5 or -0.1, are ignored and the previous
      // progress stays.
      if((progress>=.0f)&&(progress<=1.0f)) {
         mProgress = progress;
         // The context is cast to Activity, so the view must be created with an Activity context.
         // Posting invalidate through runOnUiThread lets callers on worker threads set progress.
         if(getContext()!=null) {
            ((Activity)getContext()).runOnUiThread(
                  new Runnable() {
                     @Override
                     public void run() {
                        invalidate();
                     }
                  });
         }
      }
   }
   //-------------------------------------------------------------------------------------------|
   public void resetProgress() {
      // Takes the same path as any other value, so the bar empties and redraws.
      setProgress(0f);
   }
   //-------------------------------------------------------------------------------------------|
}
