/*
 * Gives a view a shadow in one call. bindShadowHelper reads the old solid color, swaps in a
 * ShadowDrawable built from the ShadowProperty, and pads the view so its content stays inside the
 * drawn rectangle. The returned helper holds no state.
 */
package com.soltelor.app.view.opensourceview.shadowviewhelper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 给控件加阴影：控件四周按阴影大小加内边距，背景换成一个先画阴影、再画原背景色的 Drawable。
 * 原背景是纯色时沿用它的颜色，否则用白色。
 */
public class ShadowViewHelper {

    private ShadowViewHelper() {
    }

    public static ShadowViewHelper bindShadowHelper(ShadowProperty shadowProperty, View view) {
        int color = Color.WHITE;
        Drawable old = view.getBackground();
        // Any background other than a ColorDrawable, including none, gives a white fill.
        if (old instanceof ColorDrawable) {
            color = ((ColorDrawable) old).getColor();
        }
        int offset = shadowProperty.getShadowOffset();
        // A software layer is used so that the paint's shadow layer is rendered under the filled
        // rectangle.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setBackgroundDrawable(new ShadowDrawable(shadowProperty, color));
        // Padding grows by the offset on all sides, and calling this again on the same view adds
        // it again.
        view.setPadding(view.getPaddingLeft() + offset, view.getPaddingTop() + offset,
                view.getPaddingRight() + offset, view.getPaddingBottom() + offset);
        return new ShadowViewHelper();
    }

    private static class ShadowDrawable extends Drawable {
        private final ShadowProperty property;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();

        ShadowDrawable(ShadowProperty property, int color) {
            this.property = property;
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            // The radius is at least 1, since a zero radius would remove the shadow layer.
            paint.setShadowLayer(Math.max(property.getShadowRadius(), 1), property.getShadowDx(),
                    property.getShadowDy(), property.getShadowColor());
        }

        @Override
        public void draw(Canvas canvas) {
            int offset = property.getShadowOffset();
            rect.set(getBounds());
            // The rect shrinks by the same offset as the padding, which leaves room for the blur
            // and shift inside the bounds.
            rect.inset(offset, offset);
            canvas.drawRect(rect, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
