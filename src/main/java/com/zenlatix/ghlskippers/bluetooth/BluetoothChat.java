/*
 * Runs one of two flows, chosen in onCreate by an intent extra. Sending lists bonded and
 * discovered devices, and on a tap hands the trip XML it has already built to a worker thread.
 * Receiving starts a worker thread that listens, reads one trip and saves it. Each worker keeps
 * its sockets in the volatile fields, so that onDestroy on the main thread can close them and end
 * a blocked connect, accept or read. Workers report back through runOnUiThread, where onTripSent
 * or onTripReceived set the result and finish. If Bluetooth is missing or off, neither flow
 * starts.
 */
package com.zenlatix.ghlskippers.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.amrbase.adapters.DividerItemDecoration;
import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.adapters.DeviceAdapter;
import com.zenlatix.ghlskippers.businessobjects.Trip;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/**
 * Moves one trip between two devices over Bluetooth RFCOMM. Started with ACT_AS_SERVER false it
 * lists the devices and sends the current trip to the one chosen; with ACT_AS_SERVER true it waits
 * for a trip and saves it.
 * The trip goes as its XML in UTF-8 after a four-byte length (DataOutputStream.writeInt). The
 * receiver answers one byte once the trip is saved, and only then does the sender close the
 * connection and return RESULT_TRIP_SENT.
 */
public class BluetoothChat extends AppCompatActivity {
    public static final String TAG = "BluetoothChat";

    /**
     * Intent extra that picks the flow; when it is absent the screen sends.
     */
    public static final String PARAM_ACT_AS_SERVER = "ACT_AS_SERVER";
    /**
     * Key of the received trip's uid in the result intent.
     */
    public static final String PARAM_TRIP_UID = "TripUid";
    /**
     * TripActivity closes on this result.
     */
    public static final int RESULT_TRIP_SENT = 6;
    /**
     * The service both ends of the transfer use.
     */
    public static final UUID TRIP_TRANSFER_UUID = UUID.fromString("a5ae64c2-8267-4aba-a846-4225bb16b8b3");
    /**
     * The single byte the receiver writes after saving. The sender compares what it reads against
     * this value, so any other byte, or end of stream, counts as failure.
     */
    private static final int TRIP_SAVED = 1;

    private BluetoothAdapter mAdapter;
    /**
     * Created only in the sending flow. onDestroy takes a non-null value as the sign that the
     * discovery receiver was registered.
     */
    private DeviceAdapter mDeviceAdapter;
    /**
     * Volatile because worker threads assign these sockets and onDestroy reads them on the main
     * thread.
     */
    private volatile BluetoothServerSocket mServerSocket;
    private volatile BluetoothSocket mSocket;
    private TextView mTxtStatus;
    private View mProgress;
    private RecyclerView mList;

