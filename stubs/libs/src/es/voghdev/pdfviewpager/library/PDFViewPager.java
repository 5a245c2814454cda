// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library.PDFViewPager): a pager showing a PDF's pages, drawn with PdfRenderer.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.IOException;

/** pdfPath is a file path; a bare name is looked for in the cache folder, where CopyAsset puts copies. */
public class PDFViewPager extends ViewPager {

    private PdfRenderer renderer;

    public PDFViewPager(Context context, String pdfPath) {
        super(context);
        File file = new File(pdfPath);
        if (!file.isAbsolute()) {
            file = new File(context.getCacheDir(), pdfPath);
        }
        try {
            renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (IOException | RuntimeException e) {
            renderer = null;
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return renderer == null ? 0 : renderer.getPageCount();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setImageBitmap(render(position, container.getWidth()));
                container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    private Bitmap render(int index, int width) {
        synchronized (this) {
            try (PdfRenderer.Page page = renderer.openPage(index)) {
                int w = width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
                int h = Math.max(1, Math.round((float) w * page.getHeight() / page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                return bitmap;
            }
        }
    }
}
