// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library.asset.CopyAssetThreadImpl): copies an asset on a worker thread and reports through the handler.
package es.voghdev.pdfviewpager.library.asset;

import android.content.Context;
import android.os.Handler;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyAssetThreadImpl implements CopyAsset {

    private final Context context;
    private final Handler handler;
    private final Listener listener;

    public CopyAssetThreadImpl(Context context, Handler handler, Listener listener) {
        this.context = context;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void copy(final String assetName, final String destinationPath) {
        new Thread(() -> {
            try (InputStream in = context.getAssets().open(assetName);
                 OutputStream out = new FileOutputStream(destinationPath)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (final Exception e) {
                if (listener != null) handler.post(() -> listener.failure(e));
                return;
            }
            if (listener != null) handler.post(() -> listener.success(assetName, destinationPath));
        }).start();
    }
}
