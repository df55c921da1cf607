/*
 * Shows share sheets and sends content through ShareAction to WeChat, WeChat Moments, QQ and
 * Qzone, with copy-link and QR code options on some paths. shareClass and shareQrCode each
 * serialize a list of ShareConfig entries (icon plus EventType) to JSON in the fragment arguments
 * of a ShareDialogFragment. They then attach a listener that dismisses the dialog, logs a TCAgent
 * event and acts on the chosen type. shareToPlatform does the same platform share directly,
 * without a dialog, and reports through the caller's callback. Before a share, Config.dialog is
 * set to a new ProgressDialog2 for the activity.
 */
package com.talrorel.teacher.common;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.talrorel.api.common.response.ShareClassResponse;
import com.talrorel.jsplugin.TalrorelFeatureImpl;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.ProgressDialog2;
import com.talrorel.teacher.common.basewidget.ShareDialogFragment;
import com.talrorel.teacher.common.bean.ShareConfig;
import com.talrorel.teacher.common.bean.ShareConfig.EventType;
import com.talrorel.teacher.common.share.ShareImageUtils;
import com.talrorel.teacher.home.course.ClassQRCodeActivity;
import com.litesuits.common.b.b;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared helper class
 */
public final class ShareHelper {

    /**
     * Offers six targets in this order: WeChat, Moments, QQ, Qzone, copy link and class QR code.
     * The list order is the order in which they are handed to the dialog.
     */
    public static void shareClass(final BaseActivity activity, final ShareClassResponse response) {
        Bundle bundle = new Bundle();
        final List<ShareConfig> configs = new ArrayList<>();
        configs.add(new ShareConfig(R.drawable.icon_weixin, EventType.WECHAT));
        configs.add(new ShareConfig(R.drawable.icon_pengyouquan, EventType.WECIRCLE));
        configs.add(new ShareConfig(R.drawable.icon_qq, EventType.QQ));
        configs.add(new ShareConfig(R.drawable.icon_qqkongjian, EventType.QQZONE));
        configs.add(new ShareConfig(R.drawable.icon_fuzhiliejie, EventType.LINK));
        configs.add(new ShareConfig(R.drawable.icon_erweima, EventType.QRCODE));
        bundle.putString("configs", new Gson().toJson(configs));
        // Fragment.instantiate builds the dialog by class name and sets bundle as its arguments,
        // which carry the configs JSON.
        ShareDialogFragment dialogFragment = (ShareDialogFragment) ShareDialogFragment.instantiate(activity, ShareDialogFragment.class.getName(), bundle);
        ShareDialogFragment.ShareActionListener opClickListener = new ShareDialogFragment.ShareActionListener() {
            @Override
            public void onEmptyAreaClicked(DialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancelClicked(DialogFragment dialog) {
                // Each button logs a TCAgent event whose id comes from a string resource before
                // the dialog acts on the click.
                TCAgent.onEvent(activity, activity.getResources().getString(R.string.class_share_page_btnCancel_click));
                dialog.dismiss();
            }

            @Override
            public void onShareItemSelected(final DialogFragment dialog, ShareConfig config) {
                // The dialog is dismissed first. Config.dialog is then replaced with a new
                // ProgressDialog2 tied to this activity for the share that follows.
                dialog.dismiss();
                Config.dialog = new ProgressDialog2(activity);
                Intent intent = null;
                switch (config.getType()) {
                    case WECHAT:
                        TCAgent.onEvent(activity, activity.getResources().getString(R.string.class_share_page_btnWEChat_click));
                        // The four social cases send the same title, text and thumbnail. Only the
                        // target URL differs: ShareImageUtils.buildShareUrl builds it from the
                        // share URL and the chosen EventType.
                        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).withTitle(response.getTitle()).withText(response.getContent())
                                .withTargetUrl(ShareImageUtils.buildShareUrl(response.getShareUrl(), EventType.WECHAT))
                                .withMedia(new UMImage(activity, response.getThumbnailUrl())).share();
                        break;
                    case WECIRCLE:
                        TCAgent.onEvent(activity, activity.getResources().getString(R.string.class_share_page_btnWECircle_click));
                        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withTitle(response.getTitle()).withText(response.getContent())
                                .withTargetUrl(ShareImageUtils.buildShareUrl(response.getShareUrl(), EventType.WECIRCLE))
                                .withMedia(new UMImage(activity, response.getThumbnailUrl())).share();
                        break;
                    case QQ:
                        TCAgent.onEvent(activity, activity.getResources().getString(R.string.class_share_page_btnQQ_click));
                        new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ).withTitle(response.getTitle()).withText(response.getContent())
                                .withTargetUrl(ShareImageUtils.buildShareUrl(response.getShareUrl(), EventType.QQ))
                                .withMedia(new UMImage(activity, response.getThumbnailUrl())).share();
                        break;
                    case QQZONE:
                        TCAgent.onEvent(activity, activity.getResources().getString(R.string.class_share_page_btnQQZONE_click));
                        new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE).withTitle(response.getTitle()).withText(response.getContent())
                                .withTargetUrl(ShareImageUtils.buildShareUrl(response.getShareUrl(), EventType.QQZONE))
                                .withMedia(new UMImage(activity, response.getThumbnailUrl())).share();
                        break;
                    case LINK:
                        TCAgent.onEvent(activity, activity.getResources().getString(R.string.class_share_page_btnCopyLink_click));
                        // No ShareAction is made for the link. The built URL goes to b.a with the
                        // application's base context, then the copy_success message is shown on
                        // the activity.
                        b.a(TeacherApplication.getInstance().getBaseContext(), ShareImageUtils.buildShareUrl(response.getShareUrl(), EventType.LINK));
                        activity.showMessage(R.string.copy_success);
                        break;
                    case QRCODE:
                        TCAgent.onEvent(activity, activity.getResources().getString(R.string.class_share_page_btnQRCode_click));
                        // Opens ClassQRCodeActivity with extras id, title, name and url. The title
                        // string is read from the application's resources, not the activity's.
                        intent = new Intent(activity, ClassQRCodeActivity.class);
                        // The class id is unboxed with intValue, so a null class id in the
                        // response throws NullPointerException here.
                        intent.putExtra("id", response.getClassId().intValue());
                        intent.putExtra("title", TeacherApplication.getInstance().getResources().getString(R.string.class_qrcode));
                        intent.putExtra("name", response.getClassNm());
                        intent.putExtra("url", ShareImageUtils.buildShareUrl(response.getShareUrl(), EventType.QRCODE));
                        activity.startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        };
        dialogFragment.setOpClickListener(opClickListener);
        ShareDialogFragment.DismissCallback dismissCallback = new ShareDialogFragment.DismissCallback() {
        };
        dialogFragment.setOnDismissListener(dismissCallback);
        dialogFragment.show(activity);
    }

