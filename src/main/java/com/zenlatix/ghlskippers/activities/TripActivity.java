/*
 * Shows one trip's detail screen and routes the user to its sub-screens, dialogs and transfer
 * options. onCreate hides the content behind a progress indicator, applies role-based visibility
 * from UserData and starts an asynchronous LoadTripTask for the uid in the intent. mTrip is public
 * and never assigned in this class, yet nearly every handler dereferences it, so those handlers
 * need it set before they run. Child screens are started for a result under the request codes
 * below and handled in onActivityResult. Dialog handlers share mCurrentDialog, and each action
 * dismisses and clears it before doing its work.
 */
package com.zenlatix.ghlskippers.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenlatix.amrbase.businessobjects.EntityForm;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.businessobjects.ImportList;
import com.zenlatix.amrbase.businessobjects.ListItem;
import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.amrbase.businessobjects.ValidationItem;
import com.zenlatix.amrbase.ui.controls.CustomAutoCompleteTextView;
import com.zenlatix.amrbase.utility.Cache;
import com.zenlatix.amrbase.utility.DialogUtils;
import com.zenlatix.amrbase.utility.Utility;
import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.bluetooth.BluetoothChat;
import com.zenlatix.ghlskippers.businessobjects.Hail;
import com.zenlatix.ghlskippers.businessobjects.SetHaul;
import com.zenlatix.ghlskippers.businessobjects.TaggedFish;
import com.zenlatix.ghlskippers.businessobjects.Trip;
import com.zenlatix.ghlskippers.fragments.GearFragment;
import com.zenlatix.ghlskippers.fragments.SetHaulFragment;
import com.zenlatix.ghlskippers.sync.LoadTripTask;
import com.zenlatix.ghlskippers.tasks.TripExportAsyncTask;
import com.zenlatix.ghlskippers.utilities.UploadUtility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TripActivity extends AppCompatActivity implements SetHaulFragment.OnSetHaulListInteractionListener, EntityForm.IIEntitySavingListener {
    public static final String TAG = "TripActivity";

    /**
     * The same key serves as the incoming intent extra, the saved-state key and the extra on
     * intents sent to the report, map and result receivers. PARAM_TRIP_FILE carries the index of
     * the chosen backup file.
     */
    public static final String PARAM_TRIP_UID = "TripUid";
    public static final String PARAM_TRIP_FILE = "FileNum";
    /**
     * These are request codes for startActivityForResult and are dispatched in onActivityResult.
     * HAIL is only handled there, where it refreshes the entity form.
     */
    public static final int EDIT_SET_HAUL = 1;
    public static final int BT_TRANSFER_TRIP = 2;
    public static final int HAIL = 3;
    /**
     * While false, both hail dialogs hide their section_ehail view.
     */
    public static final boolean EHAIL_ENABLED = false;
    /**
     * This shares the value 1 with EDIT_SET_HAUL without conflict, because permission results
     * arrive through onRequestPermissionsResult, not onActivityResult.
     */
    private static final int REQUEST_BLUETOOTH_PERMISSION = 1;

    /**
     * This is the trip being displayed and edited, shared by every handler below.
     */
    public Trip mTrip;
    /**
     * This is the one dialog opened by the validation, share, recover, email and tagged-fish
     * handlers. It is nulled after dismissal so a later handler does not dismiss it twice.
     */
    AlertDialog mCurrentDialog;
    /**
     * This holds the last set/haul removed through a delete result so the snackbar's Undo can put
     * it back. It is cleared on restore, so a second Undo tap does nothing.
     */
    IEntity mRemovedItem;
    public EntityForm mEntityForm;

    public TripActivity() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: Start");
        setContentView(R.layout.activity_trip);
        MyApplication.SetupActionBarBase(this);

        // The controls and content stay hidden, with the progress view showing, while the trip
        // loads.
        findViewById(R.id.section_control).setVisibility(View.GONE);
        findViewById(R.id.content_scroll).setVisibility(View.GONE);
        findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
        // The map button is for skippers and at-sea observers, and the IPHC section is for IPHC
        // users. At-sea observers get the skipper section but lose the fin, tab number and crew
        // count fields.
        findViewById(R.id.btn_map).setVisibility(UserData.isSkipper() || UserData.isAtSeaObserver() ? View.VISIBLE : View.GONE);
        findViewById(R.id.section_iphc).setVisibility(UserData.isIphc() ? View.VISIBLE : View.GONE);
        findViewById(R.id.section_skipper).setVisibility(UserData.isAtSeaObserver() ? View.VISIBLE : View.GONE);
        findViewById(R.id.txt_fin).setVisibility(UserData.isAtSeaObserver() ? View.GONE : View.VISIBLE);
        findViewById(R.id.txt_tab_nums).setVisibility(UserData.isAtSeaObserver() ? View.GONE : View.VISIBLE);
        findViewById(R.id.txt_num_crew).setVisibility(!UserData.isAtSeaObserver() ? View.VISIBLE : View.GONE);

        // Load the trip passed in the intent.
        String tripUid = (String) getIntent().getSerializableExtra(PARAM_TRIP_UID);
        // loadTrip only starts a task, so onCreate returns before any trip is available.
        loadTrip(tripUid);

        Log.d(TAG, "onCreate: Finish");
    }

    private void loadTrip(final String tripUid) {
        new LoadTripTask(this).execute(tripUid);
    }

    /**
     * This toggles the header edit section and sets the button icon to expand when the section is
     * hidden and collapse when it is shown. onRestoreInstanceState calls it with a null view, so
     * it must not use its argument.
     */
    public void onToggleSectionEditable(View view) {
        final View headerEdit = findViewById(R.id.section_header_edit);

        final FloatingActionButton fab = findViewById(R.id.fab_toggle_hidden_section);
        if (headerEdit.getVisibility() == View.VISIBLE) {
            fab.setImageResource(R.drawable.ic_arrow_expand);
            headerEdit.setVisibility(View.GONE);
        } else {
            fab.setImageResource(R.drawable.ic_arrow_collapse);
            headerEdit.setVisibility(View.VISIBLE);
        }
    }

    public void onSectionControlClicked(View view) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The value is true when the header section is not visible, whether it was collapsed by
        // the user or not yet shown.
        outState.putBoolean("HeaderHidden", (findViewById(R.id.section_header_edit).getVisibility() != View.VISIBLE));
        // The trip uid is saved so that onRestoreInstanceState can reload the same trip. While the
        // trip still loads there is none yet, and onCreate loads it again from the intent.
        if (mTrip != null)
            outState.putString(PARAM_TRIP_UID, mTrip.getUid());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState.getBoolean("HeaderHidden", false)) {
            // Check to see that the header is showing, and to hide it.
            if (findViewById(R.id.section_header_edit).getVisibility() == View.VISIBLE) {
                onToggleSectionEditable(null);
            }
        }

        // Reload the saved trip.
        String tripUid = savedInstanceState.getString(PARAM_TRIP_UID, null);
        // This load runs alongside the one onCreate starts from the intent. A uid is present only
        // if a trip had finished loading before the state was saved.
        if (tripUid != null) {
            loadTrip(tripUid);
        }

    }

    /**
     * Opens SetHaulActivity for one set/haul by uid. Adds, list taps, validation item taps and
     * tagged-fish item taps all come through here.
     */
    private void showSetHaulEdit(SetHaul haul) {
        Intent intent = new Intent(this, SetHaulActivity.class);
        intent.putExtra("SetHaulUid", haul.getUid());
        startActivityForResult(intent, EDIT_SET_HAUL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case BT_TRANSFER_TRIP:
                // The activity finishes once the Bluetooth screen reports that the trip was sent.
                if (resultCode == BluetoothChat.RESULT_TRIP_SENT)
                    finish();
                break;
            case HAIL:
                if (mEntityForm != null)
                    mEntityForm.notifyDataSetChanged();
                break;
            case EDIT_SET_HAUL:
                // On a delete result, the returned intent carries the set/haul uid. The item is
                // removed from the trip's list, the trip is updated, and an indefinite snackbar
                // offers Undo until it is dismissed.
                if (resultCode == SetHaulActivity.RESULT_DELETE_SET_HAUL) {
                    String uid = intent.getStringExtra("SetHaulUid");
                    SetHaul setHaul = mTrip.getSetHaul(uid);
                    mRemovedItem = setHaul;
                    mTrip.getSetHauls().remove(setHaul);
                    mTrip.update();

                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.content), setHaul.getDisplay() + " removed.", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Undo", view -> {
                                if (mRemovedItem != null) {
                                    // Undo adds the set/haul back to the trip's list and re-sorts
                                    // the fragment.
                                    mTrip.getSetHauls().add((SetHaul) mRemovedItem);
                                    mRemovedItem = null;
                                    ((SetHaulFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_set_haul)).sort();
                                }
                            });
                    DialogUtils.showSnackbarColor(snackbar);
                }
                ((SetHaulFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_set_haul)).sort();
                ((GearFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_gear)).setData(mTrip);

                break;
        }
    }

    public void showHailOutEdit(View view) {
        showHailOutEditDialog(null);
    }

    /**
     * Opens the hail-out dialog, which edits mTrip. When a Hail is given, it fills hail-out 1 and
     * 2 only where they are still 0, so numbers already entered are kept. showHailOutEdit passes
     * null, so nothing is filled from that path.
     */
    private void showHailOutEditDialog(final Hail hail) {
        final AlertDialog dlg = DialogUtils.showInfo(this, mTrip, mTrip, true, false, Cache.getString(R.string.hail_outs), R.layout.dialog_hail_out, null);
        if (hail != null) {
            if (mTrip.getHailOut1() == 0) mTrip.setHailOut1(hail.getHailOutNumber());
            if (mTrip.getHailOut2() == 0) mTrip.setHailOut2(hail.getHailComboNumber());
        }

        View view = dlg.findViewById(R.id.section_ehail);
        if (view != null)
            view.setVisibility( EHAIL_ENABLED ?View.VISIBLE : View.GONE );
    }

    public void showHailInEdit(View view) {
        showHailInEditDialog(null);
    }

    /**
     * Works like the hail-out dialog, but for the two hail-in numbers.
     */
    public void showHailInEditDialog(Hail hail) {
        final AlertDialog dlg = DialogUtils.showInfo(this, mTrip, mTrip, true, false, Cache.getString(R.string.hail_ins),
                R.layout.dialog_hail_in, null);
        if (hail != null) {
            if (mTrip.getHailIn1() == 0) mTrip.setHailIn1(hail.getHailInNumber());
            if (mTrip.getHailIn2() == 0) mTrip.setHailIn2(hail.getHailComboNumber());
        }

        View view = dlg.findViewById(R.id.section_ehail);
        if (view != null)
            view.setVisibility( EHAIL_ENABLED ?View.VISIBLE : View.GONE);
    }

    public void showTabNumberEdit(View view) {
        DialogUtils.showInfo(this, mTrip, mTrip, true, false, Cache.getString(R.string.tab_nums),
                R.layout.dialog_tab_number, null);
    }

    @Override
    public void onSetHaulAdd(SetHaul setHaul) {
        showSetHaulEdit(setHaul);
    }

    @Override
    public void onSetHaulListInteraction(SetHaul setHaul) {
        showSetHaulEdit(setHaul);
    }

    public void onShowValidations(View view) {
        // Errors come from validate() and warnings from warnings(). A tapped item tied to a
        // SetHaul opens that set/haul, and any tap closes the dialog.
        mCurrentDialog = DialogUtils.onShowValidations(this, mTrip.validate(), mTrip.warnings(), validationItem -> {
            if (validationItem.getContextEntity() instanceof SetHaul) {
                showSetHaulEdit((SetHaul) validationItem.getContextEntity());
            }
            if (mCurrentDialog != null) {
                mCurrentDialog.dismiss();
                mCurrentDialog = null;
            }
        });
    }

    public void onShowSendOptions(View view) {
        mCurrentDialog = DialogUtils.showLayout(this, "Share Trip", R.layout.dialog_share_trip);
        TextView txtSubmitToServer = mCurrentDialog.findViewById(R.id.txt_submit_to_server);
        TextView txtExport = mCurrentDialog.findViewById(R.id.txt_export);
        TextView txtEmail = mCurrentDialog.findViewById(R.id.txt_email);
        TextView txtValidations = mCurrentDialog.findViewById(R.id.title_validation_errors);
        LinearLayout wrapSubmit = mCurrentDialog.findViewById(R.id.wrap_submit);

        // IPHC users see only Export, and all other users see Submit and Email instead.
        if (txtSubmitToServer != null)
            txtSubmitToServer.setVisibility( UserData.isIphc() ? View.GONE : View.VISIBLE);
        if (txtExport != null)
            txtExport.setVisibility( UserData.isIphc() ? View.VISIBLE : View.GONE);
        if (txtEmail != null)
            txtEmail.setVisibility( UserData.isIphc() ? View.GONE : View.VISIBLE);

        // For example, an unlocked trip with errors, opened by a non-IPHC user who is not a
        // validator, loses the submit section. A locked trip, a trip without errors, or an IPHC
        // user hides the validation-error title instead.
        if (mTrip.hasErrors() && !mTrip.isLocked() && !UserData.isIphc()) {
            if (!UserData.isValidator() && wrapSubmit != null)
                wrapSubmit.setVisibility(View.GONE);
        } else if (txtValidations != null) {
            txtValidations.setVisibility(View.GONE);
        }
    }

    public void onSubmitTrip(View view) {
        if (mCurrentDialog != null) {
            mCurrentDialog.dismiss();
            mCurrentDialog = null;
        }
        // The empty string is the address argument, since a submit sends no email.
        UploadUtility.SendTripToServer(mTrip, UploadUtility.ACTION_SUBMIT, "", this, UserData.getAuthToken());
    }

    public void onExport(View view) {
        if (mCurrentDialog != null) {
            mCurrentDialog.dismiss();
            mCurrentDialog = null;
        }
        // The export runs as an asynchronous task, keyed by the trip uid.
        new TripExportAsyncTask(this).execute(mTrip.getUid());
    }

    // Recover the trip from one of its backup files.
    public void onRecoverTrip(View view) {
        if (mCurrentDialog != null) {
            mCurrentDialog.dismiss();
            mCurrentDialog = null;
        }

        // The first dialog lists the trip's backup file names, and picking one opens a second
        // dialog to confirm. On OK, the activity returns result code 13 with the trip uid and the
        // picked index, then finishes. It does not restore anything itself.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.recover_trip)
                .setNegativeButton(android.R.string.cancel, null);

        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.select_dialog_item);
        arrayAdapter.addAll(mTrip.getBackupFileNames());

        builder.setAdapter(arrayAdapter, (dialog, which) -> {
            mCurrentDialog = new AlertDialog.Builder(TripActivity.this)
                    .setTitle(R.string.recover_trip)
                    .setMessage(R.string.recover_trip_confirm)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                        Intent intent = new Intent();
                        intent.putExtra(PARAM_TRIP_UID, mTrip.getUid());
                        intent.putExtra(PARAM_TRIP_FILE, which);
                        setResult(13, intent);
                        finish();
                    })
                    .create();
            mCurrentDialog.show();
        });
        // mCurrentDialog first holds this list dialog and is replaced by the confirmation dialog
        // once an item is picked.
        mCurrentDialog = builder.create();
        mCurrentDialog.show();

    }

    public void onEmailTrip(View view) {
        if (mCurrentDialog != null) {
            mCurrentDialog.dismiss();
            mCurrentDialog = null;
        }
        View layout = getLayoutInflater().inflate(R.layout.dialog_email_trip, null);


        // The positive button is created without a listener and given one after show(), because
        // getButton only returns a button after show(). A listener set this way does not dismiss
        // the dialog by itself, so an empty address can keep the dialog open with an error.
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(layout)
                .setPositiveButton(R.string.email, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        mCurrentDialog = alertDialog;
        alertDialog.show();

        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            CustomAutoCompleteTextView textView = alertDialog.findViewById(R.id.txt_email);
            RadioButton btnDetailed = alertDialog.findViewById(R.id.rdo_detailed);
            RadioButton btnCatch = alertDialog.findViewById(R.id.rdo_catch);

            String address = textView.getText().toString();
            if (address.length() > 0) {
                // An address not yet in the saved Email list is added, saved and recached, so
                // later dialogs have it.
                ListItem item = ListItem.get(MyApplication.ListItemInfos.Email.getType(), address);
                if (item == null) {
                    ImportList list = new ImportList(MyApplication.ListItemInfos.Email.getType());
                    list.load();
                    list.add(new ListItem(MyApplication.ListItemInfos.Email.getType(), address, address));
                    list.saveToInternal();
                    list.recacheList();
                }
                // The catch radio button selects the basic email action, and any other choice
                // sends the detailed one.
                UploadUtility.SendTripToServer(mTrip, btnCatch.isChecked() ? UploadUtility.ACTION_EMAIL_BASIC : UploadUtility.ACTION_EMAIL, address, TripActivity.this, UserData.getAuthToken());
                alertDialog.cancel();
            } else {
                textView.setError(getText(R.string.emailrequired));
            }
        });

        // Remove deletes the typed address from the saved Email list and then clears and
        // repopulates the field's suggestions.
        Button btnRemove = alertDialog.findViewById(R.id.but_remove);
        if (btnRemove != null)
            btnRemove.setOnClickListener(v -> {
                CustomAutoCompleteTextView textView = alertDialog.findViewById(R.id.txt_email);
                String address = textView.getText().toString();
                ImportList list = new ImportList(MyApplication.ListItemInfos.Email.getType());
                list.load();
                list.remove(new ListItem(MyApplication.ListItemInfos.Email.getType(), address, address));
                list.saveToInternal();
                list.recacheList();
                textView.clearList();
                textView.populateList();
            });
    }


    public void onShowReport(View view) {
        Intent intent = new Intent(this, TripReportActivity.class);
        intent.putExtra(PARAM_TRIP_UID, mTrip.getUid());
        startActivity(intent);
    }

    public void onShowTaggedFish(View view) {
        List<ValidationItem> items = new ArrayList<>();
        for (SetHaul set : mTrip.getSetHauls()) {
            String setHaulLabel = set.getDisplay();
            // Each set/haul label gets the first date set among haul end, haul start and set
            // start, where a date that is not after epoch 0 counts as unset. For example, with an
            // unset haul end and a set haul start, the haul start date is used.
            if (set.getHaulEndDate().after(new Date(0)))
                setHaulLabel += " - " + Utility.getSimpleDate(set.getHaulEndDate());
            else if (set.getHaulStartDate().after(new Date(0)))
                setHaulLabel += " - " + Utility.getSimpleDate(set.getHaulStartDate());
            else if (set.getSetStartDate().after(new Date(0)))
                setHaulLabel += " - " + Utility.getSimpleDate(set.getSetStartDate());
            // There is one entry per tagged fish, and each points back to its set/haul so a tap
            // can open it.
            for (TaggedFish fish : set.getTaggedFishes()) {
                items.add(new ValidationItem(set, "", fish.getDisplay(), setHaulLabel));
            }
        }
        // Reversing puts the tagged fish of the last set/haul in trip order first.
        Collections.reverse(items);
        // This reuses the validations dialog with no errors, lists the fish as warnings and
        // renames the warnings title.
        mCurrentDialog = DialogUtils.onShowValidations(this, null, items, validationItem -> {
            if (validationItem.getContextEntity() instanceof SetHaul) {
                showSetHaulEdit((SetHaul) validationItem.getContextEntity());
            }
            if (mCurrentDialog != null) {
                mCurrentDialog.dismiss();
                mCurrentDialog = null;
            }
        });
        TextView textView = mCurrentDialog.findViewById(R.id.title_warnings);
        if (textView != null)
            textView.setText(R.string.tagged_fish);
    }

    public void onShowMap(View view) {
        Intent intent = new Intent(this, MapsActivity.class);
        intent.putExtra(PARAM_TRIP_UID, mTrip.getUid());
        startActivity(intent);
    }

    public void onKeyboardToggle(View view) {
        DialogUtils.hideKeyboard(this);
    }


    public void onTripDelete(View view) {
        tryTripDelete(0);
    }

    /**
     * The delete confirmation is shown three times. A positive answer at tries 0 and 1 asks again,
     * and only the third, at tries 2, returns result 10 with the trip uid and finishes. Any other
     * button ends the chain without deleting.
     */
    private void tryTripDelete(final int tries) {
        DialogUtils.showDelete(this, mTrip, (dialogInterface, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (tries < 2) {
                    tryTripDelete(tries + 1);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(PARAM_TRIP_UID, mTrip.getUid());
                    setResult(10, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onSaving(IEntity entity) {
        // The shown count adds errors to warnings. For example, 2 errors and 3 warnings show 5
        // with the octagon icon, while 0 errors and 3 warnings show 3 with the plain alert icon. A
        // null entity gives 0 and hides both views.
        int validations = 0;
        int warnings = 0;
        if (entity != null) {
            validations = entity.validate().size();
            warnings = entity.warnings().size() + validations;
        }
        ImageButton btnTagTracking = findViewById(R.id.btn_validations);
        TextView txtValidationCount = findViewById(R.id.count_validations);
        btnTagTracking.setVisibility(warnings > 0 ? View.VISIBLE : View.GONE);
        btnTagTracking.setBackgroundResource(validations > 0 ? R.drawable.ic_alert_octagon : R.drawable.ic_alert);
        txtValidationCount.setVisibility(warnings > 0 ? View.VISIBLE : View.GONE);
        txtValidationCount.setText(String.valueOf(warnings));

        // update Tagging Status
        btnTagTracking = findViewById(R.id.btn_tag);

        int tagCnt = 0;
        if (entity != null) {
            // A non-null entity is cast to Trip, so this listener expects trip saves only.
            for (SetHaul set : ((Trip) entity).getSetHauls())
                tagCnt += set.getTaggedFishes().size();
        }
        // The tag button appears only when at least one set/haul has a tagged fish.
        btnTagTracking.setVisibility(tagCnt > 0 ? View.VISIBLE : View.GONE);
    }

    public void onTransferTrip(View v) {
        if (mCurrentDialog != null) {
            mCurrentDialog.dismiss();
            mCurrentDialog = null;
        }

        // Bluetooth and Bluetooth scan permissions are required for bluetooth transfer on Android 12+ devices
        int bluetoothPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
        int nearbyDevicesPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
        // On R and earlier the permission results are ignored and the transfer starts at once.
        if((bluetoothPermission == PackageManager.PERMISSION_GRANTED && nearbyDevicesPermission == PackageManager.PERMISSION_GRANTED)
                || Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            Intent intent = new Intent(this, BluetoothChat.class);
            intent.putExtra("ACT_AS_SERVER", false);
            // The result comes back under BT_TRANSFER_TRIP, and onActivityResult finishes this
            // screen once the trip is sent.
            this.startActivityForResult(intent, BT_TRANSFER_TRIP);
        } else {
            // Request BLUETOOTH_CONNECT and BLUETOOTH_SCAN permissions
            String[] permissions = { Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
            ActivityCompat.requestPermissions(TripActivity.this, permissions, REQUEST_BLUETOOTH_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_BLUETOOTH_PERMISSION) {
            // The permissions were requested in the order connect, then scan, so indexes 0 and 1
            // match that order. Both must be granted, and any other outcome shows the settings
            // snackbar.
            if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                Intent intent = new Intent(this, BluetoothChat.class);
                intent.putExtra("ACT_AS_SERVER", false);
                this.startActivityForResult(intent, BT_TRANSFER_TRIP);
            } else {
                // Show snackbar message
                final Snackbar snackbar = Snackbar.make(findViewById(R.id.content),
                   "Requires Nearby Devices permissions. Enable in device settings.", Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }
    }
}
