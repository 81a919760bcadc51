/*
 * Holds the app's settings as static volatile fields, so a write on one thread is seen by reads on
 * others, and persists them in the private SharedPreferences store named "SharedPreferences".
 * savePreferences writes most settings under their own keys, but joins grid divisions, the
 * autoload flag, the chart directory and the map orientation with '|' and encodes them with
 * AppUtils.base64Encode into the single STUFF key. loadPreferences reads the settings back in a
 * fixed order, limits the safety contour to a range, and rebuilds the chart folder fields from the
 * stored directory. It also registers that directory with ChartCatalogManager when the catalog has
 * no paths, while loadMapOrientation reads only the orientation from STUFF.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.welvanix.android.chart57app.main1_activity;

import java.io.File;
import java.util.ArrayList;

public final class AppSettings {

  /**
   * Read once when the class loads; the default directories below are built from it.
   */
  public static final String externalRoot = Environment.getExternalStorageDirectory().getPath();
  public static final String downloadDir = externalRoot + "/Download";
  /**
   * Stored with its leading separator, matching what setChartFolder and loadPreferences assign,
   * because both compare it with the default name to set ChartCatalogManager.catalogAtRoot.
   */
  public static volatile String chartFolderName = "/aquariusenc";
  public static volatile String chartDir = externalRoot + chartFolderName;
  /**
   * Every place that assigns chartDir reassigns this copy right after it, so the two stay equal.
   */
  public static volatile String chartDirPath = chartDir+"";
  /**
   * Final, so these stay under the default folder even after setChartFolder or loadPreferences
   * moves chartDir elsewhere.
   */
  public static final String tempDir = externalRoot + "/aquariusenc/temp";
  public static final String topoDir = externalRoot + "/aquariusenc/topo";

  /** Base URL of the chart server: each chart is fetched as NAME.zip under it, and it is the terms page. */
  public static volatile String chartServerUrl = "";
  public static volatile String serverUrl = "";
  /**
   * Base URL of a server standing in for the NOAA tide and buoy station hosts; AppUtils.fetchXmlFeed
   * fetches https://host/path from base/host/path. Empty means the hosts themselves.
   */
  public static volatile String stationServerBase = "";
  public static volatile String termsUrl;
  public static volatile String downloadUrl;

  public static volatile boolean labelsTurnedOn = true;

  public static volatile int userUnit = S57RecordUtil.DepthUnit.feet.code;
  public static volatile boolean useNauticalMiles = false;

  public static volatile int speedometerColor = 0;
  public static volatile int speedometerUnit = 0;
  public static volatile int speedometerRange = 10;
  public static volatile int speedometerStyle = 0;

  public static volatile int gpsAliveCheckDelay = 3000;
  public static volatile boolean gpsReceptionCheck = true;

  public static volatile float safetyContourMeters = 2.0f;
  public static volatile int mapColorMode = DepthShading.PaletteType.FOUR_COLOR.code;
  
  public static volatile float maxChartDepth = 30.0f;
  
  public static volatile boolean doMask = false;

  public static volatile float densityDpi = 0.0f;

  public static volatile short gridDivisions = 5;
  public static volatile boolean gridMovesWithObject = true;
  public static volatile boolean gridIsDisplayed = true;

  public static volatile boolean showGraphicalScale = true;

  public static volatile float tintSaturation = 0.5f;
  public static volatile float tintBrightness = 0.5f;

  public static volatile float tintEffectAlphaFactor = 1.0f;
  public static volatile boolean tintEffectOn = true;

  public static volatile boolean autoloadCharts = true;
  /**
   * Persisted as the fourth STUFF field through Integer.toString, for example char 2 becomes "2",
   * and read back only by loadMapOrientation, not by loadPreferences.
   */
  public static volatile char mapOrientation = 0;

  public static volatile double scaleFactor = 0.0;

  public static volatile boolean helpFirstTime = false;
  public static volatile boolean helpFirstTimeZoomToCscl = false;
  public static volatile boolean helpFirstTimeGpsGoogle = false;
  public static volatile boolean helpFirstTimeOverviewLights = false;
  public static volatile boolean helpFirstTimeSetChartFolder = false;
  public static volatile boolean helpFirstTimeOther = false;

  public static void resetHelpFirstTime() {
    AppSettings.helpFirstTime = false;
    AppSettings.helpFirstTimeZoomToCscl = false;
    AppSettings.helpFirstTimeGpsGoogle = false;
    AppSettings.helpFirstTimeOverviewLights = false;
    AppSettings.helpFirstTimeSetChartFolder = false;
    AppSettings.helpFirstTimeOther = false;
  }

  public static volatile int maxRecords = 1000000;

  /**
   * A value of 1 clears serverUrl, and any other value copies chartServerUrl; termsUrl and
   * downloadUrl are then rebuilt from whichever value serverUrl now holds.
   */
  public static void refreshServerUrls(int value) {
    if (value == 1) {
      serverUrl = "";
    } else {
      serverUrl = chartServerUrl;
    }
    termsUrl = serverUrl + "";
    downloadUrl = serverUrl + "";
  }

  /**
   * All keys go through one editor, and commit() writes them synchronously. An exception thrown
   * before commit leaves the stored values as they were.
   */
  public static void savePreferences(Context context) {
    SharedPreferences sharedPreferences;

    try {
      sharedPreferences = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPreferences.edit();

      editor.putBoolean("GPS_IS_SELECTED", main1_activity.trackingActive);
      editor.putFloat("SAFETY_CONTOUR_METERS", safetyContourMeters);
      editor.putBoolean("LABELS_TURNED_ON", labelsTurnedOn);

      editor.putInt("MAP_COLOR_MODE", mapColorMode);
      
      editor.putBoolean("DO_MASK", doMask);

      editor.putBoolean("SHOW_GRAPHICAL_SCALE", showGraphicalScale);

      editor.putBoolean("GRID_IS_DISPLAYED", gridIsDisplayed);
      editor.putBoolean("GRID_MOVES_WITH_OBJECT", gridMovesWithObject);

      editor.putFloat("DENSITY_DPI", densityDpi);
      editor.putFloat("TINT_EFFECT_ALPHA_FACTOR", tintEffectAlphaFactor);

      editor.putBoolean("TINT_EFFECT_ON", tintEffectOn);
      
      editor.putInt("USER_UNIT", userUnit);
      editor.putBoolean("USE_NAUTICAL_MILES", useNauticalMiles);
      
      editor.putInt("SPEEDOMETER_COLOR", speedometerColor);
      editor.putInt("SPEEDOMETER_UNIT", speedometerUnit);
      editor.putInt("SPEEDOMETER_RANGE", speedometerRange);
      editor.putInt("SPEEDOMETER_STYLE", speedometerStyle);

      editor.putInt("GPS_ALIVE_CHECK_DELAY", gpsAliveCheckDelay);
      editor.putBoolean("GPS_RECEPTION_CHECK", gpsReceptionCheck);
      
      // The field order must match the indices read back: 0 to 2 in loadPreferences and 3 in
      // loadMapOrientation. For example, 5, true, "/sdcard/maps" and orientation 0 become
      // "5|true|/sdcard/maps|0" before encoding.
      editor.putString("STUFF", AppUtils.base64Encode(Integer.toString(gridDivisions) + "|" + Boolean.toString(autoloadCharts) + "|" + chartDir + "|" + Integer.toString(mapOrientation)));

      editor.putBoolean("HELP_FIRST_TIME", helpFirstTime);
      editor.putBoolean("HELP_FIRST_TIME_ZOOM_TO_CSCL", helpFirstTimeZoomToCscl);
      editor.putBoolean("HELP_FIRST_TIME_GPS_GOOGLE", helpFirstTimeGpsGoogle);
      editor.putBoolean("HELP_FIRST_TIME_OVERVIEW_LIGHTS", helpFirstTimeOverviewLights);
      editor.putBoolean("HELP_FIRST_TIME_SET_CHART_FOLDER", helpFirstTimeSetChartFolder);
      editor.commit();

    }
    catch (Exception ex) {
    }
  }

  /**
   * Example: setChartFolder("/sdcard", "maps") sets chartFolderName to "/maps" and chartDir to
   * "/sdcard/maps". catalogAtRoot becomes true because "/maps" differs from the default folder
   * name.
   */
  public static void setChartFolder(String _externalRoot, String folder) {
    chartFolderName = File.separator + folder;
    ChartCatalogManager.catalogAtRoot = ("/aquariusenc".compareTo(chartFolderName) != 0);
    chartDir = _externalRoot + chartFolderName;
    chartDirPath = chartDir + "";
  }

  /**
   * A missing key falls back to a default, except SAFETY_CONTOUR_METERS, which is only assigned
   * when present. If a step throws, the fields already read keep their loaded values, and the
   * later fields, the help flags and the catalog registration are skipped.
   */
  public static void loadPreferences(Context context) {

    SharedPreferences sharedPreferences;
    String stuffBase64;
    ArrayList stuffList;

    // Runs outside the try block, so the URLs are set even when reading the preferences fails.
    refreshServerUrls(0);

    try {
      sharedPreferences = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);

      if (sharedPreferences.contains("SAFETY_CONTOUR_METERS")) {
        safetyContourMeters = sharedPreferences.getFloat("SAFETY_CONTOUR_METERS", 2.0f);
        // Limits the stored value to the range 0 to 999999, so a negative value read from storage
        // becomes 0.
        if (safetyContourMeters < 0.0f) {
          safetyContourMeters = 0.0f;
        }
        else if (safetyContourMeters > 999999.0f) {
          safetyContourMeters = 999999.0f;
        }
      }

      labelsTurnedOn = sharedPreferences.getBoolean("LABELS_TURNED_ON", true);

      mapColorMode = sharedPreferences.getInt("MAP_COLOR_MODE", DepthShading.PaletteType.FOUR_COLOR.code);
      
      doMask = sharedPreferences.getBoolean("DO_MASK", false);

      showGraphicalScale = sharedPreferences.getBoolean("SHOW_GRAPHICAL_SCALE", true);

      gridIsDisplayed = sharedPreferences.getBoolean("GRID_IS_DISPLAYED", true);
      gridMovesWithObject = sharedPreferences.getBoolean("GRID_MOVES_WITH_OBJECT", true);
      densityDpi = sharedPreferences.getFloat("DENSITY_DPI", 0.0f);

      AppState.resetState();

      tintEffectAlphaFactor = sharedPreferences.getFloat("TINT_EFFECT_ALPHA_FACTOR", 1.0f);
      tintEffectOn = sharedPreferences.getBoolean("TINT_EFFECT_ON", true);

      userUnit = sharedPreferences.getInt("USER_UNIT", S57RecordUtil.DepthUnit.feet.code);
      S57RecordUtil.updateDistanceScale();
      
      useNauticalMiles = sharedPreferences.getBoolean("USE_NAUTICAL_MILES", false);
      
      speedometerColor = sharedPreferences.getInt("SPEEDOMETER_COLOR", 0);
      speedometerUnit = sharedPreferences.getInt("SPEEDOMETER_UNIT", LocationFragment.SpeedUnit.MPH.value);
      speedometerRange = sharedPreferences.getInt("SPEEDOMETER_RANGE", 10);
      speedometerStyle = sharedPreferences.getInt("SPEEDOMETER_STYLE", 0);

      gpsAliveCheckDelay = sharedPreferences.getInt("GPS_ALIVE_CHECK_DELAY", 3000);
      gpsReceptionCheck = sharedPreferences.getBoolean("GPS_RECEPTION_CHECK", true);
      
      // STUFF holds an encoded, '|'-separated list of values
      stuffList = null;
      stuffBase64 = sharedPreferences.getString("STUFF", "");
      // An empty or absent STUFF leaves stuffList null, so the four packed settings keep their
      // current values.
      if (!TextUtils.isEmpty(stuffBase64)) {
        stuffList = AppUtils.splitString('|', AppUtils.base64Decode(stuffBase64), 0);
      }                                                                                           

      if (stuffList != null) {
        // Each field is chosen by its position. A list shorter than three entries leaves the later
        // fields unchanged, and index 3 and beyond are ignored here. A non-numeric first field
        // makes parseInt throw, which ends the whole load.
        for (int i = 0; i < stuffList.size(); i++) {
          String stuff = stuffList.get(i).toString();
          switch (i)  {
            case 0:
              gridDivisions = (short)(Integer.parseInt(stuff));
              break;
            case 1:
              autoloadCharts = Boolean.parseBoolean(stuff);
              break;
            case 2:
              chartDir = stuff;
              int endIndex = chartDir.length(); // exclusive
              // Searching back from the last character finds the final separator; for
              // "/sdcard/maps" it finds index 7, and the name becomes "/maps". With no separator,
              // or an empty string where the search starts at -1, the result is -1 and
              // chartFolderName keeps its previous value.
              int startIndex = chartDir.lastIndexOf(File.separator, endIndex - 1);
              if (startIndex >= 0) {
                chartFolderName = chartDir.substring(startIndex, endIndex);
              }
              ChartCatalogManager.catalogAtRoot = !("/aquariusenc".compareTo(chartFolderName) == 0);
              chartDirPath = chartDir + "";
              break;
            default:
              break;
          }
        }
      }

      helpFirstTime = sharedPreferences.getBoolean("HELP_FIRST_TIME", false);
      helpFirstTimeZoomToCscl = sharedPreferences.getBoolean("HELP_FIRST_TIME_ZOOM_TO_CSCL", false);
      helpFirstTimeGpsGoogle = sharedPreferences.getBoolean("HELP_FIRST_TIME_GPS_GOOGLE", false);
      helpFirstTimeOverviewLights = sharedPreferences.getBoolean("HELP_FIRST_TIME_OVERVIEW_LIGHTS", false);
      helpFirstTimeSetChartFolder = sharedPreferences.getBoolean("HELP_FIRST_TIME_SET_CHART_FOLDER", false);
      // Runs only when no earlier step threw. It registers the loaded or default chartDir and
      // selects it, so the catalog never starts out empty.
      if (ChartCatalogManager.pathCount() == 0) {
        ChartCatalogManager.addPath(AppSettings.chartDir);
        ChartCatalogManager.selectPath(AppSettings.chartDir);
      }
    }
    catch (Exception ex) {
    }
  }

  /**
   * Reads just the fourth STUFF field and casts it from int to char. The other fields are skipped,
   * and a missing or shorter list leaves mapOrientation unchanged.
   */
  public static void loadMapOrientation(Context context)  {

    SharedPreferences sharedPreferences;
    String stuffBase64;
    ArrayList stuffList;

    try {
      sharedPreferences = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);

      stuffList = null;
      stuffBase64 = sharedPreferences.getString("STUFF", "");
      if (!TextUtils.isEmpty(stuffBase64)) {
        stuffList = AppUtils.splitString('|', AppUtils.base64Decode(stuffBase64), 0);
      }

      if (stuffList != null) {
        for (int i = 0; i < stuffList.size(); i++) {
          String stuff = stuffList.get(i).toString();
          switch (i)  {
          case 3:
            mapOrientation = (char)(Integer.parseInt(stuff));
            break;
          default:
            break;
          }
        }
      }

    }
    catch (Exception ex) {
    }
  }

}
