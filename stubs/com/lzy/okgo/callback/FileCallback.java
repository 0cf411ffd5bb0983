// Stand-in for OkGo 3's com.lzy.okgo.callback.FileCallback (see com.lzy.okgo.OkGo): saves the body as
// destFileDir/destFileName, reporting progress on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        long total = response.body().contentLength(), current = 0;
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                final Progress progress = new Progress();
                progress.currentSize = current += n;
                progress.totalSize = total;
                progress.fraction = total > 0 ? (float) current / total : 0;
                OkGo.getInstance().getDelivery().post(() -> downloadProgress(progress));
            }
        }
        return file;
    }
}
