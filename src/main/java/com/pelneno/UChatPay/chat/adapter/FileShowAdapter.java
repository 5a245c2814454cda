/*
 * Lists files for a media-details screen, showing each file's last path segment and a tick when
 * its path is in the shared MediaDetailsActivityChat.docFileDelete list. A long press toggles the
 * path in or out of that list. An ordinary tap acts only when the item's file type matches
 * BaseActivityChat.fileTypeDownload. It toggles the path the same way while the list is non-empty,
 * and otherwise opens ViewDocument with the path. Each toggle ends with a call to
 * MediaDetailsActivityChat.shareImageHideShow.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.MediaDetailsActivityChat;
import com.pelneno.UChatPay.chat.activity.ViewDocument;

import java.io.File;
import java.util.ArrayList;

public class FileShowAdapter extends RecyclerView.Adapter<FileShowAdapter.MyViewHolder> {
    /**
     * Files shown, in order; each entry supplies getPath and getFile_type.
     */
    ArrayList<MediaDetailsActivityChat.ImageVideoModel> fileName;
    Context context;
    public class MyViewHolder extends RecyclerView.ViewHolder
    {

        ImageView imgTick,imageView;
        TextView txtDocumentName;
        public MyViewHolder(View view)
        {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            txtDocumentName = view.findViewById(R.id.txtDocumentName);
            imgTick = view.findViewById(R.id.imgTick);
        }
    }


    public FileShowAdapter(Context context, ArrayList<MediaDetailsActivityChat.ImageVideoModel> fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_file_show, parent, false);

        return new FileShowAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position)
    {
        // An exception during binding is logged, and the remaining setup for that row is skipped.
        try {

            File file = new File(fileName.get(position).getPath());
            String filename = fileName.get(position).getPath();
            // Splits the path on "/" and shows the last piece; for example,
            // "/sdcard/docs/report.pdf" shows "report.pdf".
            String[] filenames = filename.split("/");

            holder.txtDocumentName.setText(filenames[filenames.length - 1]);
            // Set both ways because rows are recycled, so the tick matches this path and not one
            // bound earlier.
            holder.imgTick.setVisibility(checkImageAlreadyClick(filename) ? View.VISIBLE : View.GONE);

            // The model is stored as the tag so the tap handler can get the path to open.
            holder.itemView.setTag(fileName.get(position));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Taps on items whose type does not match fileTypeDownload, compared ignoring
                    // case, do nothing.
                    if (fileName.get(position).getFile_type().equalsIgnoreCase(BaseActivityChat.fileTypeDownload))
                    {
                        // Once any path is selected, a tap toggles the selection instead of
                        // opening the file.
                        if (MediaDetailsActivityChat.docFileDelete.size() != 0)
                        {

                            // The tick is looked up from the tapped item view, so only this row's
                            // tick changes.
                            ImageView imgTick = (ImageView) view.findViewById(R.id.imgTick);
                            boolean isImageAlredyClicked = checkImageAlreadyClick(fileName.get(position).getPath());
                            if (isImageAlredyClicked)
                            {
                                MediaDetailsActivityChat.docFileDelete.remove(fileName.get(position).getPath());
                                imgTick.setVisibility(View.GONE);
                            }
                            else
                            {
                                MediaDetailsActivityChat.docFileDelete.add(fileName.get(position).getPath());
                                imgTick.setVisibility(View.VISIBLE);
                            }
                            MediaDetailsActivityChat.shareImageHideShow();


                        } else
                        {

                            // Both extras carry the same local path.
                            MediaDetailsActivityChat.ImageVideoModel itemsHolder = (MediaDetailsActivityChat.ImageVideoModel) view.getTag();

                            Intent intent = new Intent(context, ViewDocument.class);
                            intent.putExtra("name", itemsHolder.getPath());
                            intent.putExtra("link", itemsHolder.getPath());

                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        }
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    ImageView imgTick = (ImageView) view.findViewById(R.id.imgTick);
                    boolean isImageAlredyClicked = checkImageAlreadyClick(fileName.get(position).getPath());
                    if (isImageAlredyClicked)
                    {
                        MediaDetailsActivityChat.docFileDelete.remove(fileName.get(position).getPath());
                        imgTick.setVisibility(View.GONE);

                    }
                    else
                    {
                        MediaDetailsActivityChat.docFileDelete.add(fileName.get(position).getPath());
                        imgTick.setVisibility(View.VISIBLE);
                    }
                    MediaDetailsActivityChat.shareImageHideShow();
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire and toggle the item a second time.
                    return true;
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return fileName.size();
    }

    /**
     * Compares path with every entry using equals and returns true if any entry matches. For
     * example, a list ["/a", "/b"] and "/b" give true, and an empty list gives false.
     */
    public boolean checkImageAlreadyClick(String path)
    {
        boolean isClicked=false;
        if (MediaDetailsActivityChat.docFileDelete.size()!=0)
        {
            for (int i = 0; i < MediaDetailsActivityChat.docFileDelete.size(); i++)
            {
                if (MediaDetailsActivityChat.docFileDelete.get(i).equals(path))
                    isClicked=true;
            }
        }
        return isClicked;
    }
}
