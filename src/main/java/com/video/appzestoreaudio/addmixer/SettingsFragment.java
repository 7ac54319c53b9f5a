/*
 * Builds the settings screen from R.xml.settings and wires click handling for five preferences:
 * rate, feedback, more, share and choose-folder. The folder preference's summary shows the path
 * stored under "changed_loc" in the "location" preferences, falling back to the external storage
 * directory plus "/AudioVideoMixer". That summary is set in onCreate and refreshed in
 * onActivityResult once Chane_path returns with request code 1234 and RESULT_OK. The rate dialog
 * stores under "checks" in "checkboxticks" that the user answered, and sends ratings of three or
 * more to the store page.
 */
package com.video.appzestoreaudio.addmixer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

public class SettingsFragment extends PreferenceFragment {
    Preference ratePref;
    Preference feedbackPref;
    Preference morePref;
    Preference sharePref;
    Preference folderPref;
    /**
     * Set to true by the rate and never buttons just before it is stored under "checks"; nothing
     * in this class sets it back to false.
     */
    boolean rateAnswered = false;



    /**
     * Shows a dialog built on the rating_bar layout with rate, never and later buttons; later only
     * closes the dialog and leaves the stored flag untouched.
     */
    public void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.rating_bar,
                null);
        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating);
        builder.setTitle(getResources().getString(R.string.rates));
        builder.setView(view);
        builder.setMessage(getResources().getString(R.string.welcome_rate_message));
        builder.setPositiveButton(getResources().getString(R.string.rate),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rateAnswered = true;
                        SharedPreferences ratePrefs = getActivity().getSharedPreferences(
                                "checkboxticks", 0);
                        // apply writes in the background, while the never button below uses
                        // commit, which writes synchronously.
                        SharedPreferences.Editor editor = ratePrefs.edit();
                        editor.putBoolean("checks", rateAnswered);
                        editor.apply();
                        // Ratings of three stars or more open this package's store listing and
                        // others just close the dialog; for example, 2.5 takes the else branch.
                        if (ratingBar.getRating() >= 3) {
                            final Intent i = new Intent(Intent.ACTION_VIEW);
                            // As in the "more" handler, a device with no handler for market: links
                            // gets a toast instead.
                            i.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
                            try {
                                getActivity().startActivity(i);
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(getActivity(), "Install Playstore", Toast.LENGTH_LONG).show();
                            }
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                        }
                    }
                });

        builder.setNeutralButton(getResources().getString(R.string.never),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rateAnswered = true;
                        SharedPreferences ratePrefs = getActivity().getSharedPreferences("checkboxticks", 0);
                        // commit returns whether the write succeeded, and that result is ignored
                        // here.
                        ratePrefs.edit().putBoolean("checks", rateAnswered).commit();
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.later),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog dialog=builder.create();
        // getButton only returns the dialog's buttons once it has been shown, so show has to come
        // before the disable below.
        dialog.show();
        // the rate button stays disabled until a rating has been chosen
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(
                    RatingBar ratingBar, float rating, boolean fromUser) {
                // Any rating from 0.1 upward enables rate; nothing disables it again, so a rating
                // moved back to zero leaves it enabled.
                if (rating >= 0.1){
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1234 matches the request code used when the folder preference launches Chane_path; every
        // other result is ignored.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            SharedPreferences locationPrefs = getActivity().getSharedPreferences(
                    "location", 0);

            // The summary is re-read from the stored preference, and the returned intent's data is
            // not used.
            String folderPath = locationPrefs.getString("changed_loc", Environment.getExternalStorageDirectory() + "/AudioVideoMixer");
            folderPref.setSummary(folderPath);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be inflated before findPreference; a key missing from
        // R.xml.settings yields null, and the call made on it below would throw.
        addPreferencesFromResource(R.xml.settings);

        feedbackPref = findPreference("feedback");
        folderPref = findPreference("choosefolder");
        SharedPreferences locationPrefs = getActivity().getSharedPreferences("location", 0);
        String folderPath = locationPrefs.getString("changed_loc", Environment.getExternalStorageDirectory() + "/AudioVideoMixer");
        folderPref.setSummary(folderPath);
        folderPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent i = new Intent(getActivity(), Chane_path.class);
                startActivityForResult(i, 1234);
                // Returning false leaves the click unconsumed, so the preference's default click
                // handling still runs after the activity is launched.
                return false;
            }
        });
        morePref = findPreference("more");
        morePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Any exception here, not only a missing store app, ends in the same toast.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://search?q=pub:SamplePublisher"));
                    getActivity().startActivity(i);
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "Install Playstore", Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });
        feedbackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Sends through a chooser with a fixed recipient and the feedback subject string,
                // so the user picks the app that handles it.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/email");
                i.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{"feedback@mixer-app.example"});
                i.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_vid));
                startActivity(Intent.createChooser(i, "Send Feedback:"));
                return true;
            }
        });

        sharePref = findPreference("share");
        sharePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Shares a store link for a fixed package id as plain text, using the app name as
                // the subject.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");

                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                share.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.video.appzestoreaudio.addmixer");
                startActivity(Intent.createChooser(share, getResources().getString(R.string.sharevia)));
                return false;
            }
        });
        ratePref = findPreference("rate");
        ratePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialog opens on every click; the stored "checks" flag is not consulted here.
                showRateDialog();
                return true;
            }
        });
    }

}
