// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library.PDFViewPager): a pager showing a PDF's pages, each drawn from the text its content stream places (the text-only pages of the app's assets); the platform's PdfRenderer needs a native PDF engine that this host lacks.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** pdfPath is a file path; a bare name is looked for in the cache folder, where CopyAsset puts copies. */
public class PDFViewPager extends ViewPager {

    /** A page: its size in points and the text runs its content stream shows (x, y from the bottom, font size, text). */
    private static final class Page {
        float width = 612, height = 792;
        final List<Object[]> runs = new ArrayList<>();
    }

    private final List<Page> pages = new ArrayList<>();

    public PDFViewPager(Context context, String pdfPath) {
        super(context);
        File file = new File(pdfPath);
        if (!file.isAbsolute()) {
            file = new File(context.getCacheDir(), pdfPath);
        }
        try {
            read(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
        } catch (IOException | RuntimeException e) {
            pages.clear();
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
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
                image.setImageBitmap(render(pages.get(position), container.getWidth()));
                container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    /** The file's page objects in order, each with its media box and the text of its (uncompressed) content stream. */
    private void read(String pdf) {
        Map<String, String> objects = new HashMap<>();
        Matcher object = Pattern.compile("(\\d+)\\s+0\\s+obj(.*?)endobj", Pattern.DOTALL).matcher(pdf);
        List<String> pageBodies = new ArrayList<>();
        while (object.find()) {
            objects.put(object.group(1), object.group(2));
            if (Pattern.compile("/Type\\s*/Page\\b").matcher(object.group(2)).find()) pageBodies.add(object.group(2));
        }
        for (String body : pageBodies) {
            Page page = new Page();
            Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)").matcher(body);
            if (box.find()) {
                page.width = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
                page.height = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
            }
            Matcher contents = Pattern.compile("/Contents\\s+(\\d+)\\s+0\\s+R").matcher(body);
            String stream = contents.find() ? objects.get(contents.group(1)) : null;
            Matcher data = Pattern.compile("stream\\r?\\n(.*?)endstream", Pattern.DOTALL).matcher(stream == null ? "" : stream);
            if (data.find()) showText(data.group(1), page);
            pages.add(page);
        }
    }

    /** Follows the text operators: BT, Tf (size), Td and Tm (position), Tj and TJ (the shown strings). */
    private static void showText(String content, Page page) {
        Matcher token = Pattern.compile("\\((?:\\\\.|[^\\\\)])*\\)|\\[|\\]|[^\\s()\\[\\]]+").matcher(content);
        List<String> operands = new ArrayList<>();
        float size = 12, lineX = 0, lineY = 0;
        while (token.find()) {
            String t = token.group();
            switch (t) {
                case "BT": lineX = 0; lineY = 0; operands.clear(); break;
                case "Tf": size = Float.parseFloat(operands.get(operands.size() - 1)); operands.clear(); break;
                case "Td": case "TD":
                    lineX += Float.parseFloat(operands.get(operands.size() - 2));
                    lineY += Float.parseFloat(operands.get(operands.size() - 1));
                    operands.clear();
                    break;
                // Only the last two operands, the translation, are kept. The matrix's scale and
                // skew are dropped, so text sized through Tm keeps its Tf size, unlike the
                // PdfRenderer drawing the library shows.
                case "Tm":
                    lineX = Float.parseFloat(operands.get(operands.size() - 2));
                    lineY = Float.parseFloat(operands.get(operands.size() - 1));
                    operands.clear();
                    break;
                // Only Tj and TJ place text in this stub. The T* operator and the ' and "
                // operators are skipped, and TJ's spacing numbers are dropped, so such text can
                // land elsewhere than in a full rendering.
                case "Tj": case "TJ":
                    StringBuilder text = new StringBuilder();
                    for (String o : operands) if (o.startsWith("(")) text.append(unescape(o.substring(1, o.length() - 1)));
                    page.runs.add(new Object[] {lineX, lineY, size, text.toString()});
                    operands.clear();
                    break;
                default:
                    if (t.startsWith("(") || t.startsWith("/") || t.matches("[-\\d.]+") || t.equals("[") || t.equals("]")) operands.add(t);
                    else operands.clear();
            }
        }
    }

    private static String unescape(String s) {
        return s.replaceAll("\\\\([()\\\\])", "$1");
    }

    /**
     * Every run is drawn in black sans-serif, whatever its font or colour. Images and vector
     * graphics are never drawn, while the library shows each page as PdfRenderer draws it.
     */
    private Bitmap render(Page page, int width) {
        int w = width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
        float scale = w / page.width;
        Bitmap bitmap = Bitmap.createBitmap(w, Math.max(1, Math.round(page.height * scale)), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.SANS_SERIF);
        for (Object[] run : page.runs) {
            paint.setTextSize((float) run[2] * scale);
            canvas.drawText((String) run[3], (float) run[0] * scale, (page.height - (float) run[1]) * scale, paint);
        }
        return bitmap;
    }
}
