/*
 * Runs one recovery per start command. It takes a DriveId from the starting intent and has
 * CardBackupHelper download that backup, then verifies the file and restores it through
 * CardContractManager. The helper's recovering flag is raised before the download and lowered in
 * finishRecovery. finishRecovery also stores the result code, broadcasts the RecoveryResult under
 * ACTION_CARD_PLUS_RECOVERY and stops the service. onCreate sets the status to FAIL, so the helper
 * reports failure until a run finishes.
 */
package com.cysanix.cardviewer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.drive.DriveId;
import com.cysanix.cardviewer.constant.LoginConstants.RecoveryResult;
import com.cysanix.cardviewer.controller.data.CardContractManager;
import com.cysanix.cardviewer.network.CardBackupHelper;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cfw.L;

public class CardPlusRecoveryService extends Service {
    protected CardBackupHelper recoveryManager;

    @Override
    public void onCreate() {
        super.onCreate();
        L.d();
        this.recoveryManager = CardBackupHelper.getInstance();
        this.recoveryManager.setRecoveryStatus(RecoveryResult.FAIL.getCode());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.d();
        startRecovery(intent);
        // With START_NOT_STICKY, the system does not recreate the service to retry a recovery if
        // the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.d();
    }

    protected void startRecovery(Intent intent) {
        // A null intent does nothing at all: no flag is changed, nothing is broadcast and the
        // service does not stop itself.
        if (intent != null) {
            this.recoveryManager.setRecovering(true);
            DriveId backupDriveId = intent.getParcelableExtra("KEY_CARD_PLUS_RECOVERY_DRIVE_ID");
            if (backupDriveId != null) {
                CardBackupHelper.getInstance().recoverFromDrive(backupDriveId, new CardBackupHelper.RecoveryCallback() {
                    @Override
                    public void onSuccess(String filename) {
                        if (CardPlusRecoveryService.this.recoveryManager.verifyBackupFile(filename)) {
                            CardContractManager cardContractManager = CardContractManager.getInstance();
                            String upid = cardContractManager.getAccountId();
                            // An empty account id counts as failure, and no restore is tried.
                            if (!CommonUtils.isNotEmpty(upid)) {
                                CardPlusRecoveryService.this.finishRecovery(RecoveryResult.FAIL);
                                return;
                            }
                            RecoveryResult result = cardContractManager.restoreContract(filename, true);
                            // A REPRISTINATE result triggers a second restore with the account id
                            // and false; if that returns SUCCESS the outcome is
                            // REPRISTINATE_SUCCESS, and any other value gives REPRISTINATE_FAIL.
                            if (result != RecoveryResult.REPRISTINATE) {
                                CardPlusRecoveryService.this.finishRecovery(result);
                            } else {
                                CardPlusRecoveryService.this.finishRecovery(
                                        cardContractManager.restoreContract(upid, false) == RecoveryResult.SUCCESS ? RecoveryResult.REPRISTINATE_SUCCESS : RecoveryResult.REPRISTINATE_FAIL
                                );
                            }
                        } else {
                            CardPlusRecoveryService.this.finishRecovery(RecoveryResult.FAIL);
                        }
                    }

                    @Override
                    public void onFailure() {
                        CardPlusRecoveryService.this.finishRecovery(RecoveryResult.FAIL);
                    }
                });
            } else {
                finishRecovery(RecoveryResult.FAIL);
            }
        }
    }

    protected void finishRecovery(RecoveryResult result) {
        this.recoveryManager.setRecovering(false);
        this.recoveryManager.setRecoveryStatus(result.getCode());
        // REPRISTINATE and REPRISTINATE_FAIL skip completeRecovery; every other result, FAIL
        // included, calls it.
        if (result != RecoveryResult.REPRISTINATE && result != RecoveryResult.REPRISTINATE_FAIL) {
            recoveryManager.completeRecovery();
        }
        Bundle data = new Bundle();
        data.putSerializable("KEY_CARD_PLUS_RECOVERY_RESULT", result);
        Intent broadcast = new Intent("ACTION_CARD_PLUS_RECOVERY");
        broadcast.putExtras(data);
        sendBroadcast(broadcast);
        // The service stops itself only here, after the result is stored and broadcast.
        stopSelf();
    }
}
