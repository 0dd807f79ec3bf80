/*
 * Draws an equalizer response chart: a grid with a logarithmic frequency axis from 20 Hz to 20
 * kHz, a linear decibel axis from minValue to maxValue, and one response curve and one speaker
 * curve per output channel. setCurveData and setSpkCurveData copy the caller's arrays into
 * per-channel two-row tables and request a redraw. onMeasure fixes the view size and box height,
 * and onLayout stores the box rectangle. onDraw then draws grid lines, axis labels and curves in
 * that order, so measure and layout must run before drawing gives sensible output. Every drawing
 * step maps data through getRelativelyX and getRelativelyY, which share the margins and box size.
 */
package com.cyvotra.gsound.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.manager.ProfileManager;
import com.cyvotra.gsound.utils.LogUtil;
import com.cyvotra.gsound.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class EqualizerIRCView extends View {
    private static final String TAG = EqualizerIRCView.class.getSimpleName();
    private Context mContext;

    /**
     * mWidth and mHeight are the measured view size; boxHeight is the plot height between the top
     * and bottom margins and drives all vertical positions.
     */
    private float mWidth, mHeight, boxWidth, boxHeight;

    //线条画笔
    private Paint mLinePaint = new Paint();
    // 文字画笔
    private Paint mTextPaint = new Paint();

    /**
     * One stroke paint per output channel, indexed by channel: the first list is for the response
     * curves and the second for the speaker curves.
     */
    private List<Paint> curvePaintList = new ArrayList<>();
    private List<Paint> curveSpkPaintList = new ArrayList<>();


    /**
     * Colors by channel index; initView reads entry i for each channel, so the channel count must
     * not exceed these eight entries.
     */
    private int[] chTextColorRes = new int[]{
            R.color.irc_color_ch1,
            R.color.irc_color_ch2,
            R.color.irc_color_ch3,
            R.color.irc_color_ch4,
            R.color.irc_color_ch5,
            R.color.irc_color_ch6,
            R.color.irc_color_ch7,
            R.color.irc_color_ch8,
    };

    private RectF mBoxValues;

    //关于marg的
    private float marginLeft = 0, marginRight = 0, marginBottom = 0, marginTop = 0;
    /**
     * Y of the 0 dB line, recomputed in each onDraw from the current boxHeight.
     */
    private float mCenterLineY;//0默认在中间

    //分贝范围
    private int maxValue = 20;
    private int minValue = -20;

    //频率范围
    private int[] mVerticalName;

    /**
     * Each entry is a float[2][n] table for one channel, with frequencies in row 0 and magnitudes
     * in row 1, or null when that channel has no data; the index matches the paint and path lists.
     */
    private List<float[][]> mCurveDataList = new ArrayList<>();//曲线
    private List<float[][]> mSpkCurveDataList = new ArrayList<>();//扬声器曲线
    private List<Path> pathList = new ArrayList<>();//曲线Path
    private List<Path> pathSpkList = new ArrayList<>();//扬声器曲线Path

    public EqualizerIRCView(Context context) {
        this(context, null);
    }

    public EqualizerIRCView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EqualizerIRCView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initView(context);
    }

    public void initView(Context mContext) {
        this.mContext = mContext;
        // Frequencies in Hz that get a vertical grid line and an axis label in drawLines.
        mVerticalName = new int[] {
                20, 30, 50, 100, 200, 300, 500, 1000, 2000, 3000, 5000, 10000
        };
        mLinePaint.setColor(mContext.getResources().getColor(R.color.appSubColor));
        mLinePaint.setStyle(Style.STROKE);
        mLinePaint.setStrokeWidth(1.5f);
        mLinePaint.setAntiAlias(true);

        mTextPaint.setColor(mContext.getResources().getColor(R.color.appSubColor));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(UiUtils.dip2px(mContext, 9));

        mBoxValues = new RectF();

        // Margins in pixels leave room for the dB labels on the left and the frequency labels
        // below the box.
        marginLeft = UiUtils.dip2px(mContext, 22);
        marginRight = UiUtils.dip2px(mContext, 10);
        marginBottom = UiUtils.dip2px(mContext, 20);
        marginTop = UiUtils.dip2px(mContext, 5);

        curvePaintList.clear();
        pathList.clear();
        // Builds one paint and one path per output channel, so drawCurveChart can index them by
        // the same channel number as the data lists.
        for (int i = 0; i < ProfileManager.getInstance().OUT_CHANNEL_NUMBER; i++) {
            Paint paint = new Paint();
            paint.setColor(mContext.getResources().getColor(chTextColorRes[i]));
            paint.setAntiAlias(true);
            paint.setStyle(Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(5);
            curvePaintList.add(paint);
            pathList.add(new Path());
        }

        curveSpkPaintList.clear();
        pathSpkList.clear();
        for (int i = 0; i < ProfileManager.getInstance().OUT_CHANNEL_NUMBER; i++) {
            Paint paint = new Paint();
            paint.setColor(mContext.getResources().getColor(chTextColorRes[i]));
            paint.setAntiAlias(true);
            paint.setStyle(Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(5);
            curveSpkPaintList.add(paint);
            pathSpkList.add(new Path());
        }
    }

    /**
     * 设置曲线数据
     */
    public void setCurveData(List<float[]> listX, List<float[]> listY) {
        // An empty list on either side leaves the previously set curves in place and skips the
        // redraw.
        if (listX.isEmpty() || listY.isEmpty()) {
            return;
        }
        mCurveDataList.clear();

        for (int i = 0; i < listX.size(); i++) {
            float[] mCurrentLineX = listX.get(i);
            float[] mCurrentLineY = listY.get(i);
            // A null placeholder keeps later channels at their own index, and drawCurveChart skips
            // null entries. listY must have an entry for each X entry, and each Y array must be at
            // least as long as its X array.
            if (null == mCurrentLineX || mCurrentLineX.length == 0) {
                mCurveDataList.add(null);
                continue;
            }
            // Values are copied into a fresh table, so later changes to the caller's arrays do not
            // reach the chart.
            float[][] curveData = new float[2][mCurrentLineX.length];
            for (int j = 0; j < mCurrentLineX.length; j++) {
                curveData[0][j] = mCurrentLineX[j];
                curveData[1][j] = mCurrentLineY[j];
            }
            mCurveDataList.add(curveData);
        }
        LogUtil.d(TAG, "setCurveData()");
        invalidate();

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 扬声器频率回应曲线
     */
    public void setSpkCurveData(List<float[]> listX, List<float[]> listY) {
        if (listX.isEmpty() || listY.isEmpty()) {
            return;
        }
        // Same copy as setCurveData, into the speaker list; empty input again leaves the old
        // speaker curves.
        mSpkCurveDataList.clear();

        for (int i = 0; i < listX.size(); i++) {
            float[] mCurrentLineX = listX.get(i);
            float[] mCurrentLineY = listY.get(i);
            if (null == mCurrentLineX || mCurrentLineX.length == 0) {
                mSpkCurveDataList.add(null);
                continue;
            }
            float[][] curveData = new float[2][mCurrentLineX.length];
            for (int j = 0; j < mCurrentLineX.length; j++) {
                curveData[0][j] = mCurrentLineX[j];
                curveData[1][j] = mCurrentLineY[j];
            }
            mSpkCurveDataList.add(curveData);
        }
        LogUtil.d(TAG, "setSplCurveData()");
        invalidate();

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtil.d(TAG, "onDraw");

        // With the default range of 20 to -20 this is marginTop + boxHeight * 20 / 40, the
        // vertical middle of the box.
        mCenterLineY = marginTop + boxHeight * maxValue / (maxValue - minValue);

        drawLines(canvas);
        drawText(canvas); //文字
        drawCurveChart(canvas);
    }


    /**
     * 画文字
     */
    private void drawText(Canvas canvas) {
        //左边纵坐标文字

        canvas.drawText("20k",
                mWidth - marginRight - UiUtils.dip2px(mContext, 10),
                mHeight - marginBottom + UiUtils.dip2px(mContext, 12), mTextPaint);

        canvas.drawText(String.valueOf(maxValue),
                UiUtils.dip2px(mContext, 6),
                marginTop + UiUtils.dip2px(mContext, 6), mTextPaint);
        canvas.drawText("0dB",
                UiUtils.dip2px(mContext, 3),
                mCenterLineY + UiUtils.dip2px(mContext, 3), mTextPaint);
        canvas.drawText(String.valueOf(minValue),
                UiUtils.dip2px(mContext, 6),
                mHeight - marginBottom, mTextPaint);
        // The 10 and -10 labels line up with the quarter and three-quarter grid lines, since 2/8
        // and 6/8 equal 1/4 and 3/4; the small dp offsets place each baseline near its line.
        canvas.drawText("10",
                UiUtils.dip2px(mContext, 6),
                marginTop + boxHeight * (2f / 8f) + UiUtils.dip2px(mContext, 3), mTextPaint);
        canvas.drawText("-10",
                UiUtils.dip2px(mContext, 6),
                marginTop + boxHeight * (6f / 8f) + UiUtils.dip2px(mContext, 3), mTextPaint);
    }


    /**
     * 画线条
     */
    private void drawLines(Canvas canvas) {

        //画box
        canvas.drawRect(mBoxValues, mLinePaint);

        //中间0分贝线条
        canvas.drawLine(marginLeft, mCenterLineY, mWidth - marginRight, mCenterLineY, mLinePaint);
        //10，-10分贝线条
        canvas.drawLine(marginLeft, marginTop + boxHeight * (1f / 4f), mWidth - marginRight, marginTop + boxHeight * (1f / 4f), mLinePaint);
        // The quarter lines stand for 10 and -10 dB because getRelativelyY maps 10 to marginTop +
        // boxHeight * 10 / 40.
        canvas.drawLine(marginLeft, marginTop + boxHeight * (3f / 4f), mWidth - marginRight, marginTop + boxHeight * (3f / 4f), mLinePaint);

        int i = 0;
        while (i < mVerticalName.length) {
            float relativelyX = getRelativelyX(mVerticalName[i]);
            canvas.drawLine(relativelyX, marginTop, relativelyX, mHeight - marginBottom, mLinePaint);
            // Each label is shifted left by 6 dp so that it sits roughly under its line.
            canvas.drawText(getShowName(i),
                    relativelyX - UiUtils.dip2px(mContext, 6),
                    mHeight - marginBottom + UiUtils.dip2px(mContext, 12), mTextPaint);

            i++;
        }
    }

    /**
     * 画曲线
     *
     * @param canvas 画布
     */
    private void drawCurveChart(Canvas canvas) {
        // With no response data nothing is drawn, even if speaker data was set.
        if(mCurveDataList.isEmpty()) {
            return;
        }

        // The loop bound comes from the response list, while the same i indexes the speaker data
        // and both path lists, so those must each hold at least as many entries.
        for (int i = 0; i < mCurveDataList.size(); i++) {
            pathList.get(i).reset();
            pathSpkList.get(i).reset();

            //画回频曲线
            float[][] curveData = mCurveDataList.get(i);
            if (curveData != null) {

                // 20000 in both coordinates marks that no point has been placed yet, so the first
                // kept point starts the path with moveTo.
                float startX = 20000;
                float startY = 20000;
                // Walks the points from the last to the first.
                for (int j = curveData[0].length - 1; j >= 0; j--) {
                    float endX;
                    // The two sides are equal only when the frequency lies within 20 to 20000 Hz.
                    // For 10 Hz, max gives 20 and min gives 10, so endX becomes 0 and the point is
                    // skipped; for 100 Hz both give 100 and the point is kept.
                    if (Math.max(20, curveData[0][j]) == Math.min(curveData[0][j], 20000)) {
                        endX = curveData[0][j];
                    } else {
                        endX = 0;
                    }
                    float endY = curveData[1][j];
                    if (endX == 0) {
                        continue;
                    }
                    endX = getRelativelyX(endX);
                    endY = getRelativelyY(endY);

                    // Skip points that fall left of the chart box.
                    if (endX < marginLeft) {
                        continue;
                    }

                    // After the first point, each segment uses the previous stored point as the
                    // control point and the midpoint to the new point as its end, and that
                    // midpoint becomes the next control point.
                    if (startX == 20000 && startY == 20000) {
                        pathList.get(i).moveTo(endX, endY);
                    } else {
                        // We draw the bezier curve by using the last point as control point.  This way we get a
                        // relatively smooth line.
                        endX = (startX + endX) / 2;
                        // When the last point processed is exactly 20 Hz, the curve end is pinned
                        // to the left edge of the box instead of stopping at the midpoint.
                        if (j == 0 && curveData[0][j] == 20) {
                            endX = marginLeft;
                        }
                        endY = (startY + endY) / 2;
                        pathList.get(i).quadTo(startX, startY, endX, endY);
                    }

                    startX = endX;
                    startY = endY;
                }

                canvas.drawPath(pathList.get(i), curvePaintList.get(i));
            }


            //画扬声器曲线
            float[][] curveSpkData = mSpkCurveDataList.get(i);
            if (curveSpkData != null) {

                float startX = 20000;
                float startY = 20000;

                float endX;
                float endY;

                // The speaker curve walks forward and only drops points at exactly 0 Hz, with no
                // range check on the frequency.
                for (int j = 0; j < curveSpkData[1].length; j++) {

                    endX = curveSpkData[0][j];
                    endY = curveSpkData[1][j];

                    if (endX == 0) {
                        continue;
                    }

                    endX = getRelativelyX(endX);
                    endY = getRelativelyY(endY);

                    if (startX == 20000 && startY == 20000) {
                        pathSpkList.get(i).moveTo(endX, endY);
                    } else {
                        // We draw the bezier curve by using the last point as control point.  This way we get a
                        // relatively smooth line.
                        endX = (startX + endX) / 2;
                        if (j == 0 && curveSpkData[0][j] == 20) {
                            endX = marginLeft;
                        }
                        endY = (startY + endY) / 2;
                        pathSpkList.get(i).quadTo(startX, startY, endX, endY);
                    }

                    startX = endX;
                    startY = endY;
                }

                canvas.drawPath(pathSpkList.get(i), curveSpkPaintList.get(i));
            }
        }

    }


    private float getRelativelyX(float frequency) {
        // Log scale: with plot width w = mWidth - marginLeft - marginRight, 20 Hz maps to
        // marginLeft, 200 Hz to marginLeft + w / 3, 2000 Hz to marginLeft + 2w / 3 and 20000 Hz to
        // the right edge of the box.
        return (float) ((Math.log10(frequency) - Math.log10(20)) * (mWidth - marginLeft - marginRight) / (Math.log10(20000) - Math.log10(20)) + marginLeft);
    }

    private float getRelativelyY(float magnitude) {
        // Linear dB scale with maxValue at the top: 20 dB gives marginTop, 0 dB half the box lower
        // and -20 dB the bottom of the box.
        return marginTop + (boxHeight * (maxValue - magnitude)) / (maxValue - minValue);
    }

    private String getShowName(int i) {
        int freq = mVerticalName[i];
        //判断要不要 K
        if(freq >= 1000) {
            // Drops the last three digits, so 2000 becomes "2k" and 10000 becomes "10k".
            return String.valueOf(freq).substring(0, String.valueOf(freq).length() - 3) + "k";
        } else {
            return String.valueOf(freq);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // The view takes the given size only when both dimensions are fixed. Otherwise it uses the
        // suggested minimum and falls back to getDefaultWidth for each dimension left at 0, so a
        // fallback height equals that same width value.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            mWidth = width;
            mHeight = height;
        } else {
            mWidth = getSuggestedMinimumWidth();
            mWidth = mWidth == 0 ? getDefaultWidth() : mWidth;
            mHeight = getSuggestedMinimumHeight();
            mHeight = mHeight == 0 ? getDefaultWidth() : mHeight;
        }

        // The box sizes are truncated to whole pixels.
        boxWidth = (int) (mWidth - marginLeft - marginRight);
        boxHeight = (int) (mHeight - marginTop - marginBottom);

        setMeasuredDimension((int) mWidth, (int) mHeight);//调用这个方法存储高宽
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        float l = marginLeft;
        float t = marginTop;
        float r = mWidth - marginRight;
        float b = mHeight - marginBottom;

        // This is the plot box drawn by drawLines; it depends on mWidth and mHeight from the
        // preceding measure pass.
        mBoxValues.set(l, t, r, b);

    }

    /**
     * 获取默认的宽度
     */
    private int getDefaultWidth() {
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Takes the smaller of the screen's pixel width and height, so the fallback size fits
        // either orientation.
        return Math.min(outMetrics.widthPixels, outMetrics.heightPixels);

    }

}
