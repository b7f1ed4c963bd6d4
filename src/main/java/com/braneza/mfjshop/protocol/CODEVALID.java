/*
 * Holds one code string and converts it to and from a JSON object with a single "code" key;
 * fromJson returns null for null input instead of throwing.
 */
package com.braneza.mfjshop.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class CODEVALID extends Model {

    public String code;


    public static CODEVALID fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        CODEVALID localItem = new CODEVALID();
        // optString does not throw when the key is absent, unlike getString.
        localItem.code = jsonObject.optString("code");
        return localItem;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("code", code);

        return localItemObject;
    }
}
