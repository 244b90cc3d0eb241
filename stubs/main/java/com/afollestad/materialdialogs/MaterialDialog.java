// Stand-in for Material Dialogs 0.9.x: the served build needs the pre-AndroidX support library,
// which can't load beside androidx, so the Builder calls the app makes hand on to androidx's
// AlertDialog.
package com.afollestad.materialdialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class MaterialDialog {

    public static class Builder {
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder title(int titleRes) {
            builder.setTitle(titleRes);
            return this;
        }

        public Builder content(CharSequence content) {
            builder.setMessage(content);
            return this;
        }

        public Builder positiveText(int positiveRes) {
            builder.setPositiveButton(positiveRes, null);
            return this;
        }

        public AlertDialog show() {
            return builder.show();
        }
    }
}
