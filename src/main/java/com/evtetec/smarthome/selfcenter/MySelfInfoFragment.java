/*
 * Edits the signed-in user's profile, working from the LoginEntity kept in the app session under
 * userInfo. onPrepareData loads that entity and creates the data and image pullers. onPrepareView
 * uses both, so it must run after onPrepareData. For the head image, chooseHeadImage opens the
 * camera or album, onActivityResult saves the returned picture to a temp JPEG, and uploadHeadImage
 * posts it. On success, the new path is written back to the session and shown.
 */
package com.evtetec.smarthome.selfcenter;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.app.Activity;
import android.assist.Assert;
import android.content.Intent;
import android.extend.view.module.ToastConsole;
import android.framework.IRuntime;
import android.framework.fragment.AttachFragment;
import android.framework.pullover.DataPullover;
import android.framework.pullover.DrawablePullover;
import android.framework.pullover.Pullover;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.io.FileUtils;
import android.log.Log;
import android.math.Maths;
import android.network.http.HTTPPostParameterBuilder;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.evtetec.smarthome.R;
import com.evtetec.smarthome.entity.UploadHeadImageEntity;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.plugin.Plugin;
import com.evtetec.smarthome.util.URLProvider;
import com.evtetec.smarthome.view.NavigationBar;
import com.smarthome.common.entity.LoginEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 修改个人资料: the head image (taken with the camera or chosen from the album, then uploaded), the
 * user's nickname, real name and phone, each opening its own screen in fl_container, and the
 * change of password. A new head image sets RESULT_OK, so the Me page loads it again.
 */
@SetOnClickListener({ R.id.ll_head, R.id.ll_nick_name, R.id.ll_real_name, R.id.ll_phone, R.id.ll_change_pwd })
public class MySelfInfoFragment extends AttachFragment implements View.OnClickListener {

    private static final String TAG = "MySelfInfoFragment";
    // 拍照 / 从相册选择
    private static final int REQUEST_CODE_CAMERA = 1;
    // These codes tell onActivityResult which picker returned. They only need to differ from each
    // other and from any other request this fragment starts.
    private static final int REQUEST_CODE_ALBUM = 2;

    @FindView(R.id.navigation_bar)
    private NavigationBar mNavigationBar;
    @FindView(R.id.iv_head)
    private ImageView ivHead;
    @FindView(R.id.tv_nick_name)
    private TextView tvNickName;
    @FindView(R.id.tv_real_name)
    private TextView tvRealName;
    @FindView(R.id.tv_phone)
    private TextView tvPhone;

