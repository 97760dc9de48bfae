/*
 * Lets the signed-in user view and edit profile fields: avatar, nickname, gender, residence,
 * signature and migration status. Each onResume asks the server for user info, and on the success
 * code init copies the cached user bean from AppContext into the labels and loads the
 * migration-status dictionary into list, which the migrate row later hands to its dialog. Gender,
 * residence, migration status and avatar edits go through EditManager.auditInfo and update their
 * label only in the success callback, while nickname and signature are handed to ModifyActivity
 * along with the current label text. An avatar change is a chain of gallery pick, UCrop crop,
 * upload and audit, driven through onActivityResult by two request codes. Every network callback
 * that reports authentication failure clears the token and restarts the app at StartActivity.
 */
package com.brinodex.app.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinodex.app.AppContext;
import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;
import com.brinodex.app.activity.StartActivity;
import com.brinodex.app.bean.MigrationStatus;
import com.brinodex.app.errCode.ErrCode2;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.interfaces.login.LoginInterfaces;
import com.brinodex.app.network.interfaces.user.AvatarInterfaces;
import com.brinodex.app.network.login.LoginNetManager;
import com.brinodex.app.network.user.EditManager;
import com.brinodex.app.view.GenderBottomDialog;
import com.brinodex.app.view.MigrateDialog;
import com.brinodex.app.view.ToastUtils;
import com.yalantis.ucrop.UCrop;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every editable row and the back button, so onClick
 * dispatches on the view id.
 */
