/*
 * Shows the login form, which has a registration-number field, a home-phone field, a test-category
 * selector and a server selector, and hands valid input to the host activity. The test-category
 * list is fetched through TestPaperEntry when the view is created and again on taps of the
 * selector, and onTestPaperEntry stores the result and picks the first paper if none is chosen.
 * Two popups report choices back through the listener methods here. A server choice rewrites the
 * shared GetWebData host and clears all test-category state. login() validates the three inputs in
 * order before calling the activity's OnLoginFrgamentItemListener.
 */
package com.cloud.classroom.pad.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cloud.classroom.http.GetWebData;
import com.cloud.classroom.pad.bean.IPConfigBean;
import com.cloud.classroom.pad.bean.TestPaperBean;
import com.cloud.classroom.pad.entry.TestPaperEntry;
import com.cloud.classroom.pad.ui.IPConfigListPopuWindow;
import com.cloud.classroom.pad.ui.TestPaperListPopuWindow;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.pad.schooladmission.R;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends BaseFragment implements View.OnClickListener, TestPaperEntry.TestPaperEntryListener,
        TestPaperListPopuWindow.OnTestPaperListItemClickListener, IPConfigListPopuWindow.OnIPConfigItemClickListener {
    private Button loginTestName;
    private RelativeLayout loginTestNameView;
    private EditText loginDjh;
    private EditText loginJtzh;
    private ImageView loginBtn;

    private RelativeLayout ipSettingView;
    private Button ipSetting;

    // 用于存放测试类型
    private List<TestPaperBean> testPaperList = new ArrayList<TestPaperBean>();
    /**
     * Created lazily by getTestPaper and then reused for each fetch. releaseResources cancels it
     * and sets it to null, so the next fetch builds a new one.
     */
    private TestPaperEntry testPaperEntry;
    private TestPaperListPopuWindow testPaperListPopuWindow;

    /**
     * The chosen test paper. Null means none is chosen, and login() then refuses to proceed. It is
     * set by the first fetched result, by a popup pick, and cleared by initView and by a server
     * change.
     */
    private TestPaperBean testPaperBean;

    private IPConfigListPopuWindow ipSettingConfigWidow;
    /**
     * Holds the two fixed server choices built in initView, which the server popup shows.
     */
    private ArrayList<IPConfigBean> iPConfigBeanList = new ArrayList<>();
    private OnLoginFrgamentItemListener mListener;

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that doesn't implement the interface fails here at attach time, with a
            // message naming the interface, rather than later on login.
            mListener = (OnLoginFrgamentItemListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnLoginFrgamentItemListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_layout, container, false);
        initView(view);
        // The fetch starts as soon as the view exists, so the list is usually ready before the
        // first tap on the selector.
        getTestPaper();
        return view;
    }

    public void initView(View view) {
        loginTestNameView = (RelativeLayout) view.findViewById(R.id.login_test_name_view);
        ipSettingView = (RelativeLayout) view.findViewById(R.id.ip_setting_view);
        ipSetting = (Button) view.findViewById(R.id.ip_setting);
        loginTestName = (Button) view.findViewById(R.id.login_test_name);
        loginDjh = (EditText) view.findViewById(R.id.login_djh);
        // 强制焦点在登记号上
        loginDjh.requestFocus();
        loginDjh.setHintTextColor(Color.parseColor("#eeeeee"));
        loginDjh.setText("");
        loginJtzh = (EditText) view.findViewById(R.id.login_jtzh);
        loginJtzh.setHintTextColor(Color.parseColor("#eeeeee"));
        loginJtzh.setText("");
        loginBtn = (ImageView) view.findViewById(R.id.login_login);
        loginBtn.setOnClickListener(this);
        ipSettingView.setOnClickListener(this);
        loginTestNameView.setOnClickListener(this);

        // The label is reset to the first server's name, but this method never assigns
        // GetWebData.ApplicationHttpHostHeader. In this file only onIPConfigListItemClick assigns
        // it.
        ipSetting.setText("校内");
        testPaperBean = null;
        testPaperList.clear();
        loginTestName.setText("测试类别");
        iPConfigBeanList.clear();
        iPConfigBeanList.add(new IPConfigBean("https://192.168.0.2/ssa/", "校内"));
        iPConfigBeanList.add(new IPConfigBean("https://server.example/ssa/", "校外"));
    }

    @Override
    public void fragmentVisiable() {

    }

    @Override
    public void fragmentInVisiable() {

    }

    @Override
    public void onReceiver(Intent intent) {

    }

    @Override
    public void releaseResources() {
        // Cancels any fetch still running so its callback doesn't reach a fragment being released.
        if (testPaperEntry != null) {
            testPaperEntry.cancelEntry();
            testPaperEntry = null;
        }
    }

    /**
     * 登录
     */
    public void login() {
        // trim() makes whitespace-only input count as empty. The checks run in the order
        // registration number, phone, test paper, and only the first failure is shown as a toast.
        String djh = loginDjh.getText().toString().trim();
        String jtzh = loginJtzh.getText().toString().trim();

        if (djh == null || djh.equals("")) {
            CommonUtils.showShortToast(getActivity(), "登记号不能为空");
        } else if (jtzh == null || jtzh.equals("")) {
            CommonUtils.showShortToast(getActivity(), "家庭电话不能为空");
        } else {
            if (testPaperBean == null) {
                CommonUtils.showShortToast(getActivity(), "测试类型不能为空");
            } else {
                // mListener is set only in onAttach. Without it, valid input is silently dropped.
                if (mListener != null) {
                    mListener.login(djh, jtzh, testPaperBean);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ip_setting_view:
                showSelectIpConfigWindow(ipSettingView);
                break;
            case R.id.login_test_name_view:
                // With an empty list the tap only starts a fetch and no popup opens, so the user
                // must tap again after the result arrives. With a list, the popup opens on the
                // current list and a refresh also starts for later opens.
                if (testPaperList.size() == 0) {
                    getTestPaper();
                } else {
                    showSelectTestPaperWindow(loginTestNameView);
                    getTestPaper();
                }

                break;
            case R.id.login_login:
                login();
                break;

            default:
                break;
        }
    }

    /**
     * Only the visible text is cleared. testPaperBean keeps its value, so the next login reuses
     * the previous test category even though the label is blank.
     */
    public void checkUserAuthScuess() {
        // 清空输入栏，便于在同一个平板上，其他人输入不同的信息
        loginTestName.setText("");
        loginDjh.setText("");
        loginJtzh.setText("");

    }

    private void getTestPaper() {
        if (testPaperEntry == null) {
            testPaperEntry = new TestPaperEntry(getActivity(), this);
        }
        testPaperEntry.getTestPaper();
    }

    @Override
    public void onTestPaperEntry(String resultCode, String message, List<TestPaperBean> testPaperList) {
        // Only the result code "0" counts as success; any other code shows the server message as a
        // toast. A success with an empty list leaves the old list and selection unchanged.
        if (CommonUtils.nullToString(resultCode).equals("0")) {
            // 获取测试类别列表成功
            if (testPaperList.size() > 0) {
                // The field now points at the callback's list object, and a later server change
                // clears that same list.
                this.testPaperList = testPaperList;
                // The first paper is chosen only when none is; a paper the user picked stays.
                if (testPaperBean == null) {
                    testPaperBean = testPaperList.get(0);
                }
                if (testPaperBean != null) {
                    loginTestName.setText(CommonUtils.nullToString(testPaperBean.getTitle()));
                }
            }
        } else {
            CommonUtils.showShortToast(getActivity(), message);
        }
    }

    private void showSelectTestPaperWindow(View view) {
        if (testPaperListPopuWindow == null) {
            testPaperListPopuWindow = new TestPaperListPopuWindow(getActivity(), this);
        }
        testPaperListPopuWindow.show(view, testPaperList);
    }

    /**
     * 显示修改IP地址的选择窗口
     ***/
    private void showSelectIpConfigWindow(View view) {
        if (ipSettingConfigWidow == null) {
            ipSettingConfigWidow = new IPConfigListPopuWindow(getActivity(), this);
        }
        ipSettingConfigWidow.show(view, iPConfigBeanList);
    }

    @Override
    public void onTestTestPaperListItemClick(TestPaperBean testPaperBean) {
        // The popup is closed before the choice is applied. A null pick is stored but leaves the
        // label unchanged.
        testPaperListPopuWindow.dismiss();
        this.testPaperBean = testPaperBean;
        if (testPaperBean != null) {
            loginTestName.setText(CommonUtils.nullToString(testPaperBean.getTitle()));
        }
    }

    /**
     * 修改服务器IP选择
     **/
    @Override
    public void onIPConfigListItemClick(IPConfigBean iPConfigBean) {
        // The cached test papers came from the previous host, so the list, the choice and the label
        // are reset. A fresh list is fetched on the next tap of the test selector.
        testPaperList.clear();
        testPaperBean = null;
        loginTestName.setText("测试类别");
        // Writes the shared static host used by GetWebData, so every later request, including the
        // next test-paper fetch, goes to the chosen server.
        GetWebData.ApplicationHttpHostHeader = iPConfigBean.getIp();
        ipSetting.setText(iPConfigBean.getIpName());
    }

    /**
     * Must be implemented by the hosting activity; onAttach enforces this.
     */
    public interface OnLoginFrgamentItemListener {
        void login(String djh, String jtzh, TestPaperBean testPaperBean);
    }
}
