/*
 * Draws a circular duty dial: a dark full ring, plus a red arc that starts at 135 degrees and
 * sweeps clockwise further as the duty value grows, with a child ImageView thumb laid out at the
 * arc's end. Duty changes through setDuty or setDutyByPercent, or through drag events that onTouch
 * turns into steps of one; each change triggers a redraw and a relayout. onMeasure forces a square
 * size and caches half the thumb's size. onLayout and the touch path both call
 * calculateThumbPosition, which places the thumb from the shared duty, width and height. A
 * registered listener hears the current duty on moves that step, on lift, on broken drags and on
 * touches outside the ring.
 */
package com.cyvotra.gsound.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.utils.LogUtil;
import com.cyvotra.gsound.utils.ScreenUtil;

/**
 * Must contain a child ImageView with id circle_volume_thumb, which measure and layout look up and
 * cast.
 */
public class DutyCircleView extends ViewGroup implements View.OnTouchListener {

    private static final boolean DEBUG = false;
    private Context mContext;

    /**
     * Return codes of getDutyChangeDirectionByTouchPoint; any other outcome is -1 and means no
     * step.
     */
    private static final int DUTY_INCREASE = 1;
    private static final int DUTY_DECREASE = 2;
    /**
     * Upper bound of duty; at angleRate it maps to an arc of about 270 degrees (66 / 0.24444444 ≈
     * 270).
     */
    public static final int MAX_DUTY = 66;
    public static final int DEFAULT_PROGRESS_BG_COLOR = 0xffffffff;

    private final float angleRate = 0.24444444f;  //duty per degree of arc.

    /**
     * Current value, 0 to MAX_DUTY when set through setDuty; the constructor takes the duty
     * attribute as is.
     */
    private int duty;

    ImageView thumbView;

    RectF thumbRect = new RectF();
    /**
     * Anchor point of the drag: set on ACTION_DOWN and moved only after a move produces a step, so
     * small moves add up until the turn passes the threshold.
     */
    float last_x;
    float last_y;
    OnDutyChangedListener listener = null;

    private int progressBgColor = DEFAULT_PROGRESS_BG_COLOR;
    private int progressBgResId = R.mipmap.ic_button_fragment_home_volume_control_progress;
    private int progressResId = R.mipmap.ic_button_fragment_home_volume_control_progressed;
    private Bitmap progressDrawable;
    private Bitmap thumbUp;
    private float mStrokeWith = 10.0f;
    Paint bgPaint = null;
    private Rect upSrc = new Rect();
    private Rect dstRect = new Rect();

    private int countGraduation = 10;

    /**
     * Both hold the square side chosen in onMeasure.
     */
    int width;
    int height;
    /**
     * Half of the thumb's measured width and height, read once on first lookup.
     */
    int thumbWidth;
    int thumbHeight;
    private PaintFlagsDrawFilter pfd;
    private Matrix matrix = new Matrix();

    /**
     * Central square inset by a third of the side on each edge, rebuilt in onMeasure.
     */
    RectF invaliArea = new RectF();
    private float arcWidth;
    private Paint mArcPaint;
    private float graduationDelta;

