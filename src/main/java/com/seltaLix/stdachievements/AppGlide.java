/*
 * Glide setup: the GlideModule annotation has Glide's annotation processor generate the app's
 * Glide API, and registerComponents lets Glide load images from Firebase Storage references.
 */
package com.seltaLix.stdachievements;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

/**
 * Makes Glide generate GlideApp and lets it load a Storage reference.
 */
@GlideModule
public class AppGlide extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // append adds this loader beside Glide's defaults, so a StorageReference model is fetched
        // as an InputStream through FirebaseUI's loader.
        registry.append(StorageReference.class, InputStream.class, new FirebaseImageLoader.Factory());
    }
}
