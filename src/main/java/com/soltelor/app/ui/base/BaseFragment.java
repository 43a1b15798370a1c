/*
 * Base class for fragments that gives them a centred loading popup, toasts posted to the main
 * thread, error toasts chosen by error code, soft keyboard helpers, and a static "back to top"
 * popup for a ListView. showLoadingPopup and hideLoadingPopup both post their work to the
 * activity's root content view, so it runs after that view is attached, and they share one
 * mLoadingPopupWindow that is built once and then reused. Lifecycle callbacks report page start
 * and end to MobclickAgent, hide the back-to-top popups on pause and stop, and close the loading
 * popup on destroy. The DisplayEvent and DestroyEvent callbacks are empty hooks for subclasses.
 */
package com.soltelor.app.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.utils.DensityUtil;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * 所有的fragment的基类
 */
public class BaseFragment extends Fragment implements DisplayEvent, DestroyEvent {

    /**
     * A Handler made with no Looper binds to the thread that builds the fragment, normally the
     * main thread, so work posted from other threads through it runs on the UI thread.
     */
    protected Handler refreshUi = new Handler();
    /**
     * Set in onActivityCreated and refreshed by showLoadingPopup, but hideLoadingPopup reads it as
     * it is; while it is still null, getRootView returns null and hiding does nothing.
     */
    private Activity mActivity;
    /**
     * Built on the first showLoadingPopup and kept afterwards, so its spinner animation is started
     * only once.
     */
    public PopupWindow mLoadingPopupWindow;

    /**
     * Static, so one list is shared by every fragment instance and outlives each of them.
     */
    public static List<Observer> historyClass = new ArrayList<Observer>();
    /**
     * Static and shared by all fragments; each showBackFirstPop call replaces it with the metrics
     * of the context it is given.
     */
    protected static DisplayMetrics dm;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public void onDisplay() {

    }

    @Override
    public void onDestroyEvent() {

    }

    /**
     * Returns the first child of the android.R.id.content container, which is the root of the
     * layout set with setContentView, or null when no activity is given; the loading popup uses it
     * as its anchor.
     */
    private View getRootView(Activity context) {
        if(context != null)
            return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
        return null;
    }

