/*
 * Renders a high-resolution image on a background worker and reports the result to a
 * caller-supplied Messenger. start packs a scene, filter, adjustment data, tag and reply messenger
 * into an intent with the HD action, and onHandleIntent unpacks it. With a scene present, runTask
 * drives an ImageRenderer through canvas setup, layer drawing and JPEG saving, and the renderer's
 * onDone callback sends the scene's name back as a "path" string in a what-0 message. With no
 * scene, the same kind of message carries an empty path. bind lets a client connect and receive
 * the binder of the service's own messenger.
 */
package com.belribex.bitmap;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.belribex.adjust.AdjustmentData;
import com.belribex.adjust.ExtraData;
import com.belribex.adjust.Scene;

public class HdService extends IntentService {
    /**
     * Created when the service is constructed; onBind returns its binder to every client that
     * binds.
     */
    private final Messenger messenger = new Messenger(new Handler());

    public HdService() {
        super("HdService");
        new StringBuilder("maxMemory: ").append(Runtime.getRuntime().maxMemory() / 1024 / 1024);
        new StringBuilder("totalMemory: ").append(Runtime.getRuntime().totalMemory() / 1024 / 1024);
        new StringBuilder("freeMemory: ").append(Runtime.getRuntime().freeMemory() / 1024 / 1024);
    }

    /**
     * start a task to render hd image.
     *
     * @param context the context
     * @param messenger the callback messenger
     * @param scene the source data
     * @param tag the filter tag
     */
    public static void start(Context context, Messenger messenger, Scene scene,
                             ExtraData filter, AdjustmentData adjustData, String tag) {
        // The action string and extra keys set here must match the ones onHandleIntent reads; if
        // the scene key differs, the scene arrives as null and the caller gets an empty-path
        // reply.
        Intent intent = new Intent(context, HdService.class);
        intent.setAction("com.belribex.action.HD");
        intent.putExtra("com.belribex.extra.messenger", messenger);
        intent.putExtra("com.belribex.extra.hdcanvas", scene);
        intent.putExtra("com.belribex.extra.filter", filter);
        intent.putExtra("com.belribex.extra.adjustment", adjustData);
        intent.putExtra("com.belribex.extra.filtertag", tag);
        context.startService(intent);
    }

    /**
     * bind this service to receive a messenger.
     *
     * @param context the context
     * @param connection the callback connection
     */
    public static void bind(Context context, ServiceConnection connection) {
        // BIND_AUTO_CREATE creates the service if it is not already running, so binding does not
        // depend on an earlier start call.
        context.bindService(new Intent(context, HdService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService delivers intents one at a time on its worker thread, so rendering runs off
        // the main thread and two tasks never run at once.
        if (intent != null) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            if ("com.belribex.action.HD".equals(action)) {
                Messenger messenger = intent.getParcelableExtra("com.belribex.extra.messenger");
                Scene scene = intent.getParcelableExtra("com.belribex.extra.hdcanvas");
                ExtraData filter = intent.getParcelableExtra("com.belribex.extra.filter");
                AdjustmentData adjustData = intent.getParcelableExtra("com.belribex.extra.adjustment");
                String filterTag = intent.getStringExtra("com.belribex.extra.filtertag");
                // With nothing to render, the caller still gets a what-0 reply, with an empty path
                // in place of a file name.
                if (scene == null) {
                    Message message = Message.obtain(null, 0);
                    Bundle data = new Bundle();
                    data.putString("path", "");
                    message.setData(data);
                    try {
                        messenger.send(message);
                    } catch (RemoteException e) {
                         // ignore
                    }
                } else {
                    runTask(messenger, scene, filter, adjustData, filterTag);
                }
            }
        }
    }

    /**
     * The reply is sent from onDone rather than after saveJpeg returns, so it goes out whenever
     * the renderer signals completion; the path it reports is the scene's name.
     */
    private void runTask(final Messenger messenger, final Scene scene, final ExtraData filter,
                         final AdjustmentData adjustData, String filterTag) {
        ImageRenderer renderer = new ImageRenderer(this, scene, filter, adjustData, filterTag);
        renderer.callback = new ImageRenderer.RenderCallback() {
            @Override
            public final void onDone() {
                sendPath(messenger, scene.name);
            }
        };
        renderer.initCanvas();
        renderer.drawLayers();
        renderer.saveJpeg(renderer.output, renderer.source.name);
    }

    /**
     * Uses the same message shape as the no-scene branch, so receivers read a single "path" key in
     * both cases.
     */
    private static void sendPath(Messenger messenger, String path) {
        Message message = Message.obtain(null, 0);
        Bundle data = new Bundle();
        data.putString("path", path);
        message.setData(data);
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
