package com.cysanix.cardviewer.network;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cysanix.cardviewer.fragment.mainmenu.MainMenuFragment;
import com.cysanix.cardviewer.util.PrefStore;
import com.cysanix.cfw.internal.CFWApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Backs the card homes up to Google Drive and brings a backup back: a backup is one Drive file of
 * the contract text (CardContractManager.getContractInfo); a restore copies a backup file into the
 * app's files folder, where CardPlusRecoveryService reads it. It also keeps the state of a running
 * restore for the recovery screen.
 */
public class CardBackupHelper {
	public static final String BACKUP_MIME_TYPE = "text/plain";
	private static final String RECOVERY_FILE = "cardbackup_recovery.json";
	private static final int REQUEST_CODE_RESOLUTION = 102;
	private static CardBackupHelper sInstance;

	/** Told of a finished backup. */
	public interface OnBackupResultListener {
		void onSuccess(DriveId driveId);

		void onFailure();
	}

	/** Told of the backup files found. */
	public interface BackupListener {
		void onResult(MetadataBuffer files);

		void onFailed();
	}

	/** Told of a backup file copied to the device (the local file's path). */
	public interface RecoveryCallback {
		void onSuccess(String filename);

		void onFailure();
	}

	private final Context mContext;
	private GoogleApiClient mClient;
	private FragmentActivity mActivity;
	private boolean mConnecting;
	private boolean mBackingUp;
	private boolean mRecovering;
	private int mRecoveryStatus;
	private MainMenuFragment.MainMenuFragmentListener mStateListener;

	private CardBackupHelper(Context context) {
		mContext = context;
	}

	public static synchronized CardBackupHelper getInstance() {
		if (sInstance == null) {
			sInstance = new CardBackupHelper(CFWApplication.getContext());
		}
		return sInstance;
	}

	/** Told when the connection state changes. */
	public void setStateListener(MainMenuFragment.MainMenuFragmentListener listener) {
		mStateListener = listener;
	}

	private void notifyState() {
		if (mStateListener != null) {
			mStateListener.doAction();
		}
	}

