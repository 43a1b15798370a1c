/*
 * Stores one survey row per user, keyed by the user id as a manually assigned primary key. The row
 * holds the survey answers as JSON object text, plus an upload flag. The getters read initweight
 * or targetweight from that text and return 0 when the key or the text is missing or unreadable.
 * The save methods parse the existing text, set one key and write the whole object back; when the
 * text is empty they create a new object. For example, a survey of {"height":170} after
 * saveTargetWeight(60) holds both height 170 and targetweight 60.
 */
package com.soltelor.app.model.db.table;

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
    @Column(column = "survey")
    public String survey;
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

    public float getTargetWeight()
    {
        float weight = 0;
        try {
            // The broad catch handles any failure, including a null survey, and leaves 0.
            JSONObject json = new JSONObject(this.survey);
            if(json.has("targetweight")){
                weight = (float)json.optDouble("targetweight");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return weight;
    }

    public float getInitialWeight()
    {
        float weight = 0;
        JSONObject json = null;
        try {
            // Prefixing an empty string turns a null survey into the text null. That is not a JSON
            // object, so parsing fails, json stays null and 0 is returned.
            json = new JSONObject(""+this.survey);
        } catch (JSONException e) {

        }
        if(json != null && json.has("initweight")){
            weight = (float)json.optDouble("initweight");
        }
        return weight;
    }

    public void saveInitWeight(float weight){
        // If the stored text is not empty but is not valid JSON, the exception is printed and
        // survey keeps its old text without the new value.
        if(!TextUtils.isEmpty(survey)){
            try {
                JSONObject json = new JSONObject(this.survey);
                json.put("initweight", weight);
                this.survey = json.toString();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }else{
            try {
                JSONObject json = new JSONObject();
                json.put("initweight", weight);
                this.survey = json.toString();
                LogUtils.d("survey:"+this.survey);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
    }

    public void saveUserHeight(int height){
        // Same merge-or-create flow as saveInitWeight, storing an integer under the height key.
        if(!TextUtils.isEmpty(survey)){
            try {
                JSONObject json = new JSONObject(this.survey);
                json.put("height", height);
                this.survey = json.toString();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }else{
            try {
                JSONObject json = new JSONObject();
                json.put("height", height);
                this.survey = json.toString();
                LogUtils.d("survey:"+this.survey);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
    }

    /**
     * Same flow again with the targetweight key, which getTargetWeight reads back.
     */
    public void saveTargetWeight(float weight){
        if(!TextUtils.isEmpty(survey)){

            try {
                JSONObject json = new JSONObject(this.survey);

                json.put("targetweight",weight);
                this.survey = json.toString();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }else{
            try {
                JSONObject json = new JSONObject();
                json.put("targetweight", weight);
                this.survey = json.toString();
                LogUtils.d("survey:"+this.survey);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
    }
    @Override
    public String toString() {
        return "Survey{" +
                "id="+this.getId() +
                ", uid='" + uid + '\'' +
                ", survey='" + survey + '\'' +
                ", upload=" + upload +
                '}';
    }
}
