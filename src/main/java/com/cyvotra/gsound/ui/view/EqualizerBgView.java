/*
 * Draws only the text labels of an equalizer chart, with no grid lines. onMeasure fixes mWidth and
 * mHeight. onDraw then uses them to place frequency labels below the plotting area at log10
 * positions, and the maximum, zero and minimum gain labels down the left edge. Margins are set in
 * the constructor and in initView before any measure, and onLayout stores the plotting box in
 * mBoxValues.
 */
package com.cyvotra.gsound.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.cyvotra.gsound.utils.LogUtil;
import com.cyvotra.gsound.utils.UiUtils;

/**
 * Background grid labels for an equalizer: log frequency from 20 Hz to 20 kHz across, and
 * maxBoxGain down to minBoxGain vertically.
 */
public class EqualizerBgView extends View {
    private static final String TAG = "EqualizerBgView";

    private Paint mTextPaint = new Paint();

    private Context mContext;

    private int mWidth;
    private int mHeight;

    /**
     * 设置坐标系的边距
     */
    private float marginLeft = 0;
    private float marginRight = 0;
    private float marginBottom = 0;
    private float marginTop = 5;

    private int maxBoxGain = 15;
    private int minBoxGain = -20;

    private int[] mVerticalName = {20, 50, 100, 200, 500, 1000, 2000, 5000, 10000};

    private float mCenterLineY;

    private RectF mBoxValues;

    /**
     * All constructors chain here, so the margins and the text paint are set up whichever one is
     * used.
     */
    public EqualizerBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        marginLeft = UiUtils.dip2px(context, 22);
        marginRight = UiUtils.dip2px(context, 15);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initView(context);
    }

    public EqualizerBgView(Context context) {this(context, null);}

    public EqualizerBgView(Context context, AttributeSet attrs) {this(context, attrs, 0);}

    public void initView(Context mContext) {

        this.mContext = mContext;
        mTextPaint.setColor(Color.GRAY);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(UiUtils.dip2px(mContext, 9));
        mBoxValues = new RectF();
        marginBottom = UiUtils.dip2px(mContext, 20);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtil.d(TAG, "onDraw");
        // Zero sits maxBoxGain / (maxBoxGain - minBoxGain) = 15/35 of the way down the area above
        // marginBottom; 240 px there puts it at about 102.9 px.
        mCenterLineY = (mHeight - marginBottom) * maxBoxGain / (maxBoxGain - minBoxGain);

        // Each label is shifted 6 dp left of its frequency's x and drawn 12 dp below the bottom of
        // the plotting area.
        for (int i = 0; i < mVerticalName.length; i++) {
            float neibuX = getRelativelyX(mVerticalName[i]);
            canvas.drawText(getShowName(i),
                    neibuX - UiUtils.dip2px(mContext, 6),
                    mHeight - marginBottom + UiUtils.dip2px(mContext, 12),
                    mTextPaint);
        }

        // 20 kHz is not in mVerticalName, so its label is placed by hand 10 dp left of the right
        // margin.
        canvas.drawText("20k",
                mWidth - marginRight - UiUtils.dip2px(mContext, 10),
                mHeight - marginBottom + UiUtils.dip2px(mContext, 12),
                mTextPaint);

        canvas.drawText(String.valueOf(maxBoxGain),
                UiUtils.dip2px(mContext, 6),
                marginTop + UiUtils.dip2px(mContext, 6),
                mTextPaint);
        canvas.drawText("0",
                UiUtils.dip2px(mContext, 6),
                mCenterLineY + marginTop,
                mTextPaint);

        canvas.drawText(String.valueOf(minBoxGain),
                UiUtils.dip2px(mContext, 6),
                mHeight - marginBottom,
                mTextPaint);

    }

    /**
     * Log scale: 20 Hz maps to marginLeft and 20000 Hz to mWidth - marginRight; 1000 Hz lands at
     * (3 - 1.301) / 3 ≈ 0.566 of the usable width.
     */
    private float getRelativelyX(float frequency) {
        //20 - 20000
        double scale = (Math.log10(frequency) - Math.log10(20)) * (mWidth - marginLeft - marginRight)
                / (Math.log10(20000) - Math.log10(20));
        return (float) (scale + marginLeft);
    }

    /**
     * Values of 1000 and up drop their last three digits and get a k, so 2000 becomes 2k and 10000
     * becomes 10k.
     */
    private String getShowName(int i) {
        int neibu = mVerticalName[i];
        if (neibu < 1000) {
            return String.valueOf(neibu);
        }
        return String.valueOf(neibu).substring(0, String.valueOf(neibu).length() - 3) + "k";
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Sizes are used as given only when both axes are exact; otherwise each side takes the
        // suggested minimum, or the screen's shorter side when that is 0.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            mWidth = widthSize;
            mHeight = heightSize;
        } else {
            mWidth = getSuggestedMinimumWidth();
            mWidth = mWidth == 0 ? getDefaultWidth() : mWidth;

            mHeight = getSuggestedMinimumHeight();
            mHeight = mHeight == 0 ? getDefaultWidth() : mHeight;
        }
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Plotting box between the margins, refreshed on every layout.
        mBoxValues.set(marginLeft,
                marginTop,
                mWidth - marginRight,
                mHeight - marginBottom);
    }

    private int getDefaultWidth() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

}
