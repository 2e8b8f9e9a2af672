/*
 * Holds optional margins, paddings, width and height for a view, each starting unset. Setters
 * return the same object so calls chain, and a later call overwrites what an earlier one stored
 * for the same side. Readers that take a defaultValue return the stored value when set and the
 * caller's fallback otherwise, while getWidth() and getHeight() without arguments return the raw
 * field. Example: new Dimensions().margins(8).leftMargin(4) gives getLeftMargin(0) = 4,
 * getTopMargin(0) = 8 and getTopPadding(2) = 2.
 */
package com.elritor.nightlight.utils;

public class Dimensions {
   /**
    * Sentinel for "not set", compared with != in every reader and in both availability checks. Any
    * value equal to it that is passed to a setter therefore reads back as unset, and the caller's
    * fallback is returned instead.
    */
   private int DEFAULT = -351135135;
   /**
    * All ten fields start at the sentinel, so an object built with no setter calls makes every
    * defaulted getter return its argument.
    */
   private int leftMargin    = DEFAULT;
   private int topMargin     = DEFAULT;
   private int rightMargin   = DEFAULT;
   private int bottomMargin  = DEFAULT;
   private int width         = DEFAULT;
   private int height        = DEFAULT;
   private int leftPadding   = DEFAULT;
   private int topPadding    = DEFAULT;
   private int rightPadding  = DEFAULT;
   private int bottomPadding = DEFAULT;
   //-------------------------------------------------------------------------------------------|
   public Dimensions() {
      super();
   }
   //-------------------------------------------------------------------------------------------|
   public Dimensions leftMargin(int margin) {
      leftMargin = margin;
      return this;
   }
   //-------------------------------------------------------------------------------------------|
   public Dimensions rightMargin(int margin) {
      rightMargin = margin;
      return this;
   }
   //-------------------------------------------------------------------------------------------|
   public Dimensions topMargin(int margin) {
      topMargin = margin;
      return this;
   }
   //-------------------------------------------------------------------------------------------|
   public Dimensions bottomMargin(int margin) {
      bottomMargin = margin;
      return this;
   }
   //-------------------------------------------------------------------------------------------|
   public Dimensions horizontalMargins(int margin) {
      leftMargin = margin;
      rightMargin = margin;
      return this;
   }
   //-------------------------------------------------------------------------------------------|
   public Dimensions verticalMargins(int margin) {
      topMargin = margin;
      bottomMargin = margin;
      return this;
   }
   //-------------------------------------------------------------------------------------------|
   public Dimensions margins(int margin) {
      leftMargin = margin;
      topMargin = margin;
      rightMargin = margin;
      bottomMargin = margin;
      return this;
   }
   //-------------------------------------------------------------------------------------------|
   public Dimensions leftPadding(int padding) {
      leftPadding = padding;
      return this;
   }
   //-------------------------------------------------------------------------------------------|
   public Dimensions rightPadding(int padding) {
      rightPadding = padding;
      return this;
   }
   //-------------------------------------------------------------------------------------------|
   public Dimensions topPadding(int padding) {
      topPadding = padding;
      return this;
   }
   //-------------------------------------------------------------------------------------------|
   public Dimensions bottomPadding(int padding) {
      bottomPadding = padding;
      return this;
   }
   //-------------------------------------------------------------------------------------------|
   public Dimensions horizontalPaddings(int padding) {
      leftPadding = padding;
      rightPadding = padding;
      return this;
   }
   //-------------------------------------------------------------------------------------------|
   public Dimensions verticalPaddings(int padding) {
      topPadding = padding;
      bottomPadding = padding;
      return this;
   }
   //-------------------------------------------------------------------------------------------|
   public Dimensions paddings(int padding) {
      leftPadding = padding;
      topPadding = padding;
      rightPadding = padding;
      bottomPadding = padding;
      return this;
   }
   //-------------------------------------------------------------------------------------------|
   public Dimensions width(int width) {
      this.width = width;
      return this;
   }
   //-------------------------------------------------------------------------------------------|
   public Dimensions height(int height) {
      this.height = height;
      return this;
   }
   //-------------------------------------------------------------------------------------------|
   public Dimensions square(int length) {
      width = length;
      height = length;
      return this;
   }
   //-------------------------------------------------------------------------------------------|
   public int getLeftMargin(int defaultValue) {
      return (leftMargin!=DEFAULT) ? leftMargin : defaultValue;
   }
   //-------------------------------------------------------------------------------------------|
   public int getRightMargin(int defaultValue) {
      return (rightMargin!=DEFAULT) ? rightMargin : defaultValue;
   }
   //-------------------------------------------------------------------------------------------|
   public int getTopMargin(int defaultValue) {
      return (topMargin!=DEFAULT) ? topMargin : defaultValue;
   }
   //-------------------------------------------------------------------------------------------|
   public int getBottomMargin(int defaultValue) {
      return (bottomMargin!=DEFAULT) ? bottomMargin : defaultValue;
   }
   //-------------------------------------------------------------------------------------------|
   public int getLeftPadding(int defaultValue) {
      return (leftPadding!=DEFAULT) ? leftPadding : defaultValue;
   }
   //-------------------------------------------------------------------------------------------|
   public int getRightPadding(int defaultValue) {
      return (rightPadding!=DEFAULT) ? rightPadding : defaultValue;
   }
   //-------------------------------------------------------------------------------------------|
   public int getTopPadding(int defaultValue) {
      return (topPadding!=DEFAULT) ? topPadding : defaultValue;
   }
   //-------------------------------------------------------------------------------------------|
   public int getBottomPadding(int defaultValue) {
      return (bottomPadding!=DEFAULT) ? bottomPadding : defaultValue;
   }
   //-------------------------------------------------------------------------------------------|
   public int getWidth(int defaultValue) {
      return (width!=DEFAULT) ? width : defaultValue;
   }
   //-------------------------------------------------------------------------------------------|
   public int getWidth() {
      return width;
   }
   //-------------------------------------------------------------------------------------------|
   public int getHeight(int defaultValue) {
      return (height!=DEFAULT) ? height : defaultValue;
   }
   //-------------------------------------------------------------------------------------------|
   public int getHeight() {
      return height;
   }
   //-------------------------------------------------------------------------------------------|
   public boolean isWidthAvailable() {
      return width!=DEFAULT;
   }
   //-------------------------------------------------------------------------------------------|
   public boolean isHeightAvailable() {
      return height!=DEFAULT;
   }
   //-------------------------------------------------------------------------------------------|
   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("Dimensions")           .append("{");
      sb.append(", \nleftMargin=")      .append(leftMargin)   .append(", \n");
      sb.append("topMargin=")           .append(topMargin)    .append(", \n");
      sb.append("rightMargin=")         .append(rightMargin)  .append(", \n");
      sb.append("bottomMargin=")        .append(bottomMargin) .append(", \n");
      sb.append("width=")               .append(width)        .append(", \n");
      sb.append("height=")              .append(height)       .append(", \n");
      sb.append("leftPadding=")         .append(leftPadding)  .append(", \n");
      sb.append("topPadding=")          .append(topPadding)   .append(", \n");
      sb.append("rightPadding=")        .append(rightPadding) .append(", \n");
      sb.append("bottomPadding=")       .append(bottomPadding).append("}");
      return sb.toString();
   }
   //-------------------------------------------------------------------------------------------|
}
