/*
 * An image view that clips its drawable to a circle or a rounded rectangle, can tint that shape
 * with a mask colour, and strokes an outer border plus, for circles only, an inner one. Attributes
 * are read once in the constructor, and onSizeChanged sets the border and image rectangles. onDraw
 * paints the image into an offscreen layer, erases everything outside the shape with a PorterDuff
 * mode, and strokes the borders after the layer is restored. Setters convert dp to pixels,
 * recompute only what depends on the new value, and invalidate.
 */
package com.bd.ad.game.union.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bd.ad.game.union.R;

public class NiceImageView extends AppCompatImageView {
    /**
     * Half the view's smaller side, set in updateImageRect.
     */
    private float radius;
    /**
     * Holds two equal values per corner for the border stroke; innerRadii holds the same corners
     * less half the border width for the image clip.
     */
    private float[] radii;
    private float[] innerRadii;
    private RectF borderRect;
    private RectF imageRect;
    private Xfermode xfermode;
    private Path path;
    private Paint paint;
    private Path clipPath;
    private boolean circle;
    private int borderWidth;
    /**
     * -1 as an ARGB int is opaque white, used when no colour attribute is given.
     */
    private int borderColor = -1;
    private int innerBorderWidth;
    private int innerBorderColor = -1;
    private int cornerRadius;
    private int cornerTopLeft;
    private int cornerTopRight;
    private int cornerBottomLeft;
    private int cornerBottomRight;
    /**
     * 0 means no mask is painted.
     */
    private int maskColor;
    private int viewWidth;
    private int viewHeight;
    /**
     * Read from is_cover_src; when true, onDraw does not scale the image down and the image
     * rectangle becomes the border rectangle.
     */
    private boolean centerInside;

    private Context context;

    public NiceImageView(Context context) {
        this(context, null);
    }

