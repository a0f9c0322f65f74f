// Stand-in for the Facebook SDK 3's com.facebook.widget.FacebookDialog. There is no Facebook app to
// show a share dialog, so canPresentShareDialog reports false (callers take their own way) and build()
// fails as the real one does when the dialog cannot be shown.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;

import com.facebook.FacebookException;

public class FacebookDialog {
    private FacebookDialog() {
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return false;
    }

    public void present() {
        throw new FacebookException("Facebook-App nicht installiert");
    }

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public static class ShareDialogBuilder {
        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setName(String name) {
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            return this;
        }

        public FacebookDialog build() {
            throw new FacebookException("Facebook-App nicht installiert: der Teilen-Dialog kann nicht gezeigt werden");
        }
    }
}