    // Null when the session holds no userInfo. Every use below checks for this, so the screen
    // still opens without a loaded user.
    private LoginEntity loginEntity;
    private DataPullover mDataPullover;
    private DrawablePullover mDrawablePullover;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_myself_info, container, false);
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        // The upload callback saves this same entity back under the same key, so the two keys must
        // stay in step.
        loginEntity = Session.getAppSessionByKey("userInfo", LoginEntity.class);
        mDataPullover = new DataPullover(getAttachedActivity());
        mDrawablePullover = new DrawablePullover();
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        mNavigationBar.setLeftLabel(R.string.title_myself_info);
        mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);
        mNavigationBar.setOnLeftClickListener(this);
        if (loginEntity != null) {
            tvNickName.setText(loginEntity.getNickName());
            tvRealName.setText(loginEntity.getRealName());
            String phone = loginEntity.getLoginName();
            // Shows a placeholder text when the login name is empty; otherwise it shows the masked
            // form from Maths.hidePhoneNum. The login name serves as the phone number on this row.
            tvPhone.setText(Assert.isEmpty(phone) ? getString(R.string.label_nothing) : Maths.hidePhoneNum(phone));
            // showHeadImage checks the entity again because the upload callback also calls it.
            showHeadImage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head:
                chooseHeadImage();
                break;
            case R.id.ll_nick_name:
                showFragment(new ModifyNickNameFragment());
                break;
            case R.id.ll_real_name:
                ModifyRealNameFragment realNameFragment = new ModifyRealNameFragment();
                Bundle args = new Bundle();
                // The real-name screen receives the current value under the key name, or null when
                // no user is loaded.
                args.putString("name", loginEntity != null ? loginEntity.getRealName() : null);
                realNameFragment.setArguments(args);
                showFragment(realNameFragment);
                break;
            case R.id.ll_phone:
                showFragment(new BindingPhoneFragment());
                break;
            case R.id.ll_change_pwd:
                showFragment(new ChangePwdFragment());
                break;
            // btn_left is not among the ids bound at class level. The navigation bar's left
            // listener, set to this fragment in onPrepareView, is the other route into onClick.
            case R.id.btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The screen replaces this one in fl_container; back returns here.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = iFragmentManager().beginTransaction();
        Plugin.setFragmentTransactionAnimations(transaction);
        // Each screen is tagged with its class name. commitAllowingStateLoss lets the switch go
        // through even after state has been saved, at the cost that the transaction can be lost if
        // the activity is then recreated.
        transaction.replace(R.id.fl_container, fragment, fragment.getClass().getName())
                .addToBackStack(MySelfInfoFragment.class.getName()).commitAllowingStateLoss();
    }

    /**
     * 选择拍照或从相册选择图片
     */
    private void chooseHeadImage() {
        // Index 0 is the first other button, take photo. Any other index is the album entry.
        ActionSheet.createBuilder(getAttachedActivity(), iFragmentManager())
                .setCancelButtonTitle(getString(R.string.btn_cancel))
                .setOtherButtonTitles(getString(R.string.label_take_photo), getString(R.string.label_choose_from_album))
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                if (index == 0) {
                    // No output URI is given, so the camera returns only a small bitmap inside the
                    // result intent; that bitmap is what onActivityResult reads.
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
                } else {
                    // The picked image comes back as a content URI in the result intent's data.
                    Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    album.setType("image/*");
                    startActivityForResult(album, REQUEST_CODE_ALBUM);
                }
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result intent returns quietly, with no toast.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // Both sources end up in this one temp JPEG, and that file is what uploadHeadImage sends.
        File file = IRuntime.createTempFilePathBuilder().append(String.format("head_%s.jpg", Maths.getTimeShortText())).toFile();
        boolean saved = false;
        // A result that matches neither branch, such as an album result without a URI, leaves
        // saved false and shows the failure toast.
        if (requestCode == REQUEST_CODE_ALBUM && data.getData() != null) {
            // 相册: the picture is copied as it is
            try {
                // An exception while opening or copying the stream is logged and leaves saved
                // false.
                InputStream in = getAttachedActivity().getContentResolver().openInputStream(data.getData());
                saved = FileUtils.write(in, file.getAbsolutePath());
            } catch (Exception e) {
                Log.e(TAG, e);
            }
        } else if (requestCode == REQUEST_CODE_CAMERA && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            // 拍照: the camera returns a small picture in the extra "data"
            saved = saveBitmap((Bitmap) data.getExtras().get("data"), file);
        }
        // The upload starts only when a file was written. The upload then reports its own success
        // or error.
        if (saved) {
            uploadHeadImage(file);
        } else {
            ToastConsole.show(R.string.toast_req_failed);
        }
    }

    // Returns whether JPEG compression at quality 80 succeeded. A failure to open the file is
    // logged and returns false.
    private static boolean saveBitmap(Bitmap bitmap, File file) {
        // The directory must exist before the stream opens. The result of mkdirs is ignored
        // because it also returns false when the directory already exists.
        file.getParentFile().mkdirs();
        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            Log.e(TAG, e);
            return false;
        }
    }

    /**
     * 上传头像: the server answers the address of the new head image, which the session keeps.
     */
    private void uploadHeadImage(File file) {
        // The ssoId goes both into the upload URL and into the form, next to the image sent under
        // files.
        String ssoId = loginEntity != null ? loginEntity.getSsoId() : null;
        mDataPullover.pullPostData(URLProvider.getUploadHeadUrl(ssoId),
                HTTPPostParameterBuilder.create().append("ssoId", ssoId, true).append("files", file),
                UploadHeadImageEntity.class, new Pullover.OnPullListener<UploadHeadImageEntity>() {
                    @Override
                    public void onPulled(int position, UploadHeadImageEntity data, String url) {
                        if (loginEntity != null) {
                            // The server's path replaces the head path, and the whole entity is
                            // stored again under userInfo, so later reads of the session see the
                            // new image.
                            loginEntity.setHeaderImgPath(data.header);
                            Session.setAppSessionByKey("userInfo", loginEntity);
                        }
                        // Redraws the head from the updated path; without a loaded entity, nothing
                        // changes.
                        showHeadImage();
                        // The null check covers a reply that arrives while no activity is
                        // attached.
                        if (getAttachedActivity() != null) {
                            getAttachedActivity().setResult(Activity.RESULT_OK);
                        }
                        ToastConsole.show(R.string.toast_modify_succ);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Shows the server's message when there is one; otherwise it shows the
                        // generic failure text.
                        ToastConsole.show(Assert.isEmpty(message) ? getString(R.string.toast_req_failed) : message);
                    }
                });
    }

    private void showHeadImage() {
        // With no path there is nothing to load, and the view keeps whatever image it already has.
        if (loginEntity == null || Assert.isEmpty(loginEntity.getHeaderImgPath())) {
            return;
        }
        mDrawablePullover.pullDrawable(null, loginEntity.getHeaderImgPath(), 0, new Pullover.OnPullListener<Drawable>() {
            @Override
            public void onPulled(int position, Drawable data, String url) {
                // The drawable arrives in a callback, so both the result and the view are checked
                // before use.
                if (data != null && ivHead != null) {
                    ivHead.setImageDrawable(data);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed image load is only logged; the user sees no toast.
                Log.d(TAG, "head image: " + message);
            }
        });
    }
}
