/*
 * Downloads APK and image files in the background, skipping any URL that is already downloading.
 * It reports each download through a notification, EventBus events and ad statistics.
 * startDownload accepts only URLs ending in .apk or a common image extension, works out the local
 * file name and starts the service. onHandleIntent runs on the IntentService worker thread and
 * passes the extras to downloadFile. downloadFile skips the download when a file with the expected
 * MD5 already exists; otherwise it records the URL in the shared static map and starts an OkGo
 * request whose FileCallback writes to the chosen directory. On success an APK is MD5-checked and
 * opened with openFile, an image is media-scanned, and success or error removes the URL from the
 * map.
 */
package com.fenmevia.belribex;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenmevia.belribex.event.DownloadModels;
import com.fenmevia.belribex.util.AdPosition;
import com.fenmevia.belribex.util.CacheDirs;
import com.fenmevia.belribex.util.FileUtils;
import com.belribex.commons.util.CryptoUtils;
import com.belribex.commons.util.MediaUtils;
import com.belribex.commons.util.AppStorage;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class DownLoadService extends IntentService {

    /**
     * Created in onStart for the first APK download of this service instance. The progress and
     * completion callbacks check it for null.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * URLs with a download in flight, used as a set because key and value are both the URL.
     * startDownload creates it, downloadFile adds to it, and onSuccess and onError remove from it.
     * It is static, so service instances in the process share it.
     */
    private static Map<String, String> downloadingTasks;
    //步骤1：创建通知渠道的ID和名称
    private String channelId = "downLoad";
    private String channelName = "下载";

    /**
     * Defaults: treated as an update APK, with no ad type or id.
     */
    public static void startDownload(Context context, String url, String md5) {
        startDownload(context, url, md5, true, AdPosition.AdStatTracker.getNone(), null);
    }

    public static void startDownload(final Context context, final String url, final String md5,boolean isUpdateApk, final int adType, final String adId) {
        new StringBuilder("DownLoadService: ").append(url).append(", ").append(md5).append(", ").append(isUpdateApk);
        // Created here, before the service runs, because downloadFile reads it without a null
        // check.
        if(DownLoadService.downloadingTasks == null){
            DownLoadService.downloadingTasks = new ConcurrentHashMap<>();
        }

        // Only .apk is matched case-sensitively, while image extensions are compared in lower
        // case. Any other URL is ignored.
        if(url.endsWith(".apk") ||url.toLowerCase().endsWith(".jpg") ||url.toLowerCase().endsWith(".png")
                ||url.toLowerCase().endsWith(".gif") ||url.toLowerCase().endsWith(".webp")||url.toLowerCase().endsWith(".jpeg")){
            // With an MD5, the name is the hash plus the URL's extension, so ".../pic.png" with
            // "ab12" gives "ab12.png". Without one, the name is the last path segment, "pic.png".
            String filename = TextUtils.isEmpty(md5) ? url.substring(url.lastIndexOf("/") + 1, url.length())
                    : md5 + url.substring(url.lastIndexOf("."), url.length());

            Intent intent = new Intent(context, DownLoadService.class);
            intent.setAction("intentservice.action.download");

            intent.putExtra("downloadUrl", url);
            intent.putExtra("downloadMd5", md5);
            intent.putExtra("fileName", filename);
            intent.putExtra("is_update_apk", isUpdateApk);
            intent.putExtra("adType", adType);
            intent.putExtra("adId", adId);
            // Intents queue on the service and are handled one at a time on its worker thread.
            context.startService(intent);
        }


    }


    public DownLoadService() {
        super("DownLoadService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Ignores intents without the download action; a missing adId becomes an empty string.
        if (intent != null && "intentservice.action.download".equals(intent.getAction())) {
            String downloadUrl = intent.getStringExtra("downloadUrl");
            String downloadMd5 = intent.getStringExtra("downloadMd5");
            String fileName = intent.getStringExtra("fileName");
            boolean isUpdateApk = intent.getBooleanExtra("is_update_apk", false);
            int adType = intent.getIntExtra("adType", AdPosition.AdStatTracker.getNone());
            String adId = intent.getStringExtra("adId");
            downloadFile(this, downloadUrl, downloadMd5, fileName, isUpdateApk, adType, adId == null ? "" : adId);
        }
    }

    
    private void downloadFile(final Context context, final String url, final String md5, final String fileName, final boolean isUpdateApk, final int adType, final String adId) {
        new StringBuilder("downloadFile: ").append(url).append(", ").append(md5).append(", ").append(fileName);
        // A URL already in the map is dropped, so a repeated request does not start a second
        // download.
        if(!downloadingTasks.containsKey(url)){
            String downloadPath ;
            // APKs go to the update or apk cache directory, depending on isUpdateApk. Images go to
            // the app storage directory, which is created if missing.
            if(url.endsWith(".apk")){

                if(isUpdateApk) {
                    downloadPath = CacheDirs.updateDir(context).getAbsolutePath();
                }else {
                    downloadPath = CacheDirs.apkDir(context).getAbsolutePath();
                }
            }else {
                String SDCard = AppStorage.getStorageDir(context);
                File f = new File(SDCard);
                f.mkdirs();
                downloadPath = f.getAbsolutePath();
            }
            File file = new File(downloadPath,fileName);
            // An existing file is reused only when an MD5 is known to compare it against.
            if(file.exists() && !TextUtils.isEmpty(md5)){
                if(url.endsWith(".apk")){
                    // A matching APK goes straight to the installer, with no new download.
                    if(CryptoUtils.md5File(file).equals(md5)){
                        openFile(context,file);
                        new StringBuilder("downloadFile already exists: ").append(file.getAbsolutePath());
                        return;
                    }
                    // An update APK whose hash does not match is deleted before downloading again.
                    if(isUpdateApk) {
                        FileUtils.deleteRecursively(file);
                    }
                }else if(CryptoUtils.md5File(file).equals(md5)){
                    Toast toast = Toast.makeText(context, getString(R.string.n9), Toast.LENGTH_LONG);
                    toast.show();
                    new StringBuilder("downloadFile already exists: ").append(file.getAbsolutePath());
                    return;
                }
            }

            // The URL is marked as in flight before the request starts.
            downloadingTasks.put(url,url);

            com.lzy.okgo.request.GetRequest<File> fileHttpRequest = com.lzy.okgo.OkGo.get(url);
            // Uses the application's shared HTTP client.
            fileHttpRequest.client(BelribexApplication.instance.mHttpClient);
            fileHttpRequest.execute(new com.lzy.okgo.callback.FileCallback(downloadPath,fileName) {
                // A copy of the URL set in onStart. Later callbacks take the notification id from
                // it and skip notification work while it is null.
                private String taskUrl;

                @Override
                public void onStart(com.lzy.okgo.request.base.Request<File, ? extends com.lzy.okgo.request.base.Request> request) {
                    super.onStart(request);
                    Toast toast = Toast.makeText(context, getString(R.string.dh), Toast.LENGTH_LONG);
                    toast.show();
                    taskUrl = url;
                    // Only APK downloads get a progress notification, and only while no manager
                    // exists yet.
                    if (notificationManager == null && url.endsWith(".apk")) {
                        notificationBuilder = new NotificationCompat.Builder(context,channelId)
                                .setSmallIcon(R.drawable.push_small)  //设置小图标
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.push))
                                .setContentTitle(getString(R.string.dh))
                                .setAutoCancel(true);
                        notificationManager =
                                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        //步骤2：android 8.0以上需要添加代码
                        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
                            //设置渠道未通知等级
                            NotificationChannel notificationChannel = new NotificationChannel(channelId,channelName,NotificationManager.IMPORTANCE_LOW);
                            notificationManager.createNotificationChannel(notificationChannel);
                        }
                        // The URL's hash code is the notification id, so progress updates replace
                        // this notification and cancel removes it.
                        notificationManager.notify(url.hashCode(), notificationBuilder.build());
                        
                    }

                    // Slot2 is reported when the download starts; onSuccess reports slot3.
                    AdPosition.AdStatTracker.reportAd(context, adType, adId, AdPosition.AdStatTracker.getSlot2());
                    
                    // Listeners receive the format (APK or image) and the state; onSuccess and
                    // onError post the downloaded and failed states.
                    EventBus.getDefault().post(new DownloadModels.Task(url.endsWith(".apk")?DownloadModels.Task.apkFormat:DownloadModels.Task.imgFormat, DownloadModels.Task.stateDownloading));
                }

                @Override
                public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                    // Removing the entry first means the URL can be downloaded again even if the
                    // check below fails.
                    downloadingTasks.remove(url);
                    if(notificationManager!=null&& taskUrl!=null){
                        notificationManager.cancel(taskUrl.hashCode());
                    }

                    File file = response.body();
                    new StringBuilder("downloadFile complete: ").append(file.getAbsolutePath());
                    if(file.getName().endsWith(".apk")){
                        // An APK whose MD5 differs from the expected one is deleted and reported
                        // as failed, without being opened or reporting slot3. If no MD5 was given,
                        // any APK is accepted.
                        if(!TextUtils.isEmpty(md5) && !md5.equals(CryptoUtils.md5File(file))){
                            FileUtils.deleteRecursively(file);
                            EventBus.getDefault().post(new DownloadModels.Task(DownloadModels.Task.apkFormat, DownloadModels.Task.stateFailed));
                            return;
                        }
                        openFile(context,file);
                    }else {
                        MediaUtils.scanFile(context, file);
                        Toast toast = Toast.makeText(context, getString(R.string.n9), Toast.LENGTH_LONG);
                        toast.show();
                    }
                    AdPosition.AdStatTracker.reportAd(context, adType, adId, AdPosition.AdStatTracker.getSlot3());
                    
                    EventBus.getDefault().post(new DownloadModels.Task(url.endsWith(".apk")?DownloadModels.Task.apkFormat:DownloadModels.Task.imgFormat, DownloadModels.Task.stateDownloaded));
                }

                @Override
                public void onError(com.lzy.okgo.model.Response<File> response) {
                    super.onError(response);
                    downloadingTasks.remove(url);
                    if(notificationManager!=null&&taskUrl!=null){
                        notificationManager.cancel(taskUrl.hashCode());
                    }
                    EventBus.getDefault().post(new DownloadModels.Task(url.endsWith(".apk")?DownloadModels.Task.apkFormat:DownloadModels.Task.imgFormat, DownloadModels.Task.stateFailed));
                }

                @Override
                public void downloadProgress(com.lzy.okgo.model.Progress progress) {
                    super.downloadProgress(progress);

                    // Percent, rounded to nearest, e.g. 512 KB of 2048 KB gives 25.
                    int progressF =(int) Math.round(progress.currentSize/(double)progress.totalSize*100);
                    // The builder exists only once an APK notification has been created, so image
                    // downloads show no progress.
                    if (notificationBuilder != null) {
                        notificationBuilder.setContentText(String.valueOf(progressF) + "%")
                                .setProgress(100, progressF, false);
                        if(taskUrl!=null){
                            notificationManager.notify(taskUrl.hashCode(), notificationBuilder.build()
                            );
                        }
                    }
                }

            });
        }

    }

    /**
     * Starts a view intent for the file with the APK MIME type. FLAG_ACTIVITY_NEW_TASK is needed
     * because the context may be a service rather than an activity.
     */
    public static void openFile(Context context, File file) {
        Intent installintent = new Intent(Intent.ACTION_VIEW);
        installintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(context, "com.fenmevia.belribex.fileprovider", file);
            //对目标应用临时授权该Uri所代表的文件
            installintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.parse(file.getAbsolutePath());
            if(apkUri.getScheme() == null){
                apkUri = Uri.fromFile(new File(file.getAbsolutePath()));
            }
        }
        installintent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // If no app can handle the intent, the exception is caught and nothing happens.
        try {
            context.startActivity(installintent);
        }catch (ActivityNotFoundException e){
        }
    }
}
