/*
 * Draws an equalizer graph: a framed box with a zero-gain line, vertical grid lines at fixed
 * frequencies, an optional red marker for the control point being adjusted, and one smoothed
 * frequency-response curve per supplied channel. Frequency maps to x on a log scale from 20 Hz to
 * 20 kHz, and gain maps to y on a split scale from +15 dB at the top to -20 dB at the bottom.
 * onMeasure sets mWidth and mHeight, onLayout derives the frame from them, and onDraw reads both
 * along with the data that setCurveData and setCurrControlFreq store.
 */
package com.cyvotra.gsound.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.utils.LogUtil;
import com.cyvotra.gsound.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class EqualizerView2 extends View {
    private static final String TAG = EqualizerView2.class.getSimpleName();

    private int mWidth;
    private int mHeight;

    private Context mContext;
    private Paint mLinePaint = new Paint();
    private Paint mRedLinePaint = new Paint();
    private Paint mTextPaint = new Paint();
    private Paint mCurvePaint = new Paint();
    private Paint mCurvePaint2 = new Paint();
    private RectF mBoxValues;

    private float currControlFreq = 0;
    private int currMinFreq;
    private int currMaxFreq;

    private float marginLeft = 0;
    private float marginRight = 0;
    private float marginBottom = 0;
    private float marginTop = 0;

    private float mCenterLineY;

    private int maxBoxGain = 15;
    private int minBoxGain = -20;

    /**
     * Frequencies in Hz where grid lines are drawn, spanning 20 Hz to 10 kHz.
     */
    private int[] mVerticalName = new int[]{20, 50, 100, 200, 500, 1000, 2000, 5000, 10000};

    private List<double[][]> mCurveDataList = new ArrayList<>();
    private List<Path> pathList = new ArrayList<>();

    public EqualizerView2(Context context) {
        this(context, null);
    }

    public EqualizerView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    {
        marginLeft = 0;
        marginRight = 0;
    }

    public EqualizerView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Forces a software layer, so this view is drawn without hardware acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        initView(context);
    }

    public void initView(Context context) {
        mContext = context;

        mLinePaint.setColor(Color.GRAY);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2);
        mLinePaint.setAntiAlias(true);

        mRedLinePaint.setColor(Color.RED);
        mRedLinePaint.setStyle(Paint.Style.STROKE);
        mRedLinePaint.setStrokeWidth(2);
        mRedLinePaint.setAntiAlias(true);

        mTextPaint.setColor(Color.GRAY);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(UiUtils.dip2px(mContext, 9));

        mCurvePaint.setColor(mContext.getResources().getColor(R.color.main_color));
        mCurvePaint.setAntiAlias(true);
        mCurvePaint.setStyle(Paint.Style.STROKE);
        mCurvePaint.setStrokeCap(Paint.Cap.ROUND);
        mCurvePaint.setStrokeWidth(5);

        mCurvePaint2.setColor(Color.GRAY);
        mCurvePaint2.setAntiAlias(true);
        mCurvePaint2.setStyle(Paint.Style.STROKE);
        mCurvePaint2.setStrokeCap(Paint.Cap.ROUND);
        mCurvePaint2.setStrokeWidth(5);

        mBoxValues = new RectF();

        // Eight reusable paths, one per curve, indexed by curve position in onDraw, so
        // setCurveData must supply no more than eight curves.
        pathList.add(new Path());
        pathList.add(new Path());
        pathList.add(new Path());
        pathList.add(new Path());
        pathList.add(new Path());
        pathList.add(new Path());
        pathList.add(new Path());
        pathList.add(new Path());
    }

    /**
     * The frequency and gain lists are paired by index, and each gain array must be at least as
     * long as its frequency array; either list being empty leaves the previous data untouched.
     */
    public void setCurveData(List<double[]> frequency, List<double[]> gain, float currControlFreq, int currMinFreq, int currMaxFreq) {
        if (frequency.isEmpty() || gain.isEmpty()) {
            return;
        }

        this.currMinFreq = currMinFreq;
        this.currMaxFreq = currMaxFreq;

        // Builds a fresh list and swaps it in whole, so onDraw never sees a partly filled list.
        List<double[][]> mCurveDataList = new ArrayList<>();
        for (int i = 0; i < frequency.size(); i++) {
            double[] f = frequency.get(i);
            double[] g = gain.get(i);
            double[][] data = new double[2][f.length];

            for (int j = 0; j < f.length; j++) {
                data[0][j] = f[j];
                data[1][j] = g[j];
            }

            mCurveDataList.add(data);
        }

        this.mCurveDataList = null;
        this.mCurveDataList = mCurveDataList;

        this.currControlFreq = currControlFreq;
        // postInvalidate requests a redraw from any thread, unlike setCurrControlFreq, which uses
        // invalidate and so must run on the UI thread.
        postInvalidate();
    }

    public void setCurrControlFreq(float freq) {
        LogUtil.d(TAG, "setCurrControlFreq() currControlFreq=" + freq);

        this.currControlFreq = freq;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        LogUtil.d(TAG, "onDraw");

        canvas.drawRect(mBoxValues, mLinePaint);

        mCenterLineY = (mHeight - marginBottom) * maxBoxGain / (maxBoxGain - minBoxGain);
        canvas.drawLine(marginLeft, mCenterLineY, mWidth - marginRight, mCenterLineY, mLinePaint);
        for (int i = 0; i < mVerticalName.length; i++) {
            float x = getRelativelyX(mVerticalName[i]);

            // 画竖线
            canvas.drawLine(x, marginTop, x, mHeight - marginBottom, mLinePaint);
        }

        // 如果当前的曲线数据为空，直接返回
        if (mCurveDataList.isEmpty()) {
            return;
        }

        // 当前正在调节的控制点
        if (currControlFreq >= 20) {
            float x = getRelativelyX(currControlFreq);
            canvas.drawLine(x, marginTop, x, mHeight - marginBottom, mRedLinePaint);
        }

        // 曲线起始结束点
        float startX = currMinFreq == 20 ? marginLeft + 2 : getRelativelyX(currMinFreq);
        float endX = currMaxFreq == 20000 ? mWidth - marginRight - 2 : getRelativelyX(currMaxFreq);

        // Highlights the selected frequency range along the bottom edge in the main curve colour.
        canvas.drawLine(startX, mHeight - marginBottom, endX, mHeight - marginBottom, mCurvePaint);

        // 画FreqGain通道曲线
        for (int i = 0; i < mCurveDataList.size(); ++i) {
            pathList.get(i).reset();

            double[][] data = this.mCurveDataList.get(i);
            int maxLength = data[0].length;

            // 20000 serves as a "no point yet" sentinel, so the first valid point starts the path
            // with moveTo.
            float lastX = 20000, lastY = 20000;
            // Walks the points from the last index down to the first.
            for (int j = maxLength - 1; j >= 0; --j) {
                double tempFreq = 0;
                double tempGain;

                // True only when the frequency lies in 20..20000; for example 10 gives max 20 and
                // min 10, which differ, so tempFreq stays 0 and the point is skipped.
                if (Math.max(20, data[0][j]) == Math.min(data[0][j], 20000)) {
                    tempFreq = data[0][j];
                }

                tempGain = data[1][j];

                if (tempFreq != 0) {
                    float x = getRelativelyX((float) tempFreq);
                    float y = getRelativelyY((float) tempGain);

                    if (x >= marginLeft) {
                        if (lastX == 20000 && lastY == 20000) {
                            pathList.get(i).moveTo(x, y);
                            lastX = x;
                            lastY = y;
                        } else {
                            // Uses the previous point as the control and the midpoint as the end,
                            // smoothing the polyline; for example lastX 100 and x 140 end the
                            // segment at 120.
                            float cX = (x + lastX) / 2;
                            float cY = (y + lastY) / 2;

                            pathList.get(i).quadTo(lastX, lastY, cX, cY);
                            lastX = cX;
                            lastY = cY;
                        }
                    }
                }
            }

            // The last curve is drawn in the main colour and earlier ones in grey.
            if (i == mCurveDataList.size() - 1) {
                canvas.drawPath(pathList.get(i), mCurvePaint);
            } else {
                canvas.drawPath(pathList.get(i), mCurvePaint2);
            }
        }
    }

    /**
     * 算出相对于频率的合适位置
     */
    private float getRelativelyX(float f) {
        // Log scale: for width 1000 with no margins, 200 Hz gives log10(200) - log10(20) = 1, out
        // of a span of 3, so x is about 333.
        double x = Math.log10(f) - Math.log10(20);

        return (float) (marginLeft + x * (mWidth - marginLeft - marginRight) / (Math.log10(20000) - Math.log10(20)));
    }

    /**
     * 获取相对Y坐标值
     */
    private float getRelativelyY(float y) {
        float relativelyY = mCenterLineY;
        float mTotalBottom = mHeight - marginBottom;

        if (y > 0) {
            // Positive gain scales linearly from the centre line up to y 5 at +15 dB; with the
            // centre at 150, +6 dB gives 145 * 9 / 15 + 5 = 92.
            relativelyY = (mCenterLineY - 5) * (15 - y) / 15 + 5;
        } else if (y < 0) {
            // Negative gain scales linearly from the centre line down to the bottom at -20 dB;
            // with the centre at 150 and the bottom at 350, -10 dB gives 150 + 10 * 200 / 20 =
            // 250.
            relativelyY += -y * (mTotalBottom - mCenterLineY) / 20;
        } else if (y == 0) {
            relativelyY = mCenterLineY;
        } else {
            // Reached only for NaN, which maps to the top edge.
            relativelyY = 0;
        }

        return relativelyY;
    }

    private String getShowName(int index) {
        int name = mVerticalName[index];
        // Frequencies of 1000 and above drop their last three digits and gain a k suffix, so 2000
        // becomes 2k.
        if (name >= 1000) {
            return String.valueOf(name).substring(0, String.valueOf(name).length() - 3) + "k";
        } else {
            return String.valueOf(name);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);

        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        // These sizes feed every coordinate computed in onLayout and onDraw.
        if (wSpecMode == MeasureSpec.EXACTLY && hSpecMode == MeasureSpec.EXACTLY) {
            // 精确测量，设置实际的尺寸
            mWidth = wSpecSize;
            mHeight = hSpecSize;
        } else {
            // 非精确测量，即AT_MOST，高度不能超出子View所在的容器，UNSPECIFIED,不知道高度
            mWidth = getSuggestedMinimumWidth(); // 返回View的建议最小宽度
            mWidth = mWidth == 0 ? getDefaultWidth() : mWidth; // 最小宽度为0，设置默认宽度

            // In the non-exact case the height also falls back to the smaller screen dimension
            // when no minimum is suggested.
            mHeight = getSuggestedMinimumHeight();
            mHeight = mHeight == 0 ? getDefaultWidth() : mHeight;
        }

        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        float l = marginLeft;
        float t = marginTop;
        float r = mWidth - marginRight;
        float b = mHeight - marginBottom;

        // The frame depends on mWidth and mHeight, so it is valid only after onMeasure has run.
        mBoxValues.set(l, t, r, b);
    }

    private int getDefaultWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        // Taking the smaller of the two screen dimensions keeps the fallback size within the
        // screen in either orientation.
        return Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
    }
}
