/*
 * Sends a share notice for the given type as an ITask on the parser task manager; the reply is
 * ignored and any exception is swallowed, so the caller gets no result either way.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.soltelor.app.model.util.HConst;

import java.util.Map;

/**
 * 分享群内容到三方平台的协议包.
 */
public class ProtocolShareGroupTo3rd {

    /**
     * 分享现有内容.
     *
     * @param context
     * @param mType 分享类型号
     */
    public static void ShareGroupInfo(final Context context, final String mType) {
        ITask task = new ITask() {

            @Override
            public void onTaskNumChanged(int taskNum) {

            }

            @Override
            public void execute() {
                Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
                try {
                    String url = HConst.protocol_url.concat("/other/shareId.do?mtype=" + mType);
                    // The response string is discarded; only the request matters.
                    HttpUtil.requestByGet(context, url, headerMap);
                } catch (Exception e) {
                }
            }
        };
        TaskManagerFactory.createParserTaskManager().addTask(task);
    }
}
