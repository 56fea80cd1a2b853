/*
 * Collects UI helpers for Android activities: a single shared loading dialog, sharing an image or
 * a web page through ShareAction, and one-shot GIF playback with Glide. The loading dialog lives
 * in a static field, so showLoadingDialog and dismissLoadingDialog act on the same dialog across
 * the whole app. A dialog shown from one activity stays open until some caller dismisses it. Both
 * share methods drive the host's loading view through the same callback pattern and need the host
 * to be a BaseActivity.
 */
package com.sylario.tutuenglish.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sylario.tutuenglish.R;
import com.sylario.tutuenglish.base.BaseActivity;
import com.sylario.tutuenglish.util.file_provider.FileProviderPathHelper;
import com.sylario.tutuenglish.view.practice.practiceComplete.PracticeCompleteActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

public class MyUtils {
    /**
     * One dialog is shared by the whole app. showLoadingDialog builds it only while none is showing, so
     * repeated calls do not stack dialogs.
     */
    private static Dialog loadingDialog = null;
    //取消加载loading
    public static void dismissLoadingDialog() {
        // loadingDialog is reset to null whether or not it was showing. Errors from dismiss are logged
        // and then swallowed.
        try {
            // Only a showing dialog is dismissed and cancelled; one that is already closed is just
            // dropped.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog.cancel();
            }
            // Clearing the field lets the next showLoadingDialog build a fresh dialog for its own
            // context.
            loadingDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }
    // 分享图片
    public static void shareBitmap(final Activity activity, Bitmap bitmap, SHARE_MEDIA platform) {
        try {
            // The file name is the current time in milliseconds, so each share writes a new JPEG
            // in the share directory instead of overwriting an earlier one.
            File file = new File(FileProviderPathHelper.INSTANCE.getShareDir(activity).getAbsolutePath(), System.currentTimeMillis() + ".jpg");

            //将bitmap保存为图片file
            if (ImageUtils.save(bitmap, file, Bitmap.CompressFormat.JPEG)) {
                // The share image is built from the saved file rather than the bitmap, so the
                // share uses the JPEG just written.
                UMImage umImage = new UMImage(activity, file);
                umImage.compressStyle = UMImage.CompressStyle.SCALE;
                umImage.compressStyle = UMImage.CompressStyle.QUALITY;
                umImage.compressFormat = Bitmap.CompressFormat.PNG;

                // activity must be a BaseActivity: each callback casts it to show or clear the
                // loading view, and any other type would throw when the callback fires.
                new ShareAction(activity)
                        .setPlatform(platform)
                        .withMedia(umImage)
                        .setCallback(new UMShareListener() {
                            // Loading shows when sharing starts, and showLoadSuccess runs on
                            // every outcome: result, error or cancel.
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                                ((BaseActivity) activity).showLoadingView();
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                ((BaseActivity) activity).showLoadSuccess();
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                ToastUtils.showShort("分享失败");
                                ((BaseActivity) activity).showLoadSuccess();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                ToastUtils.showShort("分享取消");
                                ((BaseActivity) activity).showLoadSuccess();
                            }
                        }).share();
            } else
                Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
        } catch (Throwable throwable) {
            // Any throwable while saving or starting the share, including out-of-memory errors, is
            // caught and reported as a poster failure.
            throwable.printStackTrace();
            ToastUtils.showShort("海报生成失败，请重试。。。");
        }
    }

    /**
     * Shares a link card with a title, thumbnail and description; hostActivity must be a
     * BaseActivity for the same callback casts as in shareBitmap.
     */
    public static void shareWebPage(final Activity hostActivity, String webUrl, String title, UMImage thumb, String content, SHARE_MEDIA platform) {
        UMWeb web = new UMWeb(webUrl);
        web.setTitle(title);//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription(content);//描述
        new ShareAction(hostActivity).setPlatform(platform)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        ((BaseActivity) hostActivity).showLoadingView();
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        ((BaseActivity) hostActivity).showLoadSuccess();
                        // Only a PracticeCompleteActivity host gets the extra success notice after
                        // a completed share.
                        if (hostActivity instanceof PracticeCompleteActivity)
                            ((PracticeCompleteActivity) hostActivity).showShareSuccess();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        ToastUtils.showShort("分享失败");
                        ((BaseActivity) hostActivity).showLoadSuccess();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        ToastUtils.showShort("分享取消");
                        ((BaseActivity) hostActivity).showLoadSuccess();
                    }
                })
                .share();

    }

    /**
     * Returns before touching iv if the activity is finishing; otherwise the view is made visible
     * before the GIF arrives.
     */
    public static void loadGifIntoView(Activity activity, final ImageView iv, int resource) {
        if (activity.isFinishing()) return;
        iv.setVisibility(View.VISIBLE);
        Glide.with(activity).asGif()
                .load(resource)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide carry on with its default failure handling on
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // gif 播放次数
                        resource.setLoopCount(1);
                        // setLoopCount(1) makes the GIF play once, and returning false still lets
                        // Glide place it into iv.
                        return false;
                    }
                })
                .into(iv);
    }

    /**
     * context must be an Activity, since it is cast before use, and a finishing activity gets no
     * dialog.
     */
    public static void showLoadingDialog(Context context) {
        final Activity act = (Activity) context;
        if (act.isFinishing()) return;
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new Dialog(context, R.style.load);
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.layout_dialog_load, null);
            loadingDialog.setContentView(v);

            // The content view is set again with layout params of the full display width and
            // height, so the loading layout covers the whole screen.
            Display display = act.getWindowManager().getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth, screenHeight);
            loadingDialog.setContentView(v, params);
            loadingDialog.show();
        }
    }

}
