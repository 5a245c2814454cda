// Stand-in for the PhotoEditor fork (ja.burhanrashid52.photoeditor.SaveSettings): how a save captures the editor.
package ja.burhanrashid52.photoeditor;

public class SaveSettings {

    final boolean transparencyEnabled;
    final boolean clearViewsEnabled;

    private SaveSettings(Builder builder) {
        transparencyEnabled = builder.transparencyEnabled;
        clearViewsEnabled = builder.clearViewsEnabled;
    }

    public static class Builder {
        private boolean transparencyEnabled = true;
        private boolean clearViewsEnabled = true;

        /** When off, transparent parts of the picture are saved as white. */
        public Builder setTransparencyEnabled(boolean transparencyEnabled) {
            this.transparencyEnabled = transparencyEnabled;
            return this;
        }

        /** When on, the added text, images and drawing are removed once the picture is taken. */
        public Builder setClearViewsEnabled(boolean clearViewsEnabled) {
            this.clearViewsEnabled = clearViewsEnabled;
            return this;
        }

        public SaveSettings build() {
            return new SaveSettings(this);
        }
    }
}
