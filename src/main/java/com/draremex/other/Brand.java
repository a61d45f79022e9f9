/*
 * Keeps a single brand logo as a PNG file in the app's external files directory and loads it
 * through Glide. One constructor deletes the stored logo and starts an asynchronous download from
 * a logo URL, scaled to 100 by 100 pixels and written to that file once the bitmap is ready.
 * Another shows the stored file in an ImageView, using a given drawable as placeholder and error
 * image, and does nothing when no file is there. isLogoExist lets callers check for the file
 * without building an instance.
 */
package com.draremex.other;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Brand extends ContextWrapper {

  private final static String FILE_LOGO = "brand_logo.png";

  private RequestManager mRequestManager;

  public Brand(Context ctx) {
    super(ctx);
    // Glide is bound to the application context; the URL and ImageView constructors chain here to
    // get this request manager.
    mRequestManager = Glide.with(getApplicationContext());
  }

  public Brand(Context ctx, String urlLogo) {
    this(ctx);
    if (mRequestManager == null) {
      return;
    }

    // The old logo is removed before the download starts, so if loading fails no stale logo
    // remains and isLogoExist reports false.
    final File logo = getFileBrandLogo();
    if (logo.exists() && logo.isFile()) {
      logo.delete();
    }

    RequestListener requestListener = new RequestListener<Bitmap>() {
      @Override
      public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        // Returning false leaves failure handling to Glide; no file is written.
        return false;
      }

      @Override
      public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        // Runs once the bitmap is decoded; returning true tells Glide the result has been handled
        // here.
        saveImage(logo, resource);
        return true;
      }
    };

    // submit() starts the load without a view target; the disk cache is skipped so each call
    // fetches the URL afresh.
    mRequestManager.asBitmap().load(urlLogo).apply(new RequestOptions().override(100, 100)
            .encodeFormat(Bitmap.CompressFormat.PNG)
            .encodeQuality(100)
            .diskCacheStrategy(DiskCacheStrategy.NONE))
            .listener(requestListener)
            .submit();
  }

  public Brand(Context ctx, Bitmap bmpLogo) {
    super(ctx);

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    File imageFile = new File(getExternalFilesDir(null),FILE_LOGO);
    Bitmap bmLogo = BitmapFactory.decodeFile(imageFile.getPath(), options);

  }

  public Brand(Context ctx, ImageView target, int nRes) {
    this(ctx);
    if (mRequestManager == null) {
      return;
    }

    File logo = getFileBrandLogo();
    if (logo.exists() && logo.isFile()) {
      // Caching is off because the file path never changes, so a cached copy could show a logo
      // that has since been replaced.
      mRequestManager.asBitmap().load(logo).apply(new RequestOptions()
              .diskCacheStrategy(DiskCacheStrategy.NONE)
              .placeholder(nRes)
              .error(nRes))
              .into(target);
    }
  }

  public static boolean isLogoExist(Context ctx) {
    File logo = new File(ctx.getExternalFilesDir(null),FILE_LOGO);
    return logo.exists();
  }

  /**
   * Delete and recreate truncate any previous file; a failed write closes the file and deletes it,
   * so no partial logo remains.
   */
  private void saveImage(File dest, Bitmap bmp) {
    try {
      dest.delete();
      dest.createNewFile();
      try (OutputStream outputStream = new FileOutputStream(dest)) {
        // A false return from compress is turned into an exception so the catch deletes the
        // half-written file.
        if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) throw new IOException("logo not written");
        outputStream.flush();
      }
    } catch (Exception e) {
      e.printStackTrace();
      dest.delete();
    }
  }

  private File getFileBrandLogo() {
    return new File(getExternalFilesDir(null), FILE_LOGO);
  }
}
