/*
 * Keeps the list of available filters, each a TextSpanStyle whose fontFamily holds either an asset
 * path like "filters/3.wf" or the local path of a downloaded file. The list is cached as JSON
 * under filter_data in the default SharedPreferences. getFilterList returns the cached list and
 * rebuilds it through refreshFilterData when needsRefresh finds it missing or out of step with the
 * bundled assets; addFilter appends one entry to the cache. The static preferences field is set by
 * whichever method runs first and is then shared. loadFilterConfig reads a filter's JSON config
 * and image chunks through WfReader into an ExtraData.
 */
package com.fenmevia.belribex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fenmevia.belribex.entity.FilterBean;
import com.fenmevia.belribex.entity.FilterResult;
import com.belribex.adjust.ExtraData;
import com.belribex.adjust.TextSpanStyle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FilterManager {

	private static final String TAG = FilterManager.class.getSimpleName();

	private static final String FILTER_DATA_KEY = "filter_data";
	/**
	 * Set from the Context of the first call; each method that uses it checks for null first.
	 */
	private static SharedPreferences preferences;

	/**
	 * Returns true only if every item is downloaded. An empty
	 * list returns true.
	 */
	public static boolean areFiltersDownloaded(Context context, List<FilterResult> filterItemInfoList) {
		boolean isDownload = true;
		for (FilterResult filterItemInfo : filterItemInfoList) {
			// Because && short-circuits, the remaining files are not checked once one item is
			// missing.
			isDownload = isDownload && isFilterDownloaded(context,filterItemInfo.getMd5());
		}
		return isDownload;
	}
	
	public static boolean isFilterDownloaded(Context context, String md5) {
		// An md5 of "abc" is looked up as <filter dir>/abc.wf; a null or empty md5 counts as not
		// downloaded.
		return TextUtils.isEmpty(md5) ? false : new File(CacheDirs.filterDir(context).getPath() + "/" + md5 + ".wf").exists();
	}

	/**
	 * Rebuilds the list as the sorted built-in assets followed by every file in the filter
	 * directory, stores it as JSON, and returns it.
	 */
	private static List<TextSpanStyle> refreshFilterData(Context context){
		List<TextSpanStyle> filterList;
		filterList = loadBuiltinFilters(context);
		File file = new File(CacheDirs.filterDir(context).getPath());
		// Every file in the directory is added, whatever its extension, in listFiles order, which
		// is not sorted.
		File[] filters = file.listFiles();
		if (filters != null && filters.length != 0) {
			for(File f : filters){
				TextSpanStyle fs = new TextSpanStyle();
				fs.fontFamily = f.getPath();
				filterList.add(fs);
			}
		}
		Gson gson = new Gson();
		String filterData = gson.toJson(filterList);
		if(preferences == null){
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(FILTER_DATA_KEY, filterData);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a later getString sees the new list.
		editor.apply();
		
		return filterList;
	}

	private static List<TextSpanStyle> loadBuiltinFilters(Context context) {
		List<TextSpanStyle> filters = new ArrayList<TextSpanStyle>();
		AssetManager am = context.getAssets();
		try {
			String[] assets = am.list("filters");
			
			if (assets != null && assets.length > 0) {
				// Names that parse as numbers once ".wf" is removed sort numerically, so "2.wf"
				// comes before "10.wf". If either name does not parse, a shorter file1 comes
				// first; otherwise string order decides.
				Arrays.sort(assets, new Comparator<String>() {
					@Override
					public int compare(String file1, String file2) {
						try {
							return Integer.parseInt(file1.replace(".wf", ""))
									- Integer.parseInt(file2.replace(".wf", ""));
						} catch (Exception e) {
							if (file1.length() < file2.length()) {
								return -1;
							} else {
								return file1.compareTo(file2);
							}
						}
					}
				});
				for (String asset : assets) {
					// Only .wf entries are kept. The "filters/" prefix makes each value an asset
					// path, which needsRefresh counts as built-in.
					if(!TextUtils.isEmpty(asset) && asset.endsWith(".wf")){
						String fontFamily = "filters/" + asset;
						TextSpanStyle filter = new TextSpanStyle();
						filter.fontFamily = fontFamily;
						filters.add(filter);
					}
				}
			}
		} catch (IOException e) {
		}
		// If listing the assets throws IOException, the list is returned empty.
		return filters;
	}
	
	public static List<TextSpanStyle> getFilterList(Context context){
		if(preferences == null){
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
		// Gson parses the empty default to null, which needsRefresh turns into a rebuild.
		String filterData = preferences.getString(FILTER_DATA_KEY, "");
		Gson gson = new Gson();
        List<TextSpanStyle> filterList = gson.fromJson(filterData, new FilterListType().getType());
        if(needsRefresh(filterList,context)){
        	 return refreshFilterData(context);
        }
        return filterList;
	}
	
	/**
	 * Returns true when the list is null or empty, when the number of non-local entries differs
	 * from the current built-in count, or when a non-local entry contains no built-in asset path.
	 * Downloaded entries never trigger a rebuild.
	 */
	private static boolean needsRefresh(List<TextSpanStyle> filterList, Context context){
		if(filterList == null || filterList.isEmpty()){
			return true;
		}
		List<TextSpanStyle> builltinFilterList = loadBuiltinFilters(context);
		
		int builltinSize = 0; 
		for(TextSpanStyle fs : filterList){
			String ff = fs.fontFamily;
			boolean islocalpath = ff.startsWith("file://") || ff.startsWith("/");
			if(!islocalpath) {
				builltinSize++;
			}
		}
		// Take a cached list of "filters/1.wf" and "/x/abc.wf" with only 1.wf in assets: there is
		// one built-in entry, one asset and a match, so no refresh. Adding 2.wf to assets makes
		// the counts 1 and 2 and forces one.
		if(builltinSize != builltinFilterList.size()){
			return true;
		}else{
			for(TextSpanStyle fs : filterList){
				String ff = fs.fontFamily;
				boolean islocalpath = ff.startsWith("file://") || ff.startsWith("/");
				if(!islocalpath) {
					boolean isContain = false;
					for(TextSpanStyle bf : builltinFilterList){
						if(ff.contains(bf.fontFamily)){
							isContain = true;
						}
					}
					if(!isContain){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public static void addFilter(Context context, String filter){
		
		if(preferences == null){
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
		
		String filterData = preferences.getString(FILTER_DATA_KEY, "");
		// The check is a substring test on the whole JSON text, so a filter that is already stored
		// is not added twice.
		if(filterData.contains(filter)){
			return;
		}
		
		Gson gson = new Gson();
		// A list must already be stored, as getFilterList writes one; the new entry is appended at
		// the end.
		List<TextSpanStyle> filterList = gson.fromJson(filterData, new FilterListType().getType());
		TextSpanStyle fs = new TextSpanStyle();
		fs.fontFamily = filter;
		filterList.add(fs);
		
		filterData = gson.toJson(filterList);
		if(preferences == null){
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(FILTER_DATA_KEY, filterData);
		editor.apply();
	}

	/**
	 * Returns null only for a null filter. Otherwise an ExtraData is returned, left at its
	 * defaults when the config chunk is missing or reading throws IOException.
	 */
	public static ExtraData loadFilterConfig(Context context, String filter) {
		ExtraData extra = null;
		if (filter != null) {
			extra = new ExtraData();
			try {
				// The config JSON is read with the arguments 1, 1; image chunks use 2 and the
				// index stored in the config's LutImage or BlendImage field.
				WfReader.WfChunk wfChunk = WfReader.loadChunk(context, filter, 1, 1);
				if (wfChunk != null && wfChunk.data != null) {
					
					String configFileData = new String(wfChunk.data);
					Gson gson = new Gson();
					FilterBean filterBean = gson.fromJson(configFileData, FilterBean.class);
					if(!TextUtils.isEmpty(filterBean.getLutImage())){
						wfChunk = WfReader.loadChunk(context, filter, 2, Integer.valueOf(filterBean.getLutImage()));
						if (wfChunk != null) {
							extra.payload = wfChunk.data;
							
							new StringBuilder("onBindViewHolder--LutImage--size:").append(extra.payload.length);
						}
					}

					if(!TextUtils.isEmpty(filterBean.getBlendImage())){
						wfChunk = WfReader.loadChunk(context, filter, 2, Integer.valueOf(filterBean.getBlendImage()));
						if (wfChunk != null) {
							extra.thumbnail = wfChunk.data;
							new StringBuilder("onBindViewHolder--BlendImage--size:").append(extra.thumbnail.length);
						}
					}
						
					extra.kind = filterBean.getId();
					extra.label = filterBean.getName();
					// enabled is false when the unlock type is 0 or 2, and true for any other
					// value.
					extra.enabled = filterBean.getUnlockType() == 0 || filterBean.getUnlockType() == 2 ? false : true;

					if(!TextUtils.isEmpty(filterBean.getBlendIntensity())){
						extra.ratio = Float.valueOf(filterBean.getBlendIntensity());
					}

					// When both intensities are set, the LUT value is assigned last and wins.
					if(!TextUtils.isEmpty(filterBean.getLutIntensity())){
						extra.ratio = Float.valueOf(filterBean.getLutIntensity());
					}

					// The scale type is copied only together with a non-empty blend mode.
					if (!(TextUtils.isEmpty(filterBean.getBlendMode()))) {
						extra.sourceName = filterBean.getBlendMode();

						extra.targetName = filterBean.getScaleType();
					}
					// An index of 0 leaves level at its default.
					if(filterBean.getIndex() != 0) {
						extra.level = filterBean.getIndex();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return extra;
	}

}
