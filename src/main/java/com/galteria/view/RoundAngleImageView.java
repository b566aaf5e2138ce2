/*
 * Clips the view to a rounded rectangle before the ImageView paints, so the picture is drawn only
 * inside it. The path field is reused and rebuilt from the current size on every draw.
 */
package com.galteria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is drawn with rounded corners.
 */
public class RoundAngleImageView extends ImageView {
    private final Path path = new Path();

    public RoundAngleImageView(Context context) {
        super(context);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An eighth of the shorter side: a 160x240 view gets 20-pixel corners.
        float radius = Math.min(getWidth(), getHeight()) / 8f;
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
