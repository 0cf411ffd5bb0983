/*
 * Loads a photo template from a zip (fetched over HTTP into a cache file, or already on disk) and
 * lays out its stickers and optional SVG mask in the preview container. It also lets the user add
 * their own stickers on top. loadFromUrl or loadZip starts TemplateLoadTask, which unzips the
 * archive and reads meta.json off the main thread. Its onPostExecute then calls showTemplate,
 * which clears both sticker sets and runs resolveTemplate to turn the JSON into StickerViews
 * placed in container pixels. The fragment keeps template stickers (templatePhotos, indexedViews,
 * extraViews) apart from user stickers (stickerViews, photoItems), and reports each step through
 * TemplateListener.
 */
package com.fenmevia.belribex.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.entity.ElementInfo;
import com.fenmevia.belribex.entity.PhotoArchive;
import com.fenmevia.belribex.entity.PhotoProduct;
import com.fenmevia.belribex.entity.StickerTag;
import com.fenmevia.belribex.util.BitmapUtils;
import com.fenmevia.belribex.util.FileUtils;
import com.fenmevia.belribex.util.StickerFileHelper;
import com.fenmevia.belribex.widget.MaskImageView;
import com.fenmevia.belribex.widget.StickerView;
import com.belribex.bitmap.SvgPathParser;
import com.belribex.commons.util.CryptoUtils;
import com.belribex.commons.util.HttpUtil;
import com.belribex.commons.util.MainThreadHttp;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

