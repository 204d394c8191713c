/*
 * Shows the chart subscriptions with their state and price, and lets the user pick the map cache
 * location, clear the cache and open the chart terms. onCreate pairs each display name with an
 * entry of MainActivity.mapPackages by index and fills the expiry dates through
 * reloadSubscriptions. It then asks the billing helper for store data through
 * PurchaseQueryListener. The adapter is built on the shared subscriptions list, so changes to its
 * entries show once the adapter redraws. One Handler carries the scroll, refresh and delayed-save
 * runnables, and applySetting drops everything pending on it before queueing a save.
 */
package com.quariren.android.weather4d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Chart subscriptions with their state and price, the map cache location and the map cache
 * clearing. Started from the maps popup with request code 6.
 */
public class MapsSubscriptionActivity extends Activity
{
  /**
   * One chart entry, keyed by its sku. expiryTime is in epoch milliseconds, and price stays null
   * until something fills it in.
   */
  static final class Subscription
  {
    final String name;
    final String sku;
    long expiryTime = 0;
    boolean active = false;
    String price = null;

    Subscription(String name, String sku)
    {
      this.name = name;
      this.sku = sku;
    }
  }

  final class SubscriptionAdapter extends ArrayAdapter<Subscription>
  {
    SubscriptionAdapter(Context context, List<Subscription> items)
    {
      super(context, R.layout.subscription_item, items);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
      Subscription item = getItem(position);
      View view = convertView;
      // A recycled row is reused as is, so every field below is set again on each call.
      if (view == null)
        view = LayoutInflater.from(getContext()).inflate(R.layout.subscription_item, parent, false);
      ((TextView) view.findViewById(R.id.subscription_name)).setText(item.name);
      TextView status = (TextView) view.findViewById(R.id.subscription_status);
      if (item.active)
        status.setText(getString(R.string.expires) + " " + DateFormat.getDateInstance().format(new Date(item.expiryTime)));
      else
        status.setText(R.string.subscription_state_ko);
      Button buy = (Button) view.findViewById(R.id.subscription_buy);
      // Until a price arrives the button shows the generic subscribe label. The button is hidden
      // once the entry is active.
      buy.setText(item.price != null ? item.price : getString(R.string.i_subscribe));
      buy.setVisibility(item.active ? View.GONE : View.VISIBLE);
      buy.setOnClickListener(new PurchaseLauncher(MapsSubscriptionActivity.this, item.sku));
      return view;
    }
  }

  final List<Subscription> subscriptions = new ArrayList<Subscription>();
  ArrayAdapter<Subscription> adapter;
  DesCipher cipher = new DesCipher();
  View storageView;
  private final Handler handler = new Handler();
  private final CacheLocationRowReceiver storageReceiver = new CacheLocationRowReceiver(this);

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (getActionBar() != null)
      getActionBar().setDisplayHomeAsUpEnabled(true);
    setContentView(R.layout.activity_maps_subscription);

    // Names in the order of MainActivity.mapPackages.
    String[] names = { "NOAA RNCs (USA)", "SHOM (France)", "UKHO (United Kingdom)", "ASH (Australia)", "CHS (Canada)",
        "BSH (Germany)", "LINZ (New Zeland)", "SOHMA (New Uruguay)", "WLP (Bahamas)", "SHN (Argentina)",
        "NLHO (Netherlands)", "DHN (Brazil)" };
    // Pairing is by index, so names[i] must describe mapPackages[i], and mapPackages needs at
    // least as many entries as names.
    for (int i = 0; i < names.length; i++)
      subscriptions.add(new Subscription(names[i], MainActivity.mapPackages[i]));
    reloadSubscriptions();

    ListView listView = (ListView) findViewById(R.id.subscriptions_list);
    adapter = new SubscriptionAdapter(this, subscriptions);
    listView.setAdapter(adapter);
    // The list's height is set to fit its content, since the list sits inside a ScrollView.
    AppUtils.setListViewHeightToContent(listView);