	/** Connects to Drive; the state listener hears when it is done. */
	public void connect(FragmentActivity activity) {
		mActivity = activity;
		if (mClient == null) {
			mClient = new GoogleApiClient.Builder(mContext).addApi(Drive.API).addScope(Drive.SCOPE_FILE).build();
			mClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
				@Override
				public void onConnected(Bundle connectionHint) {
					mConnecting = false;
					notifyState();
				}

				@Override
				public void onConnectionSuspended(int cause) {
					mConnecting = false;
					notifyState();
				}
			});
			mClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
				@Override
				public void onConnectionFailed(ConnectionResult result) {
					mConnecting = false;
					notifyState();
					// A failure the user can resolve (signing in) shows its screen; the next connect goes through.
					try {
						result.startResolutionForResult(mActivity, REQUEST_CODE_RESOLUTION);
					} catch (IntentSender.SendIntentException ignored) {
					}
				}
			});
		}
		if (!mClient.isConnected()) {
			mConnecting = true;
			mClient.connect();
		}
	}

	public boolean isConnected() {
		return mClient != null && mClient.isConnected();
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	/** Ready for a restore: connected to Drive. */
	public boolean isReady() {
		return isConnected();
	}

	public boolean isBackingUp() {
		return mBackingUp;
	}

	/** Forgets the Drive account: clears the default account, then disconnects; whether it was connected. */
	public boolean clearAccount() {
		if (mClient == null || !mClient.isConnected()) {
			return false;
		}
		mClient.clearDefaultAccountAndReconnect().setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(Status status) {
				mClient.disconnect();
				notifyState();
			}
		});
		return true;
	}

	/** Lets the user pick the Google account the backups go to. */
	public void selectAccount(FragmentActivity activity) {
		activity.startActivity(AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null, null, null));
	}

	/** Writes the contract text to a new Drive file named fileName. */
	public void backup(final String fileName, final String contents, final OnBackupResultListener listener) {
		if (!isConnected()) {
			listener.onFailure();
			return;
		}
		mBackingUp = true;
		Drive.DriveApi.newDriveContents(mClient).setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
			@Override
			public void onResult(DriveApi.DriveContentsResult result) {
				if (!result.getStatus().isSuccess()) {
					mBackingUp = false;
					listener.onFailure();
					return;
				}
				DriveContents driveContents = result.getDriveContents();
				try {
					OutputStream out = driveContents.getOutputStream();
					out.write(contents.getBytes("UTF-8"));
					out.close();
				} catch (Exception e) {
					mBackingUp = false;
					listener.onFailure();
					return;
				}
				MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(fileName).setMimeType(BACKUP_MIME_TYPE).build();
				Drive.DriveApi.getRootFolder(mClient).createFile(mClient, changeSet, driveContents)
						.setResultCallback(new ResultCallback<DriveFolder.DriveFileResult>() {
							@Override
							public void onResult(DriveFolder.DriveFileResult fileResult) {
								mBackingUp = false;
								if (fileResult.getStatus().isSuccess()) {
									listener.onSuccess(fileResult.getDriveFile().getDriveId());
								} else {
									listener.onFailure();
								}
							}
						});
			}
		});
	}

	/** Lists the backup files. */
	public void queryBackupFiles(final BackupListener listener) {
		if (!isConnected()) {
			listener.onFailed();
			return;
		}
		Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.MIME_TYPE, BACKUP_MIME_TYPE)).build();
		Drive.DriveApi.query(mClient, query).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
			@Override
			public void onResult(DriveApi.MetadataBufferResult result) {
				if (result.getStatus().isSuccess()) {
					listener.onResult(result.getMetadataBuffer());
				} else {
					listener.onFailed();
				}
			}
		});
	}

	/** Copies a backup file from Drive to the device; the callback gets the local file's path. */
	public void recoverFromDrive(final DriveId driveId, final RecoveryCallback callback) {
		if (!isConnected()) {
			callback.onFailure();
			return;
		}
		DriveFile file = Drive.DriveApi.getFile(mClient, driveId);
		file.open(mClient, DriveFile.MODE_READ_ONLY, null).setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
			@Override
			public void onResult(DriveApi.DriveContentsResult result) {
				if (!result.getStatus().isSuccess()) {
					callback.onFailure();
					return;
				}
				File local = new File(mContext.getFilesDir(), RECOVERY_FILE);
				DriveContents driveContents = result.getDriveContents();
				InputStream in = null;
				OutputStream out = null;
				try {
					in = driveContents.getInputStream();
					out = new FileOutputStream(local);
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
				} catch (Exception e) {
					callback.onFailure();
					return;
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (Exception ignored) {
					}
					try {
						if (in != null) {
							in.close();
						}
					} catch (Exception ignored) {
					}
					driveContents.discard(mClient);
				}
				callback.onSuccess(local.getAbsolutePath());
			}
		});
	}

	/** Whether the file is a backup of the card homes. */
	public boolean verifyBackupFile(String filename) {
		return com.cysanix.cardviewer.controller.data.CardContractManager.readContract(filename) != null;
	}

	public boolean isRecovering() {
		return mRecovering;
	}

	public void setRecovering(boolean recovering) {
		mRecovering = recovering;
	}

	public int getRecoveryStatus() {
		return mRecoveryStatus;
	}

	public void setRecoveryStatus(int status) {
		mRecoveryStatus = status;
	}

	/** A restore is done: the home shows it once with its notice, and the copied file goes. */
	public void completeRecovery() {
		PrefStore.Channel.COMMOM.put(mContext, PrefStore.PrefKey.COMMON_IS_SHOW_RECOVERY_SUCCESS.getKey(), true);
		new File(mContext.getFilesDir(), RECOVERY_FILE).delete();
	}
}
