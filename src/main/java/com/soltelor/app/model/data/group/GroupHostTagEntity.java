/*
 * Parses a tag-list response of the form {"code":..,"result":[{"id":..,"name":..}]} into a code
 * and a list of GroupSearchTag items. The JSON constructor reads "code", then walks the "result"
 * array and builds one tag per element, keeping the server's order. The no-argument constructor
 * leaves result null until setResult is called.
 */
package com.soltelor.app.model.data.group;

import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupHostTagEntity implements Serializable{
    
    private static final long serialVersionUID = 141968905198137891L;
    public int code;
    public List<GroupSearchTag> result;
    
    /**
     * code:0
     */
    public int getCode() {
        return code;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public List<GroupSearchTag> getResult() {
        return result;
    }
    public void setResult(List<GroupSearchTag> result) {
        this.result = result;
    }
    
    public GroupHostTagEntity() {
        
    }
    
    /**
     * jsonObject must not be null, since optInt is called on it straight away.
     */
    public GroupHostTagEntity(JSONObject jsonObject) {
        setCode(jsonObject.optInt("code"));
        JSONArray tagArrObj =jsonObject.optJSONArray("result");
        
        // A list is always set, even when "result" is missing or empty, so getResult() is never
        // null after this constructor.
        List<GroupSearchTag> resultLsit = new ArrayList<GroupSearchTag>();
        if (tagArrObj != null && tagArrObj.length()>0) {
            for (int i = 0; i < tagArrObj.length(); i++) {
                GroupSearchTag tags = new GroupSearchTag();
                // Each element is fetched by optJSONObject(i) once for the id and again for the
                // name; a missing id gives 0 and a missing name gives "".
                tags.setId(tagArrObj.optJSONObject(i).optInt("id"));
                tags.setName(tagArrObj.optJSONObject(i).optString("name"));
                resultLsit.add(tags);
            }
            
        }
        setResult(resultLsit);
        // Logs the number of tags parsed; it is 0 when the array is absent.
        LogUtils.d("------>size:"+getResult().size());
    }
    
    
    /**
     * Because this is a non-static inner class, each tag keeps a reference to its enclosing
     * GroupHostTagEntity, so serializing a tag also serializes that outer object.
     */
    public class GroupSearchTag implements Serializable{
        //"id":1,
        //"name":"a"
        public int id;
        public String name;
        public int getId() {
            return id;
        }
        public void setId(int id) {
            this.id = id;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
    }
}
