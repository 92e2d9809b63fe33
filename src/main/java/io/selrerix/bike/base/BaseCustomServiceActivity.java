/*
 * Base for customer-service screens that send a report, optionally with a photo. A photo is
 * captured through ImagePicker behind a camera permission check, cropped behind a storage
 * permission check, handed to the subclass via onPhotoTaken, and may be sent with uploadFile,
 * which stores the server's returned path in uploadedPath. submitReport posts the report fields,
 * adding that path as img when it is set, and closes the screen with RESULT_OK on success.
 * Permission request codes 1 and 2 tie permission answers back to the crop and capture steps.
 */
package io.selrerix.bike.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.selrerix.bike.R;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.utils.FileUtils;
import io.selrerix.bike.utils.ImagePicker;
import io.selrerix.bike.utils.LoadingDialog;
import io.selrerix.bike.utils.ToastUtils;

import java.io.File;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCustomServiceActivity extends BaseActivity {
    /**
     * Holds the image intent while storage permission is requested, so onRequestPermissionsResult
     * can resume the crop.
     */
    private Intent pendingIntent = null;
    private String imagePath = "";

    /**
     * Stays empty until an upload response carries a path; submitReport leaves img out while it is
     * empty.
     */
    protected String uploadedPath = "";

    protected void submitReport(int type, String info, String note, String journeyId, String bikeNumber) {
        LoadingDialog.show(this, getString(R.string.customerService_reporting), true);
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
            params.put("info", info);
            params.put("note", note);
            // Optional fields are added only when non-empty, so the server gets no key at all
            // rather than an empty value.
            if (!TextUtils.isEmpty(journeyId)) {
                params.put("journey_id", journeyId);
            }
            if (!TextUtils.isEmpty(bikeNumber)) {
                params.put("bike_number", bikeNumber);
            }
            if (!TextUtils.isEmpty(uploadedPath)) {
                params.put("img", uploadedPath);
            }
        } catch (JSONException e) {
            // A JSON error is only printed; the request still goes out with the fields put before
            // it.
            e.printStackTrace();
        }
        NetworkManager.postJson("https://api.bikes.example:4145/user_api/customer_service", params, new ResponseCallback() {
            @Override
            public void onFinish() {
                // Dismisses the loading dialog shown at the start of submitReport.
                LoadingDialog.dismiss();
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.showShort(getString(R.string.network_error_hint));
            }

            @Override
            public void onSuccess(String response) {
                // Subclasses can change this toast by overriding getReportSuccessMessage;
                // RESULT_OK tells the calling screen a report was sent.
                ToastUtils.showShort(getReportSuccessMessage());
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    protected abstract void onPhotoTaken(File file);

    /**
     * The upload is asynchronous: uploadedPath is set only when the response arrives, so a report
     * submitted earlier goes out without the image.
     */
    protected void uploadFile(File file) {
        OkHttpUtils.post()
                .url("https://api.bikes.example:4145/file/")
                .addParams("key", "file")
                .addFile("file", file.getName(), file)
                .tag(this)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort(getString(R.string.network_error_hint));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A response without a path leaves the previous uploadedPath in place.
                            if (jsonObject.has("path")) {
                                uploadedPath = jsonObject.getString("path");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    protected void cropImage(Intent data) {
        // Null data is ignored, and any error from the crop call is only printed.
        if (data != null) {
            try {
                ImagePicker.crop(this, data.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void takePhoto() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Request code 2 is matched in onRequestPermissionsResult, which starts the capture
            // once the user grants the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    2);
        } else {
            ImagePicker.capture(this);
        }
    }

    protected String getReportSuccessMessage() {
        return getString(R.string.customerService_report_success);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5001:
                // For 5001 the image is at ImagePicker.cropUri rather than in the returned intent,
                // so that Uri is put into data, creating an intent if none came back, before
                // falling through to the crop path shared with 5002.
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (data == null) {
                    data = new Intent();
                }
                data.setData(ImagePicker.cropUri);
                // falls through

            case 5002:
                // check write external permission and prepare for crop
                if (data != null) {
                    // Kept before asking for permission so the crop can resume from
                    // onRequestPermissionsResult under request code 1.
                    this.pendingIntent = data;
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    } else {
                        cropImage(data);
                    }
                }
                break;

            case 5003:
                if (data != null) {
                    // The path is taken from ImagePicker.photoUri, not from data; data only has to
                    // be non-null. onPhotoTaken runs only when that file exists.
                    imagePath = FileUtils.getPathFromUri(this, ImagePicker.photoUri);
                    File file = new File(imagePath);
                    if (file.exists()) {
                        onPhotoTaken(file);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first grant result is checked, since each request asks for a single permission.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cropImage(pendingIntent);
        }
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ImagePicker.capture(this);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
