/*
 * Runs the sign-in screen for "com.zenlatix.ghlskippers" accounts, choosing between offline
 * password checks, server token checks, server sign-up and password reset. The sign-in button
 * looks up the typed name on the device. An unknown name goes to DoCreateLocalProfileTask; a known
 * name goes to DoCheckAuthTask, which picks FinishDoServerAuthTask or doLocalAuth, and the server
 * check in turn leads to doLocalAuth or doCreateLocalProfile. A VIEW intent whose path contains
 * "resetpassword" switches the form into change-password mode and keeps the link's token in
 * mResetPassToken for FinishChangePasswordTask. Every successful path ends in finishLogin, and
 * listeners are attached in onResume and removed in onPause.
 */
package com.zenlatix.ghlskippers.activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.zenlatix.amrbase.auth.AccountGeneral;
import com.zenlatix.amrbase.auth.AuthAccount;
import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.amrbase.utility.DialogUtils;
import com.zenlatix.amrbase.utility.FileUtility;
import com.zenlatix.amrbase.utility.LocationUtility;
import com.zenlatix.amrbase.utility.SecurityUtility;
import com.zenlatix.amrbase.utility.Utility;
import com.zenlatix.amrbase.web.HttpHelper;
import com.zenlatix.amrbase.web.HttpRequest;
import com.zenlatix.amrbase.web.HttpResult;
import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.databinding.ActivityLoginBinding;
import com.zenlatix.ghlskippers.sync.SyncUtility;
import com.zenlatix.ghlskippers.utilities.BluetoothUtility;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Extending AccountAuthenticatorActivity lets setAccountAuthenticatorResult hand the login bundle
 * back to whichever AccountManager caller started this screen, once the activity finishes.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {
	/**
	 * Built from the runtime class name and used as a log prefix, including by the nested tasks
	 * through their activity reference.
	 */
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Extra key a background task adds when its server call threw; each onPostExecute checks for
	 * it to choose between an error snackbar and finishLogin.
	 */
	public static final String KEY_ERROR_MESSAGE = "ERR_MSG";
    private AccountManager mAccountManager;
    /**
     * Device account matching the entered name, or null when none matched; it decides sign-up
     * versus auth check and whether finishLogin adds or updates.
     */
    private Account mAccount;
    /**
     * Token type used to store and peek tokens; it comes from the AUTH_TYPE extra and falls back
     * to "Full access".
     */
    private String mAuthTokenType;
    /**
     * Non-null only while in change-password mode: handleUrl sets it from a reset link and
     * hideChangePassword clears it. It selects which Done key is wired up and blocks the automatic
     * jump to LandingActivity.
     */
    private String mResetPassToken;
	/**
	 * Inflated first thing in onCreate; every other method reads views through it, so nothing may
	 * run before that.
	 */
	private ActivityLoginBinding mBinding;

	@Override
    protected void onStart() {
        super.onStart();
		Log.d("ghlskippers", TAG + "> onStart");
		// setAppIcon also sets the server URL, so this runs on every start, before any button can
		// reach the server.
		setAppIcon();
    }

    @Override
    protected void onPause() {
        super.onPause();
		// Detaches every listener onResume attaches, so the lambdas holding this activity do not
		// fire while paused; keep both lists in step when adding a control.
		if (mBinding.wrapAccountPassword.getEditText() != null)
			mBinding.wrapAccountPassword.getEditText().setOnEditorActionListener(null);
		if (mBinding.wrapPasswordConfirm.getEditText() != null)
			mBinding.wrapPasswordConfirm.getEditText().setOnEditorActionListener(null);

		mBinding.btnSignIn.setOnClickListener(null);
		mBinding.btnChangePassword.setOnClickListener(null);
		mBinding.btnForgotPassword.setOnClickListener(null);
		mBinding.appIcon.setOnClickListener(null);
		mBinding.txtAccountName.setOnClickListener(null);
    }

	@Override
    protected void onResume() {
        super.onResume();

		// The Done key on the last visible field presses the matching button: the password field
		// in sign-in mode, the confirm field in reset mode. handleUrl runs from onCreate or
		// onNewIntent before this, so the mode is already known.
		if (mResetPassToken == null) {
			if (mBinding.wrapAccountPassword.getEditText() != null) {
				mBinding.wrapAccountPassword.getEditText().setOnEditorActionListener((v, actionId, event) -> {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						mBinding.btnSignIn.performClick();
						return true;
					}
					return false;
				});
			}
		} else {
			if (mBinding.wrapPasswordConfirm.getEditText() != null) {
				mBinding.wrapPasswordConfirm.getEditText().setOnEditorActionListener((v, actionId, event) -> {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						mBinding.btnChangePassword.performClick();
						return true;
					}
					return false;
				});
			}
		}

		mBinding.btnChangePassword.setOnClickListener(v -> changePassword());

		mBinding.btnForgotPassword.setOnClickListener(view -> {
			// An empty name only shows a snackbar; a non-empty one still has to pass the email
			// check in requestPasswordChange.
			if (mBinding.txtAccountName.getText().length() == 0) {
				Snackbar mySnackbar = Snackbar.make(mBinding.content, R.string.err_account_name, Snackbar.LENGTH_INDEFINITE);
				mySnackbar.setAction("DISMISS",null);
				DialogUtils.showSnackbarColor(mySnackbar);
			} else {
				requestPasswordChange();
			}
		});

		mBinding.appIcon.setOnClickListener(view -> MyApplication.OnToggleDebugClicked(this));

		mBinding.txtAccountName.setOnClickListener(view -> mBinding.txtAccountName.showDropDown());

		mBinding.btnSignIn.setOnClickListener(v -> {
			try {
				// The match ignores case, and if several accounts differ only by case the last one
				// wins. No match means the name is treated as new and signed up on the server.
				Account[] accounts = mAccountManager.getAccountsByType("com.zenlatix.ghlskippers");
				mAccount = null;
				for (Account acc : accounts)
					if (acc.name.equalsIgnoreCase(mBinding.txtAccountName.getText().toString()))
						mAccount = acc;

				if (mAccount == null)
                    doCreateLocalProfile();
                else
					new DoCheckAuthTask(AuthenticatorActivity.this).execute();
			} catch (SecurityException ignored) {
			}
		});
	}

	/**
	 * Stores the login result in the AccountManager (adding the account if needed), sets the
	 * AccountAuthenticatorResult which is sent back to the caller and opens the landing screen.
     *
     * @param intent - holds the account name, password hash, auth token and account data
     */
    private void finishLogin(Intent intent) {
		Log.d("ghlskippers", TAG + "> finishLogin");
		String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		String accountPassword = intent.getStringExtra(AccountManager.KEY_PASSWORD);

		// Sign-up always sets this flag, and a password change sets it when no device account
		// existed. doLocalAuth never sets it, so offline sign-in takes the update branch.
		if (intent.getBooleanExtra("IS_ADDING_ACCOUNT", false)) {
			Log.d("ghlskippers", TAG + "> finishLogin > addAccountExplicitly");
			mAccount = new Account(accountName, "com.zenlatix.ghlskippers");
			String authToken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
			String authTokenType = mAuthTokenType;

			// The account must exist before setAuthToken and setUserData can attach anything to
			// it, so this call comes first.
			mAccountManager.addAccountExplicitly(mAccount, accountPassword, null);
			mAccountManager.setAuthToken(mAccount, authTokenType, authToken);
			mAccountManager.setUserData(mAccount, "AccountData", intent.getStringExtra("AccountData"));

			// Sync is configured only when the account is first added; later logins only request a
			// sync below.
			SyncUtility.SetupSyncing(mAccount);
		} else {
			Log.d("ghlskippers", TAG + "> finishLogin > setPassword");
			mAccountManager.setPassword(mAccount, accountPassword);
			// A password change brings a new token and account data; an offline sign-in brings none.
			if (intent.hasExtra("AccountData")) {
				mAccountManager.setAuthToken(mAccount, mAuthTokenType, intent.getStringExtra(AccountManager.KEY_AUTHTOKEN));
				mAccountManager.setUserData(mAccount, "AccountData", intent.getStringExtra("AccountData"));
			}
		}
		Gson gson = new Gson();
		// Account data is read back from the AccountManager rather than the intent, so an offline
		// sign-in reuses what an earlier online login stored.
		AuthAccount authInfo = gson.fromJson(mAccountManager.getUserData(mAccount, "AccountData"), AuthAccount.class);
		authInfo.loadToUserData();

		// The extras go to the AccountManager caller, and setResult serves a caller that used
		// startActivityForResult.
		setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);

		startActivity(new Intent(this, LandingActivity.class));

		SyncUtility.RequestSync(mAccount);

		// Recording the login name lets the next launch preselect this account and lets
		// doLoginStuff skip straight to LandingActivity.
		UserData.setLoginName(mAccount.name);
        finish();
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		mBinding = ActivityLoginBinding.inflate(getLayoutInflater(), null, false);

		mAccountManager = AccountManager.get(getBaseContext());

		Log.d("ghlskippers", TAG + "> onCreate");

		try {
			// Opens a previously downloaded APK only when the advertised version is newer than the
			// installed one. For example, installed 41 and available 42 opens it; available 41
			// does not.
			int versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
			File myDownloadedFile = new File(getFilesDir(), getString(R.string.app_name) + ".apk");
			if (myDownloadedFile.exists() && UserData.getVersionAvailable() > versionCode)
				FileUtility.showDocument(this, myDownloadedFile);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Check for update failed", e);
		}

		// Storage, location, Bluetooth, account and Wi-Fi permissions are requested together;
		// request code 10 marks this first round for onRequestPermissionsResult.
		String[] permissions = Utility.concat(FileUtility.PERMISSIONS_STORAGE, LocationUtility.PERMISSIONS_LOCATION);
		permissions = Utility.concat(permissions, BluetoothUtility.PERMISSIONS_BLUETOOTH);
		permissions = Utility.concat(permissions, new String[] { Manifest.permission.GET_ACCOUNTS, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE });
		ActivityCompat.requestPermissions(this, permissions, 10);

		mAuthTokenType = getIntent().getStringExtra("AUTH_TYPE");
		if (mAuthTokenType == null) {
            mAuthTokenType = "Full access";
        }
		// Preselects the last logged-in account before the intent is examined; a reset link can
		// still override it in doLoginStuff.
		setAccount(UserData.getLoginName());

		setContentView(mBinding.getRoot());

		Intent intent = getIntent();
		// The launch intent goes through doLoginStuff, so a reset link that opens the app takes
		// effect at once.
		if (intent != null) {
			doLoginStuff(intent);
		} else if (mResetPassToken == null) {
			doLoginStuff(null);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("ghlskippers", TAG + "> onNewIntent");

		// An intent delivered to this running instance, such as a reset link, is handled the same
		// way as the launch intent.
		doLoginStuff(intent);
	}

	private void doLoginStuff(Intent intent) {
		Log.d("ghlskippers", TAG + "> doLoginStuff");

		// The dropdown is refreshed first so that any account the reset link or fallback selects
		// is also offered in the list.
		populateAccounts();

		// handleUrl returns true for any VIEW intent with data. Only other intents fall back to a
		// default account and may jump ahead.
		if (!handleUrl(intent)) {
			if (mAccount == null) {
                // The fallback reads ACCOUNT_NAME from the activity's original intent, not the
                // parameter, and then the last login name.
                String acctName = this.getIntent().getStringExtra("ACCOUNT_NAME");
				if (acctName == null || acctName.length() == 0) {
					acctName = UserData.getLoginName();
				}
				setAccount(acctName);
            }

			// Skips the form when a stored auth token exists for the last logged-in account and no
			// reset is pending. This screen stays underneath LandingActivity.
			if (mAccount != null && UserData.getAuthToken() != null && mAccount.name.equals(UserData.getLoginName()) && mResetPassToken == null) {
				startActivity(new Intent(this, LandingActivity.class));
            }
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		List<String> remaining = new ArrayList<>();
		// Only the first round re-asks for denied permissions; the second round uses code 11, so
		// it falls straight through to the EULA check. For example, if 2 of 12 are denied, those 2
		// are asked once more.
		if (requestCode == 10) {
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED)
					remaining.add(permissions[i]);
			}
			if (remaining.size() > 0) {
				ActivityCompat.requestPermissions(this, remaining.toArray(new String[0]), 11);
				return;
			}
		}

		// The EULA reappears after every permission round until the user presses Agree, the only
		// action that sets the flag.
		if (!UserData.getBoolThing("EULA_Shown"))
			showEula();
	}

	public void onShowEula(View view) {
		showEula();
	}

	private void showEula() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.eula_title)
				.setMessage(R.string.eula_body)
				.setPositiveButton(R.string.agree, (dialog, which) -> UserData.setThing("EULA_Shown", true))
				.show();
	}

	private void populateAccounts() {
		List<String> accounts = new ArrayList<>();

		// Without GET_ACCOUNTS the dropdown keeps whatever adapter it had, and an empty account
		// list is handled the same way.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
			Account[] autoCompleteAccounts = mAccountManager.getAccountsByType("com.zenlatix.ghlskippers");
			if (autoCompleteAccounts.length > 0) {
				for (Account autoCompleteAcc : autoCompleteAccounts) {
					accounts.add(autoCompleteAcc.name);
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, accounts);
				mBinding.txtAccountName.setAdapter(adapter);
			}
		}
	}

    private void setAccount(String accountName) {
		// mAccount changes only on an exact, case-sensitive match and is never reset here, so an
		// earlier selection survives a name that matches nothing.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
			Account[] autoCompleteAccounts = mAccountManager.getAccountsByType("com.zenlatix.ghlskippers");
			if (autoCompleteAccounts.length > 0) {
				if (accountName != null) {
					Log.d("ghlskippers", TAG + "> setAccount: " + accountName);
					for (Account autoCompleteAcc : autoCompleteAccounts) {
						if (autoCompleteAcc.name.equals(accountName))
							mAccount = autoCompleteAcc;
					}
				} else {
					Log.d("ghlskippers", TAG + "> setAccount: null");
				}
			}
		}
		// The name field and focus are updated even without the permission: a known name moves
		// focus to the password field, and null leaves focus on the name.
		if (accountName != null) {
			mBinding.txtAccountName.setText(accountName);
			if (mBinding.wrapAccountPassword.getEditText() != null)
				mBinding.wrapAccountPassword.getEditText().requestFocus();
		} else {
			mBinding.txtAccountName.requestFocus();
		}
	}

	private boolean handleUrl(Intent intent) {
		if (intent == null)
			return false;
		String action = intent.getAction();
		String data = intent.getDataString();

		if (Intent.ACTION_VIEW.equals(action) && data != null) {
			// The query part may carry a reset token, so only the part before it is logged
			Log.d("ghlskippers", TAG + "> handleUrl: " + data.split("\\?")[0]);
			Uri uri = Uri.parse(data);
			if (uri.getPath() != null && uri.getPath().contains("resetpassword")) {
				// Clearing the stored auth token stops doLoginStuff from jumping to
				// LandingActivity while a reset is in progress.
				UserData.setAuthToken(null);

				String accountName = uri.getQueryParameter("username");
				mResetPassToken = uri.getQueryParameter("token");

				mBinding.btnSignIn.setVisibility(View.GONE);
				mBinding.btnChangePassword.setVisibility(View.VISIBLE);
				mBinding.wrapPasswordConfirm.setVisibility(View.VISIBLE);
				if (mBinding.wrapAccountPassword.getEditText() != null)
					mBinding.wrapAccountPassword.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);

				mBinding.txtAccountName.setText(accountName);
				setAccount(accountName);
				Log.d(TAG, "accountName: " + accountName + " , token received: " + (mResetPassToken != null));
			} else {
				// A VIEW link that is not a reset still returns true below, so doLoginStuff skips
				// its default-account handling for it.
				hideChangePassword();
			}

		} else {
			hideChangePassword();
			Log.d(TAG, "change password: " + mBinding.btnChangePassword.getVisibility());
			return false;
		}
		return true;
	}

	private void hideChangePassword() {
		mBinding.btnSignIn.setVisibility(View.VISIBLE);
		mBinding.btnChangePassword.setVisibility(View.GONE);
		mBinding.wrapPasswordConfirm.setVisibility(View.GONE);
		if (mBinding.wrapAccountPassword.getEditText() != null)
			mBinding.wrapAccountPassword.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

		// Clearing the token puts onResume's Done-key wiring and doLoginStuff's jump-ahead back
		// into sign-in behaviour.
		mResetPassToken = null;
    }

	private void setAppIcon() {
		mBinding.appIcon.setImageResource(MyApplication.getAppIconLarge());
		MyApplication.setServerUrl();
	}

	/**
	 * Signs the account up on the server and adds it to the device.
	 */
	public void doCreateLocalProfile() {
		// Sign-up requires Wi-Fi, as reported by HttpHelper.checkWifiEnabled, and stops with a
		// snackbar before showing progress.
		if (!HttpHelper.checkWifiEnabled()) {
			Snackbar mySnackbar = Snackbar.make(mBinding.content, R.string.err_wifi, Snackbar.LENGTH_INDEFINITE);
			mySnackbar.setAction("DISMISS",null);
			DialogUtils.showSnackbarColor(mySnackbar);
			return;
		}

		showProgress(true);
		// Start authenticating...
		String accountName = mBinding.txtAccountName.getText().toString();
		// The password is hashed on the UI thread, and only the hash is sent to the server and
		// later stored as the account password.
		String accountPassword = SecurityUtility.MD5(mBinding.wrapAccountPassword.getEditText().getText().toString());

		new DoCreateLocalProfileTask(this).execute(accountName, accountPassword);
	}

	/**
	 * Checks Online Profile Auth for connected network.
	 */
	public void doServerAuth() {
		showProgress(true);
		new FinishDoServerAuthTask(this).execute();
	}

	/**
	 * Pulls Offline Profile Auth for no connected network.
	 *
	 * @return true if credentials match.
	 */
	public boolean doLocalAuth() {
		// Start authenticating...
		String accountName = mBinding.txtAccountName.getText().toString();
		// Hashing the same way as sign-up lets this compare directly with the password finishLogin
		// stored in the AccountManager.
		String accountPassword = SecurityUtility.MD5(mBinding.wrapAccountPassword.getEditText().getText().toString());
		String accountType = getIntent().getStringExtra("ACCOUNT_TYPE");

		showProgress(true);

		// The name comparison ignores case, while the password hash must match exactly. The token
		// comes from the local cache, and no AccountData extra is added, so finishLogin keeps the
		// stored data.
		if (accountName.equalsIgnoreCase(mAccount.name) && accountPassword != null && accountPassword.equals(mAccountManager.getPassword(mAccount))) {
            Bundle result = new Bundle();
			Intent intent = new Intent();

			result.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
			result.putString(AccountManager.KEY_AUTHTOKEN, mAccountManager.peekAuthToken(mAccount, mAuthTokenType));
			result.putString(AccountManager.KEY_PASSWORD, accountPassword);
            intent.putExtras(result);
            finishLogin(intent);
			return true;
        } else {
			Snackbar mySnackbar = Snackbar.make(this.findViewById(R.id.content), R.string.err_auth, Snackbar.LENGTH_INDEFINITE);
			mySnackbar.setAction("DISMISS",null);
			DialogUtils.showSnackbarColor(mySnackbar);

			showProgress(false);
			return false;
		}
    }

	/**
	 * Requests Account Password Change Email.
	 */
	public void requestPasswordChange() {
		String accountName = mBinding.txtAccountName.getText().toString();
		// The account name must look like an email address, because the reset request is addressed
		// to it.
		if (!android.util.Patterns.EMAIL_ADDRESS.matcher(accountName).matches()) {
			Snackbar mySnackbar = Snackbar.make(this.findViewById(R.id.content), R.string.err_account_name_forgot_password, Snackbar.LENGTH_INDEFINITE);
			mySnackbar.setAction("DISMISS",null);
			DialogUtils.showSnackbarColor(mySnackbar);
			return;
		}

		showProgress(true);

		new FinishRequestChangePasswordTask(this).execute(accountName);
	}
	/**
	 * The activity is held weakly, so a finished or destroyed screen can be released while the
	 * request runs; every callback checks that it is still there.
	 */
	private static class FinishRequestChangePasswordTask extends AsyncTask<String, String, String> {
		private final WeakReference<AuthenticatorActivity> activityReference;
		FinishRequestChangePasswordTask(AuthenticatorActivity context) {
			activityReference = new WeakReference<>(context);
		}

		@Override
		protected String doInBackground(String... params) {

			AuthenticatorActivity activity = activityReference.get();
			if (activity != null)
				Log.d("ghlskippers", activity.TAG + "> Started change pass");

			String accountName = params[0];

			String result;
			try {
				// On success the server's reply text is shown, and on failure the exception
				// message is shown, through the same snackbar.
				result = AccountGeneral.sServerAuthenticate.userRequestResetPassword(accountName);
			} catch (Exception e) {
				result = e.getMessage();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			AuthenticatorActivity activity = activityReference.get();
			if (activity == null)
				return;
			Snackbar mySnackbar = Snackbar.make(activity.findViewById(R.id.content), result, Snackbar.LENGTH_INDEFINITE);
			mySnackbar.setAction("DISMISS",null);
			DialogUtils.showSnackbarColor(mySnackbar);

			activity.showProgress(false);
		}
	}

	/**
	 * Changes Account Password.
	 */
	public void changePassword() {
		try {
			String accountName = mBinding.txtAccountName.getText().toString();
			if (!android.util.Patterns.EMAIL_ADDRESS.matcher(accountName).matches()) {
				Snackbar mySnackbar = Snackbar.make(this.findViewById(R.id.content), R.string.err_account_name_forgot_password, Snackbar.LENGTH_LONG);
				mySnackbar.setAction("DISMISS",null);
				DialogUtils.showSnackbarColor(mySnackbar);
				return;
			}

			if (mBinding.wrapAccountPassword.getEditText() != null && mBinding.wrapPasswordConfirm.getEditText() != null) {
				// The raw texts are compared before hashing, so a mismatch never reaches the
				// server.
				if (!mBinding.wrapAccountPassword.getEditText().getText().toString().equals(mBinding.wrapPasswordConfirm.getEditText().getText().toString())) {
					Snackbar mySnackbar = Snackbar.make(this.findViewById(R.id.content), R.string.err_change_pass_match, Snackbar.LENGTH_LONG);
					DialogUtils.showSnackbarColor(mySnackbar);
					return;
				}
			}

			showProgress(true);

			accountName = mBinding.txtAccountName.getText().toString();
			String accountPassword = SecurityUtility.MD5(mBinding.wrapAccountPassword.getEditText().getText().toString());

			// The background task reads mResetPassToken from the activity, so the reset link must
			// have been handled before this runs.
			new FinishChangePasswordTask(this).execute(accountName, accountPassword);

		} catch (SecurityException ignored) {
		}
	}
	private static class FinishChangePasswordTask extends AsyncTask<String, Integer, Intent> {
		private final WeakReference<AuthenticatorActivity> activityReference;
		FinishChangePasswordTask(AuthenticatorActivity context) {
			activityReference = new WeakReference<>(context);
		}

		@Override
		protected Intent doInBackground(String... params) {
			AuthenticatorActivity activity = activityReference.get();
			if (activity == null)
				return null;

			Log.d("ghlskippers", activity.TAG + "> Started authenticating");

			String accountName = params[0];
			String accountPassword = params[1];
			Bundle data = new Bundle();
			try {
				AuthAccount authAccount = AccountGeneral.sServerAuthenticate
						.userChangePassword(accountName, accountPassword, activity.mResetPassToken);

				data.putString("AccountData", new Gson().toJson(authAccount));
				data.putString(AccountManager.KEY_ACCOUNT_NAME, authAccount.getLoginName());
				data.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.zenlatix.ghlskippers");
				data.putString(AccountManager.KEY_AUTHTOKEN, authAccount.getAuthToken());
				data.putString(AccountManager.KEY_PASSWORD, accountPassword);

				// Marks the account for adding when the device had no account for the entered
				// name, so finishLogin creates one.
				data.putBoolean("IS_ADDING_ACCOUNT", activity.mAccount == null);
			} catch (Exception e) {
				data.putString(KEY_ERROR_MESSAGE, e.getMessage());
			}

			final Intent res = new Intent();
			res.putExtras(data);
			return res;
		}

		@Override
		protected void onPostExecute(Intent intent) {
			AuthenticatorActivity activity = activityReference.get();
			if (activity == null)
				return;
			if (intent.hasExtra(KEY_ERROR_MESSAGE)) {
				Snackbar mySnackbar = Snackbar.make(activity.findViewById(R.id.content), intent.getStringExtra(KEY_ERROR_MESSAGE), Snackbar.LENGTH_INDEFINITE);
				mySnackbar.setAction("DISMISS",null);
				DialogUtils.showSnackbarColor(mySnackbar);

				activity.showProgress(false);
			} else {
				// Selects the device account named by the server before finishLogin, so an
				// existing account is updated rather than mAccount being left pointing elsewhere.
				activity.setAccount(intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
				activity.finishLogin(intent);
			}
		}
	}

	/**
	 * Shows the progress UI and hides the login form, or the other way round.
	 */
	private void showProgress(final boolean show) {
		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		// Each view gets its target visibility at once and again when its fade ends, so the final
		// state holds whatever the animation does.
		mBinding.loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
		mBinding.loginForm.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mBinding.loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
			}
		});

		mBinding.loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
		mBinding.loginProgress.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mBinding.loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}
	/**
	 * Signs the typed name and hash up on the server; success always marks the account for adding,
	 * and failure only shows the error and restores the form.
	 */
	private static class DoCreateLocalProfileTask extends AsyncTask<String, String, Intent> {
		private final WeakReference<AuthenticatorActivity> activityReference;
		DoCreateLocalProfileTask(AuthenticatorActivity context) {
			activityReference = new WeakReference<>(context);
		}

		@Override
		protected Intent doInBackground(String... params) {
			AuthenticatorActivity activity = activityReference.get();
			if (activity == null)
				return null;

			Log.d("ghlskippers", activity.TAG + "> Started authenticating");

			String accountName = params[0];
			String accountPassword = params[1];
			Bundle data = new Bundle();
			try {
				AuthAccount authAccount = AccountGeneral.sServerAuthenticate
						.userSignUp(accountName, accountPassword, activity.mAuthTokenType);

				data.putString("AccountData", new Gson().toJson(authAccount));
				data.putString(AccountManager.KEY_ACCOUNT_NAME, authAccount.getLoginName());
				data.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.zenlatix.ghlskippers");
				data.putString(AccountManager.KEY_AUTHTOKEN, authAccount.getAuthToken());
				data.putString(AccountManager.KEY_PASSWORD, accountPassword);

				data.putBoolean("IS_ADDING_ACCOUNT", true);
			} catch (Exception e) {
				data.putString(KEY_ERROR_MESSAGE, e.getMessage());
			}

			final Intent res = new Intent();
			res.putExtras(data);

			return res;
		}

		@Override
		protected void onPostExecute(Intent intent) {
			AuthenticatorActivity activity = activityReference.get();
			if (activity == null)
				return;
			if (intent.hasExtra(KEY_ERROR_MESSAGE)) {
				Snackbar mySnackbar = Snackbar.make(activity.findViewById(R.id.content), intent.getStringExtra(KEY_ERROR_MESSAGE), Snackbar.LENGTH_INDEFINITE);
				mySnackbar.setAction("DISMISS",null);
				DialogUtils.showSnackbarColor(mySnackbar);

				activity.showProgress(false);
			} else {
				activity.finishLogin(intent);
			}
		}
	}

	private static class DoCheckAuthTask extends AsyncTask<String, String, Boolean> {
		private final WeakReference<AuthenticatorActivity> activityReference;

		DoCheckAuthTask(AuthenticatorActivity context) {
			activityReference = new WeakReference<>(context);
		}

		/**
		 * Counts as online only if Wi-Fi is enabled and a DNS lookup of google.com succeeds; any
		 * exception counts as offline. For example, Wi-Fi off leads to doLocalAuth.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				if (!HttpHelper.checkWifiEnabled())
                    return false;
				String ipAddr = InetAddress.getByName("google.com").toString();
				return !ipAddr.equals("");
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean hasNetwork) {
			AuthenticatorActivity activity = activityReference.get();
			if (activity == null)
				return;
			if (hasNetwork) {
				activity.doServerAuth();
			} else {
				activity.doLocalAuth();
			}
		}
	}
	private static class FinishDoServerAuthTask extends AsyncTask<String, String, Boolean> {
		private final WeakReference<AuthenticatorActivity> activityReference;

		FinishDoServerAuthTask(AuthenticatorActivity context) {
			activityReference = new WeakReference<>(context);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			AuthenticatorActivity activity = activityReference.get();
			if (activity == null)
				return false;

			Log.d("ghlskippers", activity.TAG + "> Started Checking Auth");

			boolean hasAuth = false;
			try {
				// Uses the cached token only, so an account without one sends a request with no
				// valid token and does not count as authorised.
				String authToken = activity.mAccountManager.peekAuthToken(activity.mAccount
                        , activity.mAuthTokenType);

				Uri.Builder builder = HttpHelper.buildUrl("/checkAuth");

				HttpRequest getReq = new HttpRequest(builder.build(), null, null, authToken);
				HttpResult getResp = HttpHelper.runQuery(getReq);
				if (getResp.isGoodResponse()) {
					hasAuth = true;
				} else if (getResp.isAuthError()) {
					// A token the server rejects is invalidated so it is not peeked again, and
					// hasAuth stays false.
					activity.mAccountManager.invalidateAuthToken("com.zenlatix.ghlskippers", authToken);
				}

            } catch (Exception e) {
				Log.e("CheckAuth", "Auth Failed", e);
            }
			Log.i("CheckAuth", "Auth Success");
			return hasAuth;
        }

		@Override
        protected void onPostExecute(Boolean hasAuth) {
			AuthenticatorActivity activity = activityReference.get();
			if (activity == null)
				return;
			// A valid token still requires the local password check, and a failed check falls back
			// to signing up on the server with the typed credentials.
			if (hasAuth)
				activity.doLocalAuth();
			else
				activity.doCreateLocalProfile();
        }
	}
}
