/*
 * Holds the imgurl and iconurl strings from an upload response; newInstance reads them from the
 * nested file object and returns null when that object is absent.
 */
package com.soltelor.app.model.protocol;

import java.io.Serializable;

import org.json.JSONObject;

public class UploadTrendsModel implements Serializable {
    private static final long serialVersionUID = -7501940932217894511L;
    public String imgurl = "";
    public String iconurl = "";

    public static UploadTrendsModel newInstance(JSONObject json) {

        UploadTrendsModel utm = new UploadTrendsModel();
        JSONObject content = json.optJSONObject("file");
        if (content == null) {
            utm = null;
        } else {
            // optString returns an empty string for a missing key, so both fields stay non-null.
            utm.imgurl = content.optString("imgurl");
            utm.iconurl = content.optString("iconurl");
        }
        return utm;
    }
}
