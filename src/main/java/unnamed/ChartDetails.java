/*
 * Holds the state behind the chart info popup and renders it as HTML. Other code fills the
 * volatile fields; then describe or updateDatumInfo reads them. showBuoyStation and
 * showTideStation choose which of describe's three layouts is built, and showChart chooses
 * updateDatumInfo's. reset puts every field back to its empty or -1 value, so data from a previous
 * station or chart does not carry into the next popup. Each field is volatile on its own, so a
 * reader running during a write can see a mix of old and new values.
 */
package unnamed;

import android.text.TextUtils;

// display context for chart info popup

public final class ChartDetails {
    public volatile boolean showBuoyStation;
    public volatile boolean showTideStation;
    public volatile boolean loaded;
    public volatile boolean showChart;
    /**
     * Indexes and codes use -1 for "none", as set by reset.
     */
    public volatile int recordIndex;
    public volatile int ruleIndex;
    public volatile int objectClass;
    public volatile int geometryType;

    public volatile CharSequence folder;
    public volatile CharSequence fileName;
    public volatile CharSequence textFile;
    public volatile CharSequence caption;
    public volatile CharSequence altFileName;

    /**
     * Index into BuoyStation.stations or TideStation.stations; -1 makes describe produce only the
     * closing separator.
     */
    public volatile int buoyStationIndex;
    public volatile int tideStationIndex;
    public volatile String label;

    public volatile String baseCell;
    public volatile String detailsHtml;
    public volatile String header;
    public volatile int chartIndex;
    public volatile int chartId;
    /**
     * Fixed three-slot array created once; reset blanks the slots instead of replacing the array,
     * and describe reads slots 0 and 2.
     */
    public volatile String[] lines;

    public volatile double zoom;
    public volatile double scale;
    public volatile double west;
    public volatile double north;
    public volatile double scaleFactor;
    public volatile int pageCount;

    /**
     * lines must exist before reset runs, because reset loops over it.
     */
    public ChartDetails() {
        pageCount = 0;
        scaleFactor = 1.0;

        lines = new String[3];
        reset();
    }

    /**
     * Builds popup HTML from one of three cases: buoy station, tide station, or chart feature with
     * optional attached text files. Every case ends with the "* * *" separator, and so does a
     * missing station.
     */
    static public String describe(final ChartDetails ri) {
        String r = "";
        if (ri.showBuoyStation) {
            final int kst = ri.buoyStationIndex;
            // A negative index or an unloaded station array skips the block and leaves r empty.
            if (kst >= 0 && BuoyStation.stations != null) {
                final BuoyStation st = BuoyStation.stations[kst];
                r = "<font color='#66B2FF'>NAME</font>: <font color='#FF8000'>" + st.stationName + "</font>"
                    + "<br><font color='#66B2FF'>ID</font>: <font color='#FF8000'>" + st.stationId + "</font>"
                    + "<br><font color='#66B2FF'>TYPE</font>: <font color='#FF8000'>" + st.stationType + "</font>"
                    + "<br><font color='#66B2FF'>PROGRAM</font>: <font color='#FF8000'>" + st.program + "</font>"
                    + "<br><font color='#66B2FF'>OWNER</font>: <font color='#FF8000'>" + st.owner + "</font>";
                r = ri.header + r;
                // With no observation read, header is empty and lines[0] says so.
                if (TextUtils.isEmpty(ri.header))
                    r = ri.lines[0] + "<br>" + r;
            }
        } else if (ri.showTideStation) {
            final int kbuoy = ri.tideStationIndex;
            if (kbuoy >= 0 && TideStation.stations != null) {
                final TideStation tst = TideStation.stations[kbuoy];
                r = "<font color='#66B2FF'>NAME</font>: <font color='#FF8000'>" + tst.stationName + "</font>"
                    + "<br><font color='#66B2FF'>STATE</font>: <font color='#FF8000'>" + tst.state + "</font>"
                    + "<br><font color='#66B2FF'>ID</font>: <font color='#FF8000'>" + tst.stationId + "</font>"
                    + "<br><font color='#66B2FF'>SHEF ID</font>: <font color='#FF8000'>" + tst.shefId + "</font>"
                    + "<br><font color='#66B2FF'>DEPLOYMENT DESIGNATION</font>: <font color='#FF8000'>" + tst.deploymentDesignation + "</font>"
                    + "<br><font color='#66B2FF'>EST</font>: <font color='#FF8000'>" + tst.established + "</font>";
                // Buoy output is prefixed with lines[2], while station output is prefixed with
                // header. Buoy output is followed by the table in lines[0], in monospace with its
                // spaces and line breaks kept so its columns line up.
                r = ri.lines[2] + "<br>" + r;
                r += "<br><tt>" + TextUtils.htmlEncode(ri.lines[0]).replace(" ", "&nbsp;").replace("\n", "<br>") + "</tt>";
            }
        } else {
            // Chart feature case: starts from lines[0], then appends each attached file's name and
            // contents in turn.
            r = ri.lines[0];

            final CharSequence folder = ri.folder;
            final CharSequence fn = ri.fileName;
            final CharSequence ft = ri.textFile;
            final CharSequence afn = ri.altFileName;

            if (fn != null) {
                // The file is looked for first in the feature's folder under the chart directory,
                // then directly in the chart directory; for example, with folder A and file x.txt,
                // chartDir/A/x.txt is tried before chartDir/x.txt.
                String pf = AppSettings.chartDirPath + java.io.File.separator + folder + java.io.File.separator + fn;
                if (!AppUtils.fileExists(pf))
                    pf = AppSettings.chartDirPath + java.io.File.separator + fn;

                String text;
                if (!AppUtils.fileExists(pf)) {
                    // A missing or unreadable file becomes an inline error text, so the popup
                    // still shows the other parts.
                    text = " Error: file " + fn + " not found";
                } else {
                    text = AppUtils.readWindows1252File(pf);
                    if (text == null) {
                        text = " Error: file " + fn + " could not be read";
                    }
                }

                r = r + "<br><font color='#009900'>" + fn + "</font>:<br>" + text;
            }

            if (ft != null) {
                int itp = 0;
                // The chart's lexical level chooses the decoding: level 2 reads UTF-16, and any
                // other level, or no chart (chartIndex -1), reads Windows-1252.
                if (ri.chartIndex >= 0)
                    itp = ChartCatalogManager.chartEntries[ri.chartIndex].structureInfo[0].nationalLexicalLevel;

                String pf = AppSettings.chartDirPath + java.io.File.separator + folder + java.io.File.separator + ft;
                if (!AppUtils.fileExists(pf))
                    pf = AppSettings.chartDirPath + java.io.File.separator + ft;

                String text;
                if (!AppUtils.fileExists(pf)) {
                    text = " Error: file " + ft + " not found";
                } else {
                    if (itp == 2)
                        text = AppUtils.readUtf16File(pf);
                    else
                        text = AppUtils.readWindows1252File(pf);

                    if (text == null) {
                        text = " Error: file " + ft + " could not be read";
                    }
                }

                r = r + "<br><font color='#009900'>" + ft + "</font>:<br>" + text;
            }
        }

        r += "<br>" + "* * *";
        return r;
    }

