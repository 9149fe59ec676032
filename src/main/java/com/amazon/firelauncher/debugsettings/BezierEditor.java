/*
 * Draws a Bezier easing curve inside the padded area of a view and lets the user drag its control
 * points. Control points live in a unit curve space with y up; mapPoints converts them, with the
 * two fixed corners, into view pixels with y down. updateDrawPaths rebuilds every path from those
 * pixel positions after a layout, a new curve or a drag step. onTouchEvent picks the nearest
 * control point on touch down, converts each move's pixel position back into curve space through
 * unmapPoint, and redraws, while the two getters hand out copies of the edited points.
 */
package com.amazon.firelauncher.debugsettings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.animation.BezierInterpolator;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Renders an editable Bezier curve from (0, 0) to (1, 1) in curve space. y is positive up.
 */
public class BezierEditor extends View {

    private final Path curvePath = new Path();
    private final Path c0Path = new Path();
    private final Path c1Path = new Path();
    private final Path anchor0Path = new Path();
    private final Path anchor1Path = new Path();
    private final Path framePath = new Path();

    /**
     * Insertion order is draw order: the frame first, then the curve and anchor lines, and the
     * control-point circles last so they sit on top. Each control point's circle and anchor line
     * share one colour.
     */
    private final Map<Path, Paint> drawPaths = Collections.unmodifiableMap(new LinkedHashMap<Path, Paint>() {{
        put(framePath, new PaintBuilder()
                .withStyle(Paint.Style.STROKE)
                .withStrokeWidth(1)
                .withColor(0x99FFFFFF)
                .build());
        put(curvePath, new PaintBuilder()
                .withStyle(Paint.Style.STROKE)
                .withStrokeWidth(4)
                .withColor(Color.WHITE)
                .build());
        put(anchor0Path, new PaintBuilder()
                .withStyle(Paint.Style.STROKE)
                .withStrokeWidth(1)
                .withColor(0xFF0044FF)
                .build());
        put(anchor1Path, new PaintBuilder()
                .withStyle(Paint.Style.STROKE)
                .withStrokeWidth(1)
                .withColor(0xFF00FF44)
                .build());
        put(c0Path, new PaintBuilder()
                .withStyle(Paint.Style.STROKE)
                .withStrokeWidth(2)
                .withColor(0xFF0044FF)
                .build());
        put(c1Path, new PaintBuilder()
                .withStyle(Paint.Style.STROKE)
                .withStrokeWidth(2)
                .withColor(0xFF00FF44)
                .build());
    }});

    private PointF control0;
    private PointF control1;

    /**
     * Pixel positions keyed by the curve-space point objects. mapPoints clears and refills it, and
     * a null control point gets no entry.
     */
    private final Map<PointF, PointF> mappedPoints = new HashMap<>();

    /**
     * Fixed ends of the curve in curve space; they bound the frame rectangle and start the anchor
     * lines.
     */
    private final PointF corner0 = new PointF(0, 0);
    private final PointF corner1 = new PointF(1, 1);

    /**
     * The control point being dragged, or null between gestures; move and up events are consumed
     * only while it is set.
     */
    private PointF activePoint;

    /**
     * Radius in pixels of both the drawn circles and the touch target around each control point.
     */
    private static final float CONTROL_POINT_RADIUS = 16;
    private final int backgroundColor = getResources().getColor(R.color.f_background_dark);

    public BezierEditor(Context context) {
        super(context);
    }

    public BezierEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BezierEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is filled before super.onDraw and the paths, so everything else draws
        // over it.
        canvas.drawColor(backgroundColor);
        super.onDraw(canvas);

        for (Path path : drawPaths.keySet()) {
            canvas.drawPath(path, drawPaths.get(path));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateDrawPaths();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // intercept the following events.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning true after a hit makes this view receive the rest of the gesture; a miss
            // goes to the default View handling.
            activePoint = findActivePoint(event.getX(0), event.getY(0));
            if (activePoint == null) {
                return super.onTouchEvent(event);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && activePoint != null) {
            activePoint = null;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && activePoint != null) {
            // The finger's pixel position is written into the mapped point and converted back into
            // curve space, changing the control point in place. Nothing clamps it, so dragging
            // outside the frame gives values below 0 or above 1.
            PointF mapped = mappedPoints.get(activePoint);
            mapped.x = event.getX(0);
            mapped.y = event.getY(0);
            unmapPoint(activePoint);
            updateDrawPaths();
            invalidate();
            return true;
        } else {
            return super.onTouchEvent(event);
        }

        return true;
    }

    /**
     * @return the control point that is nearest to the given screen coordinates if it is within {@link #CONTROL_POINT_RADIUS}.
     * Null otherwise.
     */
    private PointF findActivePoint(float sX, float sY) {
        PointF nearPoint0 = mappedPoints.get(control0);
        PointF nearPoint1 = mappedPoints.get(control1);
        if (nearPoint0 == null) {
            // no curve set, nothing to pick.
            return null;
        }

        // Squared distances avoid a square root, and with the 16 px radius the cut-off is 256.
        // Example: a touch 10 px from control 0 and 5 px from control 1 gives 100 and 25; both are
        // inside, and control 1 wins. Equal distances also go to control 1, and with no end point
        // only control 0 can be picked.
        float squareDistance0 = (float) (Math.pow(sX - nearPoint0.x, 2) + Math.pow(sY - nearPoint0.y, 2));
        float squareDistance1 = Float.MAX_VALUE;
        if (nearPoint1 != null) {
            squareDistance1 = (float) (Math.pow(sX - nearPoint1.x, 2) + Math.pow(sY - nearPoint1.y, 2));
        }

        float radiusSquared = (float) Math.pow(CONTROL_POINT_RADIUS, 2);
        if (squareDistance0 < squareDistance1 && squareDistance0 < radiusSquared) {
            return control0;
        } else if (squareDistance1 < radiusSquared) {
            return control1;
        }

        return null;
    }

