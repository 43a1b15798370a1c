/*
 * Abstract base activity that plays slide transitions when it first starts and when it finishes,
 * passes pause and resume to Staticstics, and shows toasts through a main-thread handler.
 * handleError and both showToast overloads post to refreshUi, so worker threads can call them, and
 * they use the application context, so they do not depend on the activity window.
 */
package com.soltelor.app.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.config.Staticstics;

public abstract class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Bound to the looper of the thread that creates the activity, which is the main thread.
	 */
	protected  Handler refreshUi = new Handler();
	protected boolean instanceStateSaved;

	/**
	 * Subclasses set this to true to skip the enter transition in onStart.
	 */
	protected boolean hasEnterAnimi=false;
	/**
	 * Set to true so that finish leaves the default exit transition in place.
	 */
	protected boolean hasExitAnimi=false;
	/**
	 * Set once the enter transition has run, so later onStart calls, such as returning from
	 * another activity, do not play it again.
	 */
	protected boolean doAnimi = false;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

	}

	@Override
	protected void onStart() {
		super.onStart();
		if(!hasEnterAnimi && !doAnimi) {
			doAnimi = true;
			this.overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	@Override
	protected void onPause() {
		super.onPause();
		Staticstics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Staticstics.onResume(this);
	}
	
    @Override
    public void finish() {
        super.finish();
        // Placed after super.finish, which is where overridePendingTransition has to be called to
        // change the closing animation.
        if (!hasExitAnimi) {
            overridePendingTransition(R.drawable.aishou_left_in,R.drawable.aishou_right_out);
        }
    }
	
/**
     * 根据错误码做一些error处理
     */
    protected void handleError(final int errorCode , final String errorMsg) {
        // The application context needs no activity null check. Codes other than the five fixed
        // network ones show errorMsg.
        refreshUi.post(new Runnable() {
            @Override
            public void run() {
                switch (errorCode) {
                    case HConst.falg_what_net_work_connect_err:
                        Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_LONG).show();
                        break;
                    case HConst.falg_what_net_work_response_failed:
                        Toast.makeText(getApplicationContext(), "网络不给力!", Toast.LENGTH_LONG).show();
                        break;
                    case HConst.falg_what_net_work_exception:
                        Toast.makeText(getApplicationContext(), "网络操作异常", Toast.LENGTH_LONG).show();
                        break;
                    case HConst.falg_what_net_work_timeout:
                        Toast.makeText(getApplicationContext(), "网络连接超时", Toast.LENGTH_LONG).show();
                        break;
                    case HConst.falg_what_net_work_json_parse_err:
                        Toast.makeText(getApplicationContext(), "数据解析错误", Toast.LENGTH_LONG).show();
                        break;
                    case HConst.falg_what_net_work_response_err:
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                        break;
                     case HConst.falg_server_msg:
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }

    /**
     * Posting puts the toast on the main thread whatever thread the caller is on.
     */
    protected void showToast(final String msg) {
        refreshUi.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Takes a string resource id instead of text.
     */
    protected  void showToast(final int msg) {
        refreshUi.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
