/*
 * Shows a dropdown list of test papers under an anchor view and passes the tapped paper to a
 * callback. show builds the PopupWindow and its list on first use, sizes it from the anchor, then
 * gives the new list to both this class and the adapter so click positions map to the same
 * entries. dismiss throws the PopupWindow away, so the next show rebuilds it along with a new
 * adapter. Tapping an item, the cancel button or the popup's root view dismisses it.
 */
package com.cloud.classroom.pad.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cloud.classroom.pad.adapter.TestPaperListAdapter;
import com.cloud.classroom.pad.bean.TestPaperBean;
import com.cyrevel.math.utils.ScreenResolutionUtils;
import com.cyrevel.pad.schooladmission.R;

import java.util.ArrayList;
import java.util.List;

public class TestPaperListPopuWindow implements AdapterView.OnItemClickListener, View.OnClickListener {

    public interface OnTestPaperListItemClickListener {
        public void onTestTestPaperListItemClick(TestPaperBean testPaperBean);
    }

    /**
     * Holds the same list the adapter displays; onItemClick looks entries up in it by position, so
     * it must be replaced together with the adapter's list, as show does.
     */
    private List<TestPaperBean> datalist = new ArrayList<TestPaperBean>();
    private TestPaperListAdapter testPaperListAdapter;
    private LayoutInflater inflater;
    private Button alertCancel;
    private OnTestPaperListItemClickListener listener;
    private ListView mListView;
    private PopupWindow popupWindow;
    private View rootView;
    private Activity activity;

    private PopupWindow.OnDismissListener mOnDismissListener;

    public TestPaperListPopuWindow(Activity activity, OnTestPaperListItemClickListener itemClickListener) {
        this.activity = activity;
        this.listener = itemClickListener;
        inflater = LayoutInflater.from(activity);
        rootView = inflater.inflate(R.layout.testpaper_text_list, null);
    }

    public void show(View view, List<TestPaperBean> datalist) {
        // Null before the first show and again after dismiss, so the window, its size and its
        // views are rebuilt each time it reopens. The height therefore follows where the anchor
        // sits at that moment.
        if (popupWindow == null) {
            initPupWindow(view);
            initView();
        }
        this.datalist = datalist;
        testPaperListAdapter.setDatalist(datalist);
        popupWindow.showAsDropDown(view, 0, ScreenResolutionUtils.dip2px(5.0f));
    }

    public void initPupWindow(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Three quarters of the space below the anchor view
        int height = Math.round((ScreenResolutionUtils.getDisplayMetricsHeight() - ScreenResolutionUtils.dip2px(5.0f)
                - location[1]) * 0.75f);

        // Example: with a screen height of 1200 px, 5 dp equal to 10 px and the anchor's top edge
        // at y 200, the height is round(990 × 0.75) = 743 px. getLocationOnScreen gives the
        // anchor's top edge, and the width simply matches the anchor.
        popupWindow = new PopupWindow(rootView, view.getWidth(), height);
        if (mOnDismissListener != null) {
            popupWindow.setOnDismissListener(mOnDismissListener);
        }
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        popupWindow.setBackgroundDrawable(dw);
        // Touches outside the popup close it. setFocusable below lets it take key input such as
        // back, and these settings take effect when showAsDropDown runs.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
    }

    public void dismiss() {

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private void initView() {
        mListView = (ListView) rootView.findViewById(R.id.discipline_list);
        alertCancel = (Button) rootView.findViewById(R.id.alert_cancel);
        testPaperListAdapter = new TestPaperListAdapter(activity);
        mListView.setAdapter(testPaperListAdapter);
        mListView.setOnItemClickListener(this);
        alertCancel.setOnClickListener(this);
        alertCancel.setText("取消");
        // A tap on the root view itself, outside the list and button that handle their own clicks,
        // also closes the popup.
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alert_cancel:
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissing only clears popupWindow and leaves datalist alone, so the position lookup
        // that follows still sees the list given to show. The callback receives the entry after
        // the popup has closed.
        dismiss();
        TestPaperBean testPaperBean = datalist.get(position);
        if (listener != null) {
            listener.onTestTestPaperListItemClick(testPaperBean);
        }
    }

}