    /**
     * The show step is posted to the root view so it runs on the UI thread once the view is
     * attached, because a PopupWindow cannot be shown before its anchor has a window token. With
     * no root view, nothing is shown.
     */
    public void showLoadingPopup() {
        mActivity = getActivity();
        // The layout is inflated on every call, but it becomes the popup content only the first
        // time, while mLoadingPopupWindow is still null.
        final View contentView = View.inflate(mActivity, R.layout.dialog_loading, null);
        final View LocationView = getRootView(mActivity);
        if(LocationView != null) {
            LocationView.post(new Runnable() {
                @Override
                public void run() {
                    DisplayMetrics dm = new DisplayMetrics();
                    mActivity.getWindowManager().getDefaultDisplay()
                            .getMetrics(dm);
                    // The animation starts only when the window is built; later calls show the
                    // same window with the animation already running.
                    if (mLoadingPopupWindow == null) {
                        mLoadingPopupWindow = new PopupWindow(contentView,
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        ImageView iv = (ImageView) contentView.findViewById(R.id.infoOperating);
                        iv.setImageResource(R.drawable.ani_loading);
                        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
                        animationDrawable.start();
                    }
                    mLoadingPopupWindow.showAtLocation(
                            LocationView,
                            Gravity.CENTER, 0, 0);
                    LogUtils.d("show");
                }
            });
        }
    }

    /**
     * Posts with a 100 ms delay to the same view queue that showLoadingPopup uses, so a hide
     * called right after a show runs after the posted show, and the window it sees is already
     * showing.
     */
    public void hideLoadingPopup() {
        LogUtils.d("hide2");
        View LocationView = getRootView(mActivity);
        if(LocationView != null) {
            LocationView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mLoadingPopupWindow != null &&
                            mLoadingPopupWindow.isShowing()) {
                        // While the activity is finishing, dismiss is skipped and only the log
                        // line runs.
                        if (!mActivity.isFinishing())
                            mLoadingPopupWindow.dismiss();
                        LogUtils.d("hide");
                    }
                }
            }, 100);
        }
    }

    /**
     * 根据错误码做一些error处理
     */
    protected void handleError(final int errorCode , final String errorMsg) {
        // The runnable fetches getActivity again because the fragment may be detached by the time
        // it runs; with no activity, no toast is shown. The five network error codes show fixed
        // text, and every other code, including the two message codes, shows errorMsg.
        try{
			refreshUi.post(new Runnable() {
				@Override
				public void run() {
				    Activity activity = getActivity();
					if (activity != null) {
						switch (errorCode) {
							case HConst.falg_what_net_work_connect_err:
								Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_LONG).show();
								break;
							case HConst.falg_what_net_work_response_failed:
								Toast.makeText(getActivity(), "网络不给力!", Toast.LENGTH_LONG).show();
								break;
							case HConst.falg_what_net_work_exception:
								Toast.makeText(getActivity(), "网络操作异常", Toast.LENGTH_LONG).show();
								break;
							case HConst.falg_what_net_work_timeout:
								Toast.makeText(getActivity(), "网络连接超时", Toast.LENGTH_LONG).show();
								break;
							case HConst.falg_what_net_work_json_parse_err:
								Toast.makeText(getActivity(), "数据解析错误", Toast.LENGTH_LONG).show();
								break;
							case HConst.falg_what_net_work_response_err:
								Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
								break;
							case HConst.falg_server_msg:
								Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
								break;
							default:
                                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
								break;
						}
					}	
				}
			});
		} catch(Exception e) {}
    }

    /**
     * A null message is dropped, and nothing is posted while the fragment has no activity; the
     * activity is checked again when the runnable runs.
     */
    protected void showToast(final String msg) {
        if(msg != null && getActivity() != null)
        refreshUi.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null)
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });	
    }

    /**
     * Takes a string resource id. This overload posts without checking for an activity first and
     * relies on the check inside the runnable.
     */
    protected  void showToast(final int msg) {
        refreshUi.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null)
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onTwiceClick() {

    }

    /**
     * Any exception, such as no activity or no focused view, is caught, and the call then does
     * nothing.
     */
    protected void hideSoftKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),0); 
        } catch(Exception e){}
    }

    /**
     * Shows the keyboard for the currently focused view; failures such as having no focus are
     * caught and ignored.
     */
    protected void showSoftKeyBoard() {
    	try{
    		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);          
            imm.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);		
    	} catch(Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every subclass reports under the fixed page name "MainScreen", and onPause ends the same
        // name, so each start call is paired with an end call.
        MobclickAgent.onPageStart("MainScreen"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
        // Hides the back-to-top popup that BaseActivity holds as well as this class's own popup,
        // so neither stays over the next screen.
        BaseActivity.hiddenBackFirstPop();
        hiddenBackFirstPop();
    }

    /**
     * One popup shared by all fragments; it is created on first use and then gets each new content
     * view.
     */
    public static PopupWindow backFirstPop = null;

    // 显示回到顶部的按钮
    public static void showBackFirstPop(Context ctx, final ListView listview,
                                        View contentView, View locationView) {
        if(backFirstPop != null && backFirstPop.isShowing()) {

        }
        // Throws RuntimeException when contentView or listview is null, and shows nothing when the
        // list is not VISIBLE. The content must contain a button with id btGohome, which hides the
        // popup and scrolls the list to position 0.
        if(contentView == null)
            throw new RuntimeException("contentView非法参数异常");
        if(listview == null)
            throw new RuntimeException("listview非法参数异常");
        if(listview.getVisibility() == View.VISIBLE) {
            if(backFirstPop == null) {
                backFirstPop = new PopupWindow(ctx);
                backFirstPop.setBackgroundDrawable(null);
                backFirstPop.setAnimationStyle(R.style.PopupAnimation); // 设置动画
            }
            if(contentView == null) {
                LogUtils.d("contentView == null");
            }
            backFirstPop.setContentView(contentView);
            Button btn = (Button) contentView
                    .findViewById(R.id.btGohome);
            if (btn == null) {
                throw new RuntimeException("contentview must have a button and named id whith btGhome");
            }
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseFragment.hiddenBackFirstPop();
                    listview.setSelection(0);
                }
            });
            // The size is fixed at 53 by 60 dp, converted to pixels by DensityUtil.
            backFirstPop.setWidth(DensityUtil.dip2px(ctx, 53));
            backFirstPop.setHeight(DensityUtil.dip2px(ctx, 60));
            dm = new DisplayMetrics();
            dm = ctx.getResources().getDisplayMetrics();
            // Anchored at the top right of locationView's window, with a y offset of screen height
            // minus 100 dp. For example, if 100 dp converts to 300 px on a screen 1920 px tall,
            // the offset is 1620 px.
            backFirstPop.showAtLocation(locationView,
                    Gravity.RIGHT | Gravity.TOP, 0,
                    dm.heightPixels - DensityUtil.dip2px(ctx, 100));

        }
    }

    /**
     * Does nothing when the popup was never created or is not showing.
     */
    public static void hiddenBackFirstPop() {
        if(backFirstPop != null && backFirstPop.isShowing())
        backFirstPop.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Repeats the hiding done in onPause, in the same order.
        BaseActivity.hiddenBackFirstPop();
        hiddenBackFirstPop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading popup so it does not stay up after the fragment is destroyed.
        if (mLoadingPopupWindow != null && mLoadingPopupWindow.isShowing())
            mLoadingPopupWindow.dismiss();
        // Also queues the delayed hide; because the window is already dismissed, the isShowing
        // check makes that queued run do nothing.
        hideLoadingPopup();
    }

}