    public NiceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NiceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NiceImageView, 0, 0);

        // 按 R.styleable.NiceImageView 中的下标读取属性
        for(int i = 0; i < ta.getIndexCount(); ++i) {
            int attr = ta.getIndex(i);
            if (attr == R.styleable.NiceImageView_is_cover_src) {
                this.centerInside = ta.getBoolean(attr, this.centerInside);
            } else if (attr == R.styleable.NiceImageView_is_circle) {
                this.circle = ta.getBoolean(attr, this.circle);
            } else if (attr == R.styleable.NiceImageView_border_width) {
                this.borderWidth = ta.getDimensionPixelSize(attr, this.borderWidth);
            } else if (attr == R.styleable.NiceImageView_border_color) {
                this.borderColor = ta.getColor(attr, this.borderColor);
            } else if (attr == R.styleable.NiceImageView_inner_border_width) {
                this.innerBorderWidth = ta.getDimensionPixelSize(attr, this.innerBorderWidth);
            } else if (attr == R.styleable.NiceImageView_inner_border_color) {
                this.innerBorderColor = ta.getColor(attr, this.innerBorderColor);
            } else if (attr == R.styleable.NiceImageView_corner_radius) {
                this.cornerRadius = ta.getDimensionPixelSize(attr, this.cornerRadius);
            } else if (attr == R.styleable.NiceImageView_corner_top_left_radius) {
                this.cornerTopLeft = ta.getDimensionPixelSize(attr, this.cornerTopLeft);
            } else if (attr == R.styleable.NiceImageView_corner_top_right_radius) {
                this.cornerTopRight = ta.getDimensionPixelSize(attr, this.cornerTopRight);
            } else if (attr == R.styleable.NiceImageView_corner_bottom_left_radius) {
                this.cornerBottomLeft = ta.getDimensionPixelSize(attr, this.cornerBottomLeft);
            } else if (attr == R.styleable.NiceImageView_corner_bottom_right_radius) {
                this.cornerBottomRight = ta.getDimensionPixelSize(attr, this.cornerBottomRight);
            } else if (attr == R.styleable.NiceImageView_mask_color) {
                this.maskColor = ta.getColor(attr, this.maskColor);
            }
        }

        // Recycling returns the styled attribute array to its pool once every attribute has been
        // read.
        ta.recycle();
        this.radii = new float[8];
        this.innerRadii = new float[8];
        this.borderRect = new RectF();
        this.imageRect = new RectF();
        this.paint = new Paint();
        this.path = new Path();
        // DST_IN up to API 27 keeps only pixels under the drawn shape; newer versions use DST_OUT
        // with a separate path that erases the area outside the shape.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        } else {
            this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            this.clipPath = new Path();
        }

        this.updateRadii();
        // Zeroes any inner border width read from attributes unless is_circle was set.
        this.updateInnerBorder();
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        // The border rectangle is set first because updateImageRect may point imageRect at that
        // same object.
        this.updateBorderRect();
        this.updateImageRect();
    }

    protected void onDraw(Canvas canvas) {

        // Drawing into a separate layer limits the transfer mode to the image pixels, not to
        // whatever lies behind the view.
        canvas.saveLayer(this.imageRect, null, Canvas.ALL_SAVE_FLAG);
        if (!this.centerInside) {
            // Shrinks the drawing about the centre so the image fits inside both borders. Example:
            // width 200 with borderWidth 4 and innerBorderWidth 2 scales x by (200 - 8 - 4) / 200
            // = 0.94.
            canvas.scale((float)(this.viewWidth - 2 * this.borderWidth - 2 * this.innerBorderWidth) * 1.0F / (float)this.viewWidth, (float)(this.viewHeight - 2 * this.borderWidth - 2 * this.innerBorderWidth) * 1.0F / (float)this.viewHeight, (float)this.viewWidth / 2.0F, (float)this.viewHeight / 2.0F);
        }
        super.onDraw(canvas);

        // 裁剪出圆形或圆角区域
        this.paint.reset();
        this.path.reset();
        if (this.circle) {
            this.path.addCircle((float)this.viewWidth / 2.0F, (float)this.viewHeight / 2.0F, this.radius, Path.Direction.CCW);
        } else {
            this.path.addRoundRect(this.imageRect, this.innerRadii, Path.Direction.CCW);
        }

        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setXfermode(this.xfermode);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            canvas.drawPath(this.path, this.paint);
        } else {
            // Builds the image rectangle with the shape cut out, so DST_OUT clears exactly the
            // frame around the shape.
            this.clipPath.addRect(this.imageRect, Path.Direction.CCW);
            this.clipPath.op(this.path, Path.Op.DIFFERENCE);
            canvas.drawPath(this.clipPath, this.paint);
        }

        // Cleared so the mask and border strokes draw normally.
        this.paint.setXfermode(null);

        // 若绘制了蒙层颜色，则进行绘制
        if (this.maskColor != 0) {
            this.paint.setColor(this.maskColor);
            // Reuses the shape path with FILL style, so only the visible shape is tinted; a
            // translucent colour lets the image show through.
            canvas.drawPath(this.path, this.paint);

        }

        // Restoring composites the clipped layer and drops the scale, so borders drawn afterwards
        // are neither clipped nor shrunk.
        canvas.restore();
        drawBorder(canvas);
    }

    // 绘制边框
    private void drawBorder(Canvas canvas) {
        // Rounded shapes get only the outer border, and their inner width is held at 0 anyway.
        if (this.circle) {
            // 绘制圆形
            if (this.borderWidth > 0) {
                // A stroke is centred on its path, so half its width is subtracted to keep it
                // inside the view; radius 50 with borderWidth 4 gives 48.
                drawCircleBorder(canvas, this.borderWidth, this.borderColor, this.radius - (float)this.borderWidth / 2.0F);
            }
            if (this.innerBorderWidth > 0) {
                // Sits just inside the outer ring: radius 50, borderWidth 4 and innerBorderWidth 2
                // give 50 - 4 - 1 = 45.
                drawCircleBorder(canvas, this.innerBorderWidth, this.innerBorderColor, this.radius - (float)this.borderWidth - (float)this.innerBorderWidth / 2.0F);
            }
        } else {
            // 绘制圆角
            if (this.borderWidth > 0) {
                drawRoundBorder(canvas, this.borderWidth, this.borderColor, this.borderRect, this.radii);
            }
        }
    }

    private void drawCircleBorder(Canvas canvas, int innerBorderWidth, int innerBorderColor, float radius) {
        // Called for both the outer and the inner circle; setupPaint resets the shared path before
        // the circle is added.
        this.setupPaint(innerBorderWidth, innerBorderColor);
        this.path.addCircle((float)this.viewWidth / 2.0F, (float)this.viewHeight / 2.0F, radius, Path.Direction.CCW);
        canvas.drawPath(this.path, this.paint);
    }

    private void drawRoundBorder(Canvas canvas, int radius, int color, RectF rect, float[] radii) {
        this.setupPaint(radius, color);
        this.path.addRoundRect(rect, radii, Path.Direction.CCW);
        canvas.drawPath(this.path, this.paint);
    }

    /**
     * radius here is the stroke width. Switching the shared Paint to STROKE after onDraw's FILL
     * pass lets the same object serve both.
     */
    private void setupPaint(int radius, int color) {
        this.path.reset();
        this.paint.setStrokeWidth((float)radius);
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.STROKE);
    }
    // 更新边框矩形
    private void updateBorderRect() {
        if (!this.circle) {
            // Inset by half the border width so a stroke centred on it stays inside the view;
            // 200x100 with border 4 gives (2, 2, 198, 98).
            this.borderRect.set((float)this.borderWidth / 2.0F, (float)this.borderWidth / 2.0F, (float)this.viewWidth - (float)this.borderWidth / 2.0F, (float)this.viewHeight - (float)this.borderWidth / 2.0F);
        }
    }
    // 更新图片矩形
    private void updateImageRect() {
        if (this.circle) {
            // Example: a 200x100 view gets radius 50 and the square (50, 0, 150, 100) centred in
            // it.
            this.radius = (float)Math.min(this.viewWidth, this.viewHeight) / 2.0F;
            this.imageRect.set((float)this.viewWidth / 2.0F - this.radius, (float)this.viewHeight / 2.0F - this.radius, (float)this.viewWidth / 2.0F + this.radius, (float)this.viewHeight / 2.0F + this.radius);
        } else {
            this.imageRect.set(0.0F, 0.0F, (float)this.viewWidth, (float)this.viewHeight);
            if (this.centerInside) {
                // Assigns the same object, not a copy, so the image is clipped to the inset border
                // area.
                this.imageRect = this.borderRect;
            }
        }
    }
    // 更新圆角数组，顺序为左上、右上、右下、左下
    private void updateRadii() {
        if (!this.circle) {
            // A positive cornerRadius overrides all four per-corner values. The inner radii are
            // half the border width smaller so the image corner meets the stroke's inner edge;
            // radius 12 with border 4 gives 10.
            if (this.cornerRadius > 0) {
                for(int i = 0; i < this.radii.length; ++i) {
                    this.radii[i] = (float)this.cornerRadius;
                    this.innerRadii[i] = (float)this.cornerRadius - (float)this.borderWidth / 2.0F;
                }
            } else {
                this.radii[0] = this.radii[1] = (float)this.cornerTopLeft;
                this.radii[2] = this.radii[3] = (float)this.cornerTopRight;
                this.radii[4] = this.radii[5] = (float)this.cornerBottomRight;
                this.radii[6] = this.radii[7] = (float)this.cornerBottomLeft;
                this.innerRadii[0] = this.innerRadii[1] = (float)this.cornerTopLeft - (float)this.borderWidth / 2.0F;
                this.innerRadii[2] = this.innerRadii[3] = (float)this.cornerTopRight - (float)this.borderWidth / 2.0F;
                this.innerRadii[4] = this.innerRadii[5] = (float)this.cornerBottomRight - (float)this.borderWidth / 2.0F;
                this.innerRadii[6] = this.innerRadii[7] = (float)this.cornerBottomLeft - (float)this.borderWidth / 2.0F;
            }

        }
    }

    private void refresh(boolean cornerIndependent) {
        // true clears cornerRadius so the per-corner values, including the one just set, take
        // effect in updateRadii; only the radii and border rect are rebuilt, and the image rect
        // waits for the next size change.
        if (cornerIndependent) {
            this.cornerRadius = 0;
        }

        this.updateRadii();
        this.updateBorderRect();
        this.invalidate();
    }

    private void updateInnerBorder() {
        if (!this.circle) {
            this.innerBorderWidth = 0;
        }

    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28.
        return (int)(dp * density + 0.5F);
    }


    public void setBorderWidth(int borderWidth) {
        // Takes dp; the radii are recomputed because innerRadii depend on the border width.
        this.borderWidth = dp2px(this.context, (float)borderWidth);
        this.refresh(false);
    }

    public void setBorderColor(int innerBorderColor) {
        this.borderColor = innerBorderColor;
        this.invalidate();
    }

    public void setInnerBorderWidth(int innerBorderWidth) {
        this.innerBorderWidth = dp2px(this.context, (float)innerBorderWidth);
        // For non-circle views, updateInnerBorder sets the width back to 0, so this setter has no
        // effect on them.
        this.updateInnerBorder();
        this.invalidate();
    }

    public void setInnerBorderColor(int innerBorderColor) {
        this.innerBorderColor = innerBorderColor;
        this.invalidate();
    }

    public void setCornerRadius(int cornerRadius) {
        // refresh(false) keeps this uniform radius in force over any per-corner values.
        this.cornerRadius = dp2px(this.context, (float)cornerRadius);
        this.refresh(false);
    }

    public void setCornerTopLeftRadius(int cornerTopLeftRadius) {
        this.cornerTopLeft = dp2px(this.context, (float)cornerTopLeftRadius);
        // refresh(true) clears cornerRadius, so this and the other per-corner values apply.
        this.refresh(true);
    }

    public void setCornerTopRightRadius(int cornerTopRightRadius) {
        this.cornerTopRight = dp2px(this.context, (float)cornerTopRightRadius);
        this.refresh(true);
    }

    public void setCornerBottomLeftRadius(int cornerBottomLeftRadius) {
        this.cornerBottomLeft = dp2px(this.context, (float)cornerBottomLeftRadius);
        this.refresh(true);
    }

    public void setCornerBottomRightRadius(int cornerBottomRightRadius) {
        this.cornerBottomRight = dp2px(this.context, (float)cornerBottomRightRadius);
        this.refresh(true);
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        this.invalidate();
    }
}
