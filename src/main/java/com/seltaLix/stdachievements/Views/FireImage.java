/*
 * A circular image view that shows a user's profile picture, or the placeholder drawable until one
 * loads. setUid records the uid and hands the work to FireImageLoader, which reads the uid field
 * before drawing. That check stops a late result from overwriting a newer user.
 */
package com.seltaLix.stdachievements.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.seltaLix.stdachievements.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class FireImage extends CircleImageView {

    // The uid last set; a load for any other uid leaves the view alone.
    String uid;

    public FireImage(Context context) {
        super(context);
        setImageResource(R.drawable.unkhown);
    }

    public FireImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.unkhown);
    }

    public FireImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setImageResource(R.drawable.unkhown);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);



    }

    public void setUid(final String uid) {
        this.uid = uid;
        // Resetting first keeps the previous user's picture from showing while the new,
        // asynchronous load is pending.
        setImageResource(R.drawable.unkhown);

        if (uid != null) {
            FireImageLoader.Load(uid,FireImage.this);

        } else {
            setImageResource(R.drawable.unkhown);
        }
    }
}