public class EditorialActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back,profile;
    /**
     * Request codes shared by startActivityForResult and UCrop.start; onActivityResult tells the
     * gallery result from the crop result only by these values, so they must stay distinct.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_CROP_IMAGE = 2;
    private RelativeLayout name,gender,signature,residence,migrate;
    private TextView tv_name,tv_sex,tv_residence,tv_signature,tv_migration,ava_tx;
    /**
     * Migration-status dictionary entries, assigned in init's dictCode success callback and read
     * both to pick the current label and to build the migrate dialog.
     */
    private List<MigrationStatus> list;
    /**
     * Supplies the token sent with every EditManager request made from this screen.
     */
    private TokenManager tokenManager;

    @Override
    protected void initContentView() {
        setContentView(R.layout.editorial_activity);
    }

    @Override
    protected void initView() {
        Window window = getWindow();
        //设置状态栏颜色
        window.setStatusBarColor(Color.parseColor("#026FEC"));
        profile = findViewById(R.id.profile);
        profile.setOnClickListener(this);
        name = findViewById(R.id.name);
        name.setOnClickListener(this);
        tv_name = findViewById(R.id.tv_name);
        tv_sex = findViewById(R.id.tv_sex);
        gender = findViewById(R.id.gender);
        gender.setOnClickListener(this);
        tv_residence = findViewById(R.id.tv_residence);
        residence = findViewById(R.id.residence);
        residence.setOnClickListener(this);
        signature = findViewById(R.id.signature);
        signature.setOnClickListener(this);
        tv_signature = findViewById(R.id.tv_signature);
        migrate = findViewById(R.id.migrate);
        migrate.setOnClickListener(this);
        tv_migration = findViewById(R.id.tv_migration);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        ava_tx = findViewById(R.id.ava_tx);
        tokenManager = new TokenManager(getApplicationContext());

    }

    /**
     * Runs on every return to the foreground, including after ModifyActivity closes, so the labels
     * are refilled from fresh user info each time rather than only once in initView.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoginNetManager.getUserInfo(this, new TokenManager(this).getToken(), new LoginInterfaces() {
            @Override
            public void onSuccess(String code) {
                // The nested check means init runs only for CODE_SUCCESS; the not-bound code and
                // any other code leave the labels as they were.
                if (!ErrCode2.CODE_ERROR_VX_NOT_BIND.equals(code)) {
                    if (ErrCode2.CODE_SUCCESS.equals(code)) {
                        init();
                    }
                }
            }

            @Override
            public void onFail(String code) {
                // Only the authentication-failure code is acted on: the token is cleared, the
                // mapped message shown, and StartActivity started with NEW_TASK and CLEAR_TOP
                // before this screen finishes. Because code equals that code's string form here,
                // Integer.valueOf parses it without throwing. Other failure codes fall through
                // with no effect, and the same pattern recurs in each callback below.
                if (code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) { //认证失败
                    TokenManager tm = new TokenManager(getApplicationContext());
                    tm.clearToken();
                    ToastUtils.showCustomToast(EditorialActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(code)));
                    final Intent intent = new Intent(EditorialActivity.this, StartActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    EditorialActivity.this.finish();

                }
            }
        });

    }

    /**
     * Fills every field from the user bean that the last user-info call loaded. tokenManager is
     * also assigned in initView, so the click and result handlers below work before init has run.
     */
    private void init() {
        tokenManager = new TokenManager(getApplicationContext());
        // While an audit flag is set the label shows the in-review string instead of the bean
        // value; the same applies to the bio below.
        if (AppContext.getInstance().getUserBean().getUserInfoStatus().isNickNameAuditingFlag()) {
            tv_name.setText(getString(R.string.in_review));
        } else {
            tv_name.setText(AppContext.getInstance().getUserBean().getNickName());
        }
        if (AppContext.getInstance().getUserBean().getUserInfoStatus().isBioAuditingFlag()) {
            tv_signature.setText(getString(R.string.in_review));
        } else {
            // A null bio is shown as empty text.
            if (AppContext.getInstance().getUserBean().getBio() == null) {
                tv_signature.setText("");
            } else {
                tv_signature.setText(AppContext.getInstance().getUserBean().getBio());
            }
        }
        // Only the true case is handled, so when the flag is false ava_tx keeps whatever text it
        // already holds.
        if (AppContext.getInstance().getUserBean().getUserInfoStatus().isAvatarAuditingFlag()){
            ava_tx.setText("头像审核中");
        }
        tv_residence.setText(AppContext.getInstance().getUserBean().getLocation());
        if (AppContext.getInstance().getUserBean().getSex() == null) {
            tv_sex.setText("");
        } else {
            // The sex code is a string: "0", "1" and "2" map to fixed labels, and any other value,
            // say "5", gets the same label as "2".
            switch (AppContext.getInstance().getUserBean().getSex()) {
                case "0":
                    tv_sex.setText("男");
                    break;
                case "1":
                    tv_sex.setText("女");
                    break;
                case "2":
                    tv_sex.setText("保密");
                    break;
                default:
                    tv_sex.setText("保密");
                    break;
            }
        }
        if (AppContext.getInstance().getUserBean().getAvatar() != null) {
            // The bean holds a path that is appended to the fixed media host prefix, so a path
            // such as "/a/b.jpg" becomes the host followed by "/a/b.jpg". This load caches on
            // disk, unlike the reload after an upload.
            String avatarUrl = "https://media.app.example" + AppContext.getInstance().getUserBean().getAvatar();
            Glide.with(this)
                    .load(avatarUrl)
                    .placeholder(R.mipmap.no_img)
                    .error(R.mipmap.no_img)
                    .circleCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(profile);
        }else{
            profile.setImageResource(R.mipmap.no_img);
        }
        // Fetches the dictionary under the key app_migration_status and sets tv_migration to the
        // label whose dictValue equals the user's migrationStatus; if none matches the label is
        // left unchanged, and if several match the last one wins.
        EditManager.dictCode(this, tokenManager.getToken(), "app_migration_status", new AvatarInterfaces() {
            @Override
            public void onSuccess(String result) {
                list = processMigrationStatus(result);
                for (int i = 0; i < list.size(); i++) {

                    if (list.get(i).getDictValue().equals(AppContext.getInstance().getUserBean().getMigrationStatus())) {
                        tv_migration.setText(list.get(i).getDictLabel());
                    }
                }
                for (MigrationStatus status : list) {

                }
            }

            @Override
            public void onFail(String code) {
                // Same authentication-failure handling as in onResume.
                if (code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) { //认证失败
                    TokenManager tm = new TokenManager(getApplicationContext());
                    tm.clearToken();
                    ToastUtils.showCustomToast(EditorialActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(code)));
                    final Intent intent = new Intent(EditorialActivity.this, StartActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    EditorialActivity.this.finish();

                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, one case per row registered in initView.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.profile:
                // Opens the system picker over external images; the chosen image comes back to
                // onActivityResult under REQUEST_PICK_IMAGE.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
                break;
            case R.id.name:
                final Intent nameIntent = new Intent(this, ModifyActivity.class);
                // ModifyActivity receives the edit type and the label text exactly as displayed,
                // so while the nickname is in review the content extra holds the in-review string.
                nameIntent.putExtra("type", "name");
                nameIntent.putExtra("content", tv_name.getText().toString());
                startActivity(nameIntent);
                break;
            case R.id.gender:
                GenderBottomDialog dialog = new GenderBottomDialog();
                dialog.setOnGenderSelectedListener(new GenderBottomDialog.OnGenderSelectedListener() {
                    @Override
                    public void onGenderSelected(final String selectedGender) {
                        // Sends the selected code as the sex field; the label changes only in the
                        // success callback.
                        EditManager.auditInfo(EditorialActivity.this, tokenManager.getToken(), "sex", selectedGender, new AvatarInterfaces() {

                            @Override
                            public void onSuccess(String result) {
                                String sex;
                                // Mirrors the mapping in init for "0" to "2", but an unknown code
                                // is shown as the raw value: "3" appears as "3" here, whereas init
                                // would show the "2" label.
                                switch (selectedGender) {
                                    case "0":
                                        sex = "男";
                                        break;
                                    case "1":
                                        sex = "女";
                                        break;
                                    case "2":
                                        sex = "保密";
                                        break;
                                    default:
                                        sex = selectedGender;
                                }
                                tv_sex.setText(sex);
                            }

                            @Override
                            public void onFail(String code) {
                                // Same authentication-failure handling as in onResume.
                                if (code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) { //认证失败
                                    TokenManager tm = new TokenManager(getApplicationContext());
                                    tm.clearToken();
                                    ToastUtils.showCustomToast(EditorialActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(code)));
                                    final Intent intent = new Intent(EditorialActivity.this, StartActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    EditorialActivity.this.finish();

                                }
                            }
                        });
                    }
                });
                dialog.show(this);
                break;
            case R.id.residence:
                // Five fixed hot-city entries shown by the picker, each built from a name, a
                // province and a code that this code passes through unchanged.
                List<HotCity> hotCities = new ArrayList<>();
                hotCities.add(new HotCity("北京市", "北京", "101010100"));
                hotCities.add(new HotCity("上海市", "上海", "101020100"));
                hotCities.add(new HotCity("广州市", "广东", "101280101"));
                hotCities.add(new HotCity("深圳市", "广东", "101280601"));
                hotCities.add(new HotCity("杭州市", "浙江", "101210101"));
                // No located city is supplied and onLocate is empty, so the picker's location
                // entry produces no result.
                CityPicker.from(this)
                        .enableAnimation(false)
                        .setAnimationStyle(R.style.DefaultCityPickerAnimation)
                        .setLocatedCity(null)
                        .setHotCities(hotCities)
                        .setOnPickListener(new OnPickListener() {
                            @Override
                            public void onPick(int position, City data, int i1) {
                                // A null pick is ignored; only the city name, not its code, is
                                // sent to the server as the location field.
                                if (data != null) {
                                    String content = data.getName();
                                    // The label changes only after the server accepts the city.
                                    EditManager.auditInfo(EditorialActivity.this, tokenManager.getToken(), "location", content, new AvatarInterfaces() {
                                        @Override
                                        public void onSuccess(String result) {
                                            tv_residence.setText(content);
                                        }

                                        @Override
                                        public void onFail(String code) {
                                            // Same authentication-failure handling as in onResume.
                                            if (code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) { //认证失败
                                                TokenManager tm = new TokenManager(getApplicationContext());
                                                tm.clearToken();
                                                ToastUtils.showCustomToast(EditorialActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(code)));
                                                final Intent intent = new Intent(EditorialActivity.this, StartActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                EditorialActivity.this.finish();

                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onLocate() {
                            }

                            @Override
                            public void onCancel() {

                            }
                        })
                        .show();
                break;
            case R.id.signature:
                // Same hand-off as the nickname row, with type signature and the current signature
                // label as content.
                final Intent signatureIntent = new Intent(this, ModifyActivity.class);
                signatureIntent.putExtra("type", "signature");
                signatureIntent.putExtra("content", tv_signature.getText().toString());
                startActivity(signatureIntent);
                break;
            case R.id.migrate:
                // The dialog is built from list as init left it, so its options are the dictionary
                // entries loaded by the last successful dictCode call.
                MigrateDialog migrateDialog = new MigrateDialog(list);
                migrateDialog.setOnStatusSelectedListener(new MigrateDialog.OnStatusSelectedListener() {
                    @Override
                    public void onStatusSelected(final String dictLabel,final String dictValue) {
                        // The dictValue is what the server receives, while the matching dictLabel
                        // is what the label shows after success.
                        EditManager.auditInfo(EditorialActivity.this, tokenManager.getToken(), "migrationStatus", dictValue, new AvatarInterfaces() {

                            @Override
                            public void onSuccess(String result) {
                                tv_migration.setText(dictLabel);
                                // This callback dismisses the dialog only on success; on failure
                                // it does nothing to the dialog.
                                migrateDialog.dismiss();
                            }

                            @Override
                            public void onFail(String code) {
                                // Same authentication-failure handling as in onResume.
                                if (code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) { //认证失败
                                    TokenManager tm = new TokenManager(getApplicationContext());
                                    tm.clearToken();
                                    ToastUtils.showCustomToast(EditorialActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(code)));
                                    final Intent intent = new Intent(EditorialActivity.this, StartActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    EditorialActivity.this.finish();

                                }
                            }
                        });
                    }

                });
                migrateDialog.show(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for both request codes; the branches below separate the gallery pick from the crop
        // result.
        super.onActivityResult(requestCode, resultCode, data);
        // The in-review text is set once the cropped avatar is uploaded and submitted for audit. A
        // cancelled pick or crop leaves it unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICK_IMAGE) {
                // The picked image's content Uri becomes the crop source.
                Uri sourceUri = data.getData();
                // The crop output goes to a cache file named after the user id, so a user with id
                // 42 always writes cacheDir/42.jpg and each new crop overwrites the previous one.
                Uri destinationUri = Uri.fromFile(new File(getCacheDir(), AppContext.getInstance().getUserBean().getUserId()+".jpg"));
                // The crop screen shows a circular dimmed overlay with no bottom controls, no
                // frame, no grid and no free-style resizing, so the user can only move and zoom
                // the image under the fixed square.
                UCrop.Options options = new UCrop.Options();
                options.setCircleDimmedLayer(true);
                options.setHideBottomControls(true);
                options.setFreeStyleCropEnabled(false);
                options.setShowCropFrame(false);
                options.setShowCropGrid(false);

                // Forces a 1:1 crop capped at 800 by 800 pixels; UCrop returns its result here
                // under REQUEST_CROP_IMAGE.
                UCrop.of(sourceUri, destinationUri)
                        .withAspectRatio(1, 1)
                        .withMaxResultSize(800, 800)
                        .withOptions(options)
                        .start(this, REQUEST_CROP_IMAGE);
            } else if (requestCode == REQUEST_CROP_IMAGE) {
                // UCrop.getOutput reads the cropped file's Uri from the result intent; when it is
                // null the upload is skipped.
                final Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    // Uploads the cropped file; on success the returned string is forwarded as the
                    // avatar value for audit, so the two requests always run in this order.
                    EditManager.uploadAvatar(this, tokenManager.getToken(), resultUri, new AvatarInterfaces() {

                        @Override
                        public void onSuccess(String result) {
                            // Reloads the avatar URL built from the bean's path with disk and
                            // memory caching both off, so Glide cannot reuse an earlier copy
                            // stored under the same URL.
                            Glide.with(EditorialActivity.this)
                                    .load("https://media.app.example" + AppContext.getInstance().getUserBean().getAvatar())
                                    .circleCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)  // 不缓存
                                    .skipMemoryCache(true)
                                    .into(profile);

                            // Submits the upload result string as the avatar field; ava_tx shows
                            // the in-review text only after this second call succeeds.
                            EditManager.auditInfo(EditorialActivity.this, tokenManager.getToken(), "avatar", result, new AvatarInterfaces() {
                                @Override
                                public void onSuccess(String result) {
                                    ava_tx.setText("头像审核中");
                                }

                                @Override
                                public void onFail(String code) {
                                    // Same authentication-failure handling as in onResume.
                                    if (code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) { //认证失败
                                        TokenManager tm = new TokenManager(getApplicationContext());
                                        tm.clearToken();
                                        ToastUtils.showCustomToast(EditorialActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(code)));
                                        final Intent intent = new Intent(EditorialActivity.this, StartActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        EditorialActivity.this.finish();

                                    }
                                }
                            });
                        }

                        @Override
                        public void onFail(String code) {
                            // Same authentication-failure handling, here for a failed upload, in
                            // which case no audit request is made.
                            if (code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) { //认证失败
                                TokenManager tm = new TokenManager(getApplicationContext());
                                tm.clearToken();
                                ToastUtils.showCustomToast(EditorialActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(code)));
                                final Intent intent = new Intent(EditorialActivity.this, StartActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                EditorialActivity.this.finish();

                            }
                        }
                    });
                }
            }
        }
    }

    // 解析JSON字符串
    static List<MigrationStatus> processMigrationStatus(String jsonResult) {
        // Parses a body of the form {"data":[{"dictSort":1,"dictLabel":"...","dictValue":"..."},
        // ...]} into MigrationStatus objects in array order. Any parse error is caught and the
        // entries added so far are returned. An object is added only after all three of its fields
        // are read, so if the third element lacks dictLabel the result holds just the first two. A
        // body without a data array yields an empty list.
        List<MigrationStatus> migrationStatusList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            JSONArray dataArray = jsonObject.getJSONArray("data");

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dataObject = dataArray.getJSONObject(i);
                MigrationStatus migrationStatus = new MigrationStatus();

                migrationStatus.setDictSort(dataObject.getInt("dictSort"));
                migrationStatus.setDictLabel(dataObject.getString("dictLabel"));
                migrationStatus.setDictValue(dataObject.getString("dictValue"));

                migrationStatusList.add(migrationStatus);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return migrationStatusList;
    }
}