    public DutyCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.DutyCircleView);
        pfd = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        duty = typedArray.getInteger(R.styleable.DutyCircleView_duty, 0);
        progressBgColor =
                typedArray.getColor(R.styleable.DutyCircleView_progressBgColor, DEFAULT_PROGRESS_BG_COLOR);

        arcWidth = typedArray.getDimension(R.styleable.DutyCircleView_arcWidth, ScreenUtil.dip2px(context, 5.0f));
        graduationDelta = typedArray.getDimension(R.styleable.DutyCircleView_circleGraduationDelta, 0.0f);
        typedArray.recycle();

        this.setOnTouchListener(this);

        // A background, even a transparent one, makes this ViewGroup run onDraw, which is where
        // the arcs are drawn.
        setBackgroundColor(0x00ffffff);
        bgPaint = new Paint();
        bgPaint.setColor(Color.GRAY);
        bgPaint.setStrokeWidth(6f);

        {
            mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mArcPaint.setAntiAlias(true);
            mArcPaint.setColor(Color.parseColor("#666666"));
            mArcPaint.setAlpha(100);
            mArcPaint.setStrokeJoin(Paint.Join.ROUND);
            mArcPaint.setStrokeCap(Paint.Cap.ROUND);
            mArcPaint.setStyle(Paint.Style.STROKE);
            mArcPaint.setStrokeWidth(ScreenUtil.dip2px(context, 5.0f));
        }
    }

    /**
     * Maps 0-100 onto 0-MAX_DUTY with truncation; 50 gives 50 * 66 / 100 = 33.0, so 33, and 100
     * gives 66; results outside the range are dropped by setDuty.
     */
    public void setDutyByPercent(int progress) {
        setDuty((int) (1f * progress * MAX_DUTY / 100.0d));
    }

    public void setDuty(int duty) {
        // Values outside 0..MAX_DUTY are ignored without notice, which also stops drag steps at
        // both ends.
        if (duty < 0 || duty > MAX_DUTY) {
            return;
        }

        this.duty = duty;

        // postInvalidate redraws the arc; requestLayout makes onLayout move the thumb to the new
        // end.
        postInvalidate();
        this.requestLayout();
    }

    /**
     * The resource must be a BitmapDrawable, or the cast fails.
     */
    public void setRotateDrawableResource(int resourceId) {
        setRotateDrawable((BitmapDrawable) getContext().getResources().getDrawable(resourceId));
    }

    private void setRotateDrawable(BitmapDrawable drawable) {
        thumbUp = drawable.getBitmap();
        // Source rectangle covers the whole bitmap.
        upSrc.set(0, 0, thumbUp.getWidth(), thumbUp.getHeight());
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The filter turns on anti-aliasing and bitmap filtering for everything drawn on this
        // canvas, including the arcs.
        canvas.setDrawFilter(pfd);

        drawGraduation(canvas);

        super.onDraw(canvas);
    }

    private void drawGraduation(Canvas canvas) {
        // Inset by the 10 px stroke width plus 8 dp on each side, so the thick arc stays inside
        // the square.
        RectF rectF = new RectF(
                mStrokeWith + ScreenUtil.dip2px(mContext, 8.0f),
                mStrokeWith + ScreenUtil.dip2px(mContext, 8.0f),
                width - mStrokeWith - ScreenUtil.dip2px(mContext, 8.0f),
                height - mStrokeWith - ScreenUtil.dip2px(mContext, 8.0f)
        );
        mArcPaint.setColor(Color.parseColor("#2f3436"));
        mArcPaint.setStrokeWidth(ScreenUtil.dip2px(mContext, 5.0f));
        // Full 360-degree track ring in dark gray, 5 dp wide; the shared paint is recolored and
        // resized on every draw.
        canvas.drawArc(rectF, 0, 360, false, mArcPaint);

        // Canvas angles grow clockwise from 3 o'clock, so the red arc starts at the bottom left;
        // duty 33 sweeps about 135 degrees to the top, and 66 sweeps about 270 to the bottom right
        // at 45 degrees.
        float sweepAngle = duty / angleRate;
        mArcPaint.setColor(Color.parseColor("#FF0000"));
        mArcPaint.setStrokeWidth(ScreenUtil.dip2px(mContext, 8.0f));
        canvas.drawArc(rectF, 135, sweepAngle, false, mArcPaint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first so the thumb's measured size is ready for the lookup below.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // Forces a square using the smaller side; both fields then feed drawing, the touch math
        // and thumb placement.
        width = height = Math.min(width, height);
        setMeasuredDimension(width, height);

        if (thumbView == null) {
            thumbView = (ImageView) findViewById(R.id.circle_volume_thumb);
            thumbWidth = thumbView.getMeasuredWidth() / 2;
            thumbHeight = thumbView.getMeasuredHeight() / 2;
        }

        dstRect.set(0, 0, width, height);
        float offset = width / 3f;
        invaliArea.set(dstRect.left + offset, dstRect.top + offset, dstRect.right - offset, dstRect.bottom - offset);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Any exception during lookup or placement is printed, and the thumb is left where it was.
        try {
            if (thumbView == null) {
                thumbView = (ImageView) findViewById(R.id.circle_volume_thumb);
                thumbWidth = thumbView.getMeasuredWidth() / 2;
                thumbHeight = thumbView.getMeasuredHeight() / 2;
            }

            calculateThumbPosition();
            thumbView.layout((int) Math.ceil(thumbRect.left), (int) Math.ceil(thumbRect.top),
                    (int) Math.ceil(thumbRect.right), (int) Math.ceil(thumbRect.bottom));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unsigned angle in degrees at the view center between the old and new touch points, by the
     * law of cosines; e.g. two radii of 100 and a chord of 100 give cos 0.5, which is 60 degrees.
     * The direction comes separately from getDutyChangeDirectionByTouchPoint.
     */
    private double getRotateAngleByPosition(float oX, float oY, float nX, float nY) {
        double x = nX;
        double y = nY;
        double origin_x = oX;
        double origin_y = oY;

        float midX = width / 2f;
        float midY = height / 2f;

        double newRadius = Math.sqrt(Math.pow(x - midX, 2) + Math.pow(y - midY, 2));
        double oldRadius = Math.sqrt(Math.pow(origin_x - midX, 2) + Math.pow(origin_y - midY, 2));
        double moveDistance = Math.sqrt(Math.pow(origin_x - x, 2) + Math.pow(origin_y - y, 2));

        double cosX = (Math.pow(newRadius, 2) + Math.pow(oldRadius, 2) - Math.pow(moveDistance, 2)) / (2 * newRadius * oldRadius);
        //if rounding pushes cosX above 1 the result is NaN and the move is ignored.
        return 180 * Math.acos(cosX) / Math.PI;
    }

    /**
     * Accepts touches in the ring between 20% of the radius and the full radius; width / 2 is
     * integer division, so a width of 401 gives radius 200 and an inner limit of 40.
     */
    private boolean isValidTouchPosition(float x, float y) {
        float midX = width / 2f;
        float midY = height / 2f;

        double distance = Math.sqrt(Math.pow(x - midX, 2) + Math.pow(y - midY, 2));
        LogUtil.d("morgan_touch", "distance :" + distance + ", radius :" + (width / 2 * 0.2) + " - " + width / 2);
        return !(distance < width / 2 * 0.2) && !(distance > width / 2);
    }

    /**
     * Quadrants come from getQuadrantByPosition (on screen: 1 top right, 2 top left, 3 bottom
     * left, 4 bottom right). Crossing into the next quadrant clockwise raises duty and
     * counterclockwise lowers it. Within one quadrant the signs of the screen deltas decide; e.g.
     * in quadrant 1, moving right and down is clockwise. Diagonal jumps or mixed signs leave -1.
     */
    private int getDutyChangeDirectionByTouchPoint(float x, float y, float tX, float tY) {
        int dir = -1;
        int oQuadrant = getQuadrantByPosition(x, y);
        int tQuadrant = getQuadrantByPosition(tX, tY);
        switch (oQuadrant) {
            case 1:
                if (tQuadrant == 4) {
                    dir = DUTY_INCREASE;
                } else if (tQuadrant == 2) {
                    dir = DUTY_DECREASE;
                } else if (tQuadrant == 1) {
                    // Deltas are cast to int, so sub-pixel moves count as zero.
                    int diffX = (int) (tX - x);
                    int diffY = (int) (tY - y);
                    LogUtil.d("morgan_touch", "in same quadrant 1, deltaX = " + diffX + ", deltaY = " + diffY);
                    if (diffX > 0 && diffY >= 0) {
                        dir = DUTY_INCREASE;
                    } else if (diffY < 0 && diffX <= 0) {
                        dir = DUTY_DECREASE;
                    }
                }
                break;
            case 2:
                if (tQuadrant == 1) {
                    dir = DUTY_INCREASE;
                } else if (tQuadrant == 3) {
                    dir = DUTY_DECREASE;
                } else if (tQuadrant == 2) {
                    int diffX = (int) (tX - x);
                    int diffY = (int) (tY - y);
                    LogUtil.d("morgan_touch", "in same quadrant 2, deltaX = " + diffX + ", deltaY = " + diffY);
                    if (diffX > 0 && diffY <= 0) {
                        dir = DUTY_INCREASE;
                    } else if (diffY > 0 && diffX <= 0) {
                        dir = DUTY_DECREASE;
                    }
                }
                break;
            case 3:
                if (tQuadrant == 2) {
                    dir = DUTY_INCREASE;
                } else if (tQuadrant == 4) {
                    dir = DUTY_DECREASE;
                } else if (tQuadrant == 3) {
                    int diffX = (int) (tX - x);
                    int diffY = (int) (tY - y);
                    LogUtil.d("morgan_touch", "in same quadrant 3, deltaX = " + diffX + ", deltaY = " + diffY);
                    if (diffX < 0 && diffY <= 0) {
                        dir = DUTY_INCREASE;
                    } else if (diffY > 0 && diffX >= 0) {
                        dir = DUTY_DECREASE;
                    }
                }
                break;
            case 4:
                if (tQuadrant == 3) {
                    dir = DUTY_INCREASE;
                } else if (tQuadrant == 1) {
                    dir = DUTY_DECREASE;
                } else if (tQuadrant == 4) {
                    int diffX = (int) (tX - x);
                    int diffY = (int) (tY - y);
                    LogUtil.d("morgan_touch", "in same quadrant 4, deltaX = " + diffX + ", deltaY = " + diffY);
                    if (diffX < 0 && diffY >= 0) {
                        dir = DUTY_INCREASE;
                    } else if (diffY < 0 && diffX >= 0) {
                        dir = DUTY_DECREASE;
                    }
                }
                break;
        }
        return dir;
    }

    /**
     * Flips y so that quadrants follow math axes, with points above the center positive.
     */
    private int getQuadrantByPosition(float x, float y) {
        float midX = width / 2f;
        float midY = height / 2f;

        double quadrantX = x - midX;
        double quadrantY = height - y - midY;
        return getQuadrant(quadrantX, quadrantY);
    }

    /**
     * Counterclockwise angle in degrees, 0 to 360, of a point around the center with y up; asin
     * alone covers -90..90, so quadrants 2 and 3 use 180 minus it and quadrant 4 adds 360.
     */
    private double getAngle(double nX, double nY) {
        double quadrantX = nX - width / 2.0d;
        double quadrantY = height - nY - height / 2.0d;
        int quadrant = getQuadrant(quadrantX, quadrantY);
        switch (quadrant) {
            case 1:
                return 180 * Math.asin(quadrantY / Math.hypot(quadrantX, quadrantY)) / Math.PI;
            case 2:
            case 3:
                return 180 - 180 * Math.asin(quadrantY / Math.hypot(quadrantX, quadrantY)) / Math.PI;
            case 4:
                return 360 + 180 * Math.asin(quadrantY / Math.hypot(quadrantX, quadrantY)) / Math.PI;
            default:
                return 0;
        }
    }

    /**
     * Angles strictly between 240 and 300, the gap at the bottom, give -1. Others are measured
     * clockwise from 225, with angles above 225 first wrapped below zero; 225 gives 0, and 90
     * gives 135 * 0.24444444 ≈ 32.99999, truncated to 32.
     */
    private int angle2percent(double angle) {
        if (angle < 300 && angle > 240) {
            return -1;
        }

        //225 - 360 - 135
        return (int) (Math.abs((angle > 225 ? angle - 360 : angle) - 225) * angleRate);
    }

    /**
     * Places the thumb on the circle at the end of the progress arc,
     * which starts at 135 degrees and sweeps duty / angleRate degrees.
     */
    private void calculateThumbPosition() {
        //sweep angle of progress
        double pAngle = duty / angleRate;

        //angle of thumb
        double tAngle = pAngle + 135;
        // Keeps the angle within 0..360; cos and sin give the same point either way.
        if (tAngle > 360) {
            tAngle = tAngle - 360;
        }

        float gap = 0.95f;
        // thumbWidth already holds half the thumb width, so this subtracts a quarter of it, and
        // the 0.95 pulls the thumb slightly inward. E.g. a side of 400 and a 40 px thumb give (200
        // - 10) * 0.95 = 180.5; duty 33 puts the angle at 270, so the thumb centers at (200,
        // 19.5), top middle.
        double radius = ((width / 2f) - (thumbWidth / 2)) * gap;

        float xPoint = width / 2f + ((float) (radius * Math.cos(Math.toRadians(tAngle))));
        float yPoint = height / 2f + ((float) (radius * Math.sin(Math.toRadians(tAngle))));

        LogUtil.d("test", "xPoint = " + xPoint + ", yPoint = " + yPoint + ", width :" + thumbWidth);
        // Half sizes on each side give a rectangle the size of the full measured thumb.
        thumbRect.left = xPoint - thumbWidth;
        thumbRect.right = xPoint + thumbWidth;
        thumbRect.top = yPoint - thumbHeight;
        thumbRect.bottom = yPoint + thumbHeight;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();

        // Touches outside the ring still report the current duty and are declined by returning
        // false.
        if (!isValidTouchPosition(x, y)) {
            if (listener != null) {
                listener.onDutyProgressChanged(duty);
            }
            LogUtil.i("morgan_touch", "无效区域");
            return false;
        }

        int operation = motionEvent.getAction();
        switch (operation) {
            case MotionEvent.ACTION_DOWN:
                last_x = x;
                last_y = y;
                LogUtil.i("morgan_touch", "action down(" + last_x + "," + last_y);
                break;
            case MotionEvent.ACTION_MOVE:
                // A jump of more than 150 px on either axis since the anchor counts as a broken
                // drag: the duty is reported unchanged and the anchor stays.
                if (Math.abs(x - last_x) > 150 || Math.abs(y - last_y) > 150) {
                    LogUtil.i("morgan_touch", "滑动不连续");
                    if (listener != null) {
                        listener.onDutyProgressChanged(duty);
                    }
                    return false;
                }
                double rotateAngle = getRotateAngleByPosition(last_x, last_y, x, y);
                LogUtil.d("morgan_touch", "rotate :" + rotateAngle);
                // Compares the turn in degrees with angleRate, so about a quarter degree of
                // rotation makes one step; each move event steps by at most one.
                if (rotateAngle > angleRate) {
                    LogUtil.d("morgan_touch", "origin :(" + last_x + "," + last_y + ") new :（" + x + "," + y + ")");
                    int dutyChangeDirection = getDutyChangeDirectionByTouchPoint(last_x, last_y, x, y);
                    int dutyDelta = 0;
                    if (dutyChangeDirection == DUTY_INCREASE) {
                        dutyDelta = 1;
                    } else if (dutyChangeDirection == DUTY_DECREASE) {
                        dutyDelta = -1;
                    }

                    // At either end setDuty ignores the step, but the listener still gets the
                    // unchanged value.
                    setDuty(duty + dutyDelta);
                    LogUtil.i("morgan_touch", "滑动 " + duty);

                    if (listener != null) {
                        listener.onDutyProgressChanged(duty);
                    }

                    last_x = x;
                    last_y = y;

                    // Places the thumb right away, in addition to the relayout that setDuty
                    // requests.
                    calculateThumbPosition();
                    thumbView.layout((int) Math.ceil(thumbRect.left), (int) Math.ceil(thumbRect.top),
                            (int) Math.ceil(thumbRect.right), (int) Math.ceil(thumbRect.bottom));

                }
                return false;
            // Lift reports the final duty, then falls through to return true.
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onDutyProgressChanged(duty);
                }
            default:
        }
        return true;
    }

    public void setOnDutyChangedListener(OnDutyChangedListener listener) {
        this.listener = listener;
    }

    public interface OnDutyChangedListener {
        void onDutyProgressChanged(int duty);
    }

    /**
     * Points on an axis go to quadrant 1, 2 or 4: x = 0 counts as right and y = 0 as up.
     */
    private static int getQuadrant(double x, double y) {
        if (x >= 0) {
            return y >= 0 ? 1 : 4;
        } else {
            return y >= 0 ? 2 : 3;
        }
    }
}
