/*
 * Lets the user browse folders and choose the chart folder, inside a dialog. loadFolder reads a
 * directory into the shared entries list, and a row adapter draws that list. Taps on rows set
 * selectedIndex and selectedHolder, and the inner listener classes act on that selection.
 * openFolder is the single navigation path: it loads the folder, records or restores scroll
 * positions on the scrollPositions stack, then redraws and resizes the dialog. selectChart saves
 * the chosen folder in AppSettings and starts a background catalog reload.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ChartFolderBrowser {
    ListView listView;
    Dialog dialog;
    View rootView;
    ImageView checkButton, forwardButton, backButton, homeButton, sdCardButton, renameButton,
        dataDirButton, statsButton;

    /**
     * Stays null until a folder with at least one entry is listed. After that the same list is
     * cleared and refilled on each load, and the row adapter reads it directly.
     */
    List<FileEntry> entries = null;
    /**
     * Set at the start of every loadFolder call, before listing, so it names the requested folder
     * even when that folder is missing.
     */
    String currentPath = "";
    ItemAdapter adapter;
    TextView pathLabel = null, catalogStatusLabel = null;
    private final TextView itemCountLabel = null;
    /**
     * Stack of pairs (first visible, last visible): openFolder pushes a pair on descent (mode 1),
     * pops one on ascent (mode 2) and clears the stack for a new root (mode -1).
     */
    ArrayList scrollPositions = new ArrayList();
    /**
     * Scratch holder that remembers which name and icon views are highlighted, so the next tap can
     * reset them to normalColor; its position field is only touched by clearSelection.
     */
    RowHolder selectedHolder = null;
    /**
     * Index into entries of the tapped row; -1 means no selection, and hasSelection also rejects
     * indexes past the end.
     */
    int selectedIndex = -1;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener; // keep ref to remove from itself
    /**
     * Background colours for rows: highlightColor marks the selected row, normalColor all others.
     * They are read in the field initialiser, so main1_activity.appContext must already be set
     * when the browser is constructed.
     */
    final int normalColor = ContextCompat.getColor(main1_activity.appContext, R.color.white),
        highlightColor = ContextCompat.getColor(main1_activity.appContext, R.color.lightpaleblue);
    private final boolean busy = false;
    /**
     * Holds the last size task started, so the dismiss listener can flag its stats as cancelled.
     */
    FolderSizeTask sizeTask = null;

    /**
     * Makes the list's container 75% of the screen height, while resizeWindow gives the dialog
     * 98%. For example, a screen height of 2000 gives 1500. It returns quietly if the list or its
     * parent is missing.
     */
    private void adjustListHeight() {

        /* Set the height of the list's parent view. */

        final ListView lv = this.listView;
        if (lv == null) { return; }

        final View p = (View)lv.getParent();
        if (p == null) { return; }

        ViewGroup.LayoutParams params = p.getLayoutParams();

        // The cast truncates, so a height of 1999 gives 1499.25, which becomes 1499.
        params.height = (int) (AppState.screenHeight * 0.75);
        p.requestLayout();
    }

    private void refreshAdapter() {
        if (adapter != null) { adapter.notifyDataSetChanged(); }
    }

    /**
     * Any failure, such as null entries or an index of -1 or past the end, gives "" instead of
     * throwing.
     */
    final String getSelectedName() {
        try { return entries.get(selectedIndex).name.toString(); }
        catch(Exception e) { return ""; }
    }

    /**
     * Clears only the index and the holder's position; highlight colours stay on the views until
     * getView redraws the rows from selectedIndex.
     */
    final void clearSelection() {
        this.selectedIndex = -1;
        if (this.selectedHolder != null) { this.selectedHolder.position = -1; }
    }

    /**
     * Builds a StateListDrawable for one of the eight toolbar buttons. The pressed state shows the
     * *_pressed image, and the focused and all other states show the plain image. In each branch,
     * up holds the pressed image and down the plain one. A button that matches no field gets an
     * empty drawable, and any exception leaves the button's old image in place.
     */
    final void applyIconState(final ImageView button) {
        /* Set resource icon and pressed-state icon for a given button. */

        final Resources res = main1_activity.appContext.getResources();
        final StateListDrawable s = new StateListDrawable();
        Drawable up, down;

        try {

            if (button == checkButton) {
                up = res.getDrawable(R.drawable.button_check_pressed, null);
                down = res.getDrawable(R.drawable.button_check, null);
                s.addState(new int[] {android.R.attr.state_pressed}, up);
                s.addState(new int[] {android.R.attr.state_focused}, down);
                // StateListDrawable uses the first state that matches, so the WILD_CARD fallback
                // must be added after the pressed and focused states.
                s.addState(StateSet.WILD_CARD, res.getDrawable(R.drawable.button_check, null));
            } else if (button == forwardButton) {
                up = res.getDrawable(R.drawable.button_right_pressed, null);
                down = res.getDrawable(R.drawable.button_right_normal, null);
                s.addState(new int[] {android.R.attr.state_pressed}, up);
                s.addState(new int[] {android.R.attr.state_focused}, down);
                s.addState(StateSet.WILD_CARD, res.getDrawable(R.drawable.button_right_normal, null));
            } else if (button == backButton) {
                up = res.getDrawable(R.drawable.button_left_pressed, null);
                down = res.getDrawable(R.drawable.button_left_normal, null);
                s.addState(new int[] {android.R.attr.state_pressed}, up);
                s.addState(new int[] {android.R.attr.state_focused}, down);
                s.addState(StateSet.WILD_CARD, res.getDrawable(R.drawable.button_left_normal, null));
            } else if (button == homeButton) {
                up = res.getDrawable(R.drawable.button_home_pressed, null);
                down = res.getDrawable(R.drawable.button_home, null);
                s.addState(new int[] {android.R.attr.state_pressed}, up);
                s.addState(new int[] {android.R.attr.state_focused}, down);
                s.addState(StateSet.WILD_CARD, res.getDrawable(R.drawable.button_home, null));
            } else if (button == sdCardButton) {
                up = res.getDrawable(R.drawable.button_sdcard_pressed, null);
                down = res.getDrawable(R.drawable.button_sdcard, null);
                s.addState(new int[] {android.R.attr.state_pressed}, up);
                s.addState(new int[] {android.R.attr.state_focused}, down);
                s.addState(StateSet.WILD_CARD, res.getDrawable(R.drawable.button_sdcard, null));
            } else if (button == renameButton) {
                up = res.getDrawable(R.drawable.button_recycle_pressed, null);
                down = res.getDrawable(R.drawable.button_recycle, null);
                s.addState(new int[] {android.R.attr.state_pressed}, up);
                s.addState(new int[] {android.R.attr.state_focused}, down);
                s.addState(StateSet.WILD_CARD, res.getDrawable(R.drawable.button_recycle, null));
            } else if (button == dataDirButton) {
                up = res.getDrawable(R.drawable.button_folder_data_pressed, null);
                down = res.getDrawable(R.drawable.button_folder_data, null);
                s.addState(new int[] {android.R.attr.state_pressed}, up);
                s.addState(new int[] {android.R.attr.state_focused}, down);
                s.addState(StateSet.WILD_CARD, res.getDrawable(R.drawable.button_folder_data, null));
            } else if (button == statsButton) {
                up = res.getDrawable(R.drawable.button_folder_info_pressed, null);
                down = res.getDrawable(R.drawable.button_folder_info, null);
                s.addState(new int[] {android.R.attr.state_pressed}, up);
                s.addState(new int[] {android.R.attr.state_focused}, down);
                s.addState(StateSet.WILD_CARD, res.getDrawable(R.drawable.button_folder_info, null));
            }
            button.setImageDrawable(s);

        } catch(Exception ignored) {}
    }

    /**
     * With checkExists true, marks the selected entry as current and clears the flag on the
     * others, then saves currentPath plus the selected name as the chart folder. If the selection
     * is already current, it only alerts and beeps. With false (the missing-folder path in
     * loadFolder), it uses the chart folder already set in AppSettings. In both cases it refreshes
     * the labels, registers and selects the folder in the catalog manager, resets the catalog,
     * starts a CatalogLoadTask, and drops the selection.
     */
    final void selectChart(final boolean checkExists) {

        if (checkExists) {

            // Entries before the selected one have their flag cleared before the already-selected
            // check, which can return early.
            for (int i = 0; i < entries.size(); ++i) {
                final FileEntry f = entries.get(i);
                if (i == selectedIndex) {
                    if (f.current) {
                        AppUtils.showAlertById(R.string.already_selected); main1_activity.playTone(500); return;
                    }
                    f.current = true;
                } else {
                    f.current = false;
                }
            }
            final String arcFname = getSelectedName();
            AppSettings.setChartFolder(currentPath, arcFname);
        }
        updateLabels();

        ChartCatalogManager.addPath(AppSettings.chartDir);
        ChartCatalogManager.selectPath(AppSettings.chartDir);
        if (MainMapFragment.dataDirLayer != null) {
            MainMapFragment.setRootPathLayer(false);
        }
        // The catalog is reset before the background load is started, and that load goes through
        // execute, unlike the size task.
        ChartCatalogManager.reset();
        (new CatalogLoadTask()).execute(0);

        // The rows are redrawn after the selection is cleared, so the highlight disappears and the
        // folder icon of the new current entry shows.
        clearSelection();
        refreshAdapter();
    }

    /**
     * True only when entries exists and 0 <= selectedIndex < size. For example, with 3 entries,
     * index 3 gives false.
     */
    final boolean hasSelection() {
        final List<FileEntry> le = this.entries;
        if (le == null) { return false; }
        final int count = le.size(), x = this.selectedIndex;
        if (x < 0 || x >= count) { return false; }
        return true;
    }

    /**
     * Rebuilds entries from the directory's names, leaving out the ".null_store" file. A directory
     * whose full path equals AppSettings.chartDir is marked current. Returns true only when the
     * directory existed and no exception occurred; exceptions are swallowed and can leave entries
     * partly filled.
     */
    public final boolean loadFolder(final File dir) {
        boolean result = false;
        this.currentPath = dir.getPath();
        try {
            List<FileEntry> l;
            String[] fileNames = null;
            boolean exists = false;

            if (dir.exists()) {
                fileNames = dir.list(new FilenameFilter() {
                    @Override
                    public final boolean accept(File d, String fname) {
                        return !(fname.equals(".null_store"));   // throw away dummy file
                    }
                });
                // Sorts by String natural order, so uppercase names come before lowercase ones.
                // Arrays of zero or one name are left as they are.
                if (fileNames != null && fileNames.length > 1) {
                    Arrays.sort(fileNames, 0, fileNames.length);
                } exists = true;
            } else {
                    // folder does not exist
                AppUtils.showMessageDialog(String.format(
                    main1_activity.appContext.getResources()
                    .getString(R.string.no_chart_folder2),
                    AppSettings.chartDir));
                // A missing folder switches the chart folder back to the built-in folder under the
                // external root and reselects it, and the listing then comes out empty.
                AppSettings.setChartFolder(AppSettings.externalRoot, "aquariusenc");
                selectChart(false); fileNames = null;
            }
            int count = 0;
            if (fileNames != null) { count = fileNames.length; }

            // An empty or missing folder clears an existing list, or leaves entries null if none
            // was ever built; the adapter then shows one placeholder row.
            if (count == 0) {
                if (entries != null) { entries.clear(); }
            } else if (count > 0) {
                if (entries == null) {
                    l = new ArrayList<>(1); this.entries = l;
                } else {
                    l = this.entries; l.clear();
                }
                for (int i = 0; i < count; i++) {
                    final File f = new File(this.currentPath, fileNames
                        [i].toString());
                    long size;
                    boolean isDir;
                    if (f.isDirectory()) { isDir = true; size = 0; }
                    else { isDir = false; size = f.length(); }
                    final FileEntry e = new FileEntry();
                    e.name = fileNames[i];
                    e.isDirectory = isDir;
                    e.current = false;
                    // Directories and zero-byte files both get an empty size text; a 2048-byte
                    // file shows "2048".
                    e.sizeText = (size == 0) ? "" : Long.toString(size);
                    if (isDir) {
                            // mark the entry that is the current chart folder
                        String arcPath = this.currentPath + File.separator +
                            e.name.toString();
                        // This is an exact string match, so the path built here with
                        // File.separator must equal chartDir character for character; a trailing
                        // separator in chartDir prevents the match.
                        if (AppSettings.chartDir.compareTo(arcPath) == 0) {
                            e.current = true;
                        }
                    } l.add(e);
                }
            }
            result = exists;
        } catch(Exception ignored) {}

        return result;
    }

    /**
     * A null s means descend into the selected entry. mode 1 descends and saves scroll positions,
     * 2 goes to the parent and restores them, -1 starts a new root and clears the stack, and 0
     * reloads in place. Returns false, without loading, only when s is null and there is no
     * selected directory; otherwise it returns true even if loadFolder failed.
     */
    final boolean openFolder(String s, final int mode) {
        if (s == null) {
            if (this.hasSelection()) {  // navigate down to selected folder
                final boolean b = this.entries.get(this.selectedIndex)
                    .isDirectory;
                if (!b) { main1_activity.playTone(400); return false; }
                s = this.getSelectedName();
                s = this.currentPath + File.separator + s;
                this.clearSelection();
            } else { return false; }
        }

        loadFolder(new File(s));
        // One-shot listener: it runs after the list has laid out the new rows, so setSelection
        // applies to them, and then it removes itself through the layoutListener field.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                        if (mode == 2) {      // navigate to parent folder
                            int siz = scrollPositions.size(), i;
                            boolean b = siz == 0;
                            // The stack is used only when it holds whole pairs; an empty or
                            // odd-sized stack leaves the scroll where it is.
                            if (siz % 2 != 0) { b = true; }
                            if (!b) {
                                    // get scroll pos at 2nd to last loaded (lower) folder
                                scrollPositions.remove(siz - 1);
                                i = (Integer) scrollPositions.remove(siz - 2);
                                listView.setSelection(i);
                            }
                        }
                        listView.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(layoutListener);
                }
            }
        );
        // This runs after loadFolder but before refreshAdapter, so the visible positions still
        // describe the rows of the folder being left.
        if (mode == 1) {            // navigate to selected folder
                                    // get scroll range at this level
            int first = listView.getFirstVisiblePosition(),
            last = listView.getLastVisiblePosition();
            scrollPositions.add(first); scrollPositions.add(last);
        } else if (mode == -1) {    // new root folder
            scrollPositions.clear();
        }
        refreshAdapter();
        resizeWindow();
        dialog.setTitle(this.currentPath);
        if (itemCountLabel != null) {
            // Uses the singular "item" only when entries holds exactly one element.
            String ic = File.separator + AppUtils.substringAfterLast(
                this.currentPath, File.separatorChar) + "  (" +
                Integer.toString(this.entries.size()) + (this.entries.size() ==
                1 ? " item)" : " items)");
            itemCountLabel.setText(ic);
        }
        return true;
    }

    /**
     * Copies the window's current attributes, then sets full width and 98% of the screen height.
     * For example, 2000 gives 1960, and the list's container is then set to 1500. Does nothing
     * when there is no dialog.
     */
    final void resizeWindow() {
        if (dialog != null) {
            final WindowManager.LayoutParams lp =
                new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = (int)(AppState.screenHeight * 0.98f);
            dialog.getWindow().setAttributes(lp);
            adjustListHeight();
        }
    }

    /**
     * Does nothing until pathLabel exists. The built-in folder (exact string match) always reports
     * the built-in catalog; any other folder reports whether a CATALOG.031 file sits directly
     * inside it.
     */
    final void updateLabels() {
        if (pathLabel == null) { return; }
        pathLabel.setText("chart folder: " + AppSettings.chartDir);
        if ((AppSettings.externalRoot + "/aquariusenc")
            .compareTo(AppSettings.chartDir) == 0) {
            catalogStatusLabel.setText(R.string.using_built_in_catalog);
        } else {
            File f1 = new File(AppSettings.chartDir + File
                .separator + "CATALOG.031");
            catalogStatusLabel.setText(f1.exists() ?
                R.string.catalog_detected : R.string.catalog_not_detected);
        }
    }

    /**
     * One listed name. current marks the active chart folder, and sizeText is the byte count, or
     * empty for directories and empty files.
     */
    final class FileEntry {
        public CharSequence name;
        public boolean isDirectory;
        public boolean current;
        public CharSequence sizeText;
    }

    /**
     * getCount returns at least minCount (1), so an empty folder still produces one row for the
     * placeholder text. For example, 0 items gives 1 and 5 items give 5. Only a null list gives 0.
     */
    class ItemAdapter<T>
        extends ArrayAdapter<T> {
        private int minCount = 1; private List<T> items;
        public ItemAdapter(final Context context, final List<T> objects) {
            super(context, android.R.layout.simple_selectable_list_item, objects);
            this.items = objects;
        }
        @Override
        public int getCount() {
            if (items== null) {return 0;}
            return Math.max(this.minCount, items.size());
        }
    }

    /**
     * Cached views of one row plus its index in entries. A position of -1 marks a row that is not
     * a real entry, and the click handlers ignore such rows.
     */
    final class RowHolder {
        public TextView nameView;
        public TextView sizeView;
        public ImageView icon;
        public int position;
    }

    /**
     * The selection holder starts with null views, so the first tap has no earlier highlight to
     * reset.
     */
    public ChartFolderBrowser() {
        final RowHolder rh = new RowHolder();
        this.selectedHolder = rh;
        rh.nameView = null;
        rh.icon = null;
    }

    /**
     * Starts a background size count, whose output goes to catalogStatusLabel. It sizes the
     * selected entry inside currentPath, or the current folder itself, given as its parent path
     * and name, when nothing is selected.
     */
    final class FolderSizeListener
        implements View.OnClickListener {

        final ChartFolderBrowser browser;

        @Override
        public final void onClick(final View v) {
            String parentPath, fname;
            boolean sizeOfSelected = false;

            try {

                // Sizes the selected entry, or the current folder itself when nothing is selected.
                if (this.browser.hasSelection()) {
                    fname = this.browser.getSelectedName();
                    parentPath = this.browser.currentPath;
                    sizeOfSelected = true;
                } else {
                    parentPath = AppUtils.getParentPath(this.browser.currentPath);
                    fname = AppUtils.getFileNameFromPath(this.browser.currentPath);
                        // remove leading slash
                    if (fname.charAt(0) == '/') {
                        fname = fname.substring(1, fname.length());
                    }
                }
                // An empty name stops the click only when the selected name is also empty.
                if (TextUtils.isEmpty(fname)) {
                    if (TextUtils.isEmpty(this.browser.getSelectedName())) { return; }
                }

                // Only one size task may run at a time; a second click just beeps.
                if (FolderSizeTask.running) {
                    main1_activity.playTone(400);
                    return;
                }
                this.browser.sizeTask = new FolderSizeTask(sizeOfSelected ?
                    this.browser.currentPath : parentPath,
                    fname, browser.catalogStatusLabel);
                // Uses the thread pool executor, so the count does not wait behind tasks started
                // with plain execute on AsyncTask's serial executor.
                this.browser.sizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    0);
            }
            catch(Exception x) {
            }
        }

        FolderSizeListener() {
            this.browser = ChartFolderBrowser.this;
        }
    }

    /**
     * Opens a name dialog prefilled with the selected name. The rename itself runs in the callback
     * when the user submits.
     */
    final class RenameListener
        implements View.OnClickListener {

        final ChartFolderBrowser browser;

        @Override
        public final void onClick(final View v) {
            if (!this.browser.hasSelection()) {
                AppUtils.showAlertById(R.string.nothing_selected);
            } else {
                final EntryNameDialog.EntrySubmitListener callback = new EntryNameDialog.EntrySubmitListener() {
                    @Override
                    public final int onEntrySubmitted(final String newName) {
                        final ChartFolderBrowser lcab = browser;
                        // The selection is checked again at submit time, because it can change or
                        // be cleared while the dialog is open.
                        if (!lcab.hasSelection()) { main1_activity.playTone(400); }
                        else {
                            final String oldName = lcab.getSelectedName(),
                                oldPath = lcab.currentPath + File.separator +
                                    oldName, newPath = lcab.currentPath +
                                File.separator + newName;
                            // The old name is captured first; clearing the selection makes the
                            // reloaded listing start with nothing selected.
                            lcab.clearSelection();
                            if (newPath.compareTo(oldPath) == 0) {
                                main1_activity.playTone(400);
                                AppUtils.showAlertById(R.string.same_name);
                            } else {
                                final File f1 = new File(oldPath),
                                    f2 = new File(newPath);
                                    // An existing target is never overwritten; a failed rename is
                                    // reported, and both paths are rescanned so media listings
                                    // catch up.
                                    if (!f2.exists()) {
                                        if (!f1.renameTo(f2)) { AppUtils.showMessageDialog("rename failed !"); }
                                        AppUtils.scanMediaFile(main1_activity.appContext, f1);
                                        AppUtils.scanMediaFile(main1_activity.appContext, f2);
                                    } else {
                                        main1_activity.playTone(400);
                                        AppUtils
                                            .showAlertById(R.string.duplicate_name);
                                    }
                            }
                            // Reloads in place (mode 0) after every outcome, including same-name
                            // and duplicate refusals. The callback always returns 0.
                            lcab.openFolder(lcab.currentPath, 0);
                        }
                        return 0;
                    }
                };
                final String s = this.browser.getSelectedName();
                new EntryNameDialog(callback, s);
            }
        }

        RenameListener() {
            this.browser = ChartFolderBrowser.this;
        }
    }

    /**
     * Moves up by cutting currentPath at its last separator, so "/storage/charts" becomes
     * "/storage". A separator at index 0, as in "/storage", beeps instead of going to the
     * filesystem root. A path with no separator does nothing.
     */
    final class ParentFolderListener
        implements View.OnClickListener {

        final ChartFolderBrowser browser;

        @Override
        public final void onClick(final View v) {
            final int lastSlashPos = this.browser.currentPath.
                lastIndexOf(File.separatorChar);
            if (lastSlashPos == 0) {
                main1_activity.playTone(500); return;
            }
            if  (lastSlashPos < 0) { return;
            }
            if  (this.browser.selectedIndex >= 0) {
                this.browser.clearSelection();
            }
            final String s = this.browser.
                currentPath.substring(0, lastSlashPos);
            // Mode 2 restores the scroll position saved when this folder was entered.
            this.browser.openFolder(s, 2);
        }

        ParentFolderListener() {
            this.browser = ChartFolderBrowser.this;
        }
    }

    /**
     * Opens the external storage root as a new root, which clears the scroll stack.
     */
    final class HomeFolderListener
        implements View.OnClickListener {

        final ChartFolderBrowser browser;

        @Override
        public final void onClick(final View v) {
            this.browser.openFolder(AppSettings.externalRoot, -1);
        }

        HomeFolderListener() {
            this.browser = ChartFolderBrowser.this;
        }
    }

    /**
     * Opens the secondary storage root as a new root, or beeps and alerts when AppUtils finds
     * none.
     */
    final class SdCardListener
        implements View.OnClickListener {

        final ChartFolderBrowser browser;

        @Override
        public final void onClick(final View v) {
            final String secondaryStorage = AppUtils.findSecondaryStoragePath();
            if (secondaryStorage != null) {
                this.browser.openFolder(secondaryStorage, -1);
            } else {
                main1_activity.playTone(500);
                AppUtils.showAlertById(R.string.sdcard_not_detected);
            }
        }

        SdCardListener() {
            this.browser = ChartFolderBrowser.this;
        }
    }

    /**
     * Marks a running size count as cancelled before closing the dialog, then sets the menu item
     * title to the chart folder's name. The dialog must be an AlertDialog for the cast.
     */
    final class DialogDismissListener
        implements View.OnClickListener {

        final ChartFolderBrowser browser;

        @Override
        public final void onClick(final View v) {
            // Both sizeTask and its stats are checked for null, because the stats can be missing
            // even when a task exists.
            if (this.browser.sizeTask != null && this.browser.sizeTask.stats != null) {
                this.browser.sizeTask.stats.cancelled = true;
            }
            ((AlertDialog)this.browser.dialog).dismiss();
            MainMapFragment.mainSubmenu.getMenu().findItem(R.id.mm_set_data_folder)
                .setTitle(AppUtils.getFileNameFromPath(AppSettings.chartDir));
        }

        DialogDismissListener() {
            this.browser = ChartFolderBrowser.this;
        }
    }

    /**
     * Requires a selected directory. openFolder(null, 1) then descends into it and pushes the
     * current scroll positions.
     */
    final class EnterItemListener
        implements View.OnClickListener {

        final ChartFolderBrowser browser;

        @Override
        public final void onClick(final View v) {
            if (!this.browser.hasSelection() ||
                !this.browser.entries.get(this.browser.selectedIndex)
                .isDirectory) {
                AppUtils.showAlertById(R.string.dir_not_selected);
                main1_activity.playTone(500);
            } else {
                this.browser.openFolder(null, 1);
            }
        }

        EnterItemListener() {
            this.browser = ChartFolderBrowser.this;
        }
    }

    /**
     * Uses the same selected-directory check as the enter button, then makes the selection the
     * chart folder through selectChart(true).
     */
    final class SelectChartListener
        implements View.OnClickListener {

        final ChartFolderBrowser browser;

        @Override
        public final void onClick(final View v) {
            if (!this.browser.hasSelection() ||
                !this.browser.entries.get(this.browser.selectedIndex)
                .isDirectory) {
                AppUtils.showAlertById(R.string.dir_not_selected);
                main1_activity.playTone(500);
            } else {
                this.browser.selectChart(true);
            }
        }

        SelectChartListener() {
            this.browser = ChartFolderBrowser.this;
        }
    }
}
