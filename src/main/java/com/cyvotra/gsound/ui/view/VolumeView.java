/*
 * Compound view showing a title, a gain number and a dB label, with a background and text color
 * that setFocus switches. The attribute constructors read background, text color, title and gain
 * from the volume_view styleable by index. The one-argument constructor reads no attributes, so
 * background and color stay at -1 and initView leaves the defaults in place.
 */
package com.cyvotra.gsound.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbemex.gsound.R;

public class VolumeView extends RelativeLayout {
    private Context mContext;
    private TextView mVolTitle;
    private TextView mVolume;
    private TextView mVolumeDb;

    /**
     * -1 means unset; initView skips applying a background or color still at -1.
     */
    private int mBackgroundRes = -1;
    private int mTextColor = -1;
    private int volumeGain;
    private String mTitleValue;
    private boolean isVolumeFocus;

    public VolumeView(Context context) {
        super(context);
        initView(context);
    }

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.volume_view);
        // Attributes are read by their index in the styleable, with these defaults used when the
        // XML leaves one out.
        mBackgroundRes = typedArray.getResourceId(4, R.mipmap.background_fragment_home_main_sub_normal);
        mTextColor = typedArray.getResourceId(1, R.color.font_color_91);
        mTitleValue = typedArray.getString(2);
        // getVolumeGain returns this value, but the number text view is filled only by
        // setVolumeGain.
        volumeGain = typedArray.getInteger(3, 0);
        typedArray.recycle();
        initView(context);
    }

    public VolumeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.volume_view, defStyle, 0);
        mBackgroundRes = typedArray.getResourceId(4, R.mipmap.background_fragment_home_main_sub_normal);
        mTextColor = typedArray.getResourceId(1, R.color.font_color_91);
        mTitleValue = typedArray.getString(2);
        volumeGain = typedArray.getInteger(3, 0);
        typedArray.recycle();
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.customise_main_sub_button, this, true);
        // Applied after inflating because setTextColor below needs the inflated text views.
        if (-1 != mBackgroundRes) {
            setBackground(mBackgroundRes);
        }
        setGravity(Gravity.CENTER);
        mVolTitle = (TextView) findViewById(R.id.vol_title);
        mVolTitle.setText(mTitleValue);
        mVolume = (TextView) findViewById(R.id.volume);
        mVolumeDb = (TextView) findViewById(R.id.volume_db);

        if (-1 != mTextColor) {
            setTextColor(mTextColor);
        }
    }

    public void setVolumeGain(int volumeGain) {
        this.volumeGain = volumeGain;
        // Shows the raw integer, for example -5 as "-5".
        mVolume.setText(String.valueOf(volumeGain));
    }

    public int getVolumeGain() {
        return volumeGain;
    }

    public void setFocus(boolean focus){
        isVolumeFocus = focus;
        // Focus swaps both the background image and the color of all three texts.
        setBackground(isVolumeFocus? R.mipmap.ic_pos_on : R.mipmap.ic_pos_off);
        setTextColor(isVolumeFocus? R.color.white : R.color.font_color_91);
    }

    public boolean isVolumeFocus(){
        return isVolumeFocus;
    }

    private void setBackground(int resource) {
        setBackgroundResource(resource);
    }

    private void setTextColor(int color) {
        // Takes a color resource id, not a color value; it is resolved through the resources
        // before it is applied.
        mVolTitle.setTextColor(mContext.getResources().getColor(color));
        mVolume.setTextColor(mContext.getResources().getColor(color));
        mVolumeDb.setTextColor(mContext.getResources().getColor(color));
    }
}
