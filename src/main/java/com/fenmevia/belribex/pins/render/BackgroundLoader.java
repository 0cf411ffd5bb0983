/*
 * Reads the bundled background list from an asset JSON file, parses it with Gson into background
 * categories, and fills in each background that has no category id with values taken from its
 * enclosing category before returning the list.
 */
package com.fenmevia.belribex.pins.render;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fenmevia.belribex.edit.entity.BackgroundBean;
import com.fenmevia.belribex.edit.entity.BackgroundCategory;
import com.belribex.commons.util.AssetReader;

import java.lang.reflect.Type;
import java.util.List;

public final class BackgroundLoader {
    public static List<BackgroundCategory> loadLocalBackgrounds(Context context) {
        String json = AssetReader.readAssetAsString(context, "a/a.json");
        Type type = new TypeToken<List<BackgroundCategory>>() {
        }.getType();
        List<BackgroundCategory> bgCategories = new GsonBuilder()
                .create()
                .fromJson(json, type);
        for (BackgroundCategory category : bgCategories) {
            category.setLocalResource(true);
            // Backgrounds that already carry a category id keep their own category, unlock type
            // and unlock state, and they are not marked local; only those with a null or empty id
            // inherit from the category.
            for (BackgroundBean bean : category.getBgList()) {
                if (TextUtils.isEmpty(bean.getCategoryId())) {
                    bean.setLocalResource(true);
                    bean.setCategoryId(category.getCategoryId());
                    bean.setUnlockType(category.getUnlockType());
                    bean.setIsUnlock(category.getIsUnlock());
                }
            }
        }
        return bgCategories;
    }
}
