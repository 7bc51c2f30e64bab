/*
 * Shows a license agreement dialog when the app runs as the device owner user, and otherwise a
 * notice that only the owner may unlock. The EULA text is joined from string resources, turned
 * into HTML and shown as a single list row. The OK button starts disabled and is handed to
 * EulaAgreeCheckListener together with the agree checkbox. The EULA dialog is kept in a field so
 * onDestroy can dismiss it.
 */
package com.teltario.unlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

public class EulaActivity extends Activity {
    /**
     * Holds only the EULA dialog; on the non-owner path it stays null because onCreateDialog uses
     * its own local variable.
     */
    private android.app.AlertDialog alertDialog = null;

    /**
     * Compares the calling process's user ID with the owner's ID, so secondary users and profiles
     * get false.
     */
    private boolean isOwnerUser() {
        int my_user_id = UserHandle.myUserId();
        Log.i("UNL->EulaActivity", "============= my user ID: " + my_user_id + "=======================");
        return (my_user_id == UserHandle.USER_OWNER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isOwnerUser()) {
            Log.i("UNL->EulaActivity", "============= you are not owner =======================");
            // Id 0 is the only id onCreateDialog builds; the Activity dialog API calls
            // onCreateDialog(0) the first time and reuses that dialog afterwards.
            showDialog(0);
        } else {
            Log.i("UNL->EulaActivity", "============= EulaActivity  onCreate =======================");
            showEulaDialog();
        }
    }

    private void showEulaDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.eula_layout, null);
        View titleView = inflater.inflate(R.layout.eula_title_layout, null);

        CheckBox agreeBtn = view.findViewById(R.id.agree_btn);
        ListView listView = view.findViewById(R.id.list);

        // Each resource goes through String.format with no arguments, so a literal %% in the text
        // becomes %, and a token such as %s would throw.
        String[] eulaContent = new String[]{
                String.format(getString(R.string.eula_content_0)), //0
                String.format(getString(R.string.eula_content_1)), //1
                String.format(getString(R.string.eula_content_1_1)), //1_1
                String.format(getString(R.string.eula_content_2)), //2
                String.format(getString(R.string.eula_content_3)), //3
                String.format(getString(R.string.eula_content_4)), //4
                String.format(getString(R.string.eula_content_5)), //5
                String.format(getString(R.string.eula_content_6)), //6
                String.format(getString(R.string.eula_content_7)), //7
                String.format(getString(R.string.eula_content_8))  //8
        };

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < eulaContent.length; i++) {
            builder.append(eulaContent[i]);
        }

        // Newlines become <br /> because Html.fromHtml would otherwise fold them into spaces; the
        // whole agreement is one row, followed by an empty row.
        CharSequence[] items = new CharSequence[]{Html.fromHtml(builder.toString().replace("\n", "<br />")), ""};
        ArrayAdapter<CharSequence> eulaArrayAdapter = new ArrayAdapter<>(this, R.layout.eula_item, items);
        listView.setAdapter(eulaArrayAdapter);
        listView.setDivider(null);
        // The scroll listener gets the agree checkbox, so scrolling the text can change that
        // checkbox.
        listView.setOnScrollListener(new EulaScrollListener(this, agreeBtn));

        AlertDialog.Builder eulaDialogBuilder =
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

        eulaDialogBuilder.setCustomTitle(titleView)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new EulaAcceptListener(this))
                .setNegativeButton(android.R.string.cancel, new EulaFinishListener(this))
                .setOnKeyListener(new EulaBackKeyListener(this));

        alertDialog = eulaDialogBuilder.create();
        // Touching outside does not close the dialog; the back key goes to EulaBackKeyListener
        // instead.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // getButton only returns the button once show() has run, so disabling it must come after
        // show.
        Button bt = alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        bt.setEnabled(false);
        agreeBtn.setOnCheckedChangeListener(new EulaAgreeCheckListener(this, bt));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        LayoutInflater factory = LayoutInflater.from(this);
        android.app.AlertDialog alertDialog = null;

        if (id == 0) {
            View nonOwnerView = factory.inflate(R.layout.not_owner_view, null);

            TextView textView = nonOwnerView.findViewById(R.id.not_owner);
            textView.setText(getString(R.string.unlock_device_owner, getString(R.string.app_name)));

            DialogInterface.OnClickListener exitListener = new EulaExitListener(this);

            AlertDialog.Builder nonOwnerDialogBuilder = new AlertDialog.Builder(this)
                    .setView(nonOwnerView)
                    .setPositiveButton(android.R.string.ok, exitListener);
            alertDialog = nonOwnerDialogBuilder.create();
        }

        alertDialog.setCanceledOnTouchOutside(false);
        // With cancel turned off, back cannot close the notice; only the OK button's
        // EulaExitListener acts.
        alertDialog.setCancelable(false);
        alertDialog.show();

        return alertDialog;
    }

    @Override
    protected void onDestroy() {
        Log.i("UNL->EulaActivity", "============= EulaActivity  onDestroy =======================");
        // Dismissing here stops the dialog window from outliving the activity.
        if (alertDialog != null) alertDialog.dismiss();
        super.onDestroy();
    }
}