    /**
     * Resolves textFile with the same two-step folder lookup as describe but reads only a preview.
     * It returns null when textFile is null, and an error sentence when the file is missing or
     * unreadable.
     */
    static public String loadText(final CharSequence folder, final CharSequence textFile) {
        String fullText = null;
        if (textFile != null) {
            String pf = AppSettings.chartDirPath + java.io.File.separator + folder + java.io.File.separator + textFile;
            if (!AppUtils.fileExists(pf))
                pf = AppSettings.chartDirPath + java.io.File.separator + textFile;

            if (!AppUtils.fileExists(pf))
                fullText = " Error: file " + textFile + " not found";
            else {
                fullText = AppUtils.readFilePreview(pf);
                if (fullText == null)
                    fullText = " Error: file " + textFile + " could not be read";
            }
        }
        return fullText;
    }

    /**
     * Writes detailsHtml for the current chart: base cell, horizontal and sounding datum names,
     * then the dataset records. The method is synchronized on the class, so two calls cannot
     * interleave their string building.
     */
    static synchronized public void updateDatumInfo(final ChartDetails details) {
        if (details.showChart) {
            final int id = details.chartId;
            // Leaves detailsHtml untouched, with no separator added, when no chart id is set.
            if (id == -1)
                return;

            final Feature chartEntry = ChartCatalogManager.chartEntries[id];
            if (chartEntry != null) {
                int gridId;

                String hds = "none";
                gridId = (int) chartEntry.cellInfo[0].horizontalDatum;
                // The mask keeps the low byte as 0..255; a stored byte of -1, for example, becomes
                // 255.
                gridId = gridId & 0xff;
                try {
                    // An unknown code makes fromCode or name() throw, so the text stays "none";
                    // each underscore in a found name becomes a space.
                    hds = S57RecordUtil.HorizontalDatum.fromCode(gridId).name();
                } catch (final Exception ignored) {
                }
                final String horiz = "<b><font color='#77A1ED'>horizontal geodetic datum:</font></b> " + hds.replace('_', ' ') + "<br>";

                String vds = "none";
                gridId = (int) chartEntry.cellInfo[0].soundingDatum;
                gridId = gridId & 0xff;
                try {
                    vds = S57RecordUtil.VerticalDatum.fromCode(gridId).name();
                } catch (final Exception ignored) {
                }
                final String vert = "<b><font color='#77A1ED'>sounding datum:</font></b> " + vds.replace('_', ' ') + "<br><br>";

                details.detailsHtml =
                    "<b><font color='#77A1ED'>base cell:</font></b> " + details.baseCell + "<br>"
                        + horiz + vert + S57RecordUtil.formatDatasetRecords(chartEntry.datasetInfo);
            }
        } else {
            // Without a loaded chart, an empty base cell reads "no chart detected" and a known one
            // is marked "(not loaded)".
            if (TextUtils.isEmpty(details.baseCell))
                details.detailsHtml = "no chart detected";
            else
                details.detailsHtml =
                    "<b><font color='#77A1ED'>base cell:</font></b> " + details.baseCell + "<br>"
                        + " (not loaded)";
        }

        // Appended in every path that gets past the id check, including a null catalog entry,
        // which then adds only the separator.
        details.detailsHtml += "<br>" + "* * *";
    }

    /**
     * Final so the constructor's call cannot be overridden; blanks lines in place.
     */
    public final void reset() {
        showBuoyStation = false;
        showTideStation = false;

        loaded = false;
        showChart = false;
        pageCount = 0;
        recordIndex = -1;
        ruleIndex = -1;
        objectClass = -1;
        geometryType = -1;
        folder = null;
        fileName = null;
        textFile = null;
        caption = null;
        altFileName = null;
        buoyStationIndex = -1;
        tideStationIndex = -1;
        label = "";
        baseCell = "";
        detailsHtml = "";
        header = "";
        chartIndex = -1;
        chartId = -1;

        for (int i = 0; i < lines.length; i++)
            lines[i] = "";
    }
}
