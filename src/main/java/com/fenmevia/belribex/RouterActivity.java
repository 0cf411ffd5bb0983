package com.fenmevia.belribex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmevia.belribex.base.BaseActivity;
import com.fenmevia.belribex.edit.FilterManageActivity;
import com.fenmevia.belribex.edit.PhotoEditActivity;
import com.fenmevia.belribex.edit.StickerCategoryActivity;
import com.fenmevia.belribex.edit.cache.ResourceJson;
import com.fenmevia.belribex.edit.entity.BackgroundBean;
import com.fenmevia.belribex.edit.entity.BackgroundCategory;
import com.fenmevia.belribex.edit.entity.BorderGroup;
import com.fenmevia.belribex.edit.entity.BorderItem;
import com.fenmevia.belribex.edit.entity.BrushGroup;
import com.fenmevia.belribex.edit.entity.BrushItem;
import com.fenmevia.belribex.edit.entity.FilterCategory;
import com.fenmevia.belribex.edit.entity.MultiPayProduct;
import com.fenmevia.belribex.edit.entity.StickerCategory;
import com.fenmevia.belribex.edit.entity.StickerInfo;
import com.fenmevia.belribex.edit.entity.TextStyleGroup;
import com.fenmevia.belribex.edit.entity.TextStyleItem;
import com.fenmevia.belribex.entity.MediaItem;
import com.fenmevia.belribex.entity.ShareBean;
import com.fenmevia.belribex.entity.VipProduct;
import com.fenmevia.belribex.fragment.WorkLikeFragment;
import com.fenmevia.belribex.payment.PaymentActivity;
import com.fenmevia.belribex.CutpasteActivity;
import com.fenmevia.belribex.pins.PinsMainActivity;
import com.fenmevia.belribex.pins.ui.activity.PosterSelectActivity;
import com.fenmevia.belribex.util.AdPosition;
import com.fenmevia.belribex.util.AppPreferences;
import com.fenmevia.belribex.util.StickerFileHelper;
import com.fenmevia.belribex.util.TemplateMessageFactory;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.widget.PermissionDialog;
import com.belribex.commons.ResourceIds;
import com.belribex.commons.base.PermissionHelper;
import com.belribex.commons.util.HttpUtil;
import com.belribex.commons.util.MainThreadHttp;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Works as a pass-through screen: the handlers call finish() on the router, usually before
 * starting the target, so the router does not remain under the screen it opens.
 */
public class RouterActivity extends BaseActivity {
	/**
	 * The uri string is parsed into the intent data, and onCreate closes at once if that data is
	 * missing. The AD_TYPE and AD_ID extras are read back only by handleDownload.
	 */
	public static void launch(Activity activity,String uri,int adType,String adId){
		// A WebActivity caller leaves the previously recorded source activity unchanged.
		if (!(activity instanceof WebActivity)){
			BelribexApplication.instance.setSourceActivity(activity.getClass());
		}
		Intent intent = new Intent(activity, RouterActivity.class);
		intent.setData(Uri.parse(uri));
		intent.putExtra("AD_TYPE",adType);
		intent.putExtra("AD_ID",adId);
		activity.startActivity(intent);
	}

	/**
	 * Passes the "none" ad type and an empty ad id, for links that are not tied to an ad.
	 */
	public static void launchWithDefaultAdType(Activity activity,String uri){
		launch(activity,uri,AdPosition.AdStatTracker.getNone(),"");
	}

