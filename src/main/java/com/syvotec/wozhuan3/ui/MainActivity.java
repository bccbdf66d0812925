package com.syvotec.wozhuan3.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvotec.wozhuan3.R;
import com.syvotec.wozhuan3.utils.DataInitializer;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: shows the SMS list and asks for the runtime permissions the app checks. Once
 * they are granted, the SIM cards are read again and the forwarding service is told (local
 * broadcasts); the list loads when the launcher resumes after the request.
 */
public class MainActivity extends Activity {
    public static final String BC_PERM_SMS_GRANTED = "com.syvotec.wozhuan3.BC_PERM_SMS_GRANTED";
    public static final String BC_PERM_CALLLOG_GRANTED = "com.syvotec.wozhuan3.BC_PERM_CALLLOG_GRANTED";
    static final String[] PERMISSIONS = {Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS};
    private static final int REQUEST_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.fragment_container, new SmsListFragment()).commit();
        }
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            if (Manifest.permission.READ_SMS.equals(permissions[i])) {
                sendGranted(BC_PERM_SMS_GRANTED);
            } else if (Manifest.permission.READ_CALL_LOG.equals(permissions[i])) {
                sendGranted(BC_PERM_CALLLOG_GRANTED);
            } else if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                DataInitializer.initSimcardInfos(this);
                DataInitializer.initSimAccounts(this);
            }
        }
    }

    /** The service reads the extra named as the action, equal to that name. */
    private void sendGranted(String action) {
        Intent intent = new Intent(action);
        intent.putExtra(action, action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
