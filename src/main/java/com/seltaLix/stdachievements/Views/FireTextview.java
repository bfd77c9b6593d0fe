/*
 * A text view that shows a user's display name for a uid. It reads the name from the
 * UserProperties cache first. On a miss it shows a waiting text, fetches the name through
 * DataPumper, stores it in the cache and shows it only if the view still has that uid.
 */
package com.seltaLix.stdachievements.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Timeline.DataPumper;
import com.seltaLix.stdachievements.backend.UserProperties;

public class FireTextview extends androidx.appcompat.widget.AppCompatTextView {

    // The uid last set; a name fetched for any other uid is not shown.
    private String uid;

    public FireTextview(final Context context) {
        super(context);
        setText(R.string.unkown);
    }

    public FireTextview(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.unkown);
    }

    public FireTextview(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setText(R.string.unkown);
    }


    public void setUid(final String uid) {
        this.uid = uid;
        if (uid != null) {

            // A cached name is shown at once, with no fetch and no waiting text.
            final String name = UserProperties.getInstance().getUserNameFromTemp(uid);
            if(name != null){
                setText(name);
            }

            else {
                // The waiting text stays until the callback replaces it, or stays for good if the
                // uid has changed by then.
                setText(R.string.pleasewait);
                DataPumper.getUserName(uid, new DataPumper.UserNameListener() {
                    @Override
                    public void onUserNameLoaded(final String loadedName) {
                        // The name is cached even when the view has moved on to another uid, so a
                        // later setUid with this uid is served from the cache.
                        UserProperties.getInstance().setUserNameFromTemp(uid,loadedName);
                        // A stale result is ignored, so after two quick setUid calls only the name
                        // for the latest uid appears.
                        if (uid.equals(FireTextview.this.uid)) setText(loadedName);
                    }

                    @Override
                    public void onError(int er) {
                        if (uid.equals(FireTextview.this.uid)) setText(R.string.unkown);

                    }
                });
            }
        } else {
            setText(R.string.unkown);
        }


    }
}
