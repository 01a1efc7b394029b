/*
 * Draws the figure described below purely in code, sized by onMeasure through measureDimension.
 * Each onDraw first runs computeLayout, which derives the body box, corner radius, stroke width
 * and reference heights from the current view size. It stores them in fields that every draw
 * helper reads. All helpers share one Paint; resetPaint clears it, but several helpers only adjust
 * what the previous one left, so their order in onDraw matters. randomizeColor replaces the body
 * colour and requests a redraw.
 */
package com.obvezo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;

import java.util.Random;

/**
 * A cartoon figure: a rounded body in fillColor (randomizeColor changes it) wearing overalls,
 * with goggles, eyes, a mouth, arms and feet, standing on a shadow.
 * The float-coordinate overloads of drawArc, drawOval and Path.addArc used below need API 21.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RandomColorView extends View {

    private Paint paint;
    private RectF bounds;

    /**
     * Starting value and floor for the line width. computeLayout takes the max with the current
     * value, so once raised the width never shrinks.
     */
    private float strokeWidth = 4;
    private float halfStroke;
    /**
     * Half the body width, so the body's top and bottom are semicircles.
     */
    private float radius;
    private float rectWidth;
    private float rectHeight;
    /**
     * Drop from the body bottom to the soles and the shadow.
     */
    private float offsetY;

    /**
     * Height where the arms and the overall straps meet the body sides.
     */
    private float baseY;
    private int width;
    private int height;

    private int overallsColor = Color.rgb(32, 116, 160);
    private int fillColor = Color.rgb(249, 217, 70);
    private int strokeColor = Color.BLACK;

    public RandomColorView(Context context) {
        super(context);
    }

    /**
     * A side that is not EXACTLY follows a 0.6 width-to-height ratio from the other side. Example:
     * an exact height of 500 gives width 300, and an exact width of 300 gives height 500. When the
     * other side is still 0, the result is 200. An AT_MOST bound caps the result.
     */
    private int measureDimension(int measureSpec, boolean horizontal) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        result = MeasureSpec.getSize(measureSpec);
        if (mode != MeasureSpec.EXACTLY) {
            // The cast truncates. onMeasure records an exact height first, so a width derived from
            // height uses this pass's height.
            result = (int) (horizontal ? height * 0.6f : width / 0.6f);

            if (result == 0) {
                result = 200;
            }

        } else {
            // Only exact sizes are stored, so a derived side uses the other side's last exact
            // value, from this pass or an earlier one.
            if (horizontal) {
                this.width = result;
            } else {
                this.height = result;
            }
        }
        return resolveSize(result, measureSpec);
    }

    private void drawBackground(Canvas canvas) {
        resetPaint();
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(bounds, radius, radius, paint);
    }

    private void computeLayout() {
        // The body fits both the width and 0.6 of the height, and is 0.6 of that wide, so width to
        // height is 3:5. Example: a 300x500 view gives min(300, 300) = 300, so the body is 180
        // wide and 300 tall.
        rectWidth = Math.min(getWidth(), getHeight() * .6f) * 0.6f;
        // Dividing and multiplying by 0.6 cancel out, leaving the minimum itself, up to float
        // rounding.
        rectHeight = Math.min(getWidth(), getHeight() * .6f) / 0.6f * 0.6f;
        // The example gives 180 / 50 = 3.6, so the stroke stays at 4.
        strokeWidth = Math.max(rectWidth / 50, strokeWidth);
        halfStroke = strokeWidth / 2;
        bounds = new RectF();
        // Centres the body: the example gives left 60, top 100, right 240 and bottom 400.
        bounds.left = (getWidth() - rectWidth) / 2f;
        bounds.top = (getHeight() - rectHeight) / 2f;
        bounds.right = bounds.left + rectWidth;
        bounds.bottom = bounds.top + rectHeight;
        radius = rectWidth / 2f;
        offsetY = radius * 0.4333f;
        // Example: 400 + 2 - 1.65 * 90 = 253.5, which is above the bottom semicircle's centre at
        // 310.
        baseY = (getHeight() + rectHeight) / 2f + halfStroke - radius * 1.65f;
    }

    private void drawOutline(Canvas canvas) {
        resetPaint();
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on bounds, so half of it lies outside the body.
        canvas.drawRoundRect(bounds, radius, radius, paint);
    }

    private void resetPaint() {
        // One Paint serves every helper. reset returns it to its defaults (black, FILL, hairline
        // width, no path effect), and then anti-aliasing is turned back on.
        if (paint == null) {
            paint = new Paint();
        } else {
            paint.reset();
        }
        paint.setAntiAlias(true);
    }

    private void drawOveralls(Canvas canvas) {
        resetPaint();
        // Box of the bottom semicircle, inset by half a stroke. Angles run clockwise from three
        // o'clock, so the 0 to 180 arc drawn with its centre fills the lower half-disc.
        RectF carBounds = new RectF();
        carBounds.left = (getWidth() - rectWidth) / 2f + halfStroke;
        carBounds.top = (getHeight() + rectHeight) / 2f - radius * 2 + halfStroke;
        carBounds.right = carBounds.left + rectWidth - 2 * halfStroke;
        carBounds.bottom = carBounds.top + radius * 2 - 2 * halfStroke;
        paint.setColor(overallsColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawArc(carBounds, 0, 180, true, paint);

        // Bib size, truncated to ints: radius 90 gives 45 high and 27 wide. windowHeight / 4 and
        // windowHeight / 2 below are int divisions, giving 11 and 22.
        int windowHeight = (int) (radius * 0.5);
        int windowWidth = (int) (radius * 0.3);


        // The box becomes the bib: it is narrowed by windowWidth on each side and is windowHeight
        // tall. It ends half a stroke below the half-disc's flat edge.
        carBounds.left += windowWidth;
        carBounds.top = carBounds.top + radius - windowHeight;
        carBounds.right -= windowWidth;
        carBounds.bottom = carBounds.top + windowHeight;

        canvas.drawRect(carBounds, paint);

        resetPaint();
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);

        // Each group of four floats is one segment. The five segments outline the bib: in along
        // its lower left, up its left side, across its top, down its right side and out again.
        canvas.drawLines(new float[]{
                carBounds.left - windowWidth, carBounds.top + windowHeight, carBounds.left - windowWidth + windowWidth, carBounds.top + windowHeight, carBounds.left - windowWidth + windowWidth, carBounds.top + windowHeight + halfStroke,
                carBounds.left - windowWidth + windowWidth, carBounds.top + windowHeight - windowHeight, carBounds.left - windowWidth + windowWidth - halfStroke, carBounds.top + windowHeight - windowHeight,
                carBounds.left - windowWidth + windowWidth - halfStroke + 2 * (radius - windowWidth), carBounds.top + windowHeight - windowHeight, carBounds.left - windowWidth + windowWidth - halfStroke + 2 * (radius - windowWidth), carBounds.top + windowHeight - windowHeight - halfStroke,
                carBounds.left - windowWidth + windowWidth - halfStroke + 2 * (radius - windowWidth), carBounds.top + windowHeight - windowHeight - halfStroke + windowHeight, carBounds.left - windowWidth + windowWidth - halfStroke + 2 * (radius - windowWidth) - halfStroke, carBounds.top + windowHeight - windowHeight - halfStroke + windowHeight,
                carBounds.left - windowWidth + windowWidth - halfStroke + 2 * (radius - windowWidth) - halfStroke + windowWidth, carBounds.top + windowHeight - windowHeight - halfStroke + windowHeight
        }, paint);

        resetPaint();
        paint.setColor(overallsColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL);


        // Left strap, running from the body's left side at baseY up into the bib's top-left
        // corner. It ends in a 45-degree edge half a bib width long, and is filled and then
        // stroked using the same path.
        Path leftTab = new Path();
        leftTab.moveTo(carBounds.left - windowWidth - halfStroke, baseY);
        leftTab.lineTo(carBounds.left + windowHeight / 4, carBounds.top + windowHeight / 2);
        float offset = (windowWidth / 2 * (float) Math.sin(Math.PI / 4));
        leftTab.lineTo(carBounds.left + windowHeight / 4 + offset, carBounds.top + windowHeight / 2 - offset);
        float tmp = (windowWidth / (float) Math.sin(Math.PI / 4)) / 2;
        leftTab.lineTo(carBounds.left - windowWidth - halfStroke, baseY - tmp);
        canvas.drawPath(leftTab, paint);

        resetPaint();
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(leftTab, paint);

        resetPaint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The reset paint is black with a hairline stroke, which gives a small dark button at the
        // strap's end.
        canvas.drawCircle(carBounds.left + windowHeight / 5, carBounds.top + windowHeight / 4, strokeWidth * 0.7f, paint);

        resetPaint();
        paint.setColor(overallsColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL);
        // The path is reused for the mirrored right strap; carBounds.left - windowWidth + 2 *
        // radius - halfStroke equals bounds.right.
        leftTab.reset();
        leftTab.moveTo(carBounds.left - windowWidth + 2 * radius - halfStroke, baseY);
        leftTab.lineTo(carBounds.right - windowHeight / 4, carBounds.top + windowHeight / 2);
        offset = (windowWidth / 2 * (float) Math.sin(Math.PI / 4));
        leftTab.lineTo(carBounds.right - windowHeight / 4 - offset, carBounds.top + windowHeight / 2 - offset);
        tmp = (windowWidth / (float) Math.sin(Math.PI / 4)) / 2;
        leftTab.lineTo(carBounds.left - windowWidth + 2 * radius - halfStroke, baseY - tmp);
        canvas.drawPath(leftTab, paint);

        resetPaint();
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(leftTab, paint);

        resetPaint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(carBounds.right - windowHeight / 5, carBounds.top + windowHeight / 4, strokeWidth * 0.7f, paint);

        resetPaint();
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        leftTab.reset();
        // Pocket: a top line straddling the bib's bottom edge, sides running down, and quarter
        // arcs rounding the lower corners. Each addArc starts a new contour, and the following
        // lineTo continues from the arc's end.
        float pocketRadius = windowWidth / 2f;
        leftTab.moveTo(carBounds.left + 1.5f * windowWidth, carBounds.bottom - windowHeight / 4);
        leftTab.lineTo(carBounds.right - 1.5f * windowWidth, carBounds.bottom - windowHeight / 4);
        leftTab.lineTo(carBounds.right - 1.5f * windowWidth, carBounds.bottom + windowHeight / 4);

        leftTab.addArc(carBounds.right - 1.5f * windowWidth - pocketRadius * 2, carBounds.bottom + windowHeight / 4 - pocketRadius, carBounds.right - 1.5f * windowWidth, carBounds.bottom + windowHeight / 4 + pocketRadius, 0, 90);

        leftTab.lineTo(carBounds.left + 1.5f * windowWidth + pocketRadius, carBounds.bottom + windowHeight / 4 + pocketRadius);
        leftTab.addArc(carBounds.left + 1.5f * windowWidth, carBounds.bottom + windowHeight / 4 - pocketRadius, carBounds.left + 1.5f * windowWidth + pocketRadius * 2, carBounds.bottom + windowHeight / 4 + pocketRadius, 90, 90);
        leftTab.lineTo(carBounds.left + 1.5f * windowWidth, carBounds.bottom - windowHeight / 4 - halfStroke);
        canvas.drawPath(leftTab, paint);
        // Centre seam, running 0.8 bib heights up from the body bottom.
        canvas.drawLine(bounds.left + this.rectWidth / 2f, bounds.bottom - windowHeight * 0.8f, bounds.left + this.rectWidth / 2f, bounds.bottom, paint);

        // Short arcs centred on each body side at the height of the bottom semicircle's centre.
        // They sweep 80 to 20 degrees on the left and 100 to 160 on the right, so both curve
        // inside the body.
        float sideArcRadius = windowWidth * 1.2f;
        canvas.drawArc(bounds.left - sideArcRadius, bounds.bottom - radius - sideArcRadius, bounds.left + sideArcRadius, bounds.bottom - radius + sideArcRadius, 80, -60, false, paint);
        canvas.drawArc(bounds.right - sideArcRadius, bounds.bottom - radius - sideArcRadius, bounds.right + sideArcRadius, bounds.bottom - radius + sideArcRadius, 100, 60, false, paint);

    }

    /**
     * The first arcs use the stroke colour and STROKE style left by drawOveralls, so it must end
     * with that paint state.
     */
    private void drawFace(Canvas canvas) {
        // The eyes and goggle band sit 0.1 radius above the top semicircle's centre.
        float up = radius * 0.1f;
        paint.setStrokeWidth(strokeWidth * 5);
        // pivotRadius * sin 9 degrees equals radius, and the centre sits radius * cot 9 degrees
        // above the eye line. So the points at 81 and 99 degrees fall exactly on the body's right
        // and left edges at eye height. Each 3-degree arc, five strokes wide, runs inward from one
        // edge.
        float pivotRadius = (float) (radius / Math.sin(Math.PI / 20));
        RectF pivotRect = new RectF();
        pivotRect.left = bounds.left + radius - pivotRadius;
        pivotRect.top = bounds.top + radius - (float) (radius / Math.tan(Math.PI / 20)) - pivotRadius - up;
        pivotRect.right = pivotRect.left + pivotRadius * 2;
        pivotRect.bottom = pivotRect.top + pivotRadius * 2;
        canvas.drawArc(pivotRect, 81, 3, false, paint);
        canvas.drawArc(pivotRect, 99, -3, false, paint);

        // This local radius is a third of the body radius and shadows the field; positions still
        // use the field through this.radius. Example: radius 90 and stroke 4 give eyes of radius
        // 30 centred 32 either side of the middle, so their edges are 4 apart.
        float radius = this.radius / 3;
        resetPaint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(bounds.left + this.rectWidth / 2f - radius - halfStroke, bounds.top + this.radius - up, radius, paint);
        canvas.drawCircle(bounds.left + this.rectWidth / 2f + radius + halfStroke, bounds.top + this.radius - up, radius, paint);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(bounds.left + this.rectWidth / 2f - radius - halfStroke, bounds.top + this.radius - up, radius, paint);
        canvas.drawCircle(bounds.left + this.rectWidth / 2f + radius + halfStroke, bounds.top + this.radius - up, radius, paint);
        float pupilRadius = radius / 3;
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(bounds.left + this.rectWidth / 2f - radius - halfStroke, bounds.top + this.radius - up, pupilRadius, paint);
        canvas.drawCircle(bounds.left + this.rectWidth / 2f + radius + halfStroke, bounds.top + this.radius - up, pupilRadius, paint);
        paint.setColor(Color.WHITE);
        float smallRadius = pupilRadius / 2;
        // Both highlights sit smallRadius - halfStroke to the right of and above their pupil's
        // centre, 3 pixels each way in the example.
        canvas.drawCircle(bounds.left + this.rectWidth / 2f - radius + smallRadius - halfStroke * 2, bounds.top + this.radius - smallRadius + halfStroke - up, smallRadius, paint);
        canvas.drawCircle(bounds.left + this.rectWidth / 2f + radius + smallRadius, bounds.top + this.radius - smallRadius + halfStroke - up, smallRadius, paint);

        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // The mouth circle is as wide as the body, and its top is 0.4 radii above the body top.
        // Its lowest point is therefore 1.6 radii down, 144 in the example, and the 95 to 75
        // degree arc is a short curve there.
        float mouthRadius = this.radius;
        pivotRect.left = bounds.left;
        pivotRect.top = bounds.top - mouthRadius / 2.5f;
        pivotRect.right = pivotRect.left + mouthRadius * 2;
        pivotRect.bottom = pivotRect.top + mouthRadius * 2;
        canvas.drawArc(pivotRect, 95, -20, false, paint);

    }

    private void drawFeet(Canvas canvas) {
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Radius 90 gives nibWidth 12, width 45 and height 15.
        float nibWidth = (radius / 3) * 0.4f;

        // The left foot starts one stroke width left of centre and drops offsetY. It runs out to a
        // half-circle toe, then rises back to the body at height past the toe's centre, making an
        // L shape. The right foot mirrors it with a -180 sweep.
        float right = bounds.left + radius - halfStroke * 2;
        float bottom = bounds.bottom - halfStroke;
        float width = radius * 0.5f;
        float height = width / 3;
        Path flap = new Path();
        flap.moveTo(right, bottom);
        flap.lineTo(right, bottom + offsetY);

        float left = right - width;
        flap.lineTo(left + nibWidth, bottom + offsetY);
        RectF cornerBounds = new RectF();
        cornerBounds.left = left;
        cornerBounds.top = bottom + offsetY - 2 * nibWidth;
        cornerBounds.right = cornerBounds.left + 2 * nibWidth;
        cornerBounds.bottom = cornerBounds.top + 2 * nibWidth;

        flap.addArc(cornerBounds, 90, 180);
        flap.lineTo(cornerBounds.left + nibWidth + height, cornerBounds.top);
        flap.lineTo(cornerBounds.left + nibWidth + height, bottom);
        flap.lineTo(right, bottom);
        canvas.drawPath(flap, paint);

        right = bounds.left + radius + halfStroke * 2;
        flap.reset();
        flap.moveTo(right, bottom);
        flap.lineTo(right, bottom + offsetY);

        left = right + width;
        flap.lineTo(left - nibWidth, bottom + offsetY);
        cornerBounds.left = left - 2 * nibWidth;
        cornerBounds.top = bottom + offsetY - 2 * nibWidth;
        cornerBounds.right = cornerBounds.left + 2 * nibWidth;
        cornerBounds.bottom = cornerBounds.top + 2 * nibWidth;

        flap.addArc(cornerBounds, 90, -180);
        flap.lineTo(cornerBounds.right - nibWidth - height, cornerBounds.top);
        flap.lineTo(cornerBounds.right - nibWidth - height, bottom);
        flap.lineTo(right, bottom);
        canvas.drawPath(flap, paint);
    }

    private void drawShadow(Canvas canvas) {
        // Relies on onDraw's reset for FILL style and no path effect. The oval starts at the sole
        // line and is inset by 15% of the body width at each end.
        paint.setColor(getResources().getColor(android.R.color.darker_gray));
        canvas.drawOval(bounds.left + rectWidth * 0.15f, bounds.bottom - halfStroke + offsetY, bounds.right - rectWidth * 0.15f, bounds.bottom - halfStroke + offsetY + strokeWidth * 1.3f, paint);
    }

    private void drawArms(Canvas canvas) {
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Path corner = new Path();
        // Span from baseY down to the bottom semicircle's centre: 400 - 90 - 253.5 = 56.5 in the
        // example.
        float height = bounds.bottom - radius - baseY;
        // Rounds corners with a sixth of that span. The effect stays on the paint for every arm
        // path and is only cleared by drawBackground's resetPaint.
        paint.setPathEffect(new CornerPathEffect(height / 6));
        // Each arm is a triangle from the body side at baseY, out and down by half the span, and
        // back to just inside the side near the semicircle centre. It is filled in the body
        // colour, then outlined.
        corner.moveTo(bounds.left, baseY);
        corner.lineTo(bounds.left - height / 2, baseY + height / 2);
        corner.lineTo(bounds.left + halfStroke, bounds.bottom - radius + halfStroke);
        corner.lineTo(bounds.left, baseY);
        canvas.drawPath(corner, paint);

        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        canvas.drawPath(corner, paint);

        corner.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        corner.moveTo(bounds.right, baseY);
        corner.lineTo(bounds.right + height / 2, baseY + height / 2);
        corner.lineTo(bounds.right - halfStroke, bounds.bottom - radius + halfStroke);
        corner.lineTo(bounds.right, baseY);
        canvas.drawPath(corner, paint);

        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        canvas.drawPath(corner, paint);


        corner.reset();
        // The colour is still strokeColor, so these wedges at the arm tips' height along the body
        // sides are dark.
        paint.setStyle(Paint.Style.FILL);
        corner.moveTo(bounds.left, baseY + height / 2 - strokeWidth);
        corner.lineTo(bounds.left - strokeWidth * 2, baseY + height / 2 + strokeWidth * 2);
        corner.lineTo(bounds.left, baseY + height / 2 + strokeWidth);
        corner.lineTo(bounds.left, baseY + height / 2 - strokeWidth);
        canvas.drawPath(corner, paint);

        corner.reset();
        corner.moveTo(bounds.right, baseY + height / 2 - strokeWidth);
        corner.lineTo(bounds.right + strokeWidth * 2, baseY + height / 2 + strokeWidth * 2);
        corner.lineTo(bounds.right, baseY + height / 2 + strokeWidth);
        corner.lineTo(bounds.right, baseY + height / 2 - strokeWidth);
        canvas.drawPath(corner, paint);
    }

    public void randomizeColor() {
        Random random = new Random();
        // nextInt(255) gives 0 to 254 per channel. invalidate leads to an onDraw that uses the new
        // colour for the body and arms.
        fillColor = Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255));
        invalidate();
    }

    /**
     * Painter's order: shadow, feet and arms go first so the filled body covers their inner
     * parts, and the outline goes last, on top of everything.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        computeLayout();
        // drawShadow, drawFeet and drawArms change the paint without resetting it, so this call
        // gives them their starting state.
        resetPaint();
        drawShadow(canvas);
        drawFeet(canvas);
        drawArms(canvas);
        drawBackground(canvas);
        drawOveralls(canvas);
        drawFace(canvas);
        drawOutline(canvas);
    }

    /**
     * An exact height is recorded first, then width is measured before height; see
     * measureDimension for how a free side is derived.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureDimension(heightMeasureSpec, false);
        setMeasuredDimension(
                measureDimension(widthMeasureSpec, true),
                measureDimension(heightMeasureSpec, false));
    }


}
