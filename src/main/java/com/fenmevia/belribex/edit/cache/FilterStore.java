package com.fenmevia.belribex.edit.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmevia.belribex.edit.entity.FilterCategory;
import com.fenmevia.belribex.edit.entity.FilterFavor;
import com.fenmevia.belribex.edit.entity.FilterItem;
import com.belribex.commons.util.AssetReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FilterStore {

  /**
   * Example: with nothing saved, hasStaleEntries returns true and the merge yields just the
   * bundled categories. These have only asset paths, so all stay available, and the result is
   * saved.
   */
  public static List<FilterCategory> loadCategories(Context context) {
    List<FilterCategory> filterCategories = loadSavedCategories(context);

    boolean changed = false;
    if (hasStaleEntries(filterCategories, context)) {
      filterCategories = mergeCategories(context, filterCategories);
      changed = true;
    }

    List<FilterCategory> availableList = keepAvailableCategories(filterCategories);

    // A size difference is enough to detect filtering, because keepAvailableCategories only ever
    // removes entries.
    boolean lengthHasChanged = filterCategories.size() != availableList.size();

    if (changed || lengthHasChanged) {
      saveCategories(context, availableList);
    }

    return availableList;
  }

  /**
   * A category with any missing local file is rejected with false. Otherwise the first saved
   * category with the same id is removed and the new one is inserted at index 0 and saved. The
   * break right after remove stops the for-each from iterating the modified list, which would
   * otherwise throw.
   */
  public static boolean addCategoryToTop(Context context, FilterCategory category) {
    if (isAvailable(category)) {
      List<FilterCategory> filterCategories = loadSavedCategories(context);
      for (FilterCategory filterCategory : filterCategories) {
        if (filterCategory.getCategoryId().equals(category.getCategoryId())) {
          filterCategories.remove(filterCategory);
          break;
        }
      }
      filterCategories.add(0, category);
      saveCategories(context, filterCategories);
      return true;
    }
    return false;
  }

  /**
   * Compares saved asset items with the bundled ones by their Gson JSON text. Each saved asset
   * item must remove a matching bundled entry, and none may be left over. Returns true for null or
   * empty input, for a saved asset item not in the bundle (or saved twice, since the set holds one
   * copy), or for bundled items that were never saved. Example: bundle A and B, saved A only,
   * leaves B in the set, so the result is true.
   */
  private static boolean hasStaleEntries(List<FilterCategory> categories, Context context) {
    if (categories == null || categories.isEmpty()) return true;

    List<FilterCategory> assetCategories = loadAssetCategories(context);

    Set<String> assetHash = new HashSet<>();

    Gson gson = new Gson();
    for (FilterCategory fc : assetCategories) {
      for (FilterItem fi : fc.getFilterList()) {
        assetHash.add(gson.toJson(fi));
      }
    }

    for (FilterCategory category : categories) {
      for (FilterItem item : category.getFilterList()) {
        String path = item.getFilterPath();
        // Only asset items take part in the comparison; local file items are skipped.
        if (!path.startsWith("file://") && !path.startsWith("/")) {
          // is assets
          if (!assetHash.remove(gson.toJson(item))) {
            return true;
          }
        }
      }
    }

    return !assetHash.isEmpty();
  }

  /**
   * Keeps, in saved order, every saved category whose first item is not an asset, then appends all
   * bundled categories after them.
   */
  private static List<FilterCategory> mergeCategories(Context context, List<FilterCategory> categories) {

    List<FilterCategory> filterCategories = new ArrayList<>();
    List<FilterCategory> local = loadAssetCategories(context);

    for (FilterCategory fc : categories) {
      if (!isAssetCategory(fc)) {
        filterCategories.add(fc);
      }
    }
    filterCategories.addAll(local);

    return filterCategories;
  }

  private static List<FilterCategory> keepAvailableCategories(List<FilterCategory> categories) {
    List<FilterCategory> availableList = new ArrayList<>();
    for (FilterCategory category : categories) {
      boolean available = isAvailable(category);

      if (available) {
        availableList.add(category);
      }
    }
    return availableList;
  }

  private static boolean isAvailable(FilterCategory category) {
    List<FilterItem> itemList = category.getFilterList();
    for (FilterItem item : itemList) {
      String path = item.getFilterPath();
      if (path.startsWith("file://") || path.startsWith("/")) {
        String filePath = path.startsWith("file://") ? Uri.parse(path).getPath() : path;
        if (filePath == null || !new File(filePath).exists()) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Decides by the first item alone; an empty category is not treated as an asset one, so
   * mergeCategories keeps it.
   */
  private static boolean isAssetCategory(FilterCategory fc) {
    if(!fc.getFilterList().isEmpty()){
      String path = fc.getFilterList().get(0).getFilterPath();
      return !path.startsWith("file://") && !path.startsWith("/");
    }
    return false;
  }

  /**
   * Writes synchronously with commit and returns whether the write succeeded; the favors and
   * hidden-id savers work the same way.
   */
  public static boolean saveFavors(Context context, List<FilterFavor> favorList) {
    SharedPreferences sp = context.getSharedPreferences("sp_filter_manage", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();

    Gson gson = new Gson();
    editor.putString("key_favors", gson.toJson(favorList));
    return editor.commit();
  }

  /**
   * A missing key yields a new empty list; otherwise the stored JSON is parsed as is.
   */
  public static List<FilterFavor> loadFavors(Context context) {
    SharedPreferences sp = context.getSharedPreferences("sp_filter_manage", Context.MODE_PRIVATE);

    String jsonStr = sp.getString("key_favors", "");

    List<FilterFavor> result;
    if (TextUtils.isEmpty(jsonStr)) {
      // create empty collect list
      result = new ArrayList<>();
    } else {
      Gson gson = new Gson();
      result = gson.fromJson(jsonStr, new TypeToken<List<FilterFavor>>() {

      }.getType());
    }

    return result;
  }

  public static boolean saveHiddenCategories(Context context, List<String> hideCategoryIds) {
    SharedPreferences sp = context.getSharedPreferences("sp_filter_manage", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    Gson gson = new Gson();
    editor.putString("key_hide_filter_category", gson.toJson(hideCategoryIds));
    return editor.commit();
  }

  public static List<String> loadHiddenCategories(Context context) {
    SharedPreferences sp =
        context.getSharedPreferences("sp_filter_manage", Context.MODE_PRIVATE);

    List<String> hideFilterCategoryIds;
    String jsonStr = sp.getString("key_hide_filter_category", "");

    if (TextUtils.isEmpty(jsonStr)) {
      hideFilterCategoryIds = new ArrayList<>();
    } else {
      Gson gson = new Gson();
      hideFilterCategoryIds = gson.fromJson(jsonStr, new TypeToken<List<String>>() {
      }.getType());
    }

    return hideFilterCategoryIds;
  }

  /**
   * This method and loadSavedCategories are synchronized on the class, so one runs at a time, but
   * a whole load-merge-save sequence in loadCategories is not held under the lock.
   */
  private static synchronized boolean saveCategories(Context context,
      List<FilterCategory> categories) {
    SharedPreferences sp = context.getSharedPreferences("sp_filter_manage", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    Gson gson = new Gson();
    editor.putString("key_filter_category", gson.toJson(categories));
    return editor.commit();
  }

  private static synchronized List<FilterCategory> loadSavedCategories(Context context) {

    SharedPreferences sp =
        context.getSharedPreferences("sp_filter_manage", Context.MODE_PRIVATE);

    List<FilterCategory> filterCategories;
    String jsonStr = sp.getString("key_filter_category", "");

    if (TextUtils.isEmpty(jsonStr)) {
      filterCategories = new ArrayList<>();
    } else {
      Gson gson = new Gson();
      filterCategories = gson.fromJson(jsonStr, new TypeToken<List<FilterCategory>>() {

      }.getType());

      // A parse that yields null is replaced by an empty list, so callers can iterate without a
      // null check.
      if (filterCategories == null) {
        filterCategories = new ArrayList<>();
      }

      // link each item back to its category
      for (FilterCategory fc : filterCategories) {
        for (FilterItem fi : fc.getFilterList()) {
          fi.setCategory(fc);
        }
      }
    }
    return filterCategories;
  }

  /**
   * Reads c/c.json from assets, then prefixes the preview, url and thumb fields with "c/" and
   * copies the prefixed url into the filter path. For example, url "x.png" becomes "c/x.png" for
   * both the url and the path, which marks the item as an asset in the checks above.
   */
  public static List<FilterCategory> loadAssetCategories(Context context) {
    List<FilterCategory> filterCategories;
    String jsonStr = AssetReader.readAssetAsString(context, "c/c.json");

    if (TextUtils.isEmpty(jsonStr)) {
      filterCategories = new ArrayList<>();
    } else {
      Gson gson = new Gson();
      filterCategories = gson.fromJson(jsonStr, new TypeToken<List<FilterCategory>>() {

      }.getType());

      if (filterCategories == null) {
        filterCategories = new ArrayList<>();
      } else {
        for (FilterCategory fc : filterCategories) {
          for (FilterItem fi : fc.getFilterList()) {
            fi.setCategory(fc);
            fi.setPreview("c/".concat(fi.getPreview()));
            fi.setUrl("c/".concat(fi.getUrl()));
            fi.setThumb("c/".concat(fi.getThumb()));
            fi.setFilterPath(fi.getUrl());
          }
        }
      }
    }
    return filterCategories;
  }

  /**
   * Points each item at its downloaded file, built by index as directory + "/" + name. For
   * example, directory /data/f and name 3.dat give /data/f/3.dat, which starts with "/" and so
   * counts as a local file.
   */
  public static void updateFilterPaths(FilterCategory category) {
    for (int i = 0; i < category.getFilterList().size(); i++) {
      FilterItem filterItem = category.getFilterList().get(i);
      filterItem.setCategory(category);
      filterItem.setFilterPath(
          category.getDestFileDir(i).concat("/").concat(category.getDestFileName(i)));
    }
  }
}
