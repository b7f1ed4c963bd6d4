/*
 * Maps a minimum and maximum price between a JSON object and a Model whose two int fields are
 * bound to columns of the same names; fromJson returns null for null input.
 */
package com.braneza.mfjshop.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;

import org.json.JSONException;
import org.json.JSONObject;

public class PRICE_RANGE extends Model {

    @Column(name = "price_min")
    public int price_min;

    @Column(name = "price_max")
    public int price_max;

    public static PRICE_RANGE fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        PRICE_RANGE localItem = new PRICE_RANGE();
        // optInt falls back to 0 for a missing or non-numeric key, so an absent bound reads as 0
        // rather than failing the parse.
        localItem.price_min = jsonObject.optInt("price_min");
        localItem.price_max = jsonObject.optInt("price_max");
        return localItem;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("price_min", price_min);
        localItemObject.put("price_max", price_max);
        return localItemObject;
    }
}
