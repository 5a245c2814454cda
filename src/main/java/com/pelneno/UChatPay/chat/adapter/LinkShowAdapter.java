/*
 * Renders a web link preview for each URL string in the list. Each bind tags the row with its URL
 * and asks the holder's TextCrawler to build a preview through a new LinkPreviewCallback. onPre
 * resets the static "current" fields and puts a loading view into the row. onPos replaces it with
 * either a preview (first image, title, canonical URL; a tap opens the tagged URL in a browser) or
 * a failure view showing the final URL. onPos then copies title, description and URLs into the
 * statics. The statics are shared by every row and instance, so they hold the values from
 * whichever callback ran last.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.library.LinkPreviewCallback;
import com.pelneno.UChatPay.chat.library.SourceContent;
import com.pelneno.UChatPay.chat.library.TextCrawler;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class LinkShowAdapter extends RecyclerView.Adapter<LinkShowAdapter.MyViewHolder> {
    Context context;
    ArrayList<String> fileName;
    /**
     * Replaced on every bind, so it refers to the callback of the most recently bound row.
     */
    LinkPreviewCallback callbackTest;

    /**
     * Cleared in onPre and filled in onPos for every row; with several links loading at once, the
     * last callback to run wins.
     */
    public static Bitmap[] currentImageSet;
    public static String currentUrl;
    public static String currentCannonicalUrl;
    public static String currentDescription;
    public static Bitmap currentImage;
    public static int currentItem = 0;
    public static String currentTitle;
    public static boolean noThumb = false;
    public static int countBigImages = 0;



    /**
     * Each holder owns its own TextCrawler, so previews for different rows are built by separate
     * crawlers.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder{
        public ViewGroup dropPreview;
        public TextCrawler textCrawler;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            dropPreview = itemView.findViewById(R.id.drop_preview);
            textCrawler = new TextCrawler();
        }


    }


    public LinkShowAdapter(Context context, ArrayList<String> fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_links, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            // The click listener reads the URL back from this tag at tap time.
            holder.dropPreview.setTag(fileName.get(position));


            callbackTest = new LinkPreviewCallback() {

                View mainView;
                ImageView imageView;
                View loading;
                LinearLayout linearLayout;




                @Override
                public void onPre() {
                    currentImageSet = null;
                    currentItem = 0;
                    currentImage = null;
                    noThumb = false;
                    currentCannonicalUrl = "";
                    currentUrl = "";
                    currentDescription = "";
                    currentTitle = "";

                    // The outer layout is inflated without a parent. The loading layout is
                    // inflated with external as its root, so it is attached to it at once.
                    mainView = BaseActivityChat.getActiveContext().getLayoutInflater().inflate(R.layout.main_view, null);
                    linearLayout = mainView.findViewById(R.id.external);
                    loading = BaseActivityChat.getActiveContext().getLayoutInflater().inflate(R.layout.loading, linearLayout);

                    // Drops whatever a recycled holder showed before the loading view goes in.
                    holder.dropPreview.removeAllViews();
                    holder.dropPreview.addView(mainView);
                }

                @Override
                public void onPos(SourceContent sourceContent, boolean isNull) {
                    // If the holder has been rebound since this callback's onPre, its mainView is
                    // no longer in dropPreview and the late result is ignored.
                    if (mainView == null || mainView.getParent() != holder.dropPreview) {
                        return;
                    }
                    // Removes the loading view before the result is shown.
                    linearLayout.removeAllViews();
                    // A preview is drawn only when the content is present and has a non-empty
                    // final URL; otherwise the failure layout is used.
                    if(!isNull && !sourceContent.getFinalUrl().equals("")){
                        // Sized to the number of images found, but only slot 0 is ever filled.
                        final Bitmap[] imageSet = new Bitmap[sourceContent.getImages().size()];
                        currentImageSet = imageSet;

                        View view = BaseActivityChat.getActiveContext().getLayoutInflater().inflate(R.layout.preview_content, linearLayout);


                        LinearLayout wrap = view.findViewById(R.id.info_wrap);
                        LinearLayout title_wrap = wrap.findViewById(R.id.title_wrap);

                        ImageView image = view.findViewById(R.id.image_post_set);
                        TextView title = title_wrap.findViewById(R.id.title);
                        TextView input_title = title_wrap.findViewById(R.id.input_title);
                        TextView url = view.findViewById(R.id.url);

                        // Only the first image is fetched; its bitmap is kept in currentImage and
                        // imageSet[0] when it loads non-null.
                        if(sourceContent.getImages().size()>0){
                            UrlImageViewHelper.setUrlDrawable(image, sourceContent.getImages().get(0), new UrlImageViewCallback() {
                                @Override
                                public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                                    if (loadedBitmap!=null) {
                                        currentImage = loadedBitmap;
                                        imageSet[0] = loadedBitmap;
                                    }
                                }
                            });
                        }else{
                            // With no image, the image view is hidden and the text block's weight
                            // rises from 2 to 3.
                            showHideImage(image, wrap, false);
                        }

                        if(sourceContent.getTitle().equals("")){
                            sourceContent.setTitle("");
                        }
                        if(sourceContent.getDescription().equals("")){
                            sourceContent.setDescription("");
                        }
                        title.setText(sourceContent.getTitle());
                        // Shows the canonical URL, while a tap opens the URL stored in the row's
                        // tag.
                        url.setText(sourceContent.getCannonicalUrl());

                        // The browser listener is attached only on success.
                        holder.dropPreview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String link = (String) v.getTag();

                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                context.startActivity(browserIntent);
                            }
                        });

                    }
                    else{
                        View view = BaseActivityChat.getActiveContext().getLayoutInflater().inflate(R.layout.failed, linearLayout);
                        TextView failedTitle = view.findViewById(R.id.text);
                        failedTitle.setText(sourceContent.getFinalUrl());
                    }

                    // Runs for both the preview and the failure branch.
                    currentTitle = sourceContent.getTitle();
                    currentDescription = sourceContent.getDescription();
                    currentUrl = sourceContent.getUrl();
                    currentCannonicalUrl = sourceContent.getCannonicalUrl();
                }
            };

            holder.textCrawler.makePreview(callbackTest, fileName.get(position).toString());

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return fileName.size();
    }


    /**
     * Both branches keep 5 px padding. The zero width lets the weight set the text block's share
     * in a horizontal parent: 2.0 next to a visible image, 3.0 when the image is gone.
     */
    public static void showHideImage(View viewImage, View viewWrap, boolean show){
        if(show){
            viewImage.setVisibility(View.VISIBLE);
            viewWrap.setPadding(5,5,5,5);
            viewWrap.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f));
        }else{
            viewImage.setVisibility(View.GONE);
            viewWrap.setPadding(5,5,5,5);
            viewWrap.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f));
        }
    }

    /**
     * Replaces the URL list; every visible row is rebound and starts a fresh preview request.
     */
    public void notifyAdapter(ArrayList<String> fileName) {
        this.fileName = fileName;
        notifyDataSetChanged();
    }
}
