/*
 * Lets the user edit either the nickname or the signature, picked by the "type" extra and
 * prefilled from the "content" extra. Saving checks that the text is not empty, shows the loading
 * dialog and sends the text through EditManager.auditInfo under the field key "nickName" or "bio".
 * The screen closes when the call succeeds and stays open when it fails. initData relies on the
 * views that initView looks up.
 */
package com.brinodex.app.activity.mine;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.interfaces.user.AvatarInterfaces;
import com.brinodex.app.network.user.EditManager;
import com.brinodex.app.view.LoadingDialog;
import com.brinodex.app.view.ToastUtils;

public class ModifyActivity extends BaseActivity  {
    private EditText name_edit,edit;
    private ImageView back;
    private TextView save,title_text;
    private LinearLayout name_layout;
    /**
     * Mode key from the launching intent. It is read once in initData and checked again on every
     * save click, so it picks both the visible editor and the field key that is sent.
     */
    private String type;
    private LoadingDialog loadingDialog;
    private TokenManager tokenManager;

    @Override
    protected void initContentView() {
        setContentView(R.layout.modify_activity);
    }

    @Override
    protected void initView() {
        name_edit=findViewById(R.id.name_edit);
        save=findViewById(R.id.save);
        title_text=findViewById(R.id.title_text);
        name_layout=findViewById(R.id.name_layout);
        edit=findViewById(R.id.edit);
        back=findViewById(R.id.back);
    }

    @Override
    protected void initData() {
        type=getIntent().getStringExtra("type");
        String content=getIntent().getStringExtra("content");
        // "name" shows the name_layout row and hides the multi-line editor. "signature" does the
        // opposite. Any other value changes neither, and a save click then matches no branch.
        if ("name".equals(type)){
            title_text.setText("修改昵称");
            name_layout.setVisibility(View.VISIBLE);
            edit.setVisibility(View.GONE);
            // Content is only applied when it is non-empty, so a missing or blank extra leaves the
            // editor as the layout defines it.
            if (content!=null && !content.isEmpty()){
                name_edit.setText(content);
            }
        }else if ("signature".equals(type)){
            title_text.setText("修改个性签名");
            name_layout.setVisibility(View.GONE);
            edit.setVisibility(View.VISIBLE);
            if (content!=null && !content.isEmpty()) {
                edit.setText(content);
            }
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tokenManager=new TokenManager(getApplicationContext());
        loadingDialog=new LoadingDialog(this);
        // Returning true for ENTER on key down consumes the key, so the nickname field never
        // receives a line break. Every other key returns false and passes through.
        name_edit.setOnKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_ENTER &&event.getAction() == KeyEvent.ACTION_DOWN);
        save.setOnClickListener(v -> {
            if (type.equals("name")){
                // An empty field shows a toast and returns before the dialog or any request.
                // Whitespace-only text is not empty to TextUtils, so it is sent.
                if (TextUtils.isEmpty(name_edit.getText().toString())){
                    ToastUtils.showCustomToast(this, "请输入昵称");
                    return;
                }
                loadingDialog.show();
                // The dialog is dismissed in both callbacks, so it never outlives the request.
                // Only success closes the screen.
                EditManager.auditInfo(this, tokenManager.getToken(), "nickName", name_edit.getText().toString(), new AvatarInterfaces() {
                    @Override
                    public void onSuccess(String result) {
                        loadingDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onFail(String error) {
                        // On failure the typed text stays in place so the user can press save
                        // again. No message is shown here.
                        loadingDialog.dismiss();
                    }
                });
            }else if (type.equals("signature")){
                if (TextUtils.isEmpty(edit.getText().toString())){
                    ToastUtils.showCustomToast(this, "请输入内容");
                    return;
                }
                loadingDialog.show();
                // Same flow as the nickname branch, but it reads the multi-line editor and sends
                // it under the "bio" key.
                EditManager.auditInfo(this, tokenManager.getToken(), "bio", edit.getText().toString(), new AvatarInterfaces() {
                    @Override
                    public void onSuccess(String result) {
                        loadingDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onFail(String error) {
                        loadingDialog.dismiss();
                    }
                });
            }
        });

    }

}
