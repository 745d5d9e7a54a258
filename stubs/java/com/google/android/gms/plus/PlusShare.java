// A plain stand-in for Play services Plus sharing (not served here), written from the app's calls:
// new PlusShare.Builder(activity).setType(..).setText(..).setContentUrl(uri).getIntent(). It builds
// a plain ACTION_SEND intent with the type and EXTRA_TEXT "<text>\n<url>" (either part alone when
// the other is missing), aimed at the Google+ app package the app checks for before offering it.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {

    private static final String PLUS_PACKAGE = "com.google.android.apps.plus";

    private PlusShare() {
    }

    public static class Builder {

        private String type;
        private CharSequence text;
        private Uri contentUrl;

        public Builder(Activity activity) {
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Intent getIntent() {
            StringBuilder body = new StringBuilder();
            if (text != null) {
                body.append(text);
            }
            if (contentUrl != null) {
                if (body.length() > 0) {
                    body.append('\n');
                }
                body.append(contentUrl.toString());
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(type != null ? type : "text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, body.toString());
            intent.setPackage(PLUS_PACKAGE);
            return intent;
        }
    }
}
