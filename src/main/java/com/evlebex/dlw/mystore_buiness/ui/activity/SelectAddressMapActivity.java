/*
 * Builds a list of Geocoder candidates and returns the one tapped as the activity result. The
 * candidates come from a reverse lookup of the newest last known location or a forward lookup of
 * typed text. Every success or error path of geocode ends in showAddresses, which closes the
 * loading dialog and refills mAddressList and mAdapter in step. backAddress then builds the result
 * from areaName and fullAddress; both strip commas, so the one comma it inserts is the only one.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.check.EmptyCheck;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 选择地址: the Geocoder turns the device's last known location (the locate button), or an address
 * the member types, into candidates; the one tapped goes back as "backAddress" ("area name,full
 * address"), "LATI", "LONG" and "backAreacode".
 */
public class SelectAddressMapActivity extends BaseActivity {

    /**
     * Request code for the location permission request; onRequestPermissionsResult acts only on
     * this value.
     */
    private static final int LOCATION_PERMISSION = 6;
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final int MAX_RESULTS = 10;

    /**
     * Candidates in display order; index i matches row i of mAdapter because showAddresses adds to
     * both together.
     */
    private List<Address> mAddressList = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private Geocoder mGeocoder;
    /**
     * Coordinates of the last located fix, read by the reverse lookup and used by backAddress when
     * a candidate lacks them; 0.0 until locate finds a fix.
     */
    private double mLati;
    private double mLong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address_map);
        setTitleBar(R.string.select_address_title);
        mGeocoder = new Geocoder(this);

        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView lv = (ListView) findViewById(R.id.lv);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mAddressList directly, since the adapter holds exactly one
                // string per kept address.
                backAddress(mAddressList.get(position));
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = ((EditText) findViewById(R.id.et_address)).getText().toString();
                if (EmptyCheck.isEmpty(address)) {
                    ToastUtils.showShort(SelectAddressMapActivity.this, R.string.select_address_empty);
                } else {
                    geocode(address);
                }
            }
        });
        findViewById(R.id.btn_locate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this returns false, locate runs only from onRequestPermissionsResult, once
                // a grant arrives for LOCATION_PERMISSION.
                if (isPermissionsAllGranted(LOCATION_PERMISSIONS, LOCATION_PERMISSION)) {
                    locate();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION) {
            // Either permission is enough for some provider; locate() skips the ones refused.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    locate();
                    // Return after the first grant so locate runs once, even when both permissions
                    // were granted.
                    return;
                }
            }
        }
    }

    /**
     * The newest last known location of any provider, turned into candidates.
     */
    private void locate() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = null;
        for (String provider : locationManager.getAllProviders()) {
            // A provider whose permission was refused throws SecurityException; that provider is
            // skipped and the others are still read.
            try {
                Location last = locationManager.getLastKnownLocation(provider);
                // Keeps the fix with the largest getTime. For example, a gps fix at 1000 ms and a
                // network fix at 1500 ms yield the network fix.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        // No provider has a cached fix, so no lookup starts and the loading dialog is never shown.
        if (location == null) {
            ToastUtils.showShort(this, R.string.select_address_no_location);
            return;
        }
        mLati = location.getLatitude();
        mLong = location.getLongitude();
        geocode(null);
    }

    /**
     * Looks the typed address up, or the device's location when address is null: through the
     * listener calls from Android 13 on, before that with the blocking calls off the main thread.
     */
    private void geocode(final String address) {
        // Shown here and dismissed only in showAddresses, which each branch below reaches on both
        // success and error.
        mLoadingDiaolg.show();
        // From Android 13 the listener overloads are used, and runOnUiThread moves the list update
        // to the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Geocoder.GeocodeListener listener = new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(final List<Address> addresses) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAddresses(addresses);
                        }
                    });
                }

                @Override
                public void onError(String errorMessage) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An error shows an empty list, so the dialog closes and the no-result
                            // toast appears.
                            showAddresses(null);
                        }
                    });
                }
            };
            if (address == null) {
                mGeocoder.getFromLocation(mLati, mLong, MAX_RESULTS, listener);
            } else {
                mGeocoder.getFromLocationName(address, MAX_RESULTS, listener);
            }
            return;
        }
        // Before Android 13 the blocking calls run on the io scheduler, and the result returns on
        // the main thread for showAddresses.
        compositeSubscription.add(Observable.fromCallable(new Callable<List<Address>>() {
            @Override
            public List<Address> call() throws Exception {
                if (address == null) {
                    return mGeocoder.getFromLocation(mLati, mLong, MAX_RESULTS);
                }
                return mGeocoder.getFromLocationName(address, MAX_RESULTS);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<Address>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Any thrown error, such as the IOException the blocking Geocoder calls declare,
                // ends in an empty list.
                showAddresses(null);
            }

            @Override
            public void onNext(List<Address> addresses) {
                showAddresses(addresses);
            }
        }));
    }

    private void showAddresses(List<Address> addresses) {
        mLoadingDiaolg.dismiss();
        mAddressList.clear();
        mAdapter.clear();
        if (addresses != null) {
            for (Address address : addresses) {
                // Candidates with neither address lines nor an area name are dropped, so every row
                // has text to return.
                if (!EmptyCheck.isEmpty(fullAddress(address))) {
                    mAddressList.add(address);
                    mAdapter.add(fullAddress(address));
                }
            }
        }
        if (mAddressList.isEmpty()) {
            ToastUtils.showShort(this, R.string.select_address_none);
        }
    }

    private void backAddress(Address address) {
        String areaName = areaName(address);
        // With no admin area, locality or sub-locality, the full address fills the first part, so
        // the result still has two parts.
        if (EmptyCheck.isEmpty(areaName)) {
            areaName = fullAddress(address);
        }
        Intent intent = new Intent();
        // StoreMessageActivity splits on the one comma: area name, then the full address.
        intent.putExtra("backAddress", areaName + "," + fullAddress(address));
        // A candidate without coordinates falls back to mLati and mLong, which hold the last
        // located values or 0.0.
        intent.putExtra("LATI", address.hasLatitude() ? address.getLatitude() : mLati);
        intent.putExtra("LONG", address.hasLongitude() ? address.getLongitude() : mLong);
        // A missing postal code goes back as an empty string rather than null.
        intent.putExtra("backAreacode", address.getPostalCode() == null ? "" : address.getPostalCode());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Admin area, locality and sub-locality, a part left out when the ones before already hold it.
     */
    private static String areaName(Address address) {
        StringBuilder areaName = new StringBuilder();
        for (String part : new String[]{address.getAdminArea(), address.getLocality(), address.getSubLocality()}) {
            // Parts are joined with no separator. For example, admin area Beijing, locality
            // Beijing and sub-locality Chaoyang give BeijingChaoyang, because indexOf finds the
            // repeated Beijing.
            if (!EmptyCheck.isEmpty(part) && areaName.indexOf(part) < 0) {
                areaName.append(part);
            }
        }
        return noComma(areaName.toString());
    }

    /**
     * The address lines, or the area name when there are none.
     */
    private static String fullAddress(Address address) {
        StringBuilder lines = new StringBuilder();
        // getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped and the
        // area name is used.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (address.getAddressLine(i) != null) {
                lines.append(address.getAddressLine(i)).append(" ");
            }
        }
        String fullAddress = noComma(lines.toString());
        // When both the lines and the area name are empty this returns an empty string, which
        // showAddresses filters out.
        return EmptyCheck.isEmpty(fullAddress) ? areaName(address) : fullAddress;
    }

    private static String noComma(String s) {
        // Each comma and the whitespace around it becomes one space, then the ends are trimmed.
        // For example, "12 Main St , Springfield " becomes "12 Main St Springfield".
        return s.replaceAll("\\s*,\\s*", " ").trim();
    }
}
