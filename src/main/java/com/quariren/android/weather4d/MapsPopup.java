/*
 * Shows the map sources one map slot can use and records the user's pick as the setting "MapType"
 * plus mapIndex. The list always holds OSM (id 0) and Bing aerial (id 1), plus one entry per
 * subscription whose stored, encrypted expiry lies in the future; the separate blue marble radio
 * stands for the value -1. The adapter checks the row whose id equals the saved setting, and
 * selectedRadio records it so the click listeners can uncheck it before checking another. reload
 * rebuilds the same entries list after subscriptions change.
 */
package com.quariren.android.weather4d;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class MapsPopup extends QuickPopup
{

  /**
   * id is the value written to the MapType setting; url holds a page name for subscription sources
   * and null for the two free ones.
   */
  public final class MapEntry
  {
    String name;
    int id;
    private String url;

    MapEntry(String name, String url, int id)
    {
      this.name = name;
      this.id = id;
      this.url = url;
    }
  }

  MainActivity activity;
  DragSortListView listView;
  RadioButton blueMarbleRadio = null;
  /**
   * Last radio marked checked by getView or the constructor; click listeners uncheck it before
   * checking a new one, and it stays null when no shown row matches the setting.
   */
  RadioButton selectedRadio = null;
  private View blueMarbleView = null;
  MapsAdapter adapter;
  int mapIndex;
  /**
   * Encrypts sku names into settings keys and decrypts the stored expiry values read under them.
   */
  DesCipher	crypto = new DesCipher();
  /**
   * Backing list shared with the adapter; populateEntries mutates it in place, so the adapter sees
   * new contents once notifyDataSetChanged is called.
   */
  private ArrayList<MapEntry> entries;

  final class MapsAdapter extends ArrayAdapter<MapEntry>
  {
    Context context;


    @Override
    public final boolean hasStableIds()
    {
      return true;
    }
    public MapsAdapter(Context context, ArrayList<MapEntry> entries)
    {
      super(context, R.layout.maps_item, entries);
      this.context = context;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
      MapEntry currentEntry = getItem(position);
      View view = convertView;
      if (view == null)
      {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.maps_item, parent, false);
      }
      TextView mapName = (TextView) view.findViewById(R.id.maps_item_name);
      mapName.setText(currentEntry.name);
      RadioButton radio = (RadioButton) view.findViewById(R.id.maps_item_rb);
      // Both branches set the check explicitly because a recycled convertView may still carry the
      // check state of the row it showed before.
      if (activity.getSettingInt("MapType" + mapIndex) == currentEntry.id)
      {
        radio.setChecked(true);
        selectedRadio = radio;
      }
      else
      {
        radio.setChecked(false);
      }
      return view;
    }
  }

  /**
   * Derives the key as md5 of "W4D:" plus the account name, encrypts the sku with it to get the
   * settings key, and decrypts the value stored there into epoch milliseconds. This must match how
   * PurchaseQueryListener writes the value, so encrypt must give the same string for the same key
   * and sku.
   */
  private boolean isSubscriptionActive(String sku) {
	  String value;
	  String accountKey;
	  boolean res = false;
	  
	  Long expiryTime;
	  try {
		  accountKey = DeviceIdentifier.md5("W4D:" + getAccountKey());
		  String skuName = crypto.encrypt(accountKey, sku);
		  value = GlobalSettingsActivity.getValue(skuName, "0");
		  // "0" means nothing was stored; it skips decryption and parses to 0, the epoch, which
		  // the current time is not before, so the result is false.
		  if (!value.contentEquals("0"))
		  {
			  value = crypto.decrypt(accountKey, value);
		  }
		  // If decryption failed it returned null, parseLong throws, and the catch leaves the
		  // result false.
		  expiryTime = Long.parseLong(value);
		  
		  Date expiryDate = new Date(expiryTime);

		  Calendar expCal = Calendar.getInstance();
		  expCal.setTime(expiryDate);

		  Calendar currentTime = Calendar.getInstance();
		  res = currentTime.before(expCal);
	  }
	  catch (Exception e)
	  {
	  }
	  return res;
	  
  }
  
  /**
   * Collects names of accounts of type "com.google" and returns the first one in full, or null
   * when there is none; isSubscriptionActive hashes it into the cipher key.
   */
  private String getAccountKey()
  {

    String first_account_name = null;
    AccountManager accountManager = AccountManager.get(activity);
    Account[] accounts = accountManager.getAccountsByType("com.google");
    List<String> pie = new LinkedList<String>();
    for (Account account: accounts)
    {
      pie.add(account.name);
    }
    // Take the first account name
    if (!pie.isEmpty() && pie.get(0) != null)
    {
      first_account_name = pie.get(0);
      String[] emailParts = first_account_name.split("@");

      if (emailParts.length > 0 && emailParts[0] != null)
        first_account_name = first_account_name;
      else
        first_account_name = null;
    }
    return first_account_name;
  }

  
  /**
   * Clears and rebuilds the list in a fixed order, adding each paid source only while its
   * subscription is active. Ids are fixed per source and saved in settings, so positions drift
   * from ids whenever a source is missing.
   */
  private void populateEntries()
  {
	  entries.clear();
	  entries.add(new MapEntry("OSM", null, 0));
	  entries.add(new MapEntry("Bing Maps - Aerial", null, 1));
	  if (isSubscriptionActive("com.quariren.android.weather4d.sub.maps.noaa"))
	  {
		  entries.add(new MapEntry("NOAA RNCs (USA)", "TC_USA.html", 2));
	  }
	  if (isSubscriptionActive("com.quariren.android.weather4d.sub.maps.shom"))
	  {
		  entries.add(new MapEntry("SHOM (France)", "TC_France.html", 3));
	  }
	  if (isSubscriptionActive("com.quariren.android.weather4d.sub.maps.ukho"))
	  {
		  entries.add(new MapEntry("UKHO (United Kingdom)", "TC_UK.html", 4));
	  }
	  if (isSubscriptionActive("com.quariren.android.weather4d.sub.maps.ash"))
	  {
		  entries.add(new MapEntry("ASH (Australia)", "TC_Australia.html", 5));
	  }
	  if (isSubscriptionActive("com.quariren.android.weather4d.sub.maps.chs"))
	  {
		  entries.add(new MapEntry("CHS (Canada)", "TC_Canada.html", 6));
	  }
	  if (isSubscriptionActive("com.quariren.android.weather4d.sub.maps.bsh"))
	  {
		  entries.add(new MapEntry("BSH (Germany)", "TC_Germany.html", 7));
	  }
	  
	  if (isSubscriptionActive("com.quariren.android.weather4d.sub.maps.linz"))
	  {
		  entries.add(new MapEntry("LINZ (New Zeland)", "TC_NZ.html", 8));
	  }
	  
	  if (isSubscriptionActive("com.quariren.android.weather4d.sub.maps.sohma"))
	  {
		  entries.add(new MapEntry("SOHMA (New Uruguay)", "TC_Uruguay.html", 9));
	  }
	  
	  if (isSubscriptionActive("com.quariren.android.weather4d.sub.maps.wlp"))
	  {
		  entries.add(new MapEntry("WLP (Bahamas)", "TC_Bahamas.html", 10));
	  }
	  
	  if (isSubscriptionActive("com.quariren.android.weather4d.sub.maps.shn"))
	  {
		  entries.add(new MapEntry("SHN (Argentina)", "TC_Argentina.html", 11));
	  }
	  if (isSubscriptionActive("com.quariren.android.weather4d.sub.maps.nlho"))
	  {
		  entries.add(new MapEntry("NLHO (Netherlands)", "TC_Netherlands.html", 12));
	  }
      
	  if (isSubscriptionActive("com.quariren.weather4d.sub.maps.dhn"))
      {
    	  entries.add(new MapEntry("DHN (Brazil)", "TC_Brazil.html", 14));
      }
  }
  
  /**
   * The real close happens about 100 ms later on the calling thread's looper, since Handler()
   * binds to it, so dismiss must be called from a thread with a looper, such as the UI thread.
   */
  @Override
  public final void dismiss()
  {
    Handler handler = new Handler();
    Runnable r = new Runnable()
    {
      public final void run()
      {
        MapsPopup.super.dismiss();
      }
    };

    handler.postDelayed(r, 100);


  }

  public MapsPopup(MainActivity activity, int mapIndex)
  {
    super(activity, R.layout.maps_popup);
    this.activity = activity;
    this.mapIndex = mapIndex;
    entries = new ArrayList<MapEntry>();

    // Entries are filled before the adapter wraps the list, so the first layout already has every
    // active source.
    populateEntries();
    
    listView = (DragSortListView) this.popupView.findViewById(R.id.maps_list_listView);
    listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    adapter = new MapsAdapter(activity, entries);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new MapItemClickListener(this));
    blueMarbleRadio = (RadioButton) popupView.findViewById(R.id.blue_marble_rb);
    // Blue marble lives outside the list, so its radio is checked here rather than by getView when
    // the setting is -1.
    if(activity.getSettingInt("MapType" + mapIndex) == -1)
    {
      blueMarbleRadio.setChecked(true);
      selectedRadio = blueMarbleRadio;
    }
    blueMarbleView = popupView.findViewById(R.id.blue_marble_view);
    blueMarbleView.setOnClickListener(new BlueMarbleClickListener(this));
    // Run after the adapter is set, so the height is measured from the real rows.
    AppUtils.setListViewHeightToContent(listView);
    View manageButton = popupView.findViewById(R.id.manage_maps);
    manageButton.setOnClickListener(new ManageMapsClickListener(this,activity));
    View okMaps = popupView.findViewById(R.id.ok_maps);
    okMaps.setOnClickListener(new OkMapsClickListener(this,mapIndex));
  }

  public final void reload()
  {
  	// After the new rows are announced, the list height is recomputed 100 ms later by
  	// ListRefreshRunnable, so adding or removing sources also resizes the list.
  	populateEntries();
    adapter.notifyDataSetChanged();
    Handler handler = new Handler();
    handler.postDelayed(new ListRefreshRunnable(this), 100);
	}

  @Override
  public void onDismiss()
  {
    super.onDismiss();
  }

}
