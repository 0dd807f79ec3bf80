/*
 * Lets the user toggle a set of curve selections in a list and returns the result when confirm is
 * pressed. setData hands the caller's selecteds array to MultiCurveAdapter by reference, and every
 * toggle flips an entry in that same array, so the caller's array changes before confirm. Confirm
 * passes that array to OnSelectedListener and then dismisses.
 */
package com.cyvotra.gsound.ui.diglog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.ui.adapter.MultiCurveAdapter;

public class MultiCurveDialog extends Dialog {

    private ListView listView;
    private MultiCurveAdapter multiCurveAdapter;

    /**
     * The caller's array, not a copy; toggles write into it directly.
     */
    private boolean[] selecteds;
    private boolean[] chChecked;

    private OnSelectedListener myListener;

    public void setOnSelectedListener(OnSelectedListener listener) {
        myListener = listener;
    }

    public MultiCurveDialog(Context context) {
        super(context, R.style.AppDialog);
        initUI(context);
    }

    private void initUI(Context context) {
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        View view = View.inflate(context, R.layout.dialog_select_multi_curve, null);
        listView = (ListView) view.findViewById(R.id.listView);

        Button buttonConfirm = (Button) view.findViewById(R.id.buttonConfirm);

        // If setData was never called, the listener receives null.
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myListener != null)
                    myListener.onSelected(selecteds);
                MultiCurveDialog.this.dismiss();
            }
        });

        multiCurveAdapter = new MultiCurveAdapter();

        listView.setAdapter(multiCurveAdapter);

        setContentView(view);
    }

    /**
     * Calling this again replaces both arrays and the adapter's item listener, so later toggles go
     * to the new array.
     */
    public void setData(boolean[] selecteds, boolean[] chChecked) {
        this.selecteds = selecteds;
        this.chChecked = chChecked;
        multiCurveAdapter.setDataList(selecteds, chChecked);
        multiCurveAdapter.setOnSelectedListener(new MultiCurveAdapter.OnSelectedListener() {
            @Override
            public void onSelected(int position) {
                // Flips the entry at the position the adapter reports, then redraws the list so
                // the row shows the new state.
                MultiCurveDialog.this.selecteds[position] = !MultiCurveDialog.this.selecteds[position];
                multiCurveAdapter.notifyDataSetChanged();
            }
        });
    }

    public interface OnSelectedListener {
        void onSelected(boolean[] selecteds);
    }
}