    public void setCurve(BezierInterpolator bezier) {
        // A null curve clears both points and leaves only the frame to draw. Otherwise the point
        // objects returned by the interpolator are stored here and moved by drags.
        control0 = bezier == null ? null : bezier.getStartPoint();
        control1 = bezier == null ? null : bezier.getEndPoint();

        updateDrawPaths();
    }

    public PointF getControlPoint0() {
        // Returns a copy, so callers can't move the point without the editor redrawing.
        return control0 == null ? null : new PointF(control0.x, control0.y);
    }

    public PointF getControlPoint1() {
        return control1 == null ? null : new PointF(control1.x, control1.y);
    }

    private void updateDrawPaths() {
        // Pixel positions are recomputed from the current size and padding on every rebuild.
        mapPoints();
        PointF near0 = mappedPoints.get(corner0);
        PointF far1 = mappedPoints.get(corner1);
        PointF nearPoint0 = mappedPoints.get(control0);
        PointF nearPoint1 = mappedPoints.get(control1);

        // All paths are reset first so that shapes from the previous curve or drag step don't
        // linger.
        for (Path p : drawPaths.keySet()) {
            p.reset();
        }

        // corner1 maps to the top-right and corner0 to the bottom-left, so these arguments are
        // left, top, right, bottom.
        framePath.addRect(near0.x, far1.y, far1.x, near0.y, Path.Direction.CW);

        if (nearPoint0 == null) {
            // no control points, only the frame to draw.
            return;
        }

        c0Path.addCircle(nearPoint0.x, nearPoint0.y, CONTROL_POINT_RADIUS, Path.Direction.CW);
        anchor0Path.moveTo(near0.x, near0.y);
        anchor0Path.lineTo(nearPoint0.x, nearPoint0.y);

        curvePath.moveTo(near0.x, near0.y);
        // One control point draws a quadratic curve. Two draw a cubic curve, plus the second
        // circle and its anchor line from the top-right corner.
        if (nearPoint1 == null) {
            curvePath.quadTo(nearPoint0.x, nearPoint0.y, far1.x, far1.y);
        } else {
            c1Path.addCircle(nearPoint1.x, nearPoint1.y, CONTROL_POINT_RADIUS, Path.Direction.CW);
            anchor1Path.moveTo(far1.x, far1.y);
            anchor1Path.lineTo(nearPoint1.x, nearPoint1.y);

            curvePath.cubicTo(nearPoint0.x, nearPoint0.y, nearPoint1.x, nearPoint1.y, far1.x, far1.y);
        }
    }

    /**
     * From the curve space, (0, 0) to (1, 1) map points in the curve space to the view coordinate space
     * which has (0,0) in the top left corner.
     */
    private void mapPoints() {
        // Example: a width of 200 with 10 px padding on each side gives 180 drawable pixels, and a
        // height of 220 likewise gives 200. Curve point (0.5, 0.25) then maps to x = 0.5*180+10 =
        // 100 and y = (1-0.25)*200+10 = 160.
        int drawableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int drawableWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        mappedPoints.clear();

        // map the points at the corners and the control points.
        for (PointF unmappedPoint : new PointF[] {
                corner0,
                corner1,
                control0,
                control1
        }) {
            if (unmappedPoint != null) {
                mappedPoints.put(unmappedPoint, new PointF(
                        (unmappedPoint.x * drawableWidth) + getPaddingLeft(),
                        ((1 - unmappedPoint.y) * drawableHeight) + getPaddingTop()
                ));
            }
        }
    }

    /**
     * Inverse of mapPoints for one point: with the sizes above, pixel (100, 160) gives back (0.5,
     * 0.25). The entry is removed before the key point's coordinates change and re-added
     * afterwards with the same pixel position.
     */
    private void unmapPoint(PointF unmappedPoint) {
        PointF mapped = mappedPoints.remove(unmappedPoint);
        int drawableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int drawableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        unmappedPoint.x = (mapped.x - getPaddingLeft()) / drawableWidth;
        unmappedPoint.y = 1 - ((mapped.y - getPaddingTop()) / drawableHeight);
        mappedPoints.put(unmappedPoint, mapped);
    }

    /**
     * Fluent setters over one Paint; build returns that same instance, so each builder yields a
     * single paint.
     */
    private static class PaintBuilder {
        private final Paint paint = new Paint();

        public PaintBuilder withStrokeWidth(float width) {
            paint.setStrokeWidth(width);
            return this;
        }

        public PaintBuilder withColor(int color) {
            paint.setColor(color);
            return this;
        }

        public PaintBuilder withStyle(Paint.Style style) {
            paint.setStyle(style);
            return this;
        }

        public Paint build() {
            return paint;
        }
    }
}
