/*
 * Holds one user's survey answers as JSON text in a single column, which xUtils maps to the
 * SurveyTable table with uid as its primary key. The getters parse that text on every call and
 * return 0 when the key or the text is missing. Each saver merges one key into the JSON and writes
 * the new text back into the field, leaving the actual database write to DbHelper.
 */
package com.soltelor.app.db;

import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "SurveyTable")
public class SurveyTable extends EntityBase{

    @Column(column = "uid")
    @Id
    @NoAutoIncrement
    public int uid;

    /**
     * JSON object text; DbHelper writes the keys initweight, targetweight and height into it.
     */
    @Column(column = "survey")
    public String survey;

    /**
     * False marks local changes that have not been sent yet. DbHelper's savers reset it to false,
     * and setSurveyUpload sets it to true.
     */
    @Column(column = "upload")
    public boolean upload;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getSurvey() {
        return survey;
    }

    public void setSurvey(String survey) {
        this.survey = survey;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    /**
     * Parses the stored text afresh on each call. The has check keeps a missing key at 0, and any
     * parse failure, including absent text, is caught and also yields 0.
     */
    public float getTargetWeight() {
        float weight = 0;
        try {
            JSONObject json = new JSONObject(survey);
            if (json.has("targetweight")) {
                weight = (float)json.optDouble("targetweight");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weight;
    }

    public float getInitialWeight() {
        float weight = 0;
        try {
            JSONObject json = new JSONObject(survey);
            if (json.has("initweight")) {
                weight = (float)json.optDouble("initweight");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weight;
    }

    /**
     * Merges into the existing JSON so other keys survive; for example, {"targetweight":55}
     * becomes {"targetweight":55,"initweight":60.5} after saveInitWeight(60.5). If the stored text
     * is not valid JSON, the exception is caught and survey is left unchanged, so the new value is
     * dropped.
     */
    public void saveInitWeight(float weight) {
        if (!TextUtils.isEmpty(survey)) {
            try {
                JSONObject json = new JSONObject(survey);
                json.put("initweight",weight);
                survey = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no text yet, a fresh object holding only this key becomes the whole survey.
            try {
                JSONObject json = new JSONObject();
                json.put("initweight",weight);
                survey = json.toString();
                LogUtils.d("survey:" + survey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same merge pattern as saveInitWeight, applied to the height key.
     */
    public void saveUserHeight(int height) {
        if (!TextUtils.isEmpty(survey)) {
            try {
                JSONObject json = new JSONObject(survey);
                json.put("height",height);
                survey = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("height",height);
                survey = json.toString();
                LogUtils.d("survey:" + survey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same merge pattern as saveInitWeight, applied to the targetweight key.
     */
    public void saveTargetWeight(float weight) {
        if (!TextUtils.isEmpty(survey)) {
            try {
                JSONObject json = new JSONObject(survey);
                json.put("targetweight",weight);
                survey = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("targetweight",weight);
                survey = json.toString();
                LogUtils.d("survey:" + survey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        return "Survey{" +
                "id=" + getId() +
                ", uid='" + uid + '\'' +
                ", survey='" + survey + '\'' +
                ", upload=" + upload +
                '}';
    }
}
