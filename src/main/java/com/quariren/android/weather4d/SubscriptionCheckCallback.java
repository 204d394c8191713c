/*
 * Handles the result of the billing inventory query by updating stored purchase validity and the
 * subscription label. On success, each owned map package gets an encrypted validity time, stored
 * under its encrypted package name. The subscription purchase then sets the renewal base
 * "major_b4" in preferences, from which a green or red expiry text is derived. Whatever the query
 * result, a date that formatSettingDate returns for the subscription id finally overrides the
 * label in green.
 */
package com.quariren.android.weather4d;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.quariren.android.weather4d.productlibrary.BillingLibrary;
import com.quariren.android.weather4d.productlibrary.BillingPurchase;
import com.quariren.android.weather4d.productlibrary.BillingResult;
import com.quariren.android.weather4d.productlibrary.Inventory;
import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

final class SubscriptionCheckCallback implements BillingLibrary.QueryFinishedListener {
    final MainActivity activity;

    SubscriptionCheckCallback(MainActivity _activity) {

        activity = _activity;
    }

    @Override
    public final void onQueryFinished(BillingResult result, Inventory inv) {
        if (result.isFailure()) {
            // Nothing to update when the query failed.
        } else {
            // username stays "DEBUG" if reading the account email or hashing it throws. Otherwise
            // it is the hash of the prefixed email, passed as the first argument to every encrypt
            // call.
            String username = "DEBUG";
            try {
                username = DeviceIdentifier.md5("W4D:" + activity.getAccountEmail());
            } catch (Exception e) {
                // Ignore
            }
            for (String pkg: MainActivity.mapPackages) {
                BillingPurchase purch = inv.getPurchase(pkg);
                // Only purchaseState 0 counts as owned here.
                if (purch != null && purch.purchaseState == 0) {
                    // Store the encrypted validity dates of the owned package
                    // in the settings file.
                    try {
                        String m = activity.cipher.encrypt(username, pkg);
                        Date expiryDate = new Date(purch.purchaseTime);
                        Calendar validDate = Calendar.getInstance();
                        validDate.setTime(expiryDate);
                        // Initial validity is purchase time plus one year and one month.
                        validDate.add(Calendar.YEAR, 1);
                        validDate.add(Calendar.MONTH, 1);
                        GlobalSettingsActivity.putValue(m, activity.cipher.encrypt(username, "" + validDate.getTimeInMillis()));
                        // today is moved eight days ahead, so an anniversary falling within the
                        // next eight days already counts as passed.
                        Calendar today = Calendar.getInstance();
                        today.add(Calendar.DAY_OF_YEAR, 8);
                        Calendar d = Calendar.getInstance();
                        d.setTime(expiryDate);
                        // Each pass advances d by one anniversary; while the shifted today lies
                        // after it, the stored value becomes that anniversary plus one month.
                        // Example: for a purchase 26 months ago, the first and second
                        // anniversaries pass and the stored validity is purchase plus two years
                        // and one month. The third anniversary ends the loop.
                        while (true) {
                            d.add(Calendar.YEAR, 1);
                            if (today.after(d)) {
                                Calendar d2 = (Calendar) d.clone();
                                d2.add(Calendar.MONTH, 1);
                                GlobalSettingsActivity.putValue(m, activity.cipher.encrypt(username, "" + d2.getTimeInMillis()));
                            }
                            if (!today.after(d)) {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // Ignore.
                    }

                }
            }
            // Persist the stored purchase info.
            GlobalSettingsActivity.save(activity);
            // unsubscribed marks a subscription purchase younger than the threshold below. Such a
            // purchase shows subscription_state_ok instead of an expiry date.
            boolean unsubscribed = false;
            Boolean b = inv.purchases.containsKey("com.quariren.android.weather4d.sub.base.1year");
            if (b) {
                activity.billingListener = inv.getPurchase("com.quariren.android.weather4d.sub.base.1year");

                if (activity.billingListener != null) {
                    String orderId = "orderId: " + activity.billingListener.orderId;
                    String state = "state: " + activity.billingListener.purchaseState;

                    Date cd = new Date();
                    // j is the purchase's age in milliseconds.
                    Long j = cd.getTime() - activity.billingListener.purchaseTime;

                    MainActivity.preferences.getLong("major_b4", 0L);

                    // 8 × 86,400,000 gives 691,200,000 ms, which is eight days.
                    long weekInMilis = 8L * 1000L * 60L * 60L * 24L;

                    // An older purchase stores its purchase time as major_b4; a newer one sets
                    // unsubscribed.
                    if (j > weekInMilis) {
                        SharedPreferences.Editor editor = MainActivity.preferences.edit();
                        editor.putLong("major_b4", activity.billingListener.purchaseTime);
                        editor.commit();
                    } else {
                        unsubscribed = true;
                    }

                    Calendar today = Calendar.getInstance();
                    today.add(Calendar.DAY_OF_YEAR, 8);
                    Date x = new Date(activity.billingListener.purchaseTime);
                    Calendar d = Calendar.getInstance();
                    d.setTime(x);

                    // Uses the same anniversary walk as above, advancing major_b4 to the latest
                    // anniversary before today plus eight days. If no anniversary has passed, the
                    // value from the earlier step stays.
                    while (true) {
                        d.add(Calendar.YEAR, 1);
                        if (today.after(d)) {
                            SharedPreferences.Editor editor = MainActivity.preferences.edit();
                            editor.putLong("major_b4", d.getTimeInMillis());
                            editor.commit();
                        }
                        if (!today.after(d)) {
                            break;
                        }
                    }
                }

                // In state 0 the shown expiry is major_b4 plus one year and 16 days. The text is
                // green while now is before that and red afterwards.
                if (activity.billingListener.purchaseState == 0) {
                    if (unsubscribed == false) {
                        Date expireDate = new Date(MainActivity.preferences.getLong("major_b4", 0));

                        Calendar d = Calendar.getInstance();
                        d.setTime(expireDate);
                        d.add(Calendar.YEAR, 1);
                        d.add(Calendar.DAY_OF_YEAR, 16);
                        Calendar work = Calendar.getInstance();
                        if (work.before(d)) {
                            d.setTime(expireDate);
                            d.add(Calendar.YEAR, 1);
                            d.add(Calendar.DAY_OF_YEAR, 16);
                            DateFormat sdl = DateFormat.getDateInstance();

                            activity.subscriptionText.setText(activity.getResources().getString(R.string.expires) + " " + sdl.format(d.getTime()));
                            activity.subscriptionText.setTextColor(Color.GREEN);
                        } else {
                            d.setTime(expireDate);
                            d.add(Calendar.YEAR, 1);
                            d.add(Calendar.DAY_OF_YEAR, 16);

                            DateFormat sdl = DateFormat.getDateInstance();

                            activity.subscriptionText.setText(activity.getResources().getString(R.string.expires) + " " + sdl.format(d.getTime()));
                            activity.subscriptionText.setTextColor(Color.RED);
                        }
                    } else {
                        activity.subscriptionText.setText(activity.getResources().getString(R.string.subscription_state_ok));
                        activity.subscriptionText.setTextColor(Color.RED);
                    }
                }
                // State 1 shows purchase time plus one year and 16 days in green, whatever the
                // current time.
                if (activity.billingListener.purchaseState == 1) {

                    Date renewalDate = new Date(activity.billingListener.purchaseTime);

                    Calendar d = Calendar.getInstance();
                    d.setTime(renewalDate);
                    d.add(Calendar.YEAR, 1);
                    d.add(Calendar.DAY_OF_YEAR, 16);

                    DateFormat sdl = DateFormat.getDateInstance();

                    activity.subscriptionText.setText(activity.getResources().getString(R.string.expires) + " " + sdl.format(d.getTime()));
                    activity.subscriptionText.setTextColor(Color.GREEN);
                }
                if (activity.billingListener.purchaseState == 2) {
                    activity.subscriptionText.setText(activity.getResources().getString(R.string.refunded));
                    activity.subscriptionText.setTextColor(Color.GREEN);
                }
            } else {

                // Without the subscription in the inventory, the last stored major_b4 still
                // decides the label. A value of 0 means none was ever stored and shows
                // subscription_state_ko. Otherwise the expiry is major_b4 plus one year and 16
                // days, green before it and red after.
                activity.billingListener = null;

                Date cd = new Date(MainActivity.preferences.getLong("major_b4", 0));

                Calendar expiry = Calendar.getInstance();
                expiry.setTime(cd);
                expiry.add(Calendar.YEAR, 1);
                expiry.add(Calendar.DAY_OF_YEAR, 16);

                Calendar d = Calendar.getInstance();

                DateFormat sdl = DateFormat.getDateInstance();

                if (cd.getTime() != 0) {

                    if (d.before(expiry)) {
                        activity.subscriptionText.setText(activity.getResources().getString(R.string.expires) + " " + sdl.format(expiry.getTime()));
                        activity.subscriptionText.setTextColor(Color.GREEN);
                    } else {
                        activity.subscriptionText.setText(activity.getResources().getString(R.string.expires) + " " + sdl.format(expiry.getTime()));
                        activity.subscriptionText.setTextColor(Color.RED);
                    }

                } else {
                    activity.subscriptionText.setText(activity.getResources().getString(R.string.subscription_state_ko));
                    activity.subscriptionText.setTextColor(Color.RED);
                }
            }
        }

        // Runs after both branches, even when the query failed, so a non-null date here replaces
        // any text set above.
        String subscriptionExpiry = activity.formatSettingDate("com.quariren.android.weather4d.sub.base.1year");
        if (subscriptionExpiry != null) {
            activity.subscriptionText.setText(activity.getResources().getString(R.string.expires) + " " + subscriptionExpiry);
            activity.subscriptionText.setTextColor(Color.GREEN);
        }
    }
}
