/*
 * Source selector built from three SourceButton children, each tagged with its label TextView and
 * its source value from DSPConstants. Clicking a button clears any other checked one and slides a
 * thumb image from the old button to the new one, which is marked checked only when the animation
 * ends. Horizontal flings, caught by a GestureDetector in onInterceptTouchEvent, click the next or
 * previous button in list order. Changes are reported through OnSourceSwitchedListener, except a
 * click made by switchSourceTo, which sets selfClick so that click is not reported back.
 */
package com.cyvotra.gsound.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.utils.DSPConstants;

import java.util.ArrayList;
import java.util.List;

public class SwitchSourceView extends FrameLayout {

    private List<SourceButton> sourceButtons = new ArrayList<>();
    /**
     * Set by switchSourceTo just before performClick; the click handler resets it and skips the
     * listener for that one click.
     */
    private boolean selfClick = false;

    /**
     * One ImageView is reused for every transition; it is added when an animation starts and
     * removed when it ends.
     */
    private ImageView transitionView = null;

    private OnSourceSwitchedListener listener;

    public interface OnSourceSwitchedListener {
        void onSourceSwitched(byte source);
    }

    public SwitchSourceView(Context context) {
        this(context, null);
    }

    public SwitchSourceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchSourceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.customise_source_switch, this, true);
        // gestureListener is a field initializer, so it is already assigned when the detector is
        // built here.
        gestureDetector = new GestureDetector(getContext(), gestureListener);

        initView();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes the touch stream from the buttons only when the detector reports an event as
        // handled, such as a fling past the threshold.
        return gestureDetector.onTouchEvent(ev);
    }

    private void initView() {
        // The add order (bt, high level, low level) defines what next and previous mean for
        // flings.
        SourceButton rb_bt = (SourceButton) findViewById(R.id.rb_source_bt);
        rb_bt.setTag(R.id.bounded_source_text, findViewById(R.id.switch_source_text_bt));
        rb_bt.setTag(R.id.bounded_source_value, DSPConstants.SOURCE_ORDER_BT);
        sourceButtons.add(rb_bt);

        SourceButton rb_hiLevel = (SourceButton) findViewById(R.id.rb_source_hilevel);
        rb_hiLevel.setTag(R.id.bounded_source_text, findViewById(R.id.switch_source_text_hilevel));
        rb_hiLevel.setTag(R.id.bounded_source_value, DSPConstants.SOURCE_ORDER_CH_H);
        sourceButtons.add(rb_hiLevel);

        SourceButton rb_low = (SourceButton) findViewById(R.id.rb_source_low);
        rb_low.setTag(R.id.bounded_source_text, findViewById(R.id.switch_source_text_low));
        rb_low.setTag(R.id.bounded_source_value, DSPConstants.SOURCE_ORDER_CH_L);
        sourceButtons.add(rb_low);

        transitionView = new ImageView(getContext());

        // All buttons start unchecked; the first selection comes from a click or from
        // switchSourceTo.
        for (SourceButton btn : sourceButtons) {
            btn.setChecked(false);
            btn.setOnClickListener(radioOnClickListener);
        }


    }

    private View.OnClickListener radioOnClickListener = v -> {
        SourceButton clearedRB = null;
        for (SourceButton btn : sourceButtons) {
            if (btn.isChecked() && btn.getId() != v.getId()) {
                btn.setChecked(false);
                TextView text = (TextView) (btn.getTag(R.id.bounded_source_text));
                text.setTextColor(getResources().getColor(R.color.font_color_91));
                clearedRB = btn;
            }
        }

        // With a previously checked button, the new one is checked at the end of the animation.
        // With none (the first pick, or a click on the button already checked), it is checked at
        // once without animation.
        if (clearedRB != null) {
            doViewTransition(clearedRB, v);
        } else {
            ((SourceButton) v).setChecked(true);
            TextView text = (TextView) (v.getTag(R.id.bounded_source_text));
            text.setTextColor(getResources().getColor(R.color.white));
        }
        if (selfClick) {
            selfClick = false;
            return;
        }

        if (listener != null) {
            // Reads the source value stored under bounded_source_value in initView.
            listener.onSourceSwitched((Byte) v.getTag(R.id.bounded_source_value));
        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Uses raw screen X only; for example, a fling from x 200 to 350 gives 150, past the
            // 100 pixel threshold, so the next source is chosen.
            float distance = e2.getRawX() - e1.getRawX();

            if (Math.abs(distance) > 100) {
                // left to right
                if (distance > 0) {
                    switchSourceToNext();
                } else {
                    switchSourceToPrevious();
                }
                return true;
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    private GestureDetector gestureDetector;
    /**
     * 切换到传入的 source
     */
    public void switchSourceTo(byte value) {
        for (SourceButton btn : sourceButtons) {
            // Every button whose value matches is clicked, and each click sets selfClick first.
            if ((Byte) (btn.getTag(R.id.bounded_source_value)) == value) {
                selfClick = true;
                btn.performClick();
            }
        }
    }

    public void setOnSourceSwitchedListener(OnSourceSwitchedListener listener) {
        this.listener = listener;
    }

    /**
     * 切换到下一个 source
     */
    private void switchSourceToNext() {
        SourceButton currentCheckedSourceButton = null;
        for (SourceButton btn : sourceButtons) {
            if (btn.isChecked()) {
                currentCheckedSourceButton = btn;
                break;
            }
        }

        // With nothing checked, a fling does nothing.
        if (currentCheckedSourceButton == null) {
            return;
        }

        int nextIndex = sourceButtons.indexOf(currentCheckedSourceButton) + 1;
        // No wrap-around: a fling past the last button is ignored.
        if (nextIndex >= sourceButtons.size()) {
            return;
        }
        sourceButtons.get(nextIndex).performClick();
    }

    /**
     * 切换到上一个 source
     */
    private void switchSourceToPrevious() {
        SourceButton currentCheckedSourceButton = null;
        for (SourceButton btn : sourceButtons) {
            if (btn.isChecked()) {
                currentCheckedSourceButton = btn;
                break;
            }
        }

        if (currentCheckedSourceButton == null) {
            return;
        }

        int previousIndex = sourceButtons.indexOf(currentCheckedSourceButton) - 1;
        // No wrap-around: a fling before the first button is ignored.
        if (previousIndex < 0) {
            return;
        }
        sourceButtons.get(previousIndex).performClick();
    }

    /**
     * 执行过渡动画
     *
     * @param sourceView 要将对象移动的目标的开始位置的 View
     * @param destView    要将对象移动的目标的结束位置的 View
     */
    private void doViewTransition(View sourceView, View destView) {

        if (sourceView == null || destView == null) {
            return;
        }

        // Both buttons are hidden while the thumb image travels between them and shown again when
        // it ends.
        sourceView.setVisibility(INVISIBLE);
        destView.setVisibility(INVISIBLE);

        int[] sourceViewLocation = new int[2];
        sourceView.getLocationOnScreen(sourceViewLocation);
        int[] destViewLocation = new int[2];
        destView.getLocationOnScreen(destViewLocation);

        // Screen offsets between the two buttons give the distance the image must move.
        int deltaX = destViewLocation[0] - sourceViewLocation[0];
        int deltaY = destViewLocation[1] - sourceViewLocation[1];

        transitionView.setBackground(getResources().getDrawable(R.mipmap.ic_switch_button_thumb));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The image starts at the source button's left and top within this layout, so the
        // translation lands on the destination.
        lp.leftMargin = sourceView.getLeft();
        lp.topMargin = sourceView.getTop();
        addView(transitionView, lp);


        TranslateAnimation ta = new TranslateAnimation(0, deltaX, 0, deltaY);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Buttons are unclickable for the 300 ms animation, so a second click cannot start
                // an overlapping transition.
                triggerAllRadioButtonClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeView(transitionView);
                triggerAllRadioButtonClickable(true);
                ((SourceButton) destView).setChecked(true);

                sourceView.setVisibility(VISIBLE);
                destView.setVisibility(VISIBLE);

                TextView text = (TextView) (destView.getTag(R.id.bounded_source_text));
                text.setTextColor(getResources().getColor(R.color.white));

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ta.setDuration(300);
        transitionView.startAnimation(ta);
    }

    private void triggerAllRadioButtonClickable(boolean clickable) {
        for (SourceButton btn : sourceButtons) {
            btn.setClickable(clickable);
        }
    }

}