    // The store's own state and prices replace the stored dates once the query answers.
    if (MainActivity.billingHelper != null)
      MainActivity.billingHelper.queryInventory(true, Arrays.asList(MainActivity.mapPackages), new PurchaseQueryListener(this));

    storageView = findViewById(R.id.cache_location_row);
    final TextView locationText = (TextView) findViewById(R.id.cache_location_value);
    final String[] locations = getResources().getStringArray(R.array.cache_locations);
    // The stored integer setting is used as an index into the cache_locations array.
    locationText.setText(locations[GlobalSettingsActivity.getInt("CacheLocation")]);
    storageView.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        new AlertDialog.Builder(MapsSubscriptionActivity.this).setTitle(R.string.cache_location)
            .setSingleChoiceItems(locations, GlobalSettingsActivity.getInt("CacheLocation"),
                new ChoiceDialogListener(MapsSubscriptionActivity.this, locationText, locations, "CacheLocation"))
            .show();
      }
    });
    // The receiver runs once on the starting intent before it is registered for media broadcasts,
    // so the row is set up without waiting for a broadcast.
    storageReceiver.onReceive(this, getIntent());
    registerReceiver(storageReceiver, StorageUtils.mediaFilter());

    findViewById(R.id.clear_cache).setOnClickListener(new ClearCacheClickListener(this));
    findViewById(R.id.charts_terms).setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        startActivity(new Intent(MapsSubscriptionActivity.this, GeoTOSActivity.class));
      }
    });

    // Posted rather than run now, so the scroll happens after the first layout pass.
    handler.post(new ScrollToTopRunnable(this, (ScrollView) findViewById(R.id.maps_subscription_scroll)));
    setResult(RESULT_OK);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Posted on every resume, so the list is refreshed after coming back from another screen, such
    // as the purchase flow.
    handler.post(new SubscriptionRefreshRunnable(this));
  }

  @Override
  protected void onDestroy()
  {
    // Pairs with the registerReceiver call in onCreate.
    unregisterReceiver(storageReceiver);
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home)
    {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  String getAccountKey()
  {
    return AppUtils.getGoogleAccountName(this);
  }

  /**
   * Reads each subscription's end from the stored, encrypted dates, as the maps popup does.
   */
  final void reloadSubscriptions()
  {
    String accountKey;
    try
    {
      // If the account lookup or the hashing throws, the fixed key "DEBUG" is used, so the loop
      // below still runs.
      accountKey = DeviceIdentifier.md5("W4D:" + getAccountKey());
    }
    catch (Exception e)
    {
      accountKey = "DEBUG";
    }
    for (Subscription item : subscriptions)
    {
      // Reset first, so an entry whose read or parse throws ends up inactive with no date.
      item.expiryTime = 0;
      item.active = false;
      try
      {
        // Values are stored under the encrypted sku. The default "0" means nothing is stored; it
        // is parsed as is, giving expiry 0 and an inactive entry.
        String value = GlobalSettingsActivity.getValue(cipher.encrypt(accountKey, item.sku), "0");
        if (!value.contentEquals("0"))
          value = cipher.decrypt(accountKey, value);
        item.expiryTime = Long.parseLong(value);
        // For example, an expiry of 1,000 ms past the current time leaves the entry inactive, so
        // its buy button shows.
        item.active = System.currentTimeMillis() < item.expiryTime;
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Stores a setting, hands it to the map view and saves the settings 2 s after the last change.
   */
  final void applySetting(String key, String value)
  {
    GlobalSettingsActivity.putValue(key, value);
    if (MainActivity.gribView != null)
      MainActivity.gribView.putSetting(key, value);
    // This removes every pending post on the shared handler, so a run of changes within 2 s ends
    // in a single save after the last one.
    handler.removeCallbacksAndMessages(null);
    handler.postDelayed(new SaveSettingsRunnable(this), 2000);
  }
}