public class TemplatePreviewFragment extends BaseFragment  implements
        StickerView.StickerViewCallback{

	/**
	 * Declared tag for this class; nothing in the shown methods reads it.
	 */
	private static final String TAG3 = TemplatePreviewFragment.class.getSimpleName();
	/**
	 * Full-size overlay that swallows clicks while visible; initView shows or hides it according
	 * to maskHide.
	 */
	private FrameLayout maskView;
	/**
	 * folderPath and jsonResult hold the last template folder and meta.json text that showTemplate
	 * accepted.
	 */
	private String folderPath,  jsonResult;

    // 层叠顺序
	private int layer = 0;

	String bgImagePath;
	private String fileSession;
	/**
	 * Read once in initView: true leaves the click-blocking overlay hidden.
	 */
	private boolean maskHide = true;
	MaskImageView svgView;
	/**
	 * Upper bound for calcTotalStickerSize, which adds up the larger side of each user sticker in
	 * pixels; 10*1024 gives 10240.
	 */
	private static int MAX_TOTAL_SIZE = 10*1024;

	/**
	 * Captured from the container on the first resolveTemplate call and kept afterwards, so later
	 * templates use the same height even if the layout changes.
	 */
	private int canvasHeight;
	/**
	 * Parent RelativeLayout for every sticker and the SVG mask; a width of 0 means it has not been
	 * laid out yet, so callers fall back to screenWidth.
	 */
	RelativeLayout container;

	/**
	 * Callbacks to the host, all invoked on the main thread: onTemplateReady fires after a network
	 * download and onTemplateApplied after a local load. The other methods pass along scale,
	 * background, filter and sticker selection changes.
	 */
	public interface TemplateListener {
		void onPreviewRefresh();
		void onLoadStart();
		void onLoadFinished();
		void onLoadingShow();
		/**
		 * 载入模板完成（网络下载）
		 */
		void onTemplateReady(String folder);

		/**
		 * 载入模板完成
		 */
		void onTemplateApplied(String folder);
		/**
		 * 缩放比例
		 */
		void onScaleChanged(float scale);
		/**
		 * 背景调整
		 */
		void onBgAreaChanged(float degrees,float scalePic, float left, float top, float right,float bottom);
		/**
		 * 滤镜变换
		 */
		void onFilterChanged(String filter);
		/**
		 * 设置背景
		 */
		void onBackgroundSet(String path,float scale);
		void onStickerAdded(final StickerView sticker);

		void onStickerSelected(StickerView sticker);
		void onStickerRemoved();
	}
	/**
	 * MD5 of the URL most recently passed to loadFromUrl; a download callback applies its result
	 * only while this still matches the hash it started with.
	 */
	String urlHash;
	/**
	 * Aspect scale of the current template (width over height); resolveTemplate rewrites it on
	 * every load, and the next load reads it back as its starting value.
	 */
	float scale;
	TemplateListener listener;

	// 添加的贴图View列表
	List<View> stickerViews = new ArrayList<View>();
	// 上传贴图List
	List<PhotoProduct> photoItems = new ArrayList<PhotoProduct>();
	//模板自带贴图
	List<PhotoProduct> templatePhotos;
	/**
	 * Template StickerViews in the order they were attached to the container; getStickerViews
	 * casts every entry to StickerView.
	 */
	public List<View> extraViews;
	/**
	 * Template stickers keyed by their JSON index; a second sticker with the same index replaces
	 * the first, so only one of them is attached.
	 */
	public Map<Integer, View> indexedViews = new LinkedHashMap<Integer, View>();
	private String zipUrl = null;

	/**
	 * Dispatches messages from StickerView callbacks by id; a null listener simply skips the
	 * notification part of a case.
	 */
	@Override
	public void handleMessage(Message msg, int msgId) {
		final int ADD_VIEW = 23;
		final int ADD_PHOTO = 21;
		final int DELETE_VIEW = 5;
		final int ACTIVATE_VIEW = 2;
		final int REMOVE_VIEW = 34;
		switch (msgId) {
			// Re-imports the sticker's source file as a new user sticker at the sender's location,
			// sized to the container width; nothing happens if the file is gone or
			// buildStickerImages returns null.
			case ADD_PHOTO:
				StickerView stickerView = (StickerView) msg.obj;
				File file = new File(stickerView.filePath);
				if (file.exists()) {
					String filePath = file.getPath();
					List<Object> objss = StickerFileHelper.buildStickerImages(getActivity(), filePath, fileSession, container.getWidth()==0? screenWidth:container.getWidth());
					if (objss!=null) {
						addStickerView((String)objss.get(0),(Bitmap) objss.get(1), true,stickerView.location.x,stickerView.location.y);
					}
				}
				break;
			case ADD_VIEW:
				if (listener!=null) {
					listener.onStickerAdded((StickerView) msg.obj);
				}
				break;
			case REMOVE_VIEW:
				if (listener!=null) {
					listener.onStickerRemoved();
				}
				break;
			case ACTIVATE_VIEW:
				if (listener!=null) {
					listener.onLoadStart();
					listener.onStickerSelected((StickerView) msg.obj);
				}
				break;
			// Id 33 only forwards onLoadFinished.
			case 33:
				if (listener!=null) {
					listener.onLoadFinished();
				}
				break;
			// Id 44 forwards the selection, then recomputes the sticker size total; the return
			// value is discarded here.
			case 44:
				if (listener!=null) {
					listener.onStickerSelected((StickerView) msg.obj);
				}
				calcTotalStickerSize();
				break;
			// Deletion tries both lists, because the sender can be a user sticker (stickerViews)
			// or a template sticker (templatePhotos).
			case DELETE_VIEW:
				if (listener!=null) {
					listener.onPreviewRefresh();
				}
				if (stickerViews!=null && !stickerViews.isEmpty()) {
					// The loop has no break, so if the same view appears twice the last match
					// wins.
					int index = -1;
					for (int i = 0; i < stickerViews.size(); i++) {
						if (stickerViews.get(i).equals(msg.obj)) {
							index = i;
						}
					}
					// The matching upload record is found by file path, not by view, so it is only
					// looked up after the view was found.
					int photoIndex = -1;
					if (photoItems!=null && !photoItems.isEmpty() && index!=-1) {
						for (int i = 0; i < photoItems.size(); i++) {
							if (photoItems.get(i).getPhotoPath().equals(((StickerView)stickerViews.get(index)).filePath)) {
								photoIndex = i;
							}
						}
					}
					if (photoIndex!=-1) {
						photoItems.remove(photoIndex);
					}
					if (index!=-1) {
						container.removeView(stickerViews.get(index));
						stickerViews.remove(index);
					}
				}
				// Template stickers are searched independently; a view that is in neither list
				// leaves both lists unchanged.
				if (templatePhotos!=null && !templatePhotos.isEmpty()) {
					int index = -1;
					for (int i = 0; i < templatePhotos.size(); i++) {
						if (templatePhotos.get(i).gethSuperImageView().equals(msg.obj)) {
							index = i;
						}
					}
					if (index!=-1) {
						container.removeView(templatePhotos.get(index).gethSuperImageView());
						templatePhotos.remove(index);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle aSavedState) {
		// onViewClick must run before initView, because initView uses maskView and container,
		// which onViewClick looks up.
		View v = inflater.inflate(R.layout.f_, container, false);
		onViewClick(v);
		initView();
		return v;
	}

	public static TemplatePreviewFragment newInstance(String zipUrl) {
		return newInstance(zipUrl, zipUrl, null);
	}


	/**
	 * Each argument is stored only when non-null; initView and resolveTemplate read these keys
	 * with getString and treat a missing key as null.
	 */
	public static TemplatePreviewFragment newInstance(String zipUrl, String scale, String appDirPath) {
		TemplatePreviewFragment fragment = new TemplatePreviewFragment();
		Bundle bundle = new Bundle();
		if (zipUrl != null) {
			bundle.putString("zipUrl", zipUrl);
		}
		if (scale != null) {
			bundle.putString("scale", scale);
		}
		if (appDirPath != null) {
			bundle.putString("fileSession", appDirPath);
		}
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onViewClick(View view) {

		// Finds the overlay and the container; both are needed before initView can run.
		maskView = (FrameLayout) view.findViewById(R.id.go);
		// 拦截点击，不向下传递
		maskView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		container = (RelativeLayout) view.findViewById(R.id.uv);

	}

	@Override
	public void initView() {
		if (maskHide) {
			maskView.setVisibility(View.GONE);
		} else {
			maskView.setVisibility(View.VISIBLE);
		}
		// Created here so resolveTemplate can append to it even before the first
		// clearTemplateViews call.
		extraViews = new ArrayList<View>();
        // A tap on empty container space asks the host to refresh the preview.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) {
                    listener.onPreviewRefresh();
                }

            }
        });
        // Loading starts as soon as the view is built whenever a zipUrl argument exists;
        // fileSession is only read after this call.
        if(getArguments().getString("zipUrl") != null){
            zipUrl = getArguments().getString("zipUrl");
            loadFromUrl(zipUrl,null);
        }
		if(getArguments().getString("fileSession")!=null)
			fileSession = getArguments().getString("fileSession");
	}

	/**
	 * Does nothing for a null, empty or nonexistent path; otherwise starts the background load
	 * with isZip set to true.
	 */
	public void loadZip(String zipPath){
	    if(zipPath != null && !zipPath.equals("")) {
          File file = new File(zipPath);
          if(file.exists()){
              PhotoArchive photoArchive = new PhotoArchive();
              photoArchive.setZipPath(zipPath);
              new TemplateLoadTask().execute(photoArchive,true);
          }

      }
    }

	/**
	 * Serves from the cache file when it exists; otherwise it needs a network connection and
	 * downloads straight into that cache path. A non-null id also starts a separate cover
	 * download.
	 */
	public void loadFromUrl(String url, final String id) {
		// Storing the hash in both a local and the field lets a later call change urlHash, so
		// responses from older requests are ignored.
		final String hash = urlHash = CryptoUtils.md5(url.getBytes());
		if (id != null) {
			StickerFileHelper.downloadCover(getActivity(), url, id);
		}
        String cahcePath = StickerFileHelper.getCachedFilePath(getActivity(), url);
        if(new File(cahcePath).exists()){
            loadZip(cahcePath);
          }else {
            if (!BelribexApplication.getInstance().isNetworkAvailable()) {
              Toast.makeText(getActivity(), R.string.gh, Toast.LENGTH_SHORT).show();
            } else {

              if (getActivity() != null) {
                showLoading();
              }
              // The handler writes the response body to cahcePath, so a later call for the same
              // URL finds the file and skips the network.
              MainThreadHttp.getAsync(url, new HttpUtil.FileResponseHandler(cahcePath) {
                @Override
                public void onResponse(int statusCode, Object result) {
                    File file = (File) result;
                    // Drops the response when a newer loadFromUrl call has replaced urlHash, or
                    // when the application instance is gone.
                    if (BelribexApplication.getInstance() != null && urlHash != null && hash.equals(urlHash)) {
                        if (getActivity() != null) {
                            dismissLoading();
                        }
                        // On a 2xx status, loadedFromNetwork is set before loadZip so that
                        // onPostExecute reports onTemplateReady rather than onTemplateApplied.
                        if (statusCode >= 200 && statusCode < 300) {
                            if (file != null) {
                                loadedFromNetwork = true;
                                loadZip(file.getPath());
                            }
                        } else if (getActivity() != null) {
                            String error = getActivity().getString(R.string.nn);
                            Toast.makeText(getActivity(), error + ": " + statusCode, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                // Errors are shown only while the activity is alive; a socket timeout gets its own
                // message and returns before the generic network message.
                @Override
                public void onError(IOException error) {
                  if (getActivity() != null && !getActivity().isFinishing()) {
                    if (getActivity() != null) {
                      dismissLoading();
                    }
                    if (error instanceof SocketTimeoutException) {
                      Toast.makeText(getActivity(), R.string.g8, Toast.LENGTH_SHORT).show();
                      return;
                    }
                    Toast.makeText(getActivity(), R.string.gh, Toast.LENGTH_SHORT).show();
                  }
                }
              });
            }

          }

	}

	/**
	 * Set by a successful download and cleared in onPostExecute after it chooses onTemplateReady.
	 */
	private boolean loadedFromNetwork = false;
	float defaultScale = 0;

	/**
	 * Background half of a template load: params[0] is a PhotoArchive and params[1] a Boolean
	 * isZip. It returns the meta.json text, or null.
	 */
	private class TemplateLoadTask extends AsyncTask<Object, Void, String> {
		boolean isZip = false;
		String folderPath;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Object... params) {
			String mubanJson = null;
			if (getActivity() != null) {
				PhotoArchive photoArchive = null;
				// A wrong or missing argument leaves photoArchive null or isZip false instead of
				// failing the task.
				try {
					photoArchive = (PhotoArchive) params[0];
				} catch (Exception e) {
				}
				try {
					isZip = (Boolean) params[1];
				} catch (Exception e) {
				}
				// A zip archive is unpacked into the cache and its folder used; otherwise the
				// archive's own folder is read directly.
				if (isZip) {
                  folderPath = StickerFileHelper.unzipToCache(getActivity(), photoArchive.getZipPath());
				}
				if (photoArchive != null && !isZip) {
					folderPath = photoArchive.getZipFolder();
				}
				
				// A local path must point to an existing file before it is read; any other path is
				// passed to readTextFile as it is.
				String jsonPath = folderPath + "/meta.json";
				boolean isAppLocal = jsonPath.startsWith("file://") || jsonPath.startsWith("/");
				if (isAppLocal) {
				  if (new File(jsonPath).exists()){
					    mubanJson = FileUtils.readTextFile(getActivity(), jsonPath);
					  }
				} else {
				    mubanJson = FileUtils.readTextFile(getActivity(), jsonPath);
				}
			}
			return mubanJson;
		}

		@Override
		protected void onPostExecute(String mubanjsonString) {

			if (getActivity()!=null) {

				// Rejects the load with one error toast when no folder was found, when the JSON is
				// null or empty, or when a local folder is not a directory.
				boolean isAppLocal = folderPath != null && (folderPath.startsWith("file://") || folderPath.startsWith("/"));
				if (folderPath==null || mubanjsonString==null || "".equals(mubanjsonString) || (isAppLocal && !new File(folderPath).isDirectory())) {
					Toast.makeText(getActivity(), getResources().getString(R.string.ce), Toast.LENGTH_SHORT).show();
					return;
				}
				if (!mubanjsonString.isEmpty()) {
					if (listener!=null) {
						listener.onLoadingShow();
					}
					// The template is laid out before the ready or applied callback fires, so the
					// listener sees the finished views.
					showTemplate(folderPath,mubanjsonString);
					if (loadedFromNetwork) {
						if (listener!=null) {
							listener.onTemplateReady(folderPath);
						}
						loadedFromNetwork = false;
					} else {
						if (listener!=null) {
							listener.onTemplateApplied(folderPath);
						}
					}
				}

			}
		}
	}

	/**
	 * Clears both template and user stickers on every load, so user stickers do not carry over to
	 * a new template. Layout only runs when the JSON text contains the substring "version".
	 */
	private void showTemplate(String string,String result) {

		if (result != null) {
			this.folderPath = string;
			this.jsonResult = result;
			if (listener!=null) {
				listener.onPreviewRefresh();
			}
			clearTemplateViews();
			clearStickerViews();
			if (result.contains("version")) {
				resolveTemplate(result,string,scale);
			}
		}
	}

	/**
	 * Detaches every user sticker, then replaces both user lists with new empty ones.
	 */
	private void clearStickerViews() {
    if (stickerViews != null && !stickerViews.isEmpty()) {
      for (int i = 0; i < stickerViews.size(); i++) {
        container.removeView(stickerViews.get(i));
      }
    }
		stickerViews = new ArrayList<View>();
    photoItems = new ArrayList<PhotoProduct>();
	}

	/**
	 * Toggles every user sticker and the container's click handling together; template stickers
	 * are not changed.
	 */
	public void setStickersEnabled(boolean enabled) {
		if (enabled) {
      if (stickerViews!=null && stickerViews.size()!=0) {
        for (int i = 0; i < stickerViews.size(); i++) {
          stickerViews.get(i).setEnabled(true);
        }
      }
			container.setClickable(true);
		}else {
      if (stickerViews!=null && stickerViews.size()!=0) {
        for (int i = 0; i < stickerViews.size(); i++) {
          stickerViews.get(i).setEnabled(false);
        }
      }
			container.setClickable(false);
		}
	}

	public void showBackground(String filePath) {

		if (filePath!=null && !filePath.equals("") && (!(filePath.startsWith("file://") || filePath.startsWith("/")) || (new File(filePath).exists() && new File(filePath).length()!=0))) {
			String local = fileSession;
			List<Object> objss = StickerFileHelper.buildStickerImages(getActivity(), filePath, local, container.getWidth()==0? screenWidth:container.getWidth());
			if (objss!=null) {
				addStickerView((String)objss.get(0),(Bitmap) objss.get(1), false, 0, 0);
			}
		}
	}

	/**
	 * The limit check runs before the new sticker exists, so only the stickers already present
	 * count. With a total of 10000 and a limit of 10240, a large sticker is still accepted.
	 */
	private void addStickerView(String filePath, Bitmap bitmap, boolean selectAfterAdd, int x , int y) {
		if (calcTotalStickerSize() >= MAX_TOTAL_SIZE) {
			Toast.makeText(getActivity(), "T^T贴纸过多！请删减后重试", Toast.LENGTH_SHORT).show();
			return;
		}
		// 50sp converted to pixels for this display is the size value passed to the StickerView
		// constructor.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				50, getActivity().getResources().getDisplayMetrics());
		StickerView stickerView = new StickerView(filePath, getActivity(),bitmap, (int)px,container.getWidth()==0?screenWidth:container.getWidth(),selectAfterAdd, x, y);
		stickerView.setCallBack(this);
		container.addView(stickerView);
		// The view and its PhotoProduct record are added together; the DELETE_VIEW case relies on
		// the record's path matching the view's filePath.
		stickerViews.add(stickerView);

    PhotoProduct photoProduct = new PhotoProduct();
    photoProduct.setPhotoPath(filePath);
    photoProduct.sethSuperImageView(stickerView);
    photoItems.add(photoProduct);
		if (listener!=null) {
			listener.onLoadStart();
		}
	}

	/**
	 * Adds the larger side of each user sticker. An untouched sticker (alpha 100, angle 0) uses
	 * the image file's size, and any other uses the on-screen bounds from getLeftAndTop. Stickers
	 * of 800x600 and 300x500 give 800 + 500 = 1300.
	 */
	private int calcTotalStickerSize() {

		if (stickerViews!=null && !stickerViews.isEmpty()) {
			int widthAndHightSum = 0;
			for (int i = 0; i < stickerViews.size(); i++) {
				StickerView stickerView = (StickerView) stickerViews.get(i);
				if (stickerView.alpha == 100 && stickerView.angle == 0) {
					List<Integer> sizes = BitmapUtils.getImageSize(getActivity(), stickerView.filePath);
					widthAndHightSum = sizes.get(0) >= sizes.get(1)?(widthAndHightSum + sizes.get(0)): (widthAndHightSum + sizes.get(1));
				} else {
					// getLeftAndTop is read as left, top, right, bottom, so width is index 2 minus
					// 0 and height is index 3 minus 1.
					int width = (Integer) stickerView.getLeftAndTop().get(2) - (Integer) stickerView.getLeftAndTop().get(0);
					int hight = (Integer) stickerView.getLeftAndTop().get(3) - (Integer) stickerView.getLeftAndTop().get(1);
					widthAndHightSum = width >= hight?(widthAndHightSum + width): (widthAndHightSum + hight);
				}
			}
			return widthAndHightSum;
		}
		return 0;
	}

	/**
	 * Turns parsed meta.json into on-screen layout: it works out the scale and the content area
	 * inside the container, tells the listener about background, scale, bgArea and filter, then
	 * builds one StickerView per valid sticker entry. It attaches them in ascending index order.
	 */
	@SuppressLint("NewApi")
	private  void resolveTemplate(String jsonString, String jsonPath, float scale1) {
		if (canvasHeight == 0) {
			canvasHeight = container.getHeight();
		}
    float scaleScreen = 1;
    scale = scale1;
    boolean isAppLocal = jsonPath.startsWith("file://") || jsonPath.startsWith("/");
    StickerTag stickerTag = new Gson().fromJson(jsonString,StickerTag.class);
    // Scale priority: the JSON scale, then the "scale" argument, then defaultScale, then 1.0. A
    // value that does not parse as a float becomes 1.0. When fixedScale is set, the current scale
    // is kept.
    if(!fixedScale){
      if (stickerTag.getScale() == null) {
        String scale = getArguments().getString("scale");
        if (scale != null && !scale.equals("")) {
          Float scaleF = 0f;
          try {
            scaleF = Float.valueOf(scale);
          } catch (Exception e) {
            scaleF = 1.0f;
          }
          scaleScreen = scaleF;
        } else {
          scaleScreen = defaultScale==0?1.0f:defaultScale;
        }
      } else {
        Float scaleF = 0f;
        try {
          scaleF = Float.valueOf(stickerTag.getScale());
        } catch (Exception e) {
          scaleF = 1.0f;
        }
        scaleScreen = scaleF;
      }
    }else{
      scaleScreen = scale;
    }

    scale = scaleScreen;

    // Always points at bgImage.jpg in the template folder; this method does not check whether the
    // file exists.
    bgImagePath  = jsonPath+"/"+"bgImage.jpg";
		if (listener!=null) {
			listener.onBackgroundSet(bgImagePath,scaleScreen);
		}
		if (listener!=null) {
			listener.onScaleChanged(scaleScreen);
		}
		// Each bgArea field that fails to parse stays 0. The area is only forwarded when left,
		// top, right and bottom are all non-zero, so a zero edge suppresses onBgAreaChanged.
		if (listener != null && stickerTag.getBgArea() != null) {
			Float degrees = 0f;
			Float left = 0f;
			Float top  = 0f;
			Float right = 0f;
			Float bottom = 0f;
			try {
				degrees = Float.valueOf(stickerTag.getBgArea().getDegrees());
			} catch (Exception e) {
			}
			try {
				left = Float.valueOf(stickerTag.getBgArea().getLeft());
			} catch (Exception e) {
			}
			try {
				top = Float.valueOf(stickerTag.getBgArea().getTop());
			} catch (Exception e) {
			}
			try {
				right = Float.valueOf(stickerTag.getBgArea().getRight());
			} catch (Exception e) {
			}
			try {
				bottom = Float.valueOf(stickerTag.getBgArea().getBottom());
			} catch (Exception e) {
			}

			if (left != 0 && top != 0 && right != 0 && bottom != 0 ) {
				listener.onBgAreaChanged(degrees,scaleScreen,left,top,right,bottom);
			}
		}
		if (listener != null && stickerTag.getFilter() != null) {
			listener.onFilterChanged(stickerTag.getFilter());
		}

		
		// 80/2 is integer arithmetic giving 40, so scaleHight = 40/scale and scaleWidth is always
		// 40. At scale 2, scaleHight is 20; at 0.5 it is 80.
		float scaleHight = 80/2/scaleScreen;
		float scaleWidth = scaleHight*scaleScreen;
		
		// Offsets that centre the content box in the container. With width 1080, canvasHeight 1400
		// and scale 1.5, the box is 720 high and cutY is 340. At scale 0.5 the box is 700 wide and
		// cutX is 190.
		float cutX = 0;
		float cutY = 0;
			if (scaleScreen >= 1) {
			float viewW = container.getWidth()==0?screenWidth:container.getWidth();
			float scaleHightAll = viewW/scaleScreen;
			cutX = 0;
			cutY = (canvasHeight-scaleHightAll)/2;
		}else {
			float scaleHightAll = canvasHeight*scaleScreen;
			cutX = ((container.getWidth()==0?screenWidth:container.getWidth())-scaleHightAll)/2;
			cutY = 0;
		}
		
		// The content box's size: at scale 2 the height becomes width*20/40 = width/2, and at 0.5
		// the width becomes canvasHeight*40/80 = canvasHeight/2. At exactly 1 both sides equal the
		// width.
		float stickerCanvasWidth = container.getWidth()==0?screenWidth:container.getWidth();
		float stickerCanvasHight = canvasHeight;
		if (scaleHight>scaleWidth) {
			stickerCanvasWidth = (canvasHeight*scaleWidth)/scaleHight;
		}
		if (scaleHight<scaleWidth) {
			stickerCanvasHight = ((container.getWidth()==0?screenWidth:container.getWidth())*scaleHight)/scaleWidth;
		}
		if (scaleScreen == 1.0f) {
			stickerCanvasHight = stickerCanvasWidth;
		}
    // With the background-deleted flag or any background.jpg/png/webp file present, both factors
    // become container width divided by the screen value (andscreen wins when set). Frame
    // positions are then multiplied by that ratio instead of by the box size.
    if ((stickerTag.getIdDelBackground() != null && stickerTag.getIdDelBackground().equals("1"))||(new File(jsonPath+"/background.jpg").exists())||(new File(jsonPath+"/background.png").exists())||(new File(jsonPath+"/background.webp").exists())) {
      stickerCanvasHight =  ((container.getWidth()==0?screenWidth:container.getWidth())/Float.valueOf(stickerTag.getScreen()));
      if (stickerTag.getAndscreen() != null && !stickerTag.getAndscreen().equals("")) {
        stickerCanvasHight = ((container.getWidth()==0?screenWidth:container.getWidth())/Float.valueOf(stickerTag.getAndscreen()));
      }
      stickerCanvasWidth = stickerCanvasHight;
    }
		// screen (or andscreen) must be an integer string; Integer.valueOf throws otherwise, and
		// nothing here catches it.
		int screen_A = Integer.valueOf(stickerTag.getScreen());
		if (stickerTag.getAndscreen()!= null && !stickerTag.getAndscreen().equals("")) {
			screen_A  = Integer.valueOf(stickerTag.getAndscreen());
		}
		// Width of the visible content: the container width, or canvasHeight*scale when the scale
		// is below 1. Divided by screen_A it gives the template-to-pixel ratio.
		float viewWidth = container.getWidth()==0?screenWidth:container.getWidth();
		if (scaleScreen<1) {
			viewWidth = canvasHeight*scaleScreen;
		}
		//svg处理
		if (stickerTag.getSvgInfo() != null) {
			// The SVG mask is added to the container before any template sticker, so the stickers
			// are drawn above it.
			addSvgView(jsonPath, scaleScreen, stickerTag.getSvgInfo());
		}
		
		if (stickerTag.getStickers() != null && !stickerTag.getStickers().isEmpty()) {
			for (int i = 0; i < stickerTag.getStickers().size(); i++) {
				if (templatePhotos==null) {
					templatePhotos = new ArrayList<PhotoProduct>();
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				// Only the last path segment of the sticker's file entry is used, resolved against
				// the template folder.
				String[] web_name = ((ElementInfo) stickerTag.getStickers().get(i)).getFile().split("/");

				String stickerFile = jsonPath+"/" + web_name[web_name.length - 1];
				boolean isEnable = ((ElementInfo) stickerTag.getStickers().get(i)).isEnable();
                // A local template needs a non-empty sticker file; remote paths are not checked.
                if (!isAppLocal || (new File(stickerFile).isFile() && new File(stickerFile).length() > 0)) {
						// frame and bounds are strings of comma-separated numbers wrapped in
						// braces. After braces and spaces are removed, indexes 0-1 are x,y and 2-3
						// are width,height.
						String frameString = ((ElementInfo) stickerTag.getStickers().get(i)).getFrame().replace(" ", "").replace("{", "").replace("}", "");
						String boundString = ((ElementInfo) stickerTag.getStickers().get(i)).getBounds().replace(" ", "").replace("{", "").replace("}", "");

						String[] frames = frameString.split(",");
						String[] boundes = boundString.split(",");
						// Skips only this sticker. Later stickers and the attach loop at the end
						// still run.
						if (boundes.length<4) {
							continue;
						}

						Float x  =  Float.parseFloat(frames[0]);
						Float y	 =  Float.parseFloat(frames[1]);
						Float wid = Float.valueOf(Float.parseFloat(frames[2]));
						Float hig = Float.valueOf(Float.parseFloat(frames[3]));
						Float realWid = 0f;
						Float realHig = 0f;
						// A bounds width of "0" means the frame size is used as the real size.
						if (!boundes[2].equals("0")) {
							realWid = Float.valueOf(Float.parseFloat(boundes[2]));
							realHig = Float.valueOf(Float.parseFloat(boundes[3]));
						}

				        float sca = 1.0f;
						if (stickerTag.getScale() != null) {
							try {
								sca = Float.valueOf(stickerTag.getScale());
							} catch (Exception e) {
							}
						}
						boolean isChange = false;
						// 当前贴图使用的纵向偏移
						float offsetY = cutY;
						// When fixedScale is set and the template's own scale differs from the
						// current one, frames at least as large as the template's content box are
						// adjusted. At a larger current scale, frame and bounds sizes shrink by
						// hight2/hight3 (screen 750, sca 1, scale 1.5 gives 500/750). At a smaller
						// one, the vertical offset changes.
						if (fixedScale&&sca!=scale) {
							float second = Float.valueOf(stickerTag.getScreen());
							float x3 = 0;
							float hight3 = 0;
							if (sca>=1) {
								hight3 = second/sca;
								x3 = second;
							}else {
								hight3 = second;
								x3 = sca*second;
							}

							float x2 = 0;
							float hight2 = 0;
							if (scale>=1) {
								hight2 = second/scale;
								x2 = second;
							}else {
								hight2 = second;
								x2 = scale*second;
							}
							if (Float.parseFloat(frames[2]) < x3 || Float.parseFloat(frames[3])<hight3) {
							}else {
								if (scale > sca) {
									isChange = true;
									String heightAfter = ""+Float.valueOf(frames[3])*(Float.valueOf(frames[2])*hight2/hight3)/Float.valueOf(frames[2]);
									String widthAfter = String.valueOf(Float.valueOf(frames[2])*hight2/hight3);
									frames[3] = heightAfter;
									frames[2] = widthAfter;

									String boundsHeightAfter = ""+Float.valueOf(boundes[3])*(Float.valueOf(boundes[2])*hight2/hight3)/Float.valueOf(boundes[2]);
									String boundsWidthAfter = String.valueOf(Float.valueOf(boundes[2])*hight2/hight3);
									boundes[3] = boundsHeightAfter;
									boundes[2] = boundsWidthAfter;
								}
								if (scale < sca) {
									offsetY = (canvasHeight-canvasHeight*scale)/2;
								}
							}
						}
						
						// The values are parsed again because the branch above may have rewritten
						// the frame and bounds strings.
						x  =  Float.parseFloat(frames[0]);
						y  =  Float.parseFloat(frames[1]);
						wid  =  Float.parseFloat(frames[2]);
						hig  =  Float.parseFloat(frames[3]);
						realWid  =  wid;
						realHig = hig;
						if (!boundes[2].equals("0")) {
							realWid  =  Float.parseFloat(boundes[2]);
						    realHig  =  Float.parseFloat(boundes[3]);
						}
						
						// Both ratios are viewWidth/screen_A; with viewWidth 1080 and screen 750
						// they are 1.44.
						Float rateA_S = viewWidth/screen_A;

						double rateS_A = viewWidth/(screen_A*1.0);

						Bitmap bitmap = decodeStickerBitmap(stickerFile, realWid, realHig);
						// Same as above: a failed decode skips only this sticker.
						if (bitmap == null) {
							continue;
						}
						// Alpha is enabled on the decoded bitmap before it is scaled.
						bitmap.setHasAlpha(true);
						
						int currentAlhpa = 100;
						if (((ElementInfo) stickerTag.getStickers().get(i)).getAlpha()!=null&&!((ElementInfo) stickerTag.getStickers().get(i)).getAlpha().equals("")) {
							// The JSON alpha is a fraction; "0.5" becomes 50. It defaults to 100,
							// which calcTotalStickerSize treats as untouched.
							currentAlhpa = (int) (new Float(((ElementInfo) stickerTag.getStickers().get(i)).getAlpha())*100);
						}
						
						Bitmap realBitmap = null;
						// Divides the real width by a sample ratio, so a 350-wide sticker with
						// rate 1.44 is scaled to 350/3*1.44 = 168 pixels wide, keeping its aspect
						// ratio.
						int size = calcSampleRatio(realWid, realHig);
						// The andscreen variant keeps the decoded bitmap alive; the other recycles
						// it once a scaled copy exists.
						if (stickerTag.getAndscreen()!=null&&!stickerTag.getAndscreen().equals("")) {
							realBitmap = scaleBitmapAnd(bitmap, realWid/size, rateS_A);
						}else {

							realBitmap = scaleBitmapIos(bitmap, realWid/size, rateS_A);
						}
						StickerView stickerView = null;
						if (realBitmap != null) {
							// Position is the frame origin mapped into the content box plus half
							// the scaled frame size, which gives the sticker's centre. When sizes
							// were rewritten above, the original frame width is used for x.
							int stickerX = (int) ((x*stickerCanvasWidth)+cutX+Float.parseFloat(frames[2])*rateS_A/2);
							if (isChange) {
								String originalFrameString = ((ElementInfo) stickerTag.getStickers().get(i)).getFrame().replace(" ", "").replace("{", "").replace("}", "");
								String[] framesBefore = originalFrameString.split(",");
								stickerX = (int) ((x*stickerCanvasWidth)+cutX+Float.parseFloat(framesBefore[2])*rateS_A/2);
							}
							int stickerY = (int) ((y*stickerCanvasHight)+offsetY+rateS_A*Float.parseFloat(frames[3])/2);
							// The sticker view gets the layer field, the angle after
							// StickerView.normalizeAngle, the sample ratio for both scale factors,
							// the real size in pixels and the alpha.
							stickerView = new StickerView(stickerFile, getActivity(), realBitmap, this.layer, stickerX, stickerY, (float) StickerView.normalizeAngle(Double.valueOf(((ElementInfo) stickerTag.getStickers().get(i)).getAngle())) ,size, size, realWid*rateA_S, realHig*rateA_S, currentAlhpa,isEnable);
							stickerView.setViewAlpht(currentAlhpa);
						}

						if(stickerView!=null){
							stickerView.setCallBack(this);
						
							// The JSON index must parse as an integer; it decides the stacking
							// order used below.
							indexedViews.put(Integer.valueOf(((ElementInfo) stickerTag.getStickers().get(i)).getIndex()), stickerView);
							PhotoProduct photoItem = new PhotoProduct();
							photoItem.setPhotoId("-1");
							photoItem.setPhotoName("fromMuban");
							photoItem.setPhotoPath(stickerFile);
							photoItem.sethSuperImageView(stickerView);
							templatePhotos.add(photoItem);
							// After each addition only the newest template sticker is marked
							// selected, so once the loop ends the last valid entry is the selected
							// one.
							if (templatePhotos!=null && templatePhotos.size()>0) {
								for (int k = 0; k < templatePhotos.size(); k++) {
									if (k == templatePhotos.size()-1) {
										templatePhotos.get(k).gethSuperImageView().selected = true;
										templatePhotos.get(k).gethSuperImageView().postInvalidate();
									}else {
										templatePhotos.get(k).gethSuperImageView().selected = false;
										templatePhotos.get(k).gethSuperImageView().postInvalidate();
									}
								}
							}

					}
				  }
				}

			}
		
		// Attaching in ascending index order puts higher indexes later among the container's
		// children, so they draw on top. The same order is copied into extraViews.
		Map<Integer, View> sortedStickers = sortViewsByIndex();

		for (Iterator iterator = sortedStickers.entrySet().iterator(); iterator.hasNext();) {
			Entry<Integer, View>  element = (Entry<Integer, View>) iterator.next();
			int key = element.getKey();
			View  view = element.getValue();
			container.addView(view);
			extraViews.add(view);
		}
		

	}

	/**
	 * Sizes the mask to the content box (width/scale high at scale ≥ 1, canvasHeight*scale wide
	 * below 1) and centres it in the container. It binds the path after a 100 ms delay.
	 */
	private void addSvgView(String jsonPath, float scaleScreen, final StickerTag.SvgInfo svgInfo) {
		float parentW = container.getWidth()==0?screenWidth:container.getWidth();
		float parentH = canvasHeight;
		float realH  =  parentH;
		float realW  =  parentW;
		float scaleSVG = scaleScreen;
		if (scaleSVG >= 1) {
			realH = (parentW/scaleSVG);
		}else {
			realW = (parentH*scaleSVG);
		}
		svgView = new MaskImageView(getActivity());
		// The folder is prepended with no separator added, and the result is written back into
		// svgInfo, so calling this twice with the same object prefixes the folder twice.
		svgInfo.setFile(jsonPath+svgInfo.getFile());
		svgView.setTag(svgInfo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int)realW,(int)realH);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.addView(svgView,params);
		final MaskImageView boundView = svgView;
          // bindSvgView fits the path to the view's getWidth and getHeight, which are zero before
          // layout; the delay posts the binding after the view has been added. It is skipped if
          // the activity is gone by then.
          new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (getActivity()!=null) {
					bindSvgView(boundView, svgInfo);
				}
			}
		}, 100);
	}

	/**
	 * Builds the mask from svgInfo: the parsed path is fitted from its declared box into the view
	 * size, the image is decoded from the file, and the fill colour, mode and direct-draw flag are
	 * stored on the view before a redraw.
	 */
	private void bindSvgView(final MaskImageView maskView,final StickerTag.SvgInfo svgInfo) {
		Path path = SvgPathParser.parsePathData(svgInfo.getSvg());
		float svgW = svgInfo.getWidth();
		float svgH = svgInfo.getHeight();
		// A declared width or height of 0 is replaced with 1000x1000, both here and in svgInfo.
		if (svgW == 0 || svgH == 0) {
			svgInfo.setWidth(1000);
			svgInfo.setHeight(1000);
			svgW =1000;
			svgH=1000;
		}
		Path transformed = SvgPathParser.fitPathToBox(path, svgW, svgH,maskView.getWidth(), maskView.getHeight(),svgInfo.isDragSvg());
		Bitmap bitmap = BitmapUtils.decodeBitmap(getActivity(), svgInfo.getFile(), null);
		String fillMode = svgInfo.getMode();
		// The fill is a hex string without '#'; Color.parseColor throws IllegalArgumentException
		// if it is not a valid colour.
		int fillColor = Color.parseColor("#"+svgInfo.getFill());
		boolean directDraw = svgInfo.isDragSvg();


		maskView.path = transformed;
		maskView.bitmap = bitmap;
		maskView.fillColor = fillColor;
		maskView.fillMode = fillMode;
		maskView.directDraw = directDraw;
		maskView.invalidate();
	}

	/**
	 * Returns the entries of indexedViews as a LinkedHashMap ordered by ascending key, whatever
	 * order the source map iterates in.
	 */
	private Map<Integer, View> sortViewsByIndex() {
		int size = indexedViews.size();
		Integer[] intergers = new Integer[size];
		int index = 0;
		for (Iterator iterator = indexedViews.entrySet().iterator(); iterator.hasNext();) {
			Entry<Integer, View>  element = (Entry<Integer, View>) iterator.next();
			int key = element.getKey();
			@SuppressWarnings("unused")
			View  view = element.getValue();
			intergers[index] = key;
			index++;
		}
		// Each element j is compared against every earlier one and swapped with XOR whenever it is
		// smaller; after the pass for j, positions 0..j are ascending. The keys 5,2,8 become
		// 2,5,8.
		for (int j = 0; j < intergers.length; j++) {
			for (int i = 0; i < j; i++) {
				if (intergers[j]<intergers[i]) {
					intergers[j] = intergers[j]^intergers[i];
					intergers[i] = intergers[i]^intergers[j];
					intergers[j] = intergers[j]^intergers[i];
				}
			}
		}
		// The new map is filled by looking up each sorted key in the source map, one full scan per
		// key.
		Map<Integer, View> map = new LinkedHashMap<Integer, View>();
		for (int i = 0; i < intergers.length; i++) {
			for (Iterator iterator = indexedViews.entrySet().iterator(); iterator.hasNext();) {
				Entry<Integer, View>  element = (Entry<Integer, View>) iterator.next();
				int key = element.getKey();
				View  view = element.getValue();
				if (intergers[i]==key) {
					map.put(key, view);
				}
			}
		}
		return map;
	}

	/**
	 * Reads the image bounds first, then decodes the full image as ARGB_8888. It returns null if
	 * options cannot be created or if the bounds read throws.
	 */
	private  Bitmap decodeStickerBitmap(String file, Float realWid,Float realHig) {

		Bitmap b = null;
		BitmapFactory.Options options = null;
		try {
			options = new BitmapFactory.Options();
		} catch (OutOfMemoryError e) {
			return null;
		} catch (Exception e) {
			return null;
		}

		if (options != null) {
			options.inJustDecodeBounds = true;
			try {
				BitmapUtils.decodeBitmap(getActivity(), file, options);
			} catch (OutOfMemoryError e) {
				return null;
			} catch (Exception e) {
				return null;
			}
			// outWidth and outHeight come from the bounds-only pass; inJustDecodeBounds is turned
			// off so the next decode returns pixels.
			int outWidth = options.outWidth;
			int outHeight = options.outHeight;
			options.inJustDecodeBounds = false;


			if (outWidth > (container.getWidth()==0?screenWidth:container.getWidth())) {
				options.inSampleSize = 2;
			} else if (outWidth > (container.getWidth()==0?screenWidth:container.getWidth()) / 5 << 2) {
				options.inSampleSize = 2;
			}
			if (outHeight > (container.getWidth()==0?screenWidth:container.getWidth()) ) {
				options.inSampleSize = 2;
			} else if (outHeight > (container.getWidth()==0?screenWidth:container.getWidth()) / 5 << 2) {
				options.inSampleSize = 2;
			}

			if(realWid>=(container.getWidth()==0?screenWidth:container.getWidth()) / 5 << 2 || realHig>=(container.getWidth()==0?screenWidth:container.getWidth()) / 5 << 2){
				options.inSampleSize = 2;
			}
			options.inSampleSize = 1;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inPurgeable = true;
			options.inInputShareable = true;
			
			// On OutOfMemoryError the decode is retried with sample sizes 3, 5, 7 and then 9,
			// returning null after the last failure; other exceptions from this decode are not
			// caught.
			try {
				b = BitmapUtils.decodeBitmap(getActivity(), file, options);
			} catch (OutOfMemoryError e) {
				try {
					options.inSampleSize = 3;
					b = BitmapUtils.decodeBitmap(getActivity(), file, options);
				} catch (OutOfMemoryError e1) {
					try {
						options.inSampleSize = 5;
						b = BitmapUtils.decodeBitmap(getActivity(), file, options);
					} catch (OutOfMemoryError e2) {
						try {
							options.inSampleSize = 7;
							b = BitmapUtils.decodeBitmap(getActivity(), file, options);
						} catch (OutOfMemoryError e3) {
							try {
								options.inSampleSize = 9;
								b = BitmapUtils.decodeBitmap(getActivity(), file, options);
							} catch (OutOfMemoryError e4) {
								return null;
							}
						}
					}
				}


			}
		}
		return b;
	}

	/**
	 * Sample ratio from the real size in hundreds, width first: 350x80 gives 3, 50x250 gives 2,
	 * and anything under 100 on both sides gives 1.
	 */
	private static int calcSampleRatio(float realWid, float realHig) {
		if ((realWid < 100&&realHig < 100)) {
			return 1;
		}
		if (realWid >= 100) {
			return (int) (realWid/100);
		}
		if (realHig >= 100) {
			return (int) (realHig/100);
		}
		return 1;
	}

	/**
	 * Scales the bitmap so its width becomes realWid*realHig (the target width times the pixel
	 * ratio), keeping the aspect ratio. It returns the input unchanged at factor 1, and null if
	 * creating the copy fails.
	 */
	private static Bitmap scaleBitmapAnd(Bitmap b, float realWid, double realHig) {
		int width;
		int hight;
		width = b.getWidth();
		hight = b.getHeight();
		float scaleWidth = 0;
		float scaleHight = 0;
		// Both factors reduce to realWid*realHig/width, so width and height scale equally; 700x350
		// to target width 168 gives 168x84.
		scaleWidth = (float)(realWid*realHig)/width;
		scaleHight = (float)((float)hight/width*realWid*realHig)/hight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHight, 0, 0);
		// The input bitmap is never recycled here; after a successful scale the caller holds both
		// bitmaps.
		if (scaleWidth == 1&&scaleHight == 1) {
			return b;
		}
		int backimgWidth  = (int)(width*scaleWidth);
		int backimgHight  = (int)(hight*scaleHight);
		
		Bitmap actualy;
		try {
			actualy = Bitmap.createScaledBitmap(b, (int)backimgWidth,(int)backimgHight, true);
		} catch (OutOfMemoryError e) {
			actualy = null;
		}catch (Exception e) {
			actualy = null;
		}
		return actualy;
	}




	/**
	 * Same target size as scaleBitmapAnd, but the input is recycled once a scaled copy exists. If
	 * the copy fails, the original bitmap is returned instead of null.
	 */
	private static Bitmap scaleBitmapIos(Bitmap b, float realWid, double realHig) {
		int width;
		int hight;
		width = b.getWidth();
		hight = b.getHeight();
		float scaleWidth = 0;
		float scaleHight = 0;
		scaleWidth = (float)(realWid*realHig)/width;
		scaleHight = (float)((float)hight/width*realWid*realHig)/hight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHight);
		Bitmap actualy = null;
		int backimgWidth  = (int)(width*scaleWidth);
		int backimgHight  = (int)(hight*scaleHight);
		// The factor-1 check comes after the target size is computed but before any copy is made,
		// so an unchanged size returns the same object.
		if (scaleWidth == 1&&scaleHight == 1) {
			return b;
		}
		
		try {
			actualy = Bitmap.createScaledBitmap(b, (int)backimgWidth,(int)backimgHight, true);
		} catch (OutOfMemoryError e) {
			actualy = null;
		}catch (Exception e) {
			actualy = null;
		}
		// The input is recycled only after the copy succeeded, so the caller never receives a
		// recycled bitmap.
		if (actualy != null) {
			try {
				b.recycle();
				b = null;
			} catch (Exception e) {

			}
		}
		if (actualy != null) {
			b = actualy;
		}
		return b;
	}



	/**
	 * Detaches the SVG mask and every template sticker, then replaces the template collections
	 * with empty ones. User stickers in stickerViews stay.
	 */
	public void clearTemplateViews() {
		container.removeView(svgView);
		bgImagePath = null;
		svgView = null;
		if (templatePhotos!=null && !templatePhotos.isEmpty()) {
			for (int i = 0; i < templatePhotos.size(); i++) {
				container.removeView(templatePhotos.get(i).gethSuperImageView());
			}
		}
		templatePhotos = new ArrayList<PhotoProduct>();
		extraViews = new ArrayList<View>();
		// indexedViews becomes an ArrayMap, whose iteration order is not insertion order;
		// sortViewsByIndex orders the keys itself before anything is attached.
		indexedViews = new ArrayMap<Integer, View>();
		templatePhotos = new ArrayList<PhotoProduct>();
	}

	/**
	 * Returns template stickers first, in stacking order, then user stickers in the order they
	 * were added. Both lists must hold only StickerView instances because of the casts.
	 */
	public List<StickerView> getStickerViews() {
		List<StickerView> views = new ArrayList<StickerView>();
		if (extraViews!=null && !extraViews.isEmpty()) {
			for (int i = 0; i < extraViews.size(); i++) {
				views.add((StickerView) extraViews.get(i));
			}
		}
		if (stickerViews!=null && !stickerViews.isEmpty()) {
			for (int i = 0; i < stickerViews.size(); i++) {
				views.add((StickerView) stickerViews.get(i));
			}
		}
		return views;
	}
	private boolean fixedScale = false;
	/**
	 * Only defers to the base class; nothing laid out here reacts to a locale change.
	 */
	@Override
	public void onLocaleChanged(Locale locale) {
		super.onLocaleChanged(locale);
	}


}