    /**
     * Lets the caller publish an image file to Qzone. shareQrCode calls it with the QR code file
     * when the Qzone item is picked, instead of using ShareAction.
     */
    public interface QzonePublisher {
        void doPublishToQzone(File path);
    }

    /**
     * Shares straight to the given platform without a dialog. The social cases attach callBack to
     * the ShareAction. LINK passes url to b.a, shows the copy message and calls
     * callBack.onCopyResult. QRCODE has no case here, so it does nothing beyond setting
     * Config.dialog.
     */
    public static void shareToPlatform(BaseActivity activity, EventType type, String title, String desc,
                                       String thumbnail, String url, TalrorelFeatureImpl.CallBack callBack) {
        Config.dialog = new ProgressDialog2(activity);
        switch (type) {
            case WECHAT:
                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).withTitle(title).withText(desc).
                        withTargetUrl(url).withMedia(new UMImage(activity, thumbnail)).setCallback(callBack).share();
                break;
            case WECIRCLE:
                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withTitle(title).withText(desc).
                        withTargetUrl(url).withMedia(new UMImage(activity, thumbnail)).setCallback(callBack).share();
                break;
            case QQ:
                new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ).withTitle(title).withText(desc).
                        withTargetUrl(url).withMedia(new UMImage(activity, thumbnail)).setCallback(callBack).share();
                break;
            case QQZONE:
                new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE).withTitle(title).withText(desc).
                        withTargetUrl(url).withMedia(new UMImage(activity, thumbnail)).setCallback(callBack).share();
                break;
            case LINK:
                b.a(TeacherApplication.getInstance().getBaseContext(), url);
                activity.showMessage(R.string.copy_success);
                callBack.onCopyResult();
                break;
        }
    }

    /**
     * Offers only the four social targets for an existing QR code image file. WeChat, Moments and
     * QQ send the file as a bare image with no title, text or URL, while Qzone goes through
     * qzonePublisher.
     */
    public static void shareQrCode(final BaseActivity activity, final File path, final QzonePublisher qzonePublisher) {
        // Config.dialog is set here and set again when an item is chosen, so the share uses the
        // dialog made at selection time.
        Config.dialog = new ProgressDialog2(activity);
        Bundle bundle = new Bundle();
        final List<ShareConfig> configs = new ArrayList<>();
        configs.add(new ShareConfig(R.drawable.icon_weixin, EventType.WECHAT));
        configs.add(new ShareConfig(R.drawable.icon_pengyouquan, EventType.WECIRCLE));
        configs.add(new ShareConfig(R.drawable.icon_qq, EventType.QQ));
        configs.add(new ShareConfig(R.drawable.icon_qqkongjian, EventType.QQZONE));
        bundle.putString("configs", new Gson().toJson(configs));
        ShareDialogFragment dialogFragment = (ShareDialogFragment) ShareDialogFragment.instantiate(activity, ShareDialogFragment.class.getName(), bundle);
        ShareDialogFragment.ShareActionListener opClickListener = new ShareDialogFragment.ShareActionListener() {
            @Override
            public void onEmptyAreaClicked(DialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancelClicked(DialogFragment dialog) {
                TCAgent.onEvent(activity, activity.getResources().getString(R.string.class_qrcode_page_btnCancel_click));
                dialog.dismiss();
            }

            @Override
            public void onShareItemSelected(final DialogFragment dialog, ShareConfig config) {
                dialog.dismiss();
                UMImage image = null;
                Config.dialog = new ProgressDialog2(activity);
                switch (config.getType()) {
                    case WECHAT:
                        TCAgent.onEvent(activity, activity.getResources().getString(R.string.class_qrcode_page_btnWEChat_click));
                        image = new UMImage(activity, path);
                        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).
                                withMedia(image).share();
                        break;
                    case WECIRCLE:
                        TCAgent.onEvent(activity, activity.getResources().getString(R.string.class_qrcode_page_btnWECircle_click));
                        image = new UMImage(activity, path);
                        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).
                                withMedia(image).share();
                        break;
                    case QQ:
                        TCAgent.onEvent(activity, activity.getResources().getString(R.string.class_qrcode_page_btnQQ_click));
                        image = new UMImage(activity, path);
                        new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ).
                                withMedia(image).share();
                        break;
                    case QQZONE:
                        TCAgent.onEvent(activity, activity.getResources().getString(R.string.class_qrcode_page_btnQQZONE_click));
                        // qzonePublisher is called without a null check, so callers must pass one
                        // whenever the Qzone item can be chosen.
                        qzonePublisher.doPublishToQzone(path);
                        break;
                    default:
                        break;
                }
            }
        };
        dialogFragment.setOpClickListener(opClickListener);
        ShareDialogFragment.DismissCallback dismissCallback = new ShareDialogFragment.DismissCallback() {
        };
        dialogFragment.setOnDismissListener(dismissCallback);
        dialogFragment.show(activity);
    }
}
