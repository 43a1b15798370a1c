/*
 * Parses an update-check response into a status code, version, description, download URL and force
 * flag, and returns null for a null body.
 */
package com.soltelor.app.model.protocol.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUpdateInfo implements Serializable {
    private static final long serialVersionUID = -2133050476816947043L;

    public int code;// 返回的状态码
    public String verison;//版本号
    public String des;//更新的描述
    public String url;//地址
    public int force;//是否强制更新(1强制更新,0 可选的不强制 )

    public static ResponseUpdateInfo getObj(JSONObject body) throws JSONException {
        ResponseUpdateInfo object = null;
        if (body == null) return object;
        object = new ResponseUpdateInfo();
        try {
            // The JSON keys differ from the field names: "version" fills verison, "desc" fills
            // des, and "must" fills force. Renaming either side must keep this mapping.
            object.code = body.optInt("code");
            object.verison = body.optString("version");
            object.url = body.optString("url");
            object.des = body.optString("desc");
            object.force = body.optInt("must");

        } catch (Exception e) {
            e.printStackTrace();
            throw new JSONException(ResponseHeadOK.class.getSimpleName());
        }
        return object;
    }
}
