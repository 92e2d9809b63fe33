/*
 * Lets the user view and change the nickname and avatar. At creation it takes one snapshot of the
 * cached extra account info to fill the views. A nickname is entered in a dialog and saved
 * directly. An avatar is taken from camera or gallery (with runtime permission requests), cropped
 * through ImagePicker, uploaded as a multipart file, and the returned path is saved as the icon
 * URL. Each save posts a one-field JSON object and updates the view on success. It also sets
 * profileChanged, so onDestroy asks AccountManager to fetch extra info again.
 */
package io.selrerix.bike.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.selrerix.bike.R;
import io.selrerix.bike.base.BaseActivity;
import io.selrerix.bike.base.ResponseCallback;
import io.selrerix.bike.bean.AccountExtraInfo;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.utils.FileUtils;
import io.selrerix.bike.utils.ImagePicker;
import io.selrerix.bike.utils.LoadingDialog;
import io.selrerix.bike.utils.ToastUtils;

import java.io.File;

import me.drakeet.materialdialog.MaterialDialog;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoDetailActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {
// 界面展示用户的基本信息 昵称和头像



    @Bind(R.id.rl_head_img)
    RelativeLayout rlHeadImg;

    @Bind(R.id.tv_nickname)
    TextView tvNickname;

    @Bind(R.id.ll_nick_name)
    LinearLayout llNickName;

    @Bind(R.id.head_img)
    NetworkImageView ivHead;

    /**
     * Holds the gallery result while storage permission is requested; onRequestPermissionsResult
     * resumes cropping with it. It is null until a gallery pick returns OK.
     */
    private Intent pendingIntent = null;
    private AccountExtraInfo accountInfo;
    /**
     * Path of the cropped file, resolved from ImagePicker.cropUri when the crop returns.
     */
    private String imagePath = "";

    /**
     * onItemClick compares its source against this instance by identity, so it must be the one
     * created in bindProfile.
     */
    private AlertView avatarChooser;
    /**
     * Set by any successful save and read once in onDestroy.
     */
    private boolean profileChanged = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_details);
        initToolbar();
        setToolbarTitle(getString(R.string.user_info_details_activity_title));
        // Binding comes before loadAccountInfo and bindProfile, which write to the bound views.
        // bindProfile also creates avatarChooser before setClickListeners makes the avatar
        // clickable.
        ButterKnife.bind(this);
        loadAccountInfo();
        bindProfile();
        setClickListeners();

    }

    /**
     * The snapshot may be null and is not reloaded after saves; successful saves update the views
     * directly instead.
     */
    private void loadAccountInfo() {
        accountInfo = AccountManager.getExtraInfo();
    }

    private void setClickListeners() {
        llNickName.setOnClickListener(this);
        ivHead.setOnClickListener(this);
    }
    /**
     * The order of the two action-sheet items fixes positions 0 (camera) and 1 (gallery) in
     * onItemClick. With no account info, the views keep their layout defaults. With an icon, the
     * background is cleared and the URL loaded; otherwise the default avatar drawable is used.
     */
    private void bindProfile() {
        avatarChooser = new AlertView( null, null, "取消", null, new String[]{"相机", "从相册选择"}, this,
                AlertView.Style.ActionSheet, this);
        if(accountInfo != null) {
            if(!TextUtils.isEmpty(accountInfo.getIcon())) {
                ivHead.setBackground(null);
                NetworkManager.loadNetworkImage(ivHead, accountInfo.getIcon());
            }else{
                ivHead.setBackgroundResource(R.drawable.avatar_default_login);
            }
            tvNickname.setText(accountInfo.getNickname());
        }
    }

    private MaterialDialog materialDialog;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_nick_name:
                // The edit layout is inflated without a parent, and its EditText is read only when
                // the positive button is pressed. The dialog is kept in a field so both button
                // listeners can dismiss it.
                final View editView = LayoutInflater.from(this).inflate(R.layout.layout_edit_text, null);
                materialDialog = new MaterialDialog(this)
                        .setContentView(editView)
                        .setTitle(getString(R.string.user_info_details_nickname))
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                materialDialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EditText etText = (EditText) editView.findViewById(R.id.et_text);
                                // Only zero-length text is rejected, leaving the dialog open with
                                // a hint; text of spaces passes and is saved as is.
                                if (!TextUtils.isEmpty(etText.getText().toString())) {
                                    materialDialog.dismiss();
                                    saveProfileField("nickname", etText.getText().toString());
                                } else {
                                    ToastUtils.showShort(getString(R.string.user_info_details_empty_nickname_hint));
                                }
                            }
                        });
                materialDialog.show();
                break;

            case R.id.head_img:
                avatarChooser.show();
                break;
        }
    }

    @Override
    public void onItemClick(Object o, int position) {
        // -1 为取消
        if (o == avatarChooser && position != -1) {
            // The gallery opens right away, because storage permission is checked only when its
            // result returns. Without camera permission, request code 2 is used, and the camera
            // opens from onRequestPermissionsResult once granted.
            switch (position) {
                case 0:
                    // 相机
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 2);

                    } else {
                        ImagePicker.openCamera(this);
                    }
                    break;
                case 1:
                    //从相册选择
                    ImagePicker.openGallery(this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null intent does nothing. Any exception from starting the crop is printed and swallowed,
     * so no crop screen appears.
     */
    public void cropPickedImage(Intent intent) {
        if (intent != null){
            // 启动裁切页面

            try {
                Uri u = intent.getData();
                ImagePicker.cropImage(this, u);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Each result code is handled only for its own request, and the other codes are ignored.
        switch (requestCode) {
            // 拍照返回
            case 5001: {
                if (resultCode == RESULT_OK) {
                    //启动裁剪图片的页面

                    if (data == null)
                        data = new Intent();
                    // The photo location always comes from ImagePicker.cameraUri, overwriting
                    // whatever data the camera returned.
                    data.setData(ImagePicker.cameraUri);
                    cropPickedImage(data);
                }
            }
            break;
            // 相册选择返回
            case 5002: {
                if (resultCode == RESULT_OK) {
                    if (data == null)
                        data = new Intent();

                    // Stored before the permission check so that a later grant can resume cropping
                    // with this result.
                    pendingIntent = data;

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        cropPickedImage(data);
                    }
                }
            }
            break;
            // 裁剪返回
            case 5003: {
                // Non-null data only gates this step; the file itself comes from
                // ImagePicker.cropUri. The upload starts only if that file exists.
                if (data != null) {
                    // 上传图片
                    imagePath = FileUtils.getFilePath(this, ImagePicker.cropUri);

                    File avatar = new File(imagePath);
                    if(avatar.exists()) {
                        uploadAvatar(avatar);
                    }
                }
            }
            break;
        }
    }



    /**
     * A refetch is requested once, and only when at least one save succeeded during this screen's
     * life.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(profileChanged) {
            AccountManager.fetchExtraInfo();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1: 读写存储权限, 2: 相机权限
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cropPickedImage(pendingIntent);
        }
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ImagePicker.openCamera(this);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Sends the file as a multipart POST tagged with this activity. A reply whose JSON has a
     * "path" value is saved as the icon by appending that value to the same host prefix. A reply
     * without it, or unparsable JSON, saves nothing and shows no message; a transport error shows
     * the upload-failed toast.
     */
    protected void uploadAvatar(File avatar) {
        OkHttpUtils.post().url("https://api.service.example:4145/file/")
                .addParams("key", "file")
                .addFile("file", avatar.getName(), avatar)
                .tag(this)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShort(R.string.user_info_details_upload_avatar_failed);
            }
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    if(object.has("path")) {
                        String avatarPath = object.getString("path");
                        saveProfileField("icon", "https://api.service.example:4145/" + avatarPath);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Shows a blocking loading dialog, posts {field: value}, and dismisses the dialog in onFinish.
     * An error toast is chosen by field name. On success an icon reloads the image, and any other
     * field goes to updateNicknameText, which acts only on "nickname". The request is tagged with
     * the page name.
     */
    private void saveProfileField(final String field, final String value) {

        LoadingDialog.show(this, getString(R.string.user_info_details_save_process), true);

        JSONObject params = new JSONObject();
        try {
            params.put(field, value);
            NetworkManager.postJson("https://api.service.example:4145/extra_account_info", params, new ResponseCallback() {
                @Override
                public void onFinish() {
                    LoadingDialog.dismiss();
                }

                @Override
                public void onError(int statusCode, String error) {
                    if ("icon".equals(field)) {
                        ToastUtils.showShort(R.string.user_info_details_save_icon_failed);
                    } else if ("nickname".equals(field)) {
                        ToastUtils.showShort(R.string.user_info_details_save_name_failed);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    profileChanged = true;
                    if ("icon".equals(field)) {
                        NetworkManager.loadNetworkImage(ivHead, value);
                    } else {
                        updateNicknameText(field, value);
                    }
                }
            }).setTag(getPageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Field names other than "nickname" are ignored.
     */
    private void updateNicknameText(String field, String value) {
        if (field.equals("nickname")) {
            tvNickname.setText(value);
        }
    }
}