	/**
	 * Opens the photo editor on the template archive at the item's zipPath (an address): the archive
	 * is downloaded into the template cache first (as TemplatePreviewFragment does), and the editor
	 * opens it from there. Template links, forks and collected templates come here.
	 */
	public static void startTemplateEditor(final Activity activity, final MediaItem item) {
		// A null or empty zip path means there is no archive to fetch, so the editor opens on the
		// item as it is.
		String templateUrl = item.getZipPath();
		if (TextUtils.isEmpty(templateUrl)) {
			PhotoEditActivity.start(activity, item);
			return;
		}
		// The item's zip path is replaced with the local cache path before either branch, so the
		// editor is handed the local file path whether the archive was already cached or is
		// downloaded below.
		String cachePath = StickerFileHelper.getCachedFilePath(activity, templateUrl);
		item.setZipPath(cachePath);
		// Any existing file at the cache path is reused without a network request.
		if (new File(cachePath).exists()) {
			PhotoEditActivity.start(activity, item);
			return;
		}
		// The handler writes the response body to cachePath, the same path already set on the
		// item.
		MainThreadHttp.getAsync(templateUrl, new HttpUtil.FileResponseHandler(cachePath) {
			@Override
			public void onResponse(int statusCode, Object result) {
				// Only a 2xx status with a non-null result opens the editor. For example, a 404
				// shows the R.string.nn toast and no editor.
				if (statusCode >= 200 && statusCode < 300 && result != null) {
					PhotoEditActivity.start(activity, item);
				} else {
					Toast.makeText(activity.getApplicationContext(), R.string.nn, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(IOException error) {
				// An I/O failure shows R.string.gh, a different message from the one for a non-2xx
				// response.
				Toast.makeText(activity.getApplicationContext(), R.string.gh, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		if (uri != null) {
			// The flag is true only while the synchronous route() call runs. Work that route()
			// starts asynchronously, such as the permission callback or the template download,
			// completes after the flag is already false again.
			BelribexApplication.instance.isRouting = true;
			route(uri);
			BelribexApplication.instance.isRouting = false;
		} else {
			// Without link data there is nothing to route, so the activity closes at once.
			finish();
		}
	}

	private void route(Uri uri) {
		new StringBuilder("uri: ").append(uri.getScheme()).append(", ").append(uri.getHost()).append(", ").append(uri.getPath());
		for (String param : uri.getQueryParameterNames()) {
			new StringBuilder("param: ").append(param).append("=").append(uri.getQueryParameter(param));
		}

		if (!"belribex".equals(uri.getScheme())) {
			finish();
			return;
		}

		String path = uri.getPath();
		switch (uri.getHost()) {
			case "app":
				if ("/market".equals(path)) {
					handleMarket(uri);
				}
				else if ("/homepage".equals(path)) {
					finish();
					// Uses this package's own launcher intent. When the package manager returns
					// null, nothing is started.
					Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(getPackageName());
					if (launchIntentForPackage != null) {
						startActivity(launchIntentForPackage);
					}
				}
				break;

			case "sticker":
				if ("/recommendation".equals(path)) {
					finish();
					Intent i = new Intent(this, RecTemplateGridActivity.class);
					startActivity(i);
					// The transition is set after startActivity so that it applies to the
					// transition into the new screen.
					overridePendingTransition(ResourceIds.AnimIds.push_in_from_left,
							ResourceIds.AnimIds.push_in_from_right);
				} else if ("/list".equals(path)) {
					handleStickerList(uri);
				} else if ("/favorite".equals(path)) {
					handleFavorite(uri);
				} else if ("/shop".equals(path)) {
					finish();
					StickerCategoryActivity.start(this);
				}else if("/tribe".equals(path)){
					handleStickerTribe(uri);
				}else if("/detail".equals(path)){
					handleStickerDetail(uri);
				}

				break;

			case "ranking":
				if ("/homepage".equals(path)) {
					finish();
					Intent i = new Intent(this, RankActivity.class);
					startActivity(i);
					overridePendingTransition(ResourceIds.AnimIds.push_in_from_left,
							ResourceIds.AnimIds.push_in_from_right);
				}
				break;

			case "message":
				if ("/homepage".equals(path)) {
					finish();
					Intent i = new Intent(this, MessageActivity.class);
					startActivity(i);
					overridePendingTransition(ResourceIds.AnimIds.push_in_from_left,
							ResourceIds.AnimIds.push_in_from_right);
				}
				break;
			case "challenge":
				if ("/detail".equals(path)) {
					handleChallenge(uri);
				}else if("/vote".equals(path)){
					handleVote(uri);
				}
				break;

			case "topic":
				if ("/detail".equals(path)) {
					handleTopic(uri);
				}
				break;

			case "photo":
				if ("/editor".equals(path)) {
					handlePhotoEditor(uri);
				} else if ("/detail".equals(path)) {
					handlePhotoDetail(uri);
				} else if ("/camera".equals(path)) {
					handlePhotoCamera(uri);
				} else if ("/poster".equals(path)) {
					finish();
					// The challengeId passed on by these four paths is null when the link does not
					// carry it.
					PosterSelectActivity.launchWithChallenge(this,uri.getQueryParameter("challengeId"));
				}else if ("/scrapbook".equals(path)) {
					finish();
					// PinsMainActivity gets a mode number (1, 0 or 4 on these paths) together with
					// the optional challengeId.
					PinsMainActivity.start(this,1,uri.getQueryParameter("challengeId"));
				}else if ("/pintu".equals(path)) {
					finish();
					PinsMainActivity.start(this,0,uri.getQueryParameter("challengeId"));
				}else if ("/longpicture".equals(path)) {
					finish();
					PinsMainActivity.start(this,4,uri.getQueryParameter("challengeId"));
				}

				break;

			case "video":
				if ("/detail".equals(path)) {
					handleVideoDetail(uri);
				} else if ("/camera".equals(path)) {
					handleVideoCamera(uri);
				}
				break;

			case "user":
				if("/vip".equals(path)){
					// The /vip path takes no parameters. onVipValidated decides the destination
					// from the user's VIP state.
					onVipValidated();
				}else if("/homepage".equals(path)){
					handleProfile(uri);
				}else if("/talent".equals(path)){
					finish();
					// AppPreferences.getInstance is called before the static getter reads its URL,
					// the same order used for the other preference reads in this class.
					AppPreferences.getInstance(this);
					WebActivity.start(this, AppPreferences.getLevelCenterUrl());
				}
				break;

			case "download":
				if ("/archive".equals(path)) {
					// The archive is not downloaded here. Storage permissions are requested first,
					// and handleDownload runs only from the grant callback.
					requestStoragePermission(uri);
				}
				break;

			case "share":
				if ("/link".equals(path)) {
					handleShareLink(uri);
				}
				break;

			case "web":
				if ("/internal".equals(path)) {
					handleInternalWeb(uri);
				} else if ("/external".equals(path)) {
					handleExternalWeb(uri);
				}
				break;

			case "filter":
				if("/filterManager".equals(path)){
					finish();
					FilterManageActivity.start(this);
				}else if("/shop".equals(path)){
					handleFilterShop(uri);
				}
				break;
			case "pay":
				// Two separate checks are used, but because the two paths differ, at most one
				// handler runs for a given link.
				if("/vip".equals(path)){
					handlePayVip(uri);
				}
				if("/bundle".equals(path)){
					handlePayBundle(uri);
				}
				break;
			default:
				// Any host not listed above closes the router.
				finish();
				break;
		}
	}

	private void handleShareLink(Uri uri) {
		// All three names must be present, although their values may be empty.
		if (!hasQueryParams(uri, "title", "desc", "url")) {
			finish();
			return;
		}

		finish();

		String title = uri.getQueryParameter("title");
		String desc = uri.getQueryParameter("desc");

		StringBuilder url;
		Set<String> queryParameterNames = uri.getQueryParameterNames();
		// 有额外参数时拼接
		if (queryParameterNames.size() > 3) {
			url = new StringBuilder(uri.getQueryParameter("url"));
			for (String p : queryParameterNames) {
				if ("title".equals(p) || "desc".equals(p) || "url".equals(p)) {
					continue;
				}

				url.append("&").append(p).append("=").append(uri.getQueryParameter(p));
			}
		} else {
			url = new StringBuilder(uri.getQueryParameter("url"));
		}

		ShareBean shareBean = new ShareBean();
		// The share type is 0, and the url carries any extra parameters joined above.
		shareBean.setType(0);
		shareBean.setTitle(title);
		shareBean.setDesc(desc);
		shareBean.setUrl(url.toString());

		ShareSheetActivity.Companion.startFromActivity(this, shareBean);
	}

	private void handleFavorite(Uri uri) {
		if (!hasQueryParams(uri, "uid")) {
			finish();
			return;
		}

		finish();
		CollectionActivity.Companion.start(this, uri.getQueryParameter("uid"));
	}

	private void handleStickerList(Uri uri) {
		if (!hasQueryParams(uri, "uid")) {
			finish();
			return;
		}

		finish();
		UserStickerActivity.Companion.start(this, uri.getQueryParameter("uid"));
	}

	private void handleInternalWeb(Uri uri) {
		if (!hasQueryParams(uri, "url")) {
			finish();
			return;
		}

		finish();
		String url = uri.getQuery().replaceFirst("^url=", "");
		Uri webUri = Uri.parse(url);
		// Only http and https targets open; any other scheme is dropped after the router has
		// finished.
		if (isHttpUri(webUri)) {
			WebActivity.start(this, url);
		}
	}

	private void handleExternalWeb(Uri uri) {
		if (!hasQueryParams(uri, "url")) {
			finish();
			return;
		}

		finish();
		// Takes the target out of the raw query in the same way as handleInternalWeb, with the
		// same requirement that url comes first.
		Uri webUri = Uri.parse(uri.getQuery().replaceFirst("^url=", ""));
		if (isHttpUri(webUri)) {
			// ACTION_VIEW hands the address to whichever app the system resolves for it, outside
			// this app.
			Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
			startActivity(intent);
		}
	}

	private static boolean isHttpUri(Uri uri) {
		if (uri == null) {
			return false;
		}

		String scheme = uri.getScheme();
		return scheme != null && (scheme.toLowerCase().equals("http") || scheme.toLowerCase().equals("https"));
	}

	private void onVipValidated() {
		finish();
		// VIP users go to the VIP center web page. Everyone else goes to the introduction screen,
		// which gets a fixed source label.
		if(VipManager.checkVip(this)){
			AppPreferences.getInstance(this);
			WebActivity.start(this, AppPreferences.getVipCenterUrl());
		}else{
			VipIntroductionActivity.Companion companion = VipIntroductionActivity.Companion;
			companion.start(this,"其他（从滤镜/贴纸/画笔/遮罩/光斑/背景/文字素材）");
		}

	}

	private void handleProfile(Uri uri) {
		if (!hasQueryParams(uri, "uid")) {
			finish();
			return;
		}

		finish();
		ProfileActivity.Companion.start(this, uri.getQueryParameter("uid"),null);
	}

	private void handleDownload(Uri uri) {
		if (!hasQueryParams(uri, "url")) {
			finish();
			return;
		}

		// Presence of the name was checked above; this null test guards the value lookup itself.
		String url = uri.getQueryParameter("url");
		if (url == null) {
			finish();
			return;
		}

		finish();

		// When pkg names an app that has a launch intent, that app is opened and no download
		// starts.
		String pkg = uri.getQueryParameter("pkg");
		if(!TextUtils.isEmpty(pkg)) {
			Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(pkg);
			if (launchIntentForPackage != null) {
				startActivity(launchIntentForPackage);
				return;
			}
		}

		// md5 may be null. The ad type falls back to "none" when no AD_TYPE extra exists, and
		// AD_ID is null when the router was not started through launch().
		DownLoadService.startDownload(this,
				url,
				uri.getQueryParameter("md5"),
				false, getIntent().getIntExtra("AD_TYPE",AdPosition.AdStatTracker.getNone()), getIntent().getStringExtra("AD_ID"));
	}

	private void requestStoragePermission(final Uri uri) {
		PermissionHelper helper = PermissionHelper.from(this);
		helper.requestCode = 10002;
		// Both write and read storage permissions are requested in a single call.
		helper.permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
		helper.request(new PermissionHelper.PermissionListener() {
			@Override
			public void onGranted(List<String> grantedPermissions) {
				// Both permissions must be in the granted list. A partial grant does not start the
				// download.
				if (grantedPermissions.isEmpty() ||
						!grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
						!grantedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
					return;
				}

				handleDownload(uri);
			}

			@Override
			public void onDenied(List<Pair<String, Boolean>> results) {
				// A denial goes to onPermissionsResult, which finishes the router.
				onPermissionsResult(results);
			}
		});
	}

	/**
	 * Collects only the entries whose Boolean is true, and the dialog names the first of them.
	 */
	private void onPermissionsResult(List<Pair<String, Boolean>> grantResults) {
		List<String> permissions = new ArrayList<>();
		for (Pair<String, Boolean> p : grantResults) {
			if (p.second) {
				permissions.add(p.first);
			}
		}

		if (!permissions.isEmpty()) {
			PermissionDialog dialog = new PermissionDialog(this);
			dialog.setCancelable(false);
			dialog.setPermission(permissions.get(0))
					.setCallback(new PermissionDialog.PermissionCallback() {
						@Override
						public void onConfirm() {}

						@Override
						public void onCancel() {}
					})
					.show();
		}

		// Runs whether or not the dialog was shown.
		finish();
	}

	private void handleChallenge(Uri uri){
		if(!hasQueryParams(uri,"challengeId")){
			finish();
			return;
		}
		finish();
		ChallengeActivity.ChallengeCompanion.start(this,uri.getQueryParameter("challengeId"));
	}
	private void handleVote(Uri uri){
		if(!hasQueryParams(uri,"challengeId")){
			finish();
			return;
		}
		finish();
		VoteActivity.Launcher.start(this,uri.getQueryParameter("challengeId"),"",true);
	}

	private void handleTopic(Uri uri) {
		if (!hasQueryParams(uri, "topicId")) {
			finish();
			return;
		}

		// isFlow defaults to 0. A value such as "abc" leaves it at 0, and " 1 " is trimmed and
		// parsed as 1.
		int isFlow = 0;
		if(hasQueryParams(uri,"isFlow")) {
			try {
				String string = uri.getQueryParameter("isFlow");
				if (string != null) {
					isFlow = Integer.parseInt(string.trim());
				}
			}catch(Exception e){}
		}
		finish();
		TopicActivity.Companion.launch(this, "", uri.getQueryParameter("topicId"), isFlow);
	}

	private void handleStickerDetail(Uri uri){
		if(!hasQueryParams(uri,"sid")){
			finish();
			return;
		}
		finish();
		// A sticker detail link opens the single-work screen with the sid feed type, whereas photo
		// and video details pass the tid feed type.
		SingleWorkActivity.start(this,uri.getQueryParameter("sid"), WorkLikeFragment.feedTypeForSid());
	}

	private void handleStickerTribe(Uri uri){
		if(!hasQueryParams(uri,"type")){
			finish();
			return;
		}
		finish();
		StickerTribeActivity.Launcher.start(this,uri.getQueryParameter("type"));
	}

	private void handleVideoCamera(Uri uri) {
		finish();

		// On versions below JELLY_BEAN_MR2 (API 18), the R.string.bg toast is shown and the camera
		// is not opened.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Toast toast = Toast.makeText(this, getResources().getString(R.string.bg), Toast.LENGTH_SHORT);
			toast.show();
			return;
		}

		String chanllengeId = uri.getQueryParameter("challengeId");
		MediaItem msg = null;

        //带挑战参数录视频
		if(!TextUtils.isEmpty(chanllengeId)){
			// An item is built only when a challenge id is present, with type 3 here. Otherwise
			// the camera receives null.
			msg = new MediaItem();
			msg.setType(3);
			msg.setChallengeId(chanllengeId);
		}

		// Mode 1 is used here, while handlePhotoCamera passes 0.
		CameraActivity.start(this,1,msg);
	}

	private void handleVideoDetail(Uri uri) {
		if (!hasQueryParams(uri, "tid")) {
			finish();
			return;
		}

		finish();
		SingleWorkActivity.start(this,uri.getQueryParameter("tid"), WorkLikeFragment.feedTypeForTid());
	}

	/**
	 * Maps the "type" parameter to an editor asset entity filled from its own parameters. It
	 * returns null when type is missing or unknown, or when a required parameter for that type is
	 * absent, because those cases break out with bean still null. handlePhotoEditor attaches the
	 * result to the item.
	 */
	private static Serializable buildAssetsBean(Uri uri) {
		Serializable bean = null;
		String type = uri.getQueryParameter("type");
		if (TextUtils.isEmpty(type)) return null;

		switch (type) {
			case "borderMask": {
				if (!hasQueryParams(uri, "borderMaskCategoryId", "borderMaskId")) break;
				BorderItem item = new BorderItem();
				item.setCategoryId(uri.getQueryParameter("borderMaskCategoryId"));
				item.setBorderId(uri.getQueryParameter("borderMaskId"));
				// The color is optional and becomes null when borderMaskColor is absent.
				item.setColors(uri.getQueryParameter("borderMaskColor"));
				bean = item;
				break;
			}

			case "borderMaskCategory": {
				if (!hasQueryParams(uri, "borderMaskCategoryId")) break;
				BorderGroup group = new BorderGroup();
				group.setCategoryId(uri.getQueryParameter("borderMaskCategoryId"));
				bean = group;
				break;
			}

			case "halo": {
				if (!hasQueryParams(uri, "haloCategoryId", "haloId", "haloUrl", "haloBlendMode")) break;
				StickerInfo stickerInfo = new StickerInfo();
				// Halo and sticker entries share StickerInfo and StickerCategory and are told
				// apart only by resource type, "5" here and "1" for stickers.
				stickerInfo.setResourceType("5");
				stickerInfo.setCategoryId(uri.getQueryParameter("haloCategoryId"));
				stickerInfo.setUrl(uri.getQueryParameter("haloUrl"));
				int haloBlendMode;
				// A non-numeric value falls back to blend mode 1. For example, haloBlendMode=x
				// gives 1, because the NumberFormatException is caught.
				try {
					haloBlendMode = Integer.parseInt(uri.getQueryParameter("haloBlendMode"));
				} catch (Exception e) {
					haloBlendMode = 1;
				}
				stickerInfo.setBlendModeValue(haloBlendMode);
				bean = stickerInfo;
				break;
			}

			case "haloCategory": {
				if (!hasQueryParams(uri, "haloCategoryId")) break;
				StickerCategory stickerCategory = new StickerCategory();
				stickerCategory.setResourceType("5");
				stickerCategory.setStsId(uri.getQueryParameter("haloCategoryId"));
				bean = stickerCategory;
				break;
			}

			case "sticker": {
				if (!hasQueryParams(uri, "stickerCategoryId", "stickerId", "stickerUrl", "stickerBlendMode")) break;
				StickerInfo stickerInfo = new StickerInfo();
				stickerInfo.setResourceType("1");
				stickerInfo.setCategoryId(uri.getQueryParameter("stickerCategoryId"));
				stickerInfo.setUrl(uri.getQueryParameter("stickerUrl"));
				stickerInfo.setStickerId(uri.getQueryParameter("stickerId"));
				int blendMode;
				try {
					// Falls back to 1 in the same way as the halo case. For example,
					// stickerBlendMode=2 gives 2, and "two" gives 1.
					blendMode = Integer.parseInt(uri.getQueryParameter("stickerBlendMode"));
				} catch (Exception e) {
					blendMode = 1;
				}
				stickerInfo.setBlendModeValue(blendMode);
				bean = stickerInfo;
				break;
			}

			// Both types build the same category entity, and jumpType keeps which of the two was
			// given so the receiver can tell them apart.
			case "stickerList":
			case "stickerCategory": {
				if (!hasQueryParams(uri, "stickerCategoryId")) break;
				StickerCategory stickerCategory = new StickerCategory();
				stickerCategory.setResourceType("1");
				stickerCategory.setStsId(uri.getQueryParameter("stickerCategoryId"));
				stickerCategory.setJumpType(type);
				bean = stickerCategory;
				break;
			}

			case "background": {
				if (!hasQueryParams(uri, "bgCategoryId", "bgId")) break;
				BackgroundBean background = new BackgroundBean();
				background.setCategoryId(uri.getQueryParameter("bgCategoryId"));
				background.setBgId(uri.getQueryParameter("bgId"));
				bean = background;
				break;
			}

			case "backgroundCategory": {
				if (!hasQueryParams(uri, "bgCategoryId")) break;
				BackgroundCategory category = new BackgroundCategory();
				category.setCategoryId(uri.getQueryParameter("bgCategoryId"));
				bean = category;
				break;
			}

			case "styleTextCategory": {
				if (!hasQueryParams(uri, "styleTextCategoryId")) break;
				TextStyleGroup group = new TextStyleGroup();
				group.setCategoryId(uri.getQueryParameter("styleTextCategoryId"));
				bean = group;
				break;
			}

			case "styleText": {
				if (!hasQueryParams(uri, "styleTextCategoryId", "styleTextId")) break;
				TextStyleItem item = new TextStyleItem();
				String categoryId = uri.getQueryParameter("styleTextCategoryId");
				String textId = uri.getQueryParameter("styleTextId");
				item.setCategoryId(categoryId);
				// The style id is not stored as it arrived: ResourceJson.toJson combines "4", the
				// category id and the text id into one value.
				item.setTextStyleId(ResourceJson.toJson("4", categoryId, textId));
				bean = item;
				break;
			}

			case "brushCategory": {
				if (!hasQueryParams(uri, "brushCategoryId")) break;
				BrushGroup group = new BrushGroup();
				group.setCategoryId(uri.getQueryParameter("brushCategoryId"));
				bean = group;
				break;
			}

			case "brush": {
				if (!hasQueryParams(uri, "brushCategoryId", "brushId")) break;
				BrushItem brushItem = new BrushItem();
				brushItem.setCategoryId(uri.getQueryParameter("brushCategoryId"));
				brushItem.setBrushId(uri.getQueryParameter("brushId"));
				bean = brushItem;
				break;
			}

			case "filter": {
				if (!hasQueryParams(uri, "filterCategoryId")) break;
				FilterCategory filter = new FilterCategory();
				filter.setCategoryId(uri.getQueryParameter("filterCategoryId"));
				bean = filter;
				break;
			}

			default:
				break;
		}

		return bean;
	}

	private void handlePhotoCamera(Uri uri) {
		finish();
		String chanllengeId = uri.getQueryParameter("challengeId");
		MediaItem msg = null;

        //带挑战参数拍照
		if(!TextUtils.isEmpty(chanllengeId)){
			msg = new MediaItem();
			msg.setType(0);
			msg.setChallengeId(chanllengeId);
		}
		CameraActivity.start(this,0,msg);
	}

	private void handlePhotoEditor(Uri uri) {
		// All four parameters are needed for the template-camera path. If any is missing, the
		// generic editor flow below runs instead.
		if (hasQueryParams(uri, "zipurl", "fromUid", "scale","tid")) {
			String zipurl = uri.getQueryParameter("zipurl");
			String fromUid = uri.getQueryParameter("fromUid");
			String scale = uri.getQueryParameter("scale");
			String tid = uri.getQueryParameter("tid");

			MediaItem message = TemplateMessageFactory.createTemplateMessage(tid, fromUid, zipurl, scale);
			finish();
			CameraActivity.start(this,0,message);
		} else {
			finish();

            // The item type is 0, the same as the photo camera uses.
            MediaItem topicMsg = new MediaItem();
            topicMsg.setType(0);

            //挑战
			String chanllengeId = uri.getQueryParameter("challengeId");
			if(!TextUtils.isEmpty(chanllengeId)){
				topicMsg.setChallengeId(chanllengeId);
			}

			//专题
            String topicName = uri.getQueryParameter("topicName");
            if(!TextUtils.isEmpty(topicName)){
                topicMsg.setTopicName(topicName);
            }

			//模版
			String templateUrl = uri.getQueryParameter("templateUrl");
			// A template URL takes priority: the archive is fetched and opened, and no asset bean
			// is built.
			if(!TextUtils.isEmpty(templateUrl)){
				topicMsg.setZipPath(templateUrl);
				startTemplateEditor(this,topicMsg);
				return;
			}

			topicMsg.setAssetsBean(buildAssetsBean(uri));
			// Checks PhotoEditActivity first, then CutpasteActivity, then CameraActivity. For
			// example, if both the cut-paste and camera screens are running, CutpasteActivity
			// receives the item; if none are running, the photo picker opens.
			if (BelribexApplication.instance.isActivityRunning(PhotoEditActivity.class.getName())) {
                PhotoEditActivity.start(this,topicMsg);
			}
			else if(BelribexApplication.instance.isActivityRunning(CutpasteActivity.class.getName())){
                CutpasteActivity.start(this,topicMsg);
			}
			else if (BelribexApplication.instance.isActivityRunning(CameraActivity.class.getName())){
                CameraActivity.start(this,topicMsg);
			}
			else {
                SelectPhotoActivity.start(this,topicMsg);
			}
		}
	}

	private void handlePhotoDetail(Uri uri) {
		if (!hasQueryParams(uri, "tid")) {
			finish();
			return;
		}

		finish();
		SingleWorkActivity.start(this,uri.getQueryParameter("tid"), WorkLikeFragment.feedTypeForTid());
	}

	private void handleMarket(Uri uri) {
		if (hasQueryParams(uri, "id")) {
			try {
				String id = uri.getQueryParameter("id");
				if (TextUtils.isEmpty(id)) {
					finish();
					return;
				}
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + id));
				finish();
				startActivity(intent);
			} catch (Exception e) {
				// no-op
			}
		} else {
			finish();
		}
	}

	@Override
	public final void initView() {

	}

	@Override
	public final void initData() {

	}

	/**
	 * Opens the filter store page, passing "#" plus the category as a second argument. For
	 * example, filterCategoryId=12 gives "#12", and a missing or empty id passes null.
	 */
	private void handleFilterShop(Uri uri){
		finish();
		AppPreferences.getInstance(this);
		String url = AppPreferences.getFilterStoreUrl();
		String categoryId = uri.getQueryParameter("filterCategoryId");
		WebActivity.start(this,url,
				TextUtils.isEmpty(categoryId)?null:"#"+categoryId);
	}

	private void handlePayBundle(Uri uri){
		// All six parameters are required and are passed through as strings, including both
		// prices.
		if(!hasQueryParams(uri,"type","id","preview","name","price","originPrice")){
			finish();
			return;
		}
		finish();
		MultiPayProduct product = new MultiPayProduct();
		product.setType(uri.getQueryParameter("type"));
		product.setId(uri.getQueryParameter("id"));
		product.setPreview(uri.getQueryParameter("preview"));
		product.setName(uri.getQueryParameter("name"));
		product.setPrice(uri.getQueryParameter("price"));
		product.setOriginPrice(uri.getQueryParameter("originPrice"));
		PaymentActivity.start(this,"",false,product);

	}

	private void handlePayVip(Uri uri){
		// proEdition holds a JSON array of VipProduct. Empty, malformed or "null" JSON returns
		// without opening payment, while "[]" opens it with an empty list.
		String str = uri.getQueryParameter("proEdition");
		if(TextUtils.isEmpty(str)){
			return;
		}
		ArrayList<VipProduct> vipProducts;
		try{
			 vipProducts = new Gson().fromJson(str, new TypeToken<ArrayList<VipProduct>>(){}.getType());
		}catch (Exception e){
			vipProducts = null;
		}
		if(vipProducts==null){
			return;
		}

		String defaultProductId = uri.getQueryParameter("productionId");
		// Marks only the first product whose id equals productionId as the default. With no match,
		// no product is marked.
		if(defaultProductId != null){
			for(VipProduct vipProduct:vipProducts){
				if(vipProduct.getProductId().equals(defaultProductId)){
					vipProduct.setDefault(true);
					break;
				}
			}
		}

		// Here the payment screen starts before finish(), the reverse of the order in
		// handlePayBundle.
		PaymentActivity.start(this,"",vipProducts);
		finish();
	}

	/**
	 * Checks parameter names only, not values, so "?uid=" counts as having uid. With no names
	 * requested the result is true.
	 */
	private static boolean hasQueryParams(Uri uri, String... params) {
		if (params.length == 0) {
			return true;
		}

		Set<String> queryParameterNames = uri.getQueryParameterNames();
		if (queryParameterNames == null || queryParameterNames.size() == 0) {
			return false;
		}

		// Fewer distinct names in the link than requested names means they cannot all be present,
		// so the method returns before checking each one.
		if (queryParameterNames.size() < params.length) {
			return false;
		}

		for (String param : params) {
			if (!queryParameterNames.contains(param)) {
				return false;
			}
		}

		return true;
	}
}
