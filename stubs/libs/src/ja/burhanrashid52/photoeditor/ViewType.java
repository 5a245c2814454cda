// Stand-in for the PhotoEditor fork (ja.burhanrashid52.photoeditor.ViewType): the kinds of things added over the photo.
package ja.burhanrashid52.photoeditor;

public enum ViewType {
    BRUSH_DRAWING,
    TEXT,
    IMAGE,
    EMOJI
}
