/*
 * Shows a modal confirmation before a chart download, listing the download source and the terms
 * link, and lets the user agree, read the terms or cancel. Agreeing sets
 * MainMapFragment.downloadReady and passes the selected chart names, joined when the dialog is
 * built, to MainMapFragment.downloadSelected. Reading opens the terms link in a viewer and then
 * shows a fresh copy of the dialog. Cancelling clears both readiness flags. All work happens in
 * the constructor, so creating an instance is what displays the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

public final class DownloadDialog {
    DownloadDialog() {
        String displayText = AppSettings.termsUrl;
        String p2 = AppUtils.getStringById(R.string.press_to_accept);
        String alt = AppSettings.downloadUrl;
        String message = AppUtils.getStringById(R.string.will_download_from) + alt;
        // The message reads: the will_download_from text followed by the download URL, a blank
        // line, the press_to_accept text, then the terms URL on its own line.
        StringBuilder sb = new StringBuilder(message);
        sb.append("\n\n");
        sb.append(p2);
        sb.append("\n");
        sb.append(displayText);
        String dialogMessage = sb.toString();
        int selectionMode = ChartCatalogManager.SelectionMode.SELECTED.value;
        // The names are joined once, before the buttons exist. A change of selection while the
        // dialog is open therefore does not change what the agree button downloads.
        String chartNames = ChartCatalogManager.joinChartNames(selectionMode);

        AlertDialog.Builder builder = new AlertDialog.Builder(main1_activity.appContext);
        builder.setMessage(dialogMessage);
        builder.setPositiveButton(R.string._agree, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                AlertDialog alert = (AlertDialog) dialog;
                alert.dismiss();
                // The flag is set first, so it is already true while downloadSelected runs.
                MainMapFragment.downloadReady = true;
                MainMapFragment.downloadSelected(chartNames);
            }
        });

        builder.setNeutralButton(R.string.read_now, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                AlertDialog alert = (AlertDialog) dialog;
                alert.dismiss();

                // The link is opened only when connected. When offline, a message dialog replaces
                // this one and the download prompt is not shown again.
                if (AppUtils.isNetworkConnected(main1_activity.appContext)) {
                    // The terms URL is opened as a URI.
                    String url = displayText;
                    Uri uri = Uri.parse(url);
                    String action = Intent.ACTION_VIEW;
                    Intent intent = new Intent(action, uri);
                    try {
                        main1_activity.appContext.startActivity(intent);
                        // networkReady records whether a viewer was launched: true once
                        // startActivity returns, false if it threw, for example when no app can
                        // handle the URL.
                        MainMapFragment.networkReady = true;
                    } catch (Exception e) {
                        MainMapFragment.networkReady = false;
                    }
                    // The prompt is reopened so the user can still agree or cancel after reading.
                    // It is built anew, so the selected chart names are joined again.
                    new DownloadDialog();
                } else {
                    String message = AppUtils.getStringById(R.string.not_online);
                    AppUtils.showMessageDialog(message);
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                AlertDialog alert = (AlertDialog) dialog;
                alert.dismiss();
                // Cancelling resets both flags, so a later dialog starts from "not agreed".
                MainMapFragment.downloadReady = false;
                MainMapFragment.networkReady = false;
            }
        });

        AlertDialog downloadDialog = builder.show();
        // Made non-cancelable after showing, so the back key and outside taps do not close it; the
        // user leaves through one of the three buttons.
        downloadDialog.setCancelable(false);
    }
}
