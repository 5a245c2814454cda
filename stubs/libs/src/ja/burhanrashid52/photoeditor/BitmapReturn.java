// Stand-in for the PhotoEditor fork (ja.burhanrashid52.photoeditor.BitmapReturn): receives the photo rendered with one filter, with the position it was asked for.
package ja.burhanrashid52.photoeditor;

import android.graphics.Bitmap;

public interface BitmapReturn {

    void returnBit(Bitmap bitmap, int mPogstion);
}
