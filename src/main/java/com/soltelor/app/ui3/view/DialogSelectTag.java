/*
 * Shows four groups of checkable tags fetched from the server and hands the checked ones back
 * through a callback. onCreate binds the four flow layouts and starts getGroupTags. Its worker
 * thread fills the four tag lists and then posts a result to mHandler. Only a success message
 * triggers updateTag, which builds one check box per tag and ticks those whose id appears in the
 * starting selection. All check boxes go into one shared list, and the done button rebuilds the
 * selection from it, rejecting more than ten.
 */
package com.soltelor.app.ui3.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.bean.Tag;
import com.soltelor.app.utils.ApiClient;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogSelectTag extends BaseDialog implements View.OnClickListener {

    FlowLayout flMode, flMethod, flRequir, flTarget;


    /**
     * Message codes passed from the worker thread to mHandler; the worker starts every message as
     * GROUP_TAGS_FAIL and switches to GROUP_TAGS_SUCC only once the server's error check passes.
     */
    public static final int GROUP_TAGS_SUCC = 1;
    public static final int GROUP_TAGS_FAIL = 2;
    int index = 0;
    /**
     * Tags for each of the four groups, each list feeding one flow layout; the worker thread fills
     * them in getGroupTags before sending its message, and updateTag reads them after.
     */
    ArrayList<Tag> modeArrayList = new ArrayList<>();
    ArrayList<Tag> methodArrayList = new ArrayList<>();
    ArrayList<Tag> requirArrayList = new ArrayList<>();
    ArrayList<Tag> targetArrayList = new ArrayList<>();

    /**
     * Starts as a copy of the caller's selection, used to pre-check boxes, and is replaced with
     * the checked tags when the done button is pressed.
     */
    ArrayList<Tag> selectArrayList = new ArrayList<>();

    /**
     * Every check box across all four groups, in the order mode, method, requir, target, so the
     * returned selection follows that order.
     */
    ArrayList<CheckBox> checkBoxs = new ArrayList<>();

    public DialogSelectTag(Context context, ArrayList<Tag> mSelectArrayList, SelectTagInterface selectTagInterface) {
        super(context);
        this.selectTagInterface = selectTagInterface;
        // addAll copies the entries into this dialog's own list, so clearing it in onClick leaves
        // the caller's list untouched.
        this.selectArrayList.addAll(mSelectArrayList);
    }

    protected Handler refreshUi = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_tag);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        flMode = (FlowLayout) findViewById(R.id.flMode);
        flMethod = (FlowLayout) findViewById(R.id.flMethod);
        flRequir = (FlowLayout) findViewById(R.id.flRequir);
        flTarget = (FlowLayout) findViewById(R.id.flTarget);
        findViewById(R.id.btNextStep).setOnClickListener(this);
        // Runs after the layouts are bound, since the success path of the fetch leads to
        // updateTag, which adds views to them.
        getGroupTags();
    }

    /**
     * Builds the four groups with the same steps, one loop per list into its own flow layout. It
     * appends to the layouts and to checkBoxs without clearing either.
     */
    private void updateTag() {
        for (int i = 0; i < modeArrayList.size(); i++) {
            Tag groupTag = modeArrayList.get(i);
            // The inflated root is cast to CheckBox for its text, so view_group_tag must have a
            // CheckBox as its root.
            View tag = View.inflate(mContext, R.layout.view_group_tag, null);
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Right and bottom gaps of 10 pixels separate neighbouring tags in the flow.
            lp.setMargins(0, 0, 10, 10);
            tag.setLayoutParams(lp);
            ((CheckBox) tag).setText(groupTag.name + "");
            flMode.addView(tag);
            CheckBox checkBox = (CheckBox) tag.findViewById(R.id.check);
            // The Tag rides on the box so onClick can read it back without searching the four
            // lists.
            checkBox.setTag(groupTag);
            checkBoxs.add(checkBox);
            // Ticks the box when any tag in the starting selection has the same id.
            for (int j = 0; j < selectArrayList.size(); j++) {
                if (groupTag.id == selectArrayList.get(j).id) {
                    checkBox.setChecked(true);
                }
            }
        }

        // Same steps as the mode group, filling flMethod from methodArrayList.
        for (int i = 0; i < methodArrayList.size(); i++) {
            Tag groupTag = methodArrayList.get(i);
            View tag = View.inflate(mContext, R.layout.view_group_tag, null);
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 10, 10);
            tag.setLayoutParams(lp);
            ((CheckBox) tag).setText(groupTag.name + "");
            flMethod.addView(tag);
            CheckBox checkBox = (CheckBox) tag.findViewById(R.id.check);
            checkBox.setTag(groupTag);
            checkBoxs.add(checkBox);
            for (int j = 0; j < selectArrayList.size(); j++) {
                if (groupTag.id == selectArrayList.get(j).id) {
                    checkBox.setChecked(true);
                }
            }
        }
        // Same steps as the mode group, filling flRequir from requirArrayList.
        for (int i = 0; i < requirArrayList.size(); i++) {
            Tag groupTag = requirArrayList.get(i);
            View tag = View.inflate(mContext, R.layout.view_group_tag, null);
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 10, 10);
            tag.setLayoutParams(lp);
            ((CheckBox) tag).setText(groupTag.name + "");
            flRequir.addView(tag);
            CheckBox checkBox = (CheckBox) tag.findViewById(R.id.check);
            checkBox.setTag(groupTag);
            checkBoxs.add(checkBox);
            for (int j = 0; j < selectArrayList.size(); j++) {
                if (groupTag.id == selectArrayList.get(j).id) {
                    checkBox.setChecked(true);
                }
            }
        }

        // Same steps as the mode group, filling flTarget from targetArrayList.
        for (int i = 0; i < targetArrayList.size(); i++) {
            Tag groupTag = targetArrayList.get(i);
            View tag = View.inflate(mContext, R.layout.view_group_tag, null);
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 10, 10);
            tag.setLayoutParams(lp);
            ((CheckBox) tag).setText(groupTag.name + "");
            flTarget.addView(tag);
            CheckBox checkBox = (CheckBox) tag.findViewById(R.id.check);
            checkBox.setTag(groupTag);
            checkBoxs.add(checkBox);

            for (int j = 0; j < selectArrayList.size(); j++) {
                if (groupTag.id == selectArrayList.get(j).id) {
                    checkBox.setChecked(true);
                }
            }
        }


    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btNextStep://完成
                // Clearing first means the result is built only from boxes checked now, not merged
                // with the starting selection.
                selectArrayList.clear();
                LogUtils.d("selectArrayList:" + selectArrayList.size());
                // With no callback set the click does nothing and the dialog stays open.
                if (selectTagInterface != null) {
                    for (int i = 0; i < checkBoxs.size(); i++) {
                        if (checkBoxs.get(i).isChecked()) {
                            selectArrayList.add((Tag) checkBoxs.get(i).getTag());
                        }
                    }
                    // Up to ten checked tags pass; with eleven the toast shows and the dialog
                    // stays open, so the user can untick some and press again.
                    if (selectArrayList.size() > 10) {
                        Toast.makeText(mContext, "不能选择超过10个标签", Toast.LENGTH_SHORT).show();
                    } else {
                        LogUtils.d("selectArrayList2:" + selectArrayList.size());
                        // The callback receives this dialog's own list object, not a copy.
                        selectTagInterface.recordTag(selectArrayList);
                        dismiss();
                    }
                }


                break;
            default:
                break;
        }
    }


    /**
     * Receives the checked tags once the done button passes the ten-tag limit.
     */
    public interface SelectTagInterface {
        void recordTag(ArrayList<Tag> arrayList);
    }

    SelectTagInterface selectTagInterface;


    /**
     * Built on the thread that creates the dialog, so updateTag() runs on that thread's looper,
     * not on the worker. A failure message shows its text, when it has one, as a toast.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GROUP_TAGS_SUCC://分组标签成功
                    updateTag();
                    break;
                case GROUP_TAGS_FAIL:
                    if (msg.obj != null) {
                        Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Runs the request off the main thread and ends with one message to mHandler. A status other
     * than 200 sends a failure with no text, so no toast shows. A server error sends its text, and
     * any exception sends the fixed network text.
     */
    private void getGroupTags() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Defaults to failure so any branch that does not reach the success assignment
                // reports failure.
                Message msg = Message.obtain();
                msg.what = GROUP_TAGS_FAIL;

                try {
                    ResponseStream rs = ApiClient.getGroupTags(mContext, 2);
                    LogUtils.d("group tags:" + rs.readString());
                    if (rs.getStatusCode() == 200) {

                        JSONObject root = new JSONObject(rs.readString());
                        // A non-null result is the server's error text and becomes the toast text.
                        String e = ApiClient.dealwithError2(root);
                        if (e != null) {
                            msg.obj = e;
                        } else {
                            root = root.optJSONObject("result");
                            // Set before parsing the arrays; if one of them throws, the catch
                            // resets the code to failure, while tags already parsed stay in the
                            // lists.
                            msg.what = GROUP_TAGS_SUCC;
                            JSONArray modeJsonArray = root.optJSONArray("mode");
                            for (int i = 0; i < modeJsonArray.length(); i++) {
                                modeArrayList.add(Tag.getTag(modeJsonArray.getJSONObject(i)));
                            }
                            JSONArray methodJsonArray = root.optJSONArray("method");
                            for (int i = 0; i < methodJsonArray.length(); i++) {
                                methodArrayList.add(Tag.getTag(methodJsonArray.getJSONObject(i)));
                            }
                            JSONArray requirJsonArray = root.optJSONArray("requir");
                            for (int i = 0; i < requirJsonArray.length(); i++) {
                                requirArrayList.add(Tag.getTag(requirJsonArray.getJSONObject(i)));
                            }
                            JSONArray targetJsonArray = root.optJSONArray("target");
                            for (int i = 0; i < targetJsonArray.length(); i++) {
                                targetArrayList.add(Tag.getTag(targetJsonArray.getJSONObject(i)));
                            }

                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = GROUP_TAGS_FAIL;
                    msg.obj = "网络异常，请检查网络重试哦～";
                }
                // Sent after the lists are filled, so updateTag on the handler's thread sees them
                // complete.
                mHandler.sendMessage(msg);

            }
        }).

                start();

    }


}