    /**
     * Devices found by discovery are shown as active; bonded devices not yet found stay dimmed.
     */
    private final BroadcastReceiver mFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra can be absent, so a null device is ignored.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                showFound(device);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes without setting a result, so the caller sees a cancel.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_chat);
        MyApplication.SetupActionBarBase(this);

        mTxtStatus = findViewById(R.id.txt_status);
        mProgress = findViewById(R.id.progress);
        mList = findViewById(R.id.list);

        boolean actAsServer = getIntent().getBooleanExtra(PARAM_ACT_AS_SERVER, false);
        setTitle(actAsServer ? R.string.bt_receive_title : R.string.bt_send_title);

        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or with Bluetooth off, the screen only shows a message. mDeviceAdapter
        // and both sockets stay null, so onDestroy unregisters and closes nothing.
        if (mAdapter == null || !mAdapter.isEnabled()) {
            mTxtStatus.setText(R.string.bt_not_available);
            mList.setVisibility(View.GONE);
            return;
        }

        if (actAsServer) {
            receiveTrip();
        } else {
            listDevices();
        }
    }

    @Override
    protected void onDestroy() {
        // Only the sending flow registered the receiver, and unregistering a receiver that was
        // never registered throws.
        if (mDeviceAdapter != null) {
            unregisterReceiver(mFoundReceiver);
            mAdapter.cancelDiscovery();
        }
        // Closing the sockets ends a transfer that is still waiting.
        close(mServerSocket);
        close(mSocket);
        super.onDestroy();
    }

    // region Send

    private void listDevices() {
        // A tap passes the row position and its device to sendTrip.
        mDeviceAdapter = new DeviceAdapter((position, device) -> sendTrip(position, device.mBluetoothDevice));
        // Bonded devices are listed before discovery starts, so a paired device can be chosen at
        // once.
        for (BluetoothDevice device : mAdapter.getBondedDevices()) {
            mDeviceAdapter.add(device);
        }

        mList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mList.setAdapter(mDeviceAdapter);
        mList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mTxtStatus.setText(R.string.bt_choose_device);

        // The receiver is registered before discovery starts so that no ACTION_FOUND broadcast is
        // missed.
        registerReceiver(mFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        mAdapter.startDiscovery();
    }

    /**
     * A device already in the list, such as a bonded one, is marked active and redrawn in place.
     * An unknown device is appended as active and reported at the last position. A repeat report
     * of the same device takes the first branch, so it is not listed twice.
     */
    private void showFound(BluetoothDevice device) {
        List<DeviceAdapter.DisplayDevice> devices = mDeviceAdapter.getDataSet();
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).mBluetoothDevice.equals(device)) {
                devices.get(i).mIsActive = true;
                mDeviceAdapter.notifyItemChanged(i);
                return;
            }
        }
        mDeviceAdapter.add(device, true);
        mDeviceAdapter.notifyItemInserted(devices.size() - 1);
    }

    private void sendTrip(int position, BluetoothDevice device) {
        // Discovery slows a connection down, and the list is no longer needed.
        mAdapter.cancelDiscovery();
        final BluetoothItem item = new BluetoothItem(position, device, device.getBondState() == BluetoothDevice.BOND_BONDED);
        // The trip is serialized on the main thread; the worker only sends the finished string.
        final String xml = MyApplication.getCurrentTrip().serialize();

        mList.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        // Shows the device name, or its address when the name is null.
        mTxtStatus.setText(getString(R.string.bt_connecting, item.getName() != null ? item.getName() : item.getAddress()));

        new Thread(() -> {
            boolean sent = false;
            try {
                mSocket = item.createSocket(TRIP_TRANSFER_UUID);
                mSocket.connect();
                writeTrip(mSocket.getOutputStream(), xml);
                // read() blocks until the receiver answers. It returns -1 if the receiver closes
                // without answering, as it does when the trip did not parse, and sent then stays
                // false.
                sent = mSocket.getInputStream().read() == TRIP_SAVED;
            } catch (IOException e) {
                Log.e(TAG, "Send failed", e);
            } finally {
                // Runs on success and on failure. mSocket may still be null if creating it threw,
                // and close allows null.
                close(mSocket);
            }
            final boolean wasSent = sent;
            // Views may be touched only on the main thread.
            runOnUiThread(() -> onTripSent(wasSent));
        }).start();
    }

    private void onTripSent(boolean sent) {
        mProgress.setVisibility(View.GONE);
        if (sent) {
            Toast.makeText(this, R.string.bt_trip_sent, Toast.LENGTH_LONG).show();
            setResult(RESULT_TRIP_SENT);
            finish();
        } else {
            // The list stays for another try.
            mTxtStatus.setText(R.string.bt_send_failed);
            mList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: a 7-byte XML goes out as 00 00 00 07 (writeInt is big-endian) followed by the 7
     * bytes, which readTrip reads back as length and then body. The stream is flushed but not
     * closed, because closing it would close the socket's output stream before the answer byte can
     * be read.
     */
    private static void writeTrip(OutputStream output, String xml) throws IOException {
        // The length counts UTF-8 bytes, not chars: "<t>é</t>" is 8 chars but 9 bytes.
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(output);
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }

    // endregion

    // region Receive

    private void receiveTrip() {
        mList.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        // Shows this adapter's own name, which is what the sender picks in its list.
        mTxtStatus.setText(getString(R.string.bt_waiting, mAdapter.getName()));

        new Thread(() -> {
            Trip trip = null;
            try {
                // Advertises the service under the app's name and the shared UUID. Assigning the
                // field lets onDestroy close it, which ends the blocking accept below with an
                // IOException.
                mServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(getString(R.string.app_name), TRIP_TRANSFER_UUID);
                mSocket = mServerSocket.accept();
                // One trip at a time: no other device is taken while this one sends.
                close(mServerSocket);
                final BluetoothDevice device = mSocket.getRemoteDevice();
                runOnUiThread(() -> mTxtStatus.setText(getString(R.string.bt_receiving,
                        device.getName() != null ? device.getName() : device.getAddress())));

                // Blocks until the length and the full body have arrived.
                trip = readTrip(mSocket.getInputStream());
                if (trip != null) {
                    // Saved before the answer, so the trip is in the list once the sender hears
                    // back and this screen closes.
                    trip.saveSynchronous(false);
                    mSocket.getOutputStream().write(TRIP_SAVED);
                    mSocket.getOutputStream().flush();
                }
            } catch (IOException e) {
                Log.e(TAG, "Receive failed", e);
                // Any failure reports no trip, including a failure that comes after the save.
                trip = null;
            } finally {
                // Closes the connection whether or not a trip arrived. A sender that is still
                // waiting then reads end of stream and reports failure.
                close(mSocket);
            }
            final Trip received = trip;
            runOnUiThread(() -> onTripReceived(received));
        }).start();
    }

    private void onTripReceived(Trip trip) {
        mProgress.setVisibility(View.GONE);
        if (trip != null) {
            Toast.makeText(this, getString(R.string.bt_trip_received, trip.getTripNumber()), Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            intent.putExtra(PARAM_TRIP_UID, trip.getUid());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // The worker has ended, so the screen no longer listens; a new attempt needs the
            // screen opened again.
            mTxtStatus.setText(R.string.bt_receive_failed);
        }
    }

    /**
     * Returns null when the XML does not read as a trip.
     */
    private static Trip readTrip(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(input);
        // readInt takes the four big-endian bytes that writeTrip wrote, so 00 00 00 07 gives a
        // 7-byte buffer. readFully blocks until all 7 bytes arrive, and throws EOFException, an
        // IOException, if the connection ends first.
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        Trip trip = new Trip();
        // The boolean result of deserialize decides between returning the filled trip and
        // returning null.
        return trip.deserialize(new String(bytes, StandardCharsets.UTF_8)) ? trip : null;
    }

    // endregion

    private static void close(Closeable closeable) {
        // Null is accepted because a socket may never have been created. A failed close is only
        // logged, so the callers' finally blocks and onDestroy carry on.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, "Close failed", e);
            }
        }
    }
}
