// Stand-in for uCrop's UCropActivity (com.yalantis.ucrop): crops the centre of the source image
// to the asked aspect ratio, scales it down to the max size and writes it to the destination.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
        Intent in = getIntent();
        if (in.getStringExtra(UCrop.EXTRA_TITLE) != null)
            setTitle(in.getStringExtra(UCrop.EXTRA_TITLE));
        try {
            Uri dst = crop(in);
            // Returns only the output Uri, unlike uCrop, which also returns the crop's aspect
            // ratio, width, height and offsets.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, dst));
        } catch (Throwable t) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, t));
        }
        finish();
    }

    private Uri crop(Intent in) throws IOException {
        Uri src = in.getParcelableExtra(UCrop.EXTRA_INPUT);
        Uri dst = in.getParcelableExtra(UCrop.EXTRA_OUTPUT);
        if (src == null || dst == null) throw new IllegalArgumentException("Missing source or destination");
        float rx = in.getFloatExtra(UCrop.EXTRA_RATIO_X, 0), ry = in.getFloatExtra(UCrop.EXTRA_RATIO_Y, 0);
        int maxW = in.getIntExtra(UCrop.EXTRA_MAX_W, 0), maxH = in.getIntExtra(UCrop.EXTRA_MAX_H, 0);
        String fmt = in.getStringExtra(UCrop.EXTRA_FORMAT);
        Bitmap.CompressFormat format = fmt == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(fmt);
        ContentResolver cr = getContentResolver();

        byte[] data = readAll(cr, src);
        int degrees = 0;
        try {
            int o = new ExifInterface(new ByteArrayInputStream(data)).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            // Mirrored EXIF orientations count as unrotated here, unlike uCrop, which also flips
            // them.
            degrees = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception ignored) {
            // no readable orientation: keep the image as it is
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) throw new IOException("Cannot decode " + src);
        boolean swap = degrees == 90 || degrees == 270;
        int[] full = cropSize(swap ? opts.outHeight : opts.outWidth, swap ? opts.outWidth : opts.outHeight, rx, ry);
        float scale = 1f;
        if (maxW > 0) scale = Math.min(scale, maxW / (float) full[0]);
        if (maxH > 0) scale = Math.min(scale, maxH / (float) full[1]);
        int outW = Math.max(1, Math.round(full[0] * scale)), outH = Math.max(1, Math.round(full[1] * scale));

        opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (full[0] / (opts.inSampleSize * 2) >= outW && full[1] / (opts.inSampleSize * 2) >= outH)
            opts.inSampleSize *= 2;
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (bmp == null) throw new IOException("Cannot decode " + src);
        if (degrees != 0) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        }
        int[] c = cropSize(bmp.getWidth(), bmp.getHeight(), rx, ry);
        Matrix m = new Matrix();
        m.setScale(outW / (float) c[0], outH / (float) c[1]);
        Bitmap out = Bitmap.createBitmap(bmp, (bmp.getWidth() - c[0]) / 2, (bmp.getHeight() - c[1]) / 2,
                c[0], c[1], m, true);

        OutputStream os;
        if ("file".equals(dst.getScheme())) {
            File f = new File(dst.getPath());
            if (f.getParentFile() != null) f.getParentFile().mkdirs();
            os = new FileOutputStream(f);
        } else {
            os = cr.openOutputStream(dst);
        }
        if (os == null) throw new IOException("Cannot write " + dst);
        try {
            if (!out.compress(format, 90, os)) throw new IOException("Cannot encode " + dst);
        } finally {
            os.close();
        }
        return dst;
    }

    private static byte[] readAll(ContentResolver cr, Uri src) throws IOException {
        try (InputStream is = cr.openInputStream(src)) {
            if (is == null) throw new IOException("Cannot open " + src);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            for (int n; (n = is.read(buf)) != -1; ) bos.write(buf, 0, n);
            return bos.toByteArray();
        }
    }

    // Largest centred size of the asked ratio inside w x h (the whole image when no ratio is set).
    private static int[] cropSize(int w, int h, float rx, float ry) {
        if (rx <= 0 || ry <= 0) return new int[]{w, h};
        float r = rx / ry;
        if (w > h * r) return new int[]{Math.max(1, Math.round(h * r)), h};
        return new int[]{w, Math.max(1, Math.min(h, Math.round(w / r)))};
    }
}
