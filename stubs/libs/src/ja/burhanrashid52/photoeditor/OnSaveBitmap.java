// Stand-in for the PhotoEditor fork (ja.burhanrashid52.photoeditor.OnSaveBitmap): receives the edited picture.
package ja.burhanrashid52.photoeditor;

import android.graphics.Bitmap;

public interface OnSaveBitmap {

    void onBitmapReady(Bitmap saveBitmap);

    void onFailure(Exception e);
}
