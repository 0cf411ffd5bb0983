/*
 * Loads the city list in two steps: readCityData reads the asset "citydata.txt" as GB2312 text,
 * and parseCityList turns that JSON array into CityEntry objects with Gson.
 */
package com.fenmevia.belribex.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmevia.belribex.entity.CityEntry;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

public final class CityDataLoader {

    public static String readCityData(Context context) {
        try {
            InputStream in = context.getAssets().open("citydata.txt");
            // The size reported by available() is taken as the whole asset length and filled with
            // a single read.
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            return new String(buffer, "GB2312");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static List<CityEntry> parseCityList(String jsonString) {
        Gson g = new Gson();
        // json转换成相对应的对象
        Type listType = new TypeToken<List<CityEntry>>() {
        }.getType();
        return g.fromJson(jsonString, listType);
    }
}
