/*
 * Lets the user pick up to four group tags, either typed into a field or chosen from a grid of
 * popular tags fetched from the server. getHotTags loads the popular names and updateGroupTag lays
 * them out four to a row. Tapping a popular tag, or the create button with non-empty text, goes
 * through createTag, which rejects duplicates and a fifth tag and shows each accepted tag as a
 * removable chip. finish, which the back icon and back key also use, returns the chosen tags to
 * the caller.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.utils.ApiClient;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupTagCreateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Started with request code 1; the result comes back from finish with result code 100 and a
     * "tags" string array, which is empty if nothing was chosen.
     */
    public static void lauchSelfForResult(Activity context) {
        Intent intent = new Intent(context, GroupTagCreateActivity.class);
        context.startActivityForResult(intent, 1);
    }

    /**
     * Tags chosen so far, in the order added; createTag keeps this list at no more than 4 entries
     * with no two equal.
     */
    private ArrayList<String> mMyTagsArray = new ArrayList<String>();
    /**
     * Popular tag names in response order; each hot-tag click listener reads its name from here by
     * index.
     */
    private ArrayList<String> mHotTagsArray = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_tag_create);
        initView();
        getHotTags();
    }

    private void initView() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.btCreateTag).setOnClickListener(this);
    }

    /**
     * The duplicate check runs before the size cap, so re-adding a chosen tag shows the
     * already-added toast even when 4 are chosen. An accepted tag gets a chip in llMyGroupTag
     * whose click removes both the chip and the first matching entry, keeping the views and the
     * list in step.
     */
    private void createTag(String tagName) {
        for (int i = 0; i < mMyTagsArray.size(); i++) {
            if (mMyTagsArray.get(i).equals(tagName)) {
                showToast("该标签已添加");
                return;
            }
        }

        if (mMyTagsArray.size() >= 4) {
            showToast("最多添加4个标签");
        } else {
            ViewGroup mGroupTag = (ViewGroup) findViewById(R.id.llMyGroupTag);
            final View v = getLayoutInflater().inflate(R.layout.layout_group_my_tag, null);
            TextView t1 = (TextView) v.findViewById(R.id.tvTag);
            FrameLayout.LayoutParams la = (FrameLayout.LayoutParams) t1.getLayoutParams();
            // These margins are raw pixels, not dp.
            la.setMargins(5, 0, 0, 0);
            t1.setLayoutParams(la);
            LogUtils.d("tagName:" + tagName);
            t1.setText(tagName);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    mGroupTag.removeView(v);

                    for (int i = 0; i < mMyTagsArray.size(); i++) {
                        if (mMyTagsArray.get(i).equals(tagName)) {
                            mMyTagsArray.remove(i);
                            return;
                        }
                    }
                }
            });
            mGroupTag.addView(v);

            mMyTagsArray.add(tagName);
        }

    }

    private void updateGroupTag() {
        ViewGroup llHotTag = (ViewGroup) findViewById(R.id.llHotGroupTag);
        LogUtils.d("size:" + mHotTagsArray.size());

        int curLine = -1;
        for (int i = 0; i < mHotTagsArray.size(); i++) {
            int line = i / 4;
            LogUtils.d("i:" + i + " line:" + line);
            if (line == curLine) {
                continue;
            } else {
                curLine = line;
            }
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.setMargins(0, 5, 0, 0);
            linearLayout.setLayoutParams(ll);
            for (int j = i; j < mHotTagsArray.size(); j++) {

                View v = getLayoutInflater().inflate(R.layout.layout_group_tag, null);
                TextView t1 = (TextView) v.findViewById(R.id.tvTag);
                LinearLayout.LayoutParams la =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                la.setMargins(5, 0, 0, 0);
                t1.setGravity(Gravity.CENTER);
                t1.setLayoutParams(la);
                // The index is copied to a final local so each listener adds its own tag.
                final int index = j;
                t1.setText(mHotTagsArray.get(j));
                t1.setClickable(true);
                t1.setFocusable(true);
                t1.setBackgroundResource(R.drawable.bt_tag_bg);
                t1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        createTag(mHotTagsArray.get(index));
                    }
                });
                LogUtils.d("");
                linearLayout.addView(t1);

                if ((j - i) >= 3) {
                    i = j;
                    break;
                }
            }
            LogUtils.d("add line: i:" + i);
            llHotTag.addView(linearLayout);
        }

    }


    /**
     * Expects a JSON body whose "list" array holds strings; each is appended to mHotTagsArray, and
     * the rows are built only after all are read. On a JSONException the stack trace is only
     * printed and no rows are built; a failed request does nothing.
     */
    private void getHotTags() {
        ApiClient.getGroupHotTag(this, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new org.json.JSONObject(responseInfo.result);
                    JSONArray array = object.getJSONArray("list");

                    for (int i = 0; i < array.length(); i++) {
                        String tag = (String) array.get(i);
                        mHotTagsArray.add(tag);
                    }
                    updateGroupTag();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException exception, String msg) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btCreateTag:

                EditText etGroupTag = (EditText) findViewById(R.id.etGroupTag);
                String tagName = etGroupTag.getEditableText().toString();
                // Empty text is refused with a toast; any other text goes through createTag's
                // duplicate and count checks, and the field is not cleared.
                if (TextUtils.isEmpty(tagName)) {
                    showToast("请输入标签名称");
                } else {
                    createTag(tagName);
                }
                break;
            default:

                break;
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putStringArray("tags", mMyTagsArray.toArray(new String[]{}));
        intent.putExtras(b);
        setResult(100, intent);
        super.finish();
    }
}
