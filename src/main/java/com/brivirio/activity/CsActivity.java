/*
 * Builds a customer-support inquiry form that loads an optional help text on start, lets the user
 * attach one picture and posts the form to the server. Every picture passes through the one shared
 * file cs_thumb.jpg under UDefine.SD_PATH: camera or gallery results are written there, cropped
 * first on API 24 and up, previewed with Glide and marked by isImageAdd so sending can read the
 * file back. Dialog buttons and HTTP replies return through the UDialog and HttpMultiTask listener
 * callbacks, and nDialogType records which dialog is open so onClick knows what a button means.
 * Replies for task 58 (send) and task 59 (help text) are Base64-decoded and decrypted before
 * parsing.
 */
package com.brivirio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UDebug;
import com.jijon.util.UFile;
import com.jijon.util.UJson;
import com.jijon.util.UUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * 고객센터 글쓰기
 */
public class CsActivity extends GoogleAnalyticsActivity implements UDialog.UDialogClickListener, HttpMultiTask.OnHttpTaskResultListener {
    /**
     * Request codes let onActivityResult tell camera, gallery and crop results apart.
     */
    private static final int REQUEST_CAMERA = 900;
    private static final int REQUEST_GALLERY = 901;
    private static final int REQUEST_CROP = 902;
    private final String TAG = CsActivity.class.getSimpleName();
    /**
     * Keys passed to showUDialog and later compared in onClick through nDialogType; DIALOG_ERROR
     * and DIALOG_DATA_ERROR show the same message.
     */
    private final int DIALOG_TIMEOUT = 1;
    private final int DIALOG_DATA_ERROR = 2;
    private final int DIALOG_DISCONNECT = 3;
    private final int DIALOG_CHOICE = 7;
    private final int DIALOG_OK = 8;
    private final int DIALOG_ERROR = 9;
    private int nDialogType;
    private EditText et_book, et_name, et_phone, et_email, et_text;
    private TextView tv_help;
    private ImageView iv_photo;
    private Spinner spinner;
    private ArrayAdapter<CharSequence> sAdapter;
    /**
     * Server code for the chosen inquiry type, set only in onItemSelected, so it stays null until
     * the spinner reports a selection.
     */
    private String sendCode;
    /**
     * Parallel to the cs_text labels shown in the spinner: spinner position n sends strCode[n].
     */
    private String strCode[];
    private UDialog mUDialog;
    /**
     * Set after a crop result, or below API 24 a gallery copy, has loaded. Sending attaches
     * cs_thumb.jpg only when this is true and the file still exists.
     */
    private boolean isImageAdd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        UDebug.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cs);

        mUDialog = new UDialog(this, true);
        mUDialog.setUDialogClickListener(this);
        strCode = getResources().getStringArray(R.array.cs_code);

        et_book = (EditText) findViewById(R.id.et_book);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_email = (EditText) findViewById(R.id.et_email);
        et_text = (EditText) findViewById(R.id.et_text);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        iv_photo.setImageResource(R.drawable.open);
        tv_help = (TextView) findViewById(R.id.tv_help);
        spinner = (Spinner) findViewById(R.id.sp_type);
        sAdapter = ArrayAdapter.createFromResource(this, R.array.cs_text, android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(sAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // If cs_code has fewer entries than cs_text, an out-of-range position throws
                    // and the first code is used instead.
                    sendCode = strCode[position];
                } catch (Exception e) {
                    sendCode = strCode[0];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // When isCheckPremissions returns true the screen closes at once; otherwise task 59 asks
        // for the help text using the device id.
        if (isCheckPremissions()) {
            finish();
        } else {
            HttpMultiTask mChecTask = new HttpMultiTask(CsActivity.this, 59);
            mChecTask.setOnHttpTaskResultListener(this);
            mChecTask.execute(getString(R.string.url_cs_help), new HttpProtocol().getDeviceId(this));
        }
    }

    /**
     * Writes the type into nDialogType before showing, so onClick reads the dialog that is open
     * now. A type not listed in the switch keeps whatever text and buttons the shared dialog had
     * from its previous use.
     */
    private void showUDialog(int nDialog) {
        if (mUDialog == null) {
            return;
        }
        nDialogType = nDialog;
        String m_title = getString(R.string.dialog_noti);
        mUDialog.setCancel(true);

        switch (nDialogType) {
            case DIALOG_TIMEOUT:
                mUDialog.setText(getString(R.string.dialog_timeout));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;
            case DIALOG_ERROR:
            case DIALOG_DATA_ERROR:
                mUDialog.setText(getString(R.string.dialog_data_load_error));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;
            case DIALOG_DISCONNECT:
                mUDialog.setText(getString(R.string.dialog_disconnect));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;
            case DIALOG_CHOICE:
                // The choice dialog has no message; its first button (camera) arrives in onClick
                // as nCancel 1 and the second (gallery) as nCancel 2.
                mUDialog.setText("");
                mUDialog.setButton(getString(R.string.btn_camera), getString(R.string.btn_gallery));
                break;
            case DIALOG_OK:
                mUDialog.setText(getString(R.string.dialog_cs_ok));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;
        }
        mUDialog.setTitle(m_title);
        mUDialog.showDialog();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the popup-out animation applies to every way this screen
        // closes, including closes from onCreate and dialogs.
        overridePendingTransition(0, R.anim.ani_popup_out);
    }

    private void goGallery() {
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setType("image/*");
        pick.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(pick, REQUEST_GALLERY);
    }


    /**
     * With a non-null URI the crop app works on that content. With a null URI on API 24 and up,
     * cs_thumb.jpg is both input and output through FileProvider, with read and write grants for
     * the crop app. return-data asks for the bitmap in the result extras, which REQUEST_CROP reads
     * first.
     */
    private void callCropActivity(Uri com_uri) {
        Intent crop = new Intent("com.android.camera.action.CROP");
        crop.putExtra("scale", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (com_uri == null) {
                crop.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                crop.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile throws.
                com_uri = FileProvider.getUriForFile(this, "com.brivirio.secretlove.provider", new File(UDefine.SD_PATH(this) + "cs_thumb.jpg"));
                crop.putExtra(MediaStore.EXTRA_OUTPUT, com_uri);
            }
        }
        crop.setDataAndType(com_uri, "image/*");
        crop.putExtra("return-data", true);
        startActivityForResult(crop, REQUEST_CROP);
    }

    /**
     * Dispatches on the view's String tag, so every view bound to this handler needs one of
     * FINISH, IMAGE or SEND; a null tag makes equals throw.
     */
    public void onClicked(View view) {
        String strTag = (String) view.getTag();
        if (strTag.equals("FINISH")) {
            finish();
        } else if (strTag.equals("IMAGE")) {
            // Deleting the previous file first means a cancelled pick leaves no file, so SEND
            // skips the image even if isImageAdd is still true from an earlier pick.
            UFile.deleteFile(new File(UDefine.SD_PATH(this) + "cs_thumb.jpg"));
            iv_photo.setImageResource(R.drawable.open);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                showUDialog(DIALOG_CHOICE);
            } else {
                goGallery();
            }
        } else if (strTag.equals("SEND")) {
            // Only the message and email are required, checked in that order; book, name and phone
            // may be empty.
            if (TextUtils.isEmpty(et_text.getText().toString())) {
                Util.showToast(this, "문의내용을 입력해주세요.");
            } else if (TextUtils.isEmpty(et_email.getText().toString())) {
                Util.showToast(this, "연락 가능한 이메일 입력해주세요.");
            } else {
                HttpMultiTask mTask = new HttpMultiTask(this, 58);
                mTask.setOnHttpTaskResultListener(this);
                File imageFile = new File(UDefine.SD_PATH(this) + "cs_thumb.jpg");
                // Both checks are needed: isImageAdd is never reset, while the IMAGE tap can
                // delete the file it refers to.
                if (isImageAdd && imageFile.exists()) {
                    mTask.execute(getString(R.string.url_cs_write),
                            new HttpProtocol().getCs(this, sendCode, et_book.getText().toString(), et_name.getText().toString(), et_phone.getText().toString(), et_email.getText().toString(), et_text.getText().toString()),
                            new HttpProtocol().getMMSImage(UDefine.SD_PATH(this) + "cs_thumb.jpg"));
                } else {
                    mTask.execute(getString(R.string.url_cs_write),
                            new HttpProtocol().getCs(this, sendCode, et_book.getText().toString(), et_name.getText().toString(), et_phone.getText().toString(), et_email.getText().toString(), et_text.getText().toString()),
                            null);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results do nothing here, but super still receives every result.
        if (resultCode == RESULT_OK) {
            Uri com_uri = null;
            if (data != null && data.getData() != null) {
                com_uri = data.getData();
            }

            switch (requestCode) {
                // When the camera result has no data URI, as when it wrote straight to
                // cs_thumb.jpg, com_uri is null and the crop works on that file in place.
                case REQUEST_CAMERA:
                    callCropActivity(com_uri);
                    break;
                case REQUEST_CROP:
                    try {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // The bitmap returned in the "data" extra is used first; without it
                            // the image is reloaded from com_uri. Either way PNG-encoded bytes are
                            // saved under cs_thumb.jpg. With no extras at all, the file written by
                            // the crop app through EXTRA_OUTPUT is previewed as it is.
                            Bitmap photo = extras.get("data") == null ? null : (Bitmap) extras.get("data");
                            if (photo == null) {
                                Bitmap bp = MediaStore.Images.Media.getBitmap(getContentResolver(), com_uri);
                                byte[] imagebyte = UUtil.bitmapToBytes(bp, Bitmap.CompressFormat.PNG);
                                UFile.saveFile(UDefine.SD_PATH(this), "cs_thumb.jpg", imagebyte);
                            } else {
                                UFile.saveFile(UDefine.SD_PATH(this), "cs_thumb.jpg", UUtil.bitmapToBytes(photo, Bitmap.CompressFormat.PNG));
                            }
                        }
                        // Caching is off because the path never changes; a cached load would show
                        // the previous picture.
                        Glide.with(this).load(UDefine.SD_PATH(this) + "cs_thumb.jpg").diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate().into(iv_photo);
                        isImageAdd = true;
                    } catch (Exception e) {
                        // On any failure isImageAdd keeps its earlier value and the preview is not
                        // updated.
                        Util.showToast(this, R.string.toast_good_error);
                    }
                    break;
                case REQUEST_GALLERY:
                    // The pick is copied into cs_thumb.jpg first; on API 24 and up the crop then
                    // works on that copy, below it the copy is previewed and marked ready without
                    // cropping.
                    Util.saveUriImage(this, this, com_uri, UDefine.SD_PATH(this), "cs_thumb.jpg");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        callCropActivity(null);
                    } else {
                        Glide.with(this).load(UDefine.SD_PATH(this) + "cs_thumb.jpg").diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate().into(iv_photo);
                        isImageAdd = true;
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * nCancel 3 matters only for the success dialog, where it closes the screen; 1 and 2 act only
     * while the camera/gallery choice is open.
     */
    @Override
    public void onClick(UDialog dialog, int nCancel) {
        if (nCancel == 3) {
            if (nDialogType == DIALOG_OK) {
                finish();
            }
        } else if (nCancel == 1) {
            if (nDialogType == DIALOG_CHOICE) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // On API 24 and up the camera writes the full image to cs_thumb.jpg; below it
                    // no output URI is given, so the result comes back in the returned intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.brivirio.secretlove.provider", new File(UDefine.SD_PATH(this), "cs_thumb.jpg")));
                }
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        } else if (nCancel == 2) {
            if (nDialogType == DIALOG_CHOICE) {
                goGallery();
            }
        }
    }

    @Override
    public void onHttpResult(int task_id, String url, byte[] result) {
        HttpResultData mResultData = new HttpResultData();
        String mRetData = new String(result);
        if (task_id == 58 || task_id == 59) {
            try {
                // A decode or decrypt failure is swallowed and mRetData keeps the raw reply, so a
                // plain-text reply can still be parsed.
                byte[] btValue = Base64.decode(result, Base64.DEFAULT);
                if (btValue != null) {
                    mRetData = new String(Util.getByteDecrypt(btValue));
                }
            } catch (Exception e) {
            }
        }
        try {
            // A reply that HttpResultData cannot parse is shown as a disconnect, whichever task
            // sent it.
            mResultData.setData(mRetData);
        } catch (Exception e) {
            showUDialog(DIALOG_DISCONNECT);
            return;
        }

        // Code "0" means the request got through; the JSON "state" field then decides success, and
        // only "success" counts.
        if (mResultData.getCode().equals("0")) {
            try {
                if (task_id == 58) {
                    JSONObject jObject = new JSONObject(mRetData);
                    String mRead = UJson.getString(jObject, "state", "");
                    if (mRead.equals("success")) {
                        showUDialog(DIALOG_OK);
                    } else {
                        showUDialog(DIALOG_ERROR);
                    }
                } else if (task_id == 59) {
                    JSONObject jObject = new JSONObject(mRetData);
                    String mRead = UJson.getString(jObject, "state", "");
                    if (mRead.equals("success")) {
                        String help = UJson.getString(jObject, "helptxt", "");
                        // The help view changes only for non-empty text, so it keeps its layout
                        // visibility when the server sends none.
                        if(!TextUtils.isEmpty(help)){
                            tv_help.setText(help);
                            tv_help.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                if (task_id == 58) {
                    showUDialog(DIALOG_ERROR);
                }
            }
        } else {

            // Transport codes map to dialogs: -1100 to disconnect, -1200 to timeout, anything else
            // to data error.
            if (task_id == 58) {
                if (mResultData.getCode().equals("-1100")) {
                    showUDialog(DIALOG_DISCONNECT);
                } else if (mResultData.getCode().equals("-1200")) {
                    showUDialog(DIALOG_TIMEOUT);
                } else {
                    showUDialog(DIALOG_DATA_ERROR);
                }
            }
        }

    }
}
