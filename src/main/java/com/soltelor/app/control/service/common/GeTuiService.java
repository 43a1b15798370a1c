/*
 * Turns a push payload into navigation. dealwithAction parses the JSON text into a GetTuiAction,
 * maps its numeric type to a GeTuiActionType and starts the matching activities as new tasks. The
 * main activity is launched first, then the type decides which message, letter, group, browser or
 * topic screen follows, and some types also send a broadcast. GetTuiAction holds only the type
 * number and an untyped code, which is read as a URL for TYPE_OPEN_URL and as a topic id for
 * TYPE_OPEN_TOPIC.
 */
package com.soltelor.app.control.service.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.soltelor.app.config.GeTuiActionType;
import com.soltelor.app.control.activity.common.BrowserActivity;
import com.soltelor.app.ui.ActivityGroupApplyForJoin;
import com.soltelor.app.ui3.LetterListActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.MessageListActivity;
import com.soltelor.app.ui3.TopicAskDetailActivity;
import com.soltelor.app.ui3.TrendMessageActivity;
import com.soltelor.app.utils.FastJsonUitls;
import com.soltelor.app.utils.SystemUtils;
import com.lidroid.xutils.util.LogUtils;

public class GeTuiService {
    private static GeTuiService geTuiService;

    private GeTuiService() {
    }

    public static synchronized GeTuiService getInstance() {
        if (geTuiService == null) {
            geTuiService = new GeTuiService();
        }
        return geTuiService;
    }

    /**
     * Delegates to GeTuiActionType.valueOf(int), so the mapping from numbers to types is defined
     * by that enum.
     */
    private GeTuiActionType getGeTuiActionType(int integer) {
        return GeTuiActionType.valueOf(integer);
    }

    public void dealwithAction(String res, Context context) {
        // A null context or an empty payload makes the whole method do nothing.
        if (context != null && !TextUtils.isEmpty(res)) {
            LogUtils.d("------>res:" + res);
            GetTuiAction tuiAction = null;

            // A parse failure is swallowed and leaves tuiAction null, so a malformed payload is
            // ignored without any navigation.
            try {
                tuiAction = FastJsonUitls.parseJsonToBean(res, GetTuiAction.class);
            } catch (Exception e) {
            }
            if (tuiAction != null) {
                GeTuiActionType actionType = getGeTuiActionType(tuiAction.getType());
                if(!SystemUtils.isRunning(context)){
                    LogUtils.d("---> no isRunning") ;
                    MainActivity.launchForNewTask(context);
                }
                LogUtils.d("--->MAIN  ") ;
                // This launch runs regardless of the running check above, so the main screen is
                // started for every parsed payload before the type-specific screen is opened on
                // top of it.
                MainActivity.launchForNewTask(context);
                LogUtils.d("---->type " + actionType);
                switch (actionType) {
                    // Link, comment and praise types on dynamics all open the same
                    // TrendMessageActivity.
                    case TYPE_BY_LINK:
                        TrendMessageActivity.launchForNewTask(context);
                        break;
                    case TYPE_DYNAMIC_COMMENTED:
                        TrendMessageActivity.launchForNewTask(context);
                        break;
                    case TYPE_DYNAMIC_PRAISED:
                        TrendMessageActivity.launchForNewTask(context);
                        break;
                    case TYPE_HAVE_PRIVATE_LETTER:
                        // A private letter opens the letter list and also sends
                        // update_message_count through BroadcastService, so receivers of that
                        // action are notified.
                        LetterListActivity.launchNewTask(context);
                        BroadcastService.getInstance().broad_News_Circle(context);
                        break;
                    case TYPE_MSG_JOIN_GROUP:
                        ActivityGroupApplyForJoin.LaunchNewTask(context);
                        break;
                    case TYPE_PROMOTED_DEPUTY_LEADER:
                        // Role and group changes first call MainActivity.LaunchSelfToMessage and
                        // then open the trend message screen.
                        MainActivity.LaunchSelfToMessage(context);
                        TrendMessageActivity.launchForNewTask(context);
                        break;
                    case TYPE_REVOKE_DEPUTY_LEADER:
                        MainActivity.LaunchSelfToMessage(context);
                        TrendMessageActivity.launchForNewTask(context);
                        break;
                    case TYPE_DISSOLVE_GROUP:
                        //解散小组
                        MainActivity.LaunchSelfToMessage(context);
                        TrendMessageActivity.launchForNewTask(context);
                        break;
                    case TYPE_AGREED_TO_JOIN_THE_TEAM:
                        //同意加入小组
                        MainActivity.LaunchSelfToMessage(context);
                        // Accepting a join request opens no extra screen. Instead, it broadcasts
                        // the same join_group_success action that
                        // BroadcastService.broad_join_group uses.
                        Intent intent = new Intent("join_group_success");
                        context.sendBroadcast(intent);
                        break;
                    case TYPE_SPECIFY_A_NEW_LEADER:
                        MainActivity.LaunchSelfToMessage(context);
                        TrendMessageActivity.launchForNewTask(context);
                        break;
                    case TYPE_BE_KICKED_OUT_GROUP:
                        //被踢出小组
                        MainActivity.LaunchSelfToMessage(context);
                        TrendMessageActivity.launchForNewTask(context);
                        break;
                    case TYPE_GROUP_JOIN_REQUEST:
                        //小组加群申请
                        TrendMessageActivity.launchForNewTask(context);
                        break;
                    case TYPE_TOPIC_BE_LINK:
                        // All three topic types in this group open MessageListActivity.
                        MessageListActivity.launchForNewTask(context) ;
                        break;
                    case TYPE_TOPIC_BE_COMMENTED:
                        MessageListActivity.launchForNewTask(context) ;
                        break;
                    case TYPE_TOPIC_BE_APPRECIATION:
                        MessageListActivity.launchForNewTask(context) ;
                        break;
                    case TYPE_TOPIC_REPLY_BE_COMMENTED:
                        TrendMessageActivity.launchForNewTask(context);
                        break;
                    case TYPE_TOPIC_REPLY_BE_LINKED:
                        TrendMessageActivity.launchForNewTask(context);
                        break;
                    case TYPE_BE_ATTENTED:
                        TrendMessageActivity.launchForNewTask(context);
                        break;
                    case TYPE_OPEN_URL:
                        if (tuiAction.getCode() != null) {
                            // "" + code turns whatever the parser produced into text before it is
                            // parsed as a Uri. For example, a string URL passes through unchanged.
                            BrowserActivity.launchForNewTask(context, Uri.parse("" + tuiAction.getCode()));
                            LogUtils.d("----->code:" + tuiAction.getCode());
                        }
                        break;
                    case TYPE_OPEN_TOPIC:
                        if (tuiAction.getCode() != null) {
                            // The code is converted to text and then to an int: a number 123
                            // becomes "123" and then 123. Non-numeric text makes Integer.valueOf
                            // throw NumberFormatException, which this method does not catch.
                            int topicId = Integer.valueOf(String.valueOf(tuiAction.getCode()));
                            LogUtils.d("--->topicId  "+topicId) ;
                            TopicAskDetailActivity.launchNewTask(context, topicId);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A plain bean filled by FastJsonUitls through its no-argument constructor and setters. code
     * is declared as Object, so it can hold either a number or text from the payload.
     */
    static class GetTuiAction {
        int type;
        Object code;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public Object getCode() {
            return code;
        }

        public void setCode(Object code) {
            this.code = code;
        }

        public GetTuiAction() {
        }
    }

}
