/*
 * Shows a legal disclaimer and, once the user agrees, builds the main map controls: the on-screen
 * buttons, the popup menus, the status icons and a draggable shade that splits the map from a
 * lower basemap area. Almost all state is static and shared with the rest of the app through
 * AppState, MapSwitches, ChartCatalogManager and the main1_activity statics. onStart stores the
 * host activity, and the agree handler assigns the button fields, so the static helpers here
 * assume both have run. Click and menu handlers change shared flags and then call
 * main1_activity.signalWaiters() so waiting renderer threads pick up the change. The positioning
 * helpers keep floating dialogs inside the map area above the shade.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;
import com.welvanix.android.chart57app.root2Activity;
import com.welvanix.android.chart57app.rootActivity;

import java.io.File;

import unnamed.ChartPickerDialog.FileListAdapter;
import unnamed.ChartPickerDialog.SearchKeyListener;

public final class MainMapFragment extends Fragment {

	/**
	 * The download menu item starts a download directly only when this flag and networkReady are
	 * both true; otherwise it opens a DownloadDialog instead.
	 */
	public static volatile boolean downloadReady;
	public static volatile boolean networkReady; 	
	/**
	 * Mirrors the last value passed to setOverlayVisible.
	 */
	public static volatile boolean overlayVisible;
    /**
     * countActiveLayers counts each non-null slot of this array; a null array adds nothing.
     */
    public static volatile ShellDialog[] popupLayers;
	public static volatile PeriodicUpdateTask mapTask; 
	/**
	 * startQuery returns at once while this is non-null, so a later query can only start after the
	 * field is set back to null.
	 */
	public static volatile ChartPickTask queryTask; 
	/**
	 * Non-null means the chart info popup is open; showChartInfo closes it when non-null and
	 * creates it otherwise.
	 */
	public static volatile ShellDialog queryPopup;
	/**
	 * While this is non-null, setMenuVisibility leaves every button as it is.
	 */
	public static volatile ShellDialog infoPopup; 
	/**
	 * Each of these four dialog fields holds at most one open dialog: the menu handlers close the
	 * existing one before they assign a new one.
	 */
	public static volatile SettingsDialog safetyContourLayer;	
	public static volatile SettingsDialog catalogLayer;	
	public static volatile SettingsDialog dataDirLayer; 
	public static volatile SettingsDialog wideAreaLayer; 
	/**
	 * Assigned during setup and reset to image level 0 there.
	 */
	public static volatile ImageView fileLoadIndicator; 
	
    /**
     * The int value of each constant is what gets stored in AppState.boundsMode and passed as the
     * state argument of applyButtonIcons. The numbering has a gap after 4, so code should compare
     * value fields rather than ordinals.
     */
    public enum ButtonState {
        NONE (0), BOUNDS_OFF (1), BOUNDS_WIREFRAME (2), BOUNDS_SOLID (3), QUERY_XXXXX (4), 
        ARROWS_CHARTS_UP (7), ARROWS_CHARTS_DN (8), ARROWS_OBJECTS_BLUE (9), 
        ARROWS_OBJECTS_RED (10), PAGE_OBJECTS_DEFAULT (11), PAGE_CHARTS (12), 
        PAGE_OBJECTS (13);
        
        public int value;

        private ButtonState(int v) {
        	value = v;
        }
    }	
    
    // global variables
    private static float alpha = 1;        // alpha value to use for status icons 
	/**
	 * Assigned in onStart; the fragment transactions, popup menus and play-services check all go
	 * through it.
	 */
	public static Activity activity; 
	public static PopupMenu mainSubmenu;
	static PopupMenu mainMenu;
    private static ViewGroup basicButtonsLayout, basicButtons4Layout; 
	private static PopupMenu helpMenu, catalogMenu;
    private static ImageView infoButton, rightArrowButton, leftArrowButton; 
    static ImageView revealButton;
    private static ImageView clearButton;
    public static ImageView cruiseButton;
    private static ImageView wireframeButton, pageModeButton;
    public static ImageView menuButton, terrainStatusIcon, gpsStatusIcon;
    private static GoogleMapFragment googleMapFragment; 
    static LinearLayout clipshadeLayout, clipshadeDividerLayout;
    /**
     * revealActive is true while one chart is isolated by the reveal button. reopenSubmenu is set
     * by the autoload toggle so the submenu's dismiss listener shows the submenu again.
     */
    static boolean revealActive, reopenSubmenu; 
    /**
     * cyclePageMode steps this 0, 1, 2 and back to 0. The arrow buttons step the object selection
     * in modes 0 and 2 and page the chart catalog in mode 1.
     */
    static volatile char pageMode;  // 0=objects (default), 1=charts, 2=objects
    /**
     * Index of the chart isolated by the reveal button, or -1 when none is isolated.
     */
    static int selectedIndex = -1;
    /**
     * touchOffset is the finger's Y inside the shade minus the shade's height. Subtracting it from
     * the raw finger Y therefore gives the shade's bottom edge, which is where the divider line
     * sits.
     */
    static float lastTouchY, touchOffset;  // for interaction between drag and touch events 
    /**
     * Holds the pending pick-point delay; startQuery cancels it before starting another, so at
     * most one is pending.
     */
    private static DelayTask timerTask; 
    private static ImageView clipshadeImage; 

	/**
	 * Height of the map area not covered by the overlay. While MapSwitches.basemapOverlayShown is set, half of
	 * the minimum clip band is taken off. For example, with viewHeight 1000 and minClipRatio 0.2,
	 * 100 is taken off and the result is 900.
	 */
	public static float getVisibleHeight() {
		// Returns the full view height when no basemap overlay is shown.
		float f3 = AppState.viewHeight;
		if (MapSwitches.basemapOverlayShown) {
			float f1 = AppState.viewHeight * .5f * AppState.minClipRatio;
			float f2 = AppState.viewHeight - f1; 
			return f2;
		} else {
			return f3;
		}
	}
	
	// return the number of dialogs displayed 
	public static int countActiveLayers() {
		// Adds one for each non-null popupLayers slot, then one for each of the six single dialog
		// fields that is set. The result ranges from 0 up to the array length plus six.
		int i = 0; 
		
		if (popupLayers != null) {
			for (int j = 0; j < popupLayers.length; j++) 
				if (popupLayers[j] != null) 
					i++; 
		}
		
		if (infoPopup != null) i++; 
		if (queryPopup != null) i++; 		
		if (safetyContourLayer != null) i++; 
		if (wideAreaLayer != null) i++; 
		if (catalogLayer != null) i++; 
		if (dataDirLayer != null) i++;
		
		return i; 
	}
	
	/**
	 * Stores the tag in the arguments Bundle under "TAG", which the framework keeps across
	 * recreation. Creation goes through this factory because the framework needs the empty public
	 * constructor to rebuild fragments.
	 */
	public static MainMapFragment newInstance(String tag) {
		MainMapFragment fm = new MainMapFragment();
		Bundle args = new Bundle(); 
		args.putString("TAG", tag);
		fm.setArguments(args);		
		
		return fm;
	}
	
	public static void updateClipshadeLayout() {
		
		// The shade layouts are only assigned when the disclaimer is accepted, so earlier calls do
		// nothing.
		if (clipshadeDividerLayout == null || clipshadeLayout == null)
			return; 

		// The shade's bottom edge and the divider's centre are both placed on the boundary line
		// viewHeight * (1 - clipRatio). With viewHeight 1000 and clipRatio 0.25 the line is at
		// 750. A 200-high shade then gets Y 550, and a 20-high divider gets Y 740. Before the
		// layouts are measured their heights read 0, so the shade top would sit on the line.
		clipshadeLayout.setX(0); 
		clipshadeDividerLayout.setX(0); 
		float clipshadeHeight = clipshadeLayout.getHeight(); 				
		
		float y = AppState.viewHeight * (1.0f - AppState.clipRatio);
		clipshadeLayout.setY(y - clipshadeHeight);				
		float clipshadeDividerHeight = clipshadeDividerLayout.getHeight();		
		clipshadeDividerLayout.setY(y - clipshadeDividerHeight*.5f);
	}
	
	public static void showGoogleMapFragment(int mapType) {

  		// Google Play services are needed for the map fragment; without them the user only sees an
  		// alert and nothing changes.
  		if (!AppUtils.checkPlayServices(activity)) {		
  			AppUtils.showAlertById(R.string.google_play_services_required); 
  			return; 
  		}
		
		// The fragment is created only once, and mapType is applied only at that moment. A later
		// call with a different mapType reuses the existing fragment without changing its type.
		if (googleMapFragment == null) {			
			googleMapFragment = GoogleMapFragment.newInstance("xxtempgooglemapTag");
			googleMapFragment.mapType = mapType; 
			
			FragmentManager fm = activity.getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.googlemap_container, googleMapFragment, "googleFragTag");
			ft.show(googleMapFragment); 
			ft.commit(); 
		}
		
		if (main1_activity.overlayView != null) 
			main1_activity.overlayView.setVisibility(View.VISIBLE); 

		// The overlay flags are set before the keepViewInBounds calls below. That way
		// getVisibleHeight already subtracts the shade band, and the floating speedometer and
		// dialogs are pushed up out of it.
		MapSwitches.basemapOverlayShown = MapSwitches.basemapShown = true;
		clipshadeLayout.setVisibility(View.VISIBLE); 
		clipshadeLayout.bringToFront(); 
		
		if (GpsSpeedometer.enabled) {							
			keepViewInBounds(GpsSpeedometer.speedometerLayout, GpsSpeedometer.scale, false);
		}
				
		if (wideAreaLayer != null) {
			keepViewInBounds(wideAreaLayer.dialogView, wideAreaLayer.state.scale, false);		
		}		
		
		if (safetyContourLayer != null) {
			keepViewInBounds(safetyContourLayer.dialogView, safetyContourLayer.state.scale, false);
		}
		
		if (catalogLayer != null) {
			keepViewInBounds(catalogLayer.dialogView, catalogLayer.state.scale, false);
		}
	}

	/**
	 * Moves v so that its local point (xPivot, yPivot), after scaling by scale about the view's
	 * centre (the default pivot), lands on screen point (x, y). For example, a 200x100 view with
	 * pivot (100, 50) and scale 1 gets X = x - 100 and Y = y - 50. With b1 set, each axis moves
	 * only if the result stays inside the map area. b2 then checks the top edge, instead of the
	 * centre, against 0.
	 */
	public static void positionView(View v, float x, float y, float xPivot, float yPivot, 
			float scale, boolean b1, boolean b2) {
		
		if (v == null) 
			return; 
		
		float w2 = v.getWidth() * .5f; 		
		float h2 = v.getHeight() * .5f;
		
		// tx and ty correct for the pivot moving away from the centre when scaled. When the pivot
		// is the centre they are zero for any scale.
		float d2 = (scale - 1); 
		float tx = ((xPivot - w2) * d2);
		float ty = ((yPivot - h2) * d2);		
		float vx = (x - xPivot); 
		float vy = (y - yPivot);
		
		if (b1) {
			// vxExt and vyExt are the screen coordinates of the view's centre after the move, and
			// vyExt1 and vyExt2 are its scaled top and bottom edges.
			float vxExt = x - ((xPivot - w2) * scale);
			float vyExt = y - ((yPivot - h2) * scale);
			float ty2 = (h2 * scale); 
			float vyExt1 = vyExt - ty2; 
			float vyExt2 = vyExt + ty2; 
			
			// X and Y are checked separately, so a move rejected on one axis can still be applied
			// on the other.
			boolean xOK = vxExt > 0 && vxExt < AppState.viewWidth; 
			if (xOK) v.setX(vx - tx); 		

			float maxY = MainMapFragment.getVisibleHeight();
			// While the basemap overlay is shown, the bottom edge has to stay above the visible
			// height. Otherwise only the centre has to.
			float maxExt = (MapSwitches.basemapOverlayShown) ? vyExt2 : vyExt;
			
			if (b2) { 
				if (vyExt1 > 0 && maxExt < maxY) 
					v.setY(vy - ty);
			} else if (vyExt > 0 && maxExt < maxY) {
				v.setY(vy - ty);
			}
			
		} else {
			v.setX(vx - tx);
			v.setY(vy - ty);
		}		
	}
	
	/**
	 * Clamps the view's centre into the map area and, when anything had to change, moves the view
	 * there. X is kept within [0, viewWidth]. Y is kept between 0 and the visible height, and
	 * while the overlay is shown the limit is lowered by half the scaled height so the bottom edge
	 * clears the shade. Views already in bounds are not moved.
	 */
	public static void keepViewInBounds(View v, float scale, boolean bottomIsPivot) {
		
		if (v == null) 
			return; 
	
		boolean xAdjust = false; 
		boolean yAdjust = false; 
		boolean yAdjust2 = false; 
		float w2 = v.getWidth() * .5f; 		
		float h2 = v.getHeight() * .5f;
		// getX and getY include any translation, so x and y are the view's current on-screen
		// centre.
		float x = v.getX() + w2; 
		float y = v.getY() + h2;
		
		if (x < 0) {
			xAdjust = true; 
			x = 0;
		} else {			
			if (x > AppState.viewWidth) {
				xAdjust = true; 
				x = AppState.viewWidth;
			}
		}
		
		float maxY = MainMapFragment.getVisibleHeight();
		if (MapSwitches.basemapOverlayShown) {
			maxY -= h2 * scale;
		}
		
		if (bottomIsPivot) {
			// y2 is the scaled top edge. When it is above the screen, the centre is pushed down by
			// the overshoot times (scale - 1). For example, scale 2, h2 50 and centre 40 give a
			// top of -60 and a new centre of 100.
			float y2 = (y - h2 * scale);
			if (y2 < 0) {	
				y = y + -y2 * (scale - 1); 
				yAdjust = true;
				yAdjust2 = false; 
			} else {			
				if (y > maxY) {
					y = maxY;
					yAdjust = true;				
					yAdjust2 = true;
				}
			}
		}	else {		
			if (y < 0) {	
				y = 0; 
				yAdjust = true;
				yAdjust2 = false; 
			} else {			
				if (y > maxY) {
					y = maxY;
					yAdjust = true;				
					yAdjust2 = true;
				}
			}			
		}		
		
		// The pivot passed is the centre, so the scale argument of 1 has no effect on placement,
		// and b1 is false so the clamped position is always applied.
		if (xAdjust || yAdjust || yAdjust2) 
			MainMapFragment.positionView(v, x, y, w2, h2, 1.0f, false, bottomIsPivot); 
	}
	
	/**
	 * Fades the icon in from 0 to 1 over 500 ms. When that ends it starts a second fade from 1 to
	 * 0, which waits 1 s and lasts 1 s. Building the second animator in the first one's end
	 * callback keeps the two in sequence. At the very end the icon is set to the static alpha, so
	 * the blink returns it to the overlay's current visibility.
	 */
	private static void blinkImage(final ImageView imageView) {
		ValueAnimator va = ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1);
	    va.setDuration(500);	 	    
	    va.addListener(new Animator.AnimatorListener() {
				
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
							
				ValueAnimator va = ObjectAnimator.ofFloat(imageView, "alpha", 1, 0);
			    va.setDuration(1000);
			    va.setStartDelay(1000);
			    va.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						imageView.setAlpha(alpha);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
			    va.start();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	    
	    va.start(); 
	}
	
	public static void downloadSelected(String names) {
		
		// Downloads are refused while a chart load is running; onSpeechError serves as the error
		// cue in that case. names must be non-null, and an empty string only shows a message.
		if (!ChartLoadTask.running) {
			if (names.length() > 0) { 					   			
				// implicit call to ChartDownloadTask.doInBackground()
				new ChartDownloadTask(main1_activity.appContext).execute("", names); 
			} else {
				AppUtils.showMessageDialog("nothing selected !");				
			}
		} else {
			main1_activity.onSpeechError(); 
		}
	}
	
	/**
	 * Undoes showGoogleMapFragment: it clears both overlay flags, hides the shade and divider, and
	 * removes the map fragment. Nulling googleMapFragment makes the next showGoogleMapFragment
	 * build a fresh one.
	 */
	public static void hideMapOverlay(boolean close) {

		if (main1_activity.overlayView != null) {
			main1_activity.overlayView.setVisibility(View.GONE); 
		}
		
		MapSwitches.basemapOverlayShown = MapSwitches.basemapShown = false;
		
		if (clipshadeLayout != null && clipshadeDividerLayout != null) {
			
			// With close set, the split returns to its minimum ratio. The layouts are repositioned
			// before they are hidden, so they reappear at that position.
			if (close) {
				AppState.clipRatio = AppState.minClipRatio; 
				updateClipshadeLayout();
			}
			
			clipshadeLayout.setVisibility(View.GONE); 
			clipshadeDividerLayout.setVisibility(View.GONE);
		}						

		if (googleMapFragment != null) {
			FragmentManager fm = activity.getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();		
			ft.remove(googleMapFragment);		
			ft.commit();
			GoogleMapFragment.reset(); 
			googleMapFragment = null;
		} 
	}

	/**
	 * which selects the button groups. 0 means both groups. 1 means the tool group: wireframe,
	 * reveal, cruise and clear. 2 means the navigation group: page mode, info and both arrows. Any
	 * other value changes nothing. Each group is only touched when its first button's visibility
	 * differs from the target. The button container is raised only when some group actually became
	 * visible.
	 */
	public static void setMenuVisibility(boolean visible, int which) {
		
		if (MainMapFragment.infoPopup != null) 
			return; 

		// leftArrowButton is null until the disclaimer is accepted; the other buttons are assigned
		// in the same handler.
		if (leftArrowButton == null) 
			return; 
		
		int visibility = visible ? View.VISIBLE : View.GONE; 
		boolean b1 = false, b2 = false; 
		
		if (which == 0) {
			if (infoButton.getVisibility() != visibility) {
				pageModeButton.setVisibility(visibility);
				infoButton.setVisibility(visibility);
				rightArrowButton.setVisibility(visibility);
				leftArrowButton.setVisibility(visibility);
				b1 = visibility == View.VISIBLE; 
			}
			
			if (wireframeButton.getVisibility() != visibility) {
				wireframeButton.setVisibility(visibility);
	    		revealButton.setVisibility(visibility);
				cruiseButton.setVisibility(visibility);
	    		clearButton.setVisibility(visibility);	    		
	    		b2 = visibility == View.VISIBLE; 
			}	    		
			
		} else if (which == 1) {
			if (wireframeButton.getVisibility() != visibility) {
				wireframeButton.setVisibility(visibility);
	    		revealButton.setVisibility(visibility);
				cruiseButton.setVisibility(visibility);
	    		clearButton.setVisibility(visibility);	    		
	    		b2 = visibility == View.VISIBLE; 
			}
		} else if (which == 2) {
			if (infoButton.getVisibility() != visibility) {
				pageModeButton.setVisibility(visibility);
				infoButton.setVisibility(visibility);
				rightArrowButton.setVisibility(visibility);
				leftArrowButton.setVisibility(visibility);
				b1 = visibility == View.VISIBLE; 
			}
		}
		
		if (b1 || b2) {
    		basicButtonsLayout.bringToFront(); 
		}
	}
	
	public static boolean isTerrainHidden() {
		// Only alpha 0 counts as hidden, so an icon part-way through a blink counts as visible.
		// The icon must already be assigned.
		float f = terrainStatusIcon.getAlpha(); 		
		return f == 0; 
	}
	
	public static void startQuery() {
		// A new pick starts only when no query mode is active and no pick task exists, so repeated
		// calls while one is pending do nothing.
		if (ChartPickTask.mode != ChartPickTask.QueryMode.NONE.code || MainMapFragment.queryTask != null) {
			return; 
		}

		// In chart page mode, an empty message with code 0 goes to the GPS indicator's handler
		// before the query starts.
		if (MainMapFragment.pageMode == 1 && GpsIndicator.refreshHandler != null) {
			Message.obtain(GpsIndicator.refreshHandler, 0).sendToTarget();
		}

		
		queryTask = new ChartPickTask(main1_activity.appContext); 
		queryTask.pendingIndex = -1;
		
		// Without chart boundaries the pick targets the map; with wireframe or solid boundaries it
		// targets the world basemap. The mode is set before execute so the task's background work
		// sees it.
		if (AppState.boundsMode == ButtonState.BOUNDS_OFF.value) {
			ChartPickTask.mode = ChartPickTask.QueryMode.QUERY_MAP.code;
		} else {
			ChartPickTask.mode = ChartPickTask.QueryMode.QUERY_WORLD_BASEMAP.code;
		}
		
		MainMapFragment.queryTask.execute(0);
		// The pick-point delay timer is only used for a one-off map pick: not while cruising, and
		// not with boundaries shown. It goes to the thread pool executor so it runs alongside the
		// query task rather than queuing behind it on AsyncTask's default serial executor.
		if (!AppState.cruiseOn && AppState.boundsMode == ButtonState.BOUNDS_OFF.value) {
			if (timerTask != null) {
				timerTask.cancel(true);
				timerTask = null; 
			}
			timerTask = new DelayTask(DelayTask.Mode.TIMERPICKPOINT.code);
	        timerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0); 
		}
	}
	
	/**
	 * Stores i - 1 so that the increment in cycleBounds lands on i, wrapped the same way as a
	 * button press. Examples: i = 2 gives wireframe; i = 3 (solid) wraps to 1, off; i = 0 stays 0,
	 * which matches no icon branch, so the icon keeps its old image.
	 */
	public static void setBoundsMode(int i) {
		AppState.boundsMode = (byte) (i - 1); 
		MainMapFragment.cycleBounds(false);		
	}
	
	/**
	 * Builds a new state drawable for the given button, picking images by which static field the
	 * view is and, for some buttons, by state. StateListDrawable uses the first state set that
	 * matches, and the empty set matches everything. The pressed and focused entries therefore
	 * have to be added before the default entry. If the view or state matches no branch, an empty
	 * drawable is set and the button shows no image.
	 */
	static void applyButtonIcons(ImageView imageView, int state) {
		
		Resources res = main1_activity.appContext.getResources();	
		StateListDrawable states = new StateListDrawable();
		
		if (imageView == menuButton) {
			states.addState(new int[] {android.R.attr.state_pressed}, res.getDrawable(R.drawable.icon_main_button_pressed, null));
			states.addState(new int[] {}, res.getDrawable(R.drawable.icon_main_button, null));
	
		} else if (imageView == clearButton) {

			states.addState(new int[] {android.R.attr.state_pressed}, res.getDrawable(R.drawable.button_crossx_pressed, null));
			states.addState(new int[] {android.R.attr.state_focused}, res.getDrawable(R.drawable.button_crossx_lime, null));
			states.addState(new int[] {}, res.getDrawable(R.drawable.button_crossx_lime, null));
		
		} else if (imageView == cruiseButton) {

			// The cruise images follow AppState.cruiseOn; the state argument is ignored for this
			// button.
			if (AppState.cruiseOn) {
				states.addState(new int[] {}, res.getDrawable(R.drawable.info_query_cruise_on, null));
				
			} else {
				states.addState(new int[] {android.R.attr.state_pressed}, res.getDrawable(R.drawable.info_query_cruise_off2, null));
				states.addState(new int[] {android.R.attr.state_focused}, res.getDrawable(R.drawable.info_query_cruise_off, null));
				states.addState(new int[] {}, res.getDrawable(R.drawable.info_query_cruise_off, null));
			}		
		
		} else if (imageView == wireframeButton) {
	
			if (state == ButtonState.BOUNDS_WIREFRAME.value) {
				states.addState(new int[] {android.R.attr.state_pressed}, res.getDrawable(R.drawable.wireframe_mode2, null));
				states.addState(new int[] {android.R.attr.state_focused}, res.getDrawable(R.drawable.wireframe_mode, null));
				states.addState(new int[] {}, res.getDrawable(R.drawable.wireframe_mode, null));

			} else if (state == ButtonState.BOUNDS_SOLID.value) {
				states.addState(new int[] {android.R.attr.state_pressed}, res.getDrawable(R.drawable.wireframe_mode2, null));
				states.addState(new int[] {android.R.attr.state_focused}, res.getDrawable(R.drawable.wireframe_mode_solid, null));
				states.addState(new int[] {}, res.getDrawable(R.drawable.wireframe_mode_solid, null));

			} else if (state == ButtonState.BOUNDS_OFF.value) {
				states.addState(new int[] {android.R.attr.state_pressed}, res.getDrawable(R.drawable.wireframe_mode2, null));
				states.addState(new int[] {android.R.attr.state_focused}, res.getDrawable(R.drawable.wireframe_mode_off, null));
				states.addState(new int[] {}, res.getDrawable(R.drawable.wireframe_mode_off, null));
			}	
	
		} else if (imageView == leftArrowButton) {	
			if (state == ButtonState.ARROWS_OBJECTS_BLUE.value) {
				states.addState(new int[] {android.R.attr.state_pressed}, res.getDrawable(R.drawable.button_left_pressed, null));
				states.addState(new int[] {}, res.getDrawable(R.drawable.button_left_normal, null));

			} else if (state == ButtonState.ARROWS_CHARTS_UP.value) {
				states.addState(new int[] {android.R.attr.state_pressed}, res.getDrawable(R.drawable.button_page_up_pressed, null));
				states.addState(new int[] {}, res.getDrawable(R.drawable.button_page_up, null));

			} else if (state == ButtonState.ARROWS_OBJECTS_RED.value) {
				states.addState(new int[] {android.R.attr.state_pressed}, res.getDrawable(R.drawable.button_left_pressed2, null));
				states.addState(new int[] {}, res.getDrawable(R.drawable.button_left_normal2, null));
			}	
		
		} else if (imageView == rightArrowButton) {	
			if (state == ButtonState.ARROWS_OBJECTS_BLUE.value) {
				states.addState(new int[] {android.R.attr.state_pressed}, res.getDrawable(R.drawable.button_right_pressed, null));
				states.addState(new int[] {}, res.getDrawable(R.drawable.button_right_normal, null));

			} else if (state == ButtonState.ARROWS_CHARTS_DN.value) {
				states.addState(new int[] {android.R.attr.state_pressed}, res.getDrawable(R.drawable.button_page_down_pressed, null));
				states.addState(new int[] {}, res.getDrawable(R.drawable.button_page_down, null));

			} else if (state == ButtonState.ARROWS_OBJECTS_RED.value) {
				states.addState(new int[] {android.R.attr.state_pressed}, res.getDrawable(R.drawable.button_right_pressed2, null));
				states.addState(new int[] {}, res.getDrawable(R.drawable.button_right_normal2, null));
			}	
		
		} else if (imageView == infoButton) {
			
			states.addState(new int[] {android.R.attr.state_pressed}, res.getDrawable(R.drawable.button_info_pressed, null));
			states.addState(new int[] {}, res.getDrawable(R.drawable.button_info_normal, null));
			
		} else if (imageView == pageModeButton) {
			
			if (state == ButtonState.PAGE_OBJECTS_DEFAULT.value) {
				states.addState(new int[] {}, res.getDrawable(R.drawable.button_page_objects1, null));
			
			} else if (state == ButtonState.PAGE_CHARTS.value) {
				states.addState(new int[] {}, res.getDrawable(R.drawable.button_page_objects2, null));
			
			} else if (state == ButtonState.PAGE_OBJECTS.value) {
				states.addState(new int[] {}, res.getDrawable(R.drawable.button_page_objects3, null));
			}		
		
		} else if (imageView == revealButton) {
			// Reveal states: 0 is nothing isolated, 1 is one chart isolated, and any other value
			// is the toggled view after a second press.
			if (state == 0) {
				states.addState(new int[] {android.R.attr.state_pressed}, res.getDrawable(R.drawable.button_reveal_on1, null));
				states.addState(new int[] {}, res.getDrawable(R.drawable.button_reveal_off, null));
			
			} else if (state == 1) {
				states.addState(new int[] {android.R.attr.state_pressed}, res.getDrawable(R.drawable.button_reveal_on2, null));
				states.addState(new int[] {}, res.getDrawable(R.drawable.button_reveal_on1, null));
			
			} else {
				states.addState(new int[] {android.R.attr.state_pressed}, res.getDrawable(R.drawable.button_reveal_off, null));
				states.addState(new int[] {}, res.getDrawable(R.drawable.button_reveal_on2, null));
			}		

		} else if (imageView == clipshadeImage) {
			if (state == 0) {
				states.addState(new int[] {}, res.getDrawable(R.drawable.clipshade, null));
			
			} else if (state == 1) {
				states.addState(new int[] {}, res.getDrawable(R.drawable.background_test, null));
			}		
	
		} else if (imageView == gpsStatusIcon) {			
				states.addState(new int[] {android.R.attr.state_pressed}, res.getDrawable(R.drawable.status_gps_on_pressed, null));
				states.addState(new int[] {}, res.getDrawable(R.drawable.status_gps_on, null));

		} else if (imageView == terrainStatusIcon) {
			
			states.addState(new int[] {android.R.attr.state_pressed}, res.getDrawable(R.drawable.status_terrain_pressed, null));
			states.addState(new int[] {}, res.getDrawable(R.drawable.status_terrain, null));

		} 

		imageView.setImageDrawable(states);	
	}

	/**
	 * Alternates boundsMode between BOUNDS_OFF (1) and BOUNDS_WIREFRAME (2). A value of 0 steps to
	 * 1, and anything above 2 wraps back to 1, so BOUNDS_SOLID is never reached here. Synchronized
	 * on the class so concurrent toggles do not skip a step.
	 */
	public static synchronized void cycleBounds(boolean refreshMenu) {
		
		++AppState.boundsMode; 

		if (AppState.boundsMode > (byte) ButtonState.BOUNDS_WIREFRAME.value)
			AppState.boundsMode = (byte) ButtonState.BOUNDS_OFF.value;
		
		if (AppState.boundsMode == ButtonState.BOUNDS_OFF.value) {
			applyButtonIcons(wireframeButton, ButtonState.BOUNDS_OFF.value);
			
		} else if (AppState.boundsMode == ButtonState.BOUNDS_WIREFRAME.value) {
			applyButtonIcons(wireframeButton, ButtonState.BOUNDS_WIREFRAME.value);
		}	

		// The map options popup's checkbox only exists while that popup does, hence the null check
		// before syncing it.
		if (refreshMenu && MapOptionsPopup.mapBoxesCheckBox != null) {
			if (AppState.boundsMode == ButtonState.BOUNDS_OFF.value)
				MapOptionsPopup.mapBoxesCheckBox.setChecked(false);
			else
				MapOptionsPopup.mapBoxesCheckBox.setChecked(true);				
		}
	}	
	
	public static void showChartFolderDialog() {
		
		// Browsing starts in the parent folder of the current chart folder. If loadFolder returns
		// false nothing is shown.
		String s = AppUtils.getParentPath(AppSettings.chartDir);
		ChartFolderBrowser browser = new ChartFolderBrowser();
		boolean b = browser.loadFolder(new File(s));
		
		if (b) {			
			// A null entry list shows an alert, while an empty list closes silently without a
			// dialog.
			if (browser.entries == null) {
				AppUtils.showAlertById(R.string.no_files2);
				return; 
			}
			
			if (browser.entries.size() == 0) {
				return; 
			}
			
			browser.adapter = new ChartRowAdapter(browser, main1_activity.appContext, browser.entries);
		
			if (browser.adapter != null) {				
				
				AlertDialog.Builder builder = new AlertDialog.Builder(main1_activity.appContext);					
				builder.setAdapter(browser.adapter, null);
				builder.setTitle(browser.currentPath); 				
				
				LayoutInflater inflater = (LayoutInflater) main1_activity.appContext.
		                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
				browser.rootView = inflater.inflate(R.layout.layout_dialog_fileopen2, null);
				builder.setView(browser.rootView); 
				browser.pathLabel = (TextView) browser.rootView.findViewById(R.id.chart_folder1);
				browser.catalogStatusLabel = (TextView) browser.rootView.findViewById(R.id.dirstats);
				browser.updateLabels(); 
				
				// adapter listeners
				ChartFolderBrowser.FolderSizeListener sizeListener = browser.new FolderSizeListener();
				ChartFolderBrowser.RenameListener renameListener = browser.new RenameListener();
				ChartFolderBrowser.ParentFolderListener parentListener = browser.new ParentFolderListener(); 
				ChartFolderBrowser.HomeFolderListener homeListener = browser.new HomeFolderListener(); 
				ChartFolderBrowser.SdCardListener sdCardListener = browser.new SdCardListener();
				ChartFolderBrowser.DialogDismissListener dismissListener = browser.new DialogDismissListener();
				ChartFolderBrowser.EnterItemListener enterListener = browser.new EnterItemListener();
				ChartFolderBrowser.SelectChartListener selectListener = browser.new SelectChartListener();
				
				// icon buttons
				browser.backButton = ((ImageView) browser.rootView.findViewById(R.id.button_dir_level_back));
				browser.applyIconState(browser.backButton); 
				browser.backButton.setOnClickListener(parentListener);
				
				browser.forwardButton = ((ImageView) browser.rootView.findViewById(R.id.button_dir_level_fwd));
				browser.applyIconState(browser.forwardButton); 
				browser.forwardButton.setOnClickListener(enterListener);

				browser.homeButton = ((ImageView) browser.rootView.findViewById(R.id.button_dir_home));
				browser.applyIconState(browser.homeButton); 
				browser.homeButton.setOnClickListener(homeListener);
				
				browser.sdCardButton = ((ImageView) browser.rootView.findViewById(R.id.button_dir_sdcard));
				browser.applyIconState(browser.sdCardButton); 
				browser.sdCardButton.setOnClickListener(sdCardListener);
				
				browser.renameButton = ((ImageView) browser.rootView.findViewById(R.id.button_rename_file));
				browser.renameButton.setVisibility(View.GONE); 
				
				browser.statsButton = ((ImageView) browser.rootView.findViewById(R.id.button_dir_stats));
				browser.applyIconState(browser.statsButton); 
				browser.statsButton.setOnClickListener(sizeListener);
				
				browser.dataDirButton = ((ImageView) browser.rootView.findViewById(R.id.button_set_data_dir));
				browser.applyIconState(browser.dataDirButton); 
				browser.dataDirButton.setOnClickListener(selectListener);

				browser.checkButton = (ImageView) browser.rootView.findViewById(R.id.button_dismiss_fileopen2);
				browser.applyIconState(browser.checkButton); 
				browser.checkButton.setOnClickListener(dismissListener);
					
				// The dialog has to be shown before its list view and window exist, so getListView
				// and resizeWindow come after show.
				browser.dialog = builder.show();
				
				browser.dialog.getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);

				// The dialog cannot be cancelled with Back, so it closes through the check
				// button's dismiss listener.
				browser.dialog.setCancelable(false);
				
				// set up listview
				browser.listView = ((AlertDialog) browser.dialog).getListView();
				
				if (browser.listView != null) {					
					browser.listView.setSmoothScrollbarEnabled(false);
					browser.listView.setFastScrollEnabled(true); 
				}

				browser.resizeWindow(); 				
			}
		}	
	}	
	
	/**
	 * Keeps at most one data-directory dialog. An existing one is closed by simulating a click on
	 * its check button; with superimpose set, its saved state is reset first. Exceptions from that
	 * close are ignored. A new dialog is created in every case.
	 */
	public static void setRootPathLayer(boolean superimpose) {
		
		if (MainMapFragment.dataDirLayer != null) { 			
			SettingsDialog layer = MainMapFragment.dataDirLayer; 

			if (superimpose) {
				if (layer.state != null) 
					layer.state.reset(); 
			}
			
			try {
				if (layer.checkButton != null) {				
					layer.checkButton.performClick();
				}
				
			} catch (Exception ex) {
				// do nothing
			}
		}
		 
		MainMapFragment.dataDirLayer = new SettingsDialog(SettingsDialog.DialogType.DATA_DIR_LAYERS.value); 
	}
	
	public static synchronized void cyclePageMode() {
		
		// Leaving the default mode clears any isolated chart and dims the reveal button, which is
		// only re-enabled when the cycle returns to mode 0.
		if (pageMode == 0) {
			resetSelection(); 
			AppUtils.setViewEnabledAlpha(revealButton, false); 
		}

		++pageMode; 
		
		if (pageMode > 2) 
			pageMode = 0; 		

		if (pageMode == 0) {
			resetPageMode();
			
		} else if (pageMode == 1) {
			applyButtonIcons(pageModeButton, ButtonState.PAGE_CHARTS.value);
			applyButtonIcons(rightArrowButton, ButtonState.ARROWS_CHARTS_DN.value);
			applyButtonIcons(leftArrowButton, ButtonState.ARROWS_CHARTS_UP.value);
		    ChartCatalogManager.updateStatus(0);
		    AppState.chartPageActive = true;
		    AppState.chartPageFlag = true;
			
		    // Chart paging and cruise are not kept on together: entering chart mode turns cruise
		    // off.
		    if (AppState.cruiseOn) {
		    	toggleCruise(); 
		    }
		} else if (pageMode == 2) {
			applyButtonIcons(pageModeButton, ButtonState.PAGE_OBJECTS.value);			
			applyButtonIcons(rightArrowButton, ButtonState.ARROWS_OBJECTS_RED.value);
			applyButtonIcons(leftArrowButton, ButtonState.ARROWS_OBJECTS_RED.value);
			AppState.chartPageActive = true;
		    AppState.resetQuery();
		}		
	} 
	
	public static void setOverlayVisible(boolean visible) {
		
		// The static alpha is updated together with the icons, so a blink that ends later settles
		// at the same value.
		float f = alpha = 0; 
		if (visible) {
			f = alpha = 1; 
			basicButtons4Layout.bringToFront(); 
		}
		
        terrainStatusIcon.setAlpha(f); 

        // The GPS icon is shown only while tracking is active, even when the overlay is visible.
        if (main1_activity.trackingActive) {        
            gpsStatusIcon.setAlpha(f); 
        } else {
            gpsStatusIcon.setAlpha(0f); 
        }
        
        overlayVisible = visible; 
	}
	
	public static void showStatusIcons() {
		// blink terrain icon if necessary 
		if (terrainStatusIcon.getAlpha() < .5f) {
			blinkImage(terrainStatusIcon); 
		} 
			
		if (main1_activity.trackingActive) {  
			// Re-enables the GPS icon in case setGpsStatusEnabled(false) disabled it; the icon
			// only takes clicks while enabled.
			if (!gpsStatusIcon.isEnabled()) 
				gpsStatusIcon.setEnabled(true);
					
			if (gpsStatusIcon.getAlpha() < .5f) { 
				blinkImage(gpsStatusIcon); 
			}
		}		
	}	
	
	/** 
	 * show or hide gpsStatusIcon 
	 */
	public static void setGpsStatusEnabled(boolean enable) {

		// Alpha and the enabled flag change together, so a hidden GPS icon cannot be tapped.
		if (gpsStatusIcon == null) 
			return;
		
		if (enable) {
			gpsStatusIcon.setAlpha(1f); 
			gpsStatusIcon.setEnabled(true); 
		} else {
			gpsStatusIcon.setAlpha(0f); 
			gpsStatusIcon.setEnabled(false); 
		}
	}
	
	public static void bringControlsToFront() {
		// The layer raised last ends on top, so the status icons end above the control buttons.
		basicButtonsLayout.bringToFront(); 
		basicButtons4Layout.bringToFront(); 				
	}
	
	public static void setControlsVisible(boolean show) {
		
		int visibility = View.GONE; 
		// Any exception is swallowed, so a call made before the buttons are assigned does nothing.
		// If basicButtonsLayout is still null, no button is changed.
		try {
			if (show) {
				visibility = View.VISIBLE; 
				basicButtonsLayout.bringToFront(); 
			}

			revealButton.setVisibility(visibility);
			wireframeButton.setVisibility(visibility);
			clearButton.setVisibility(visibility);

			leftArrowButton.setVisibility(visibility);
			rightArrowButton.setVisibility(visibility);
			pageModeButton.setVisibility(visibility);		
			infoButton.setVisibility(visibility);
			cruiseButton.setVisibility(visibility);
		} catch (Exception ex) { 
		}
	}
	
	public static void resetState() {
	
		// The cruise icon is redrawn after cruiseOn is cleared, so it shows the off image.
		// setMenuVisibility then hides both button groups unless the info popup is open.
		resetSelection(); 
		resetPageMode();

		AppState.queryPending = false; 
		AppState.cruiseOn = false; 
		
		ChartPickTask.reset(); 
		ChartPickTask.clearPreviousPicks(); 
		
		applyButtonIcons(MainMapFragment.cruiseButton, 0); 
		ChartCatalogManager.clearMarks(); 
	
		setMenuVisibility(false, 0); 
		PickMarker.visible = false;
	}
	
	public static synchronized void zoomIn() {
		// pickRequested is set before the step so whatever handles the new selection sees it as a
		// pick request; +1 steps forward and zoomOut's -1 steps back.
		AppState.pickRequested = true; 
		ChartPickTask.stepSelection(1); 
	}
	
	public static synchronized void zoomOut() { 			
		AppState.pickRequested = true; 
		ChartPickTask.stepSelection(-1); 
	}
	
	// toggle the chart info popup for the single selected chart
	private static void showChartInfo() {
		// Failures while opening or closing the popup are swallowed; the tone marks the close of
		// an already open popup.
		try {
			if (queryPopup != null) {
				main1_activity.playTone(500);
				queryPopup.closeDialog(true);
				return;
			}
			queryPopup = new ShellDialog();
			queryPopup.createDialog(1002);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * With autoload on, the two manual open items are disabled, greyed and given their alternate
	 * icons. With autoload off they are enabled and blue.
	 */
	private static void updateSubmenuChecks() {
		Menu menu = mainSubmenu.getMenu();
		menu.findItem(R.id.mm_charts_autoload).setChecked(AppSettings.autoloadCharts);
		menu.findItem(R.id.mm_charts_openFromList).setEnabled(!AppSettings.autoloadCharts);
		menu.findItem(R.id.mm_charts_openselected).setEnabled(!AppSettings.autoloadCharts);
		
		if (AppSettings.autoloadCharts) {
			AppUtils.setMenuItemColor(menu, R.id.mm_charts_openFromList, R.color.gray3); 
			AppUtils.setMenuItemColor(menu, R.id.mm_charts_openselected, R.color.gray3); 
			AppUtils.setMenuIcon(menu, R.id.mm_charts_openFromList, R.drawable.icon_main_menu_openlist2);
			AppUtils.setMenuIcon(menu, R.id.mm_charts_openselected, R.drawable.icon_main_menu_openselected2);
		
		} else {
			AppUtils.setMenuItemColor(menu, R.id.mm_charts_openFromList, R.color.blue); 
			AppUtils.setMenuItemColor(menu, R.id.mm_charts_openselected, R.color.blue); 
			AppUtils.setMenuIcon(menu, R.id.mm_charts_openFromList, R.drawable.icon_main_menu_openlist);
			AppUtils.setMenuIcon(menu, R.id.mm_charts_openselected, R.drawable.icon_main_menu_openselected);
		}		
	}

	private static void updateRootPathMenu() {
		
		// Switching between data roots only makes sense with more than one catalog path. The item
		// is enabled and recoloured only when it is currently disabled.
		if (ChartCatalogManager.pathCount() > 1) {			
			Menu menu = mainSubmenu.getMenu();
			if (!menu.findItem(R.id.mm_rootPathLayer).isEnabled()) {
				menu.findItem(R.id.mm_rootPathLayer).setEnabled(true); 
				AppUtils.setMenuItemColor(menu, R.id.mm_rootPathLayer, R.color.black2); 
			}
		} else {
			Menu menu = mainSubmenu.getMenu();
			menu.findItem(R.id.mm_rootPathLayer).setEnabled(false); 
			AppUtils.setMenuItemColor(menu, R.id.mm_rootPathLayer, R.color.black3);			
		}
	}
	
	/**
	 * Empty public constructor, as the framework requires to recreate the fragment; use
	 * newInstance to create one with arguments.
	 */
	public MainMapFragment() {
	}	

	synchronized static void toggleCruise () {
		AppState.cruiseOn = !AppState.cruiseOn; 
		applyButtonIcons(cruiseButton, 0); 			
		// Turning cruise on drops earlier picks so the cruise query starts fresh.
		if (AppState.cruiseOn) ChartPickTask.clearPreviousPicks(); 
	}

	/**
	 * Restores the default object mode: blue arrows, default page icon, catalog states reset and
	 * the query cleared. Also sets pageMode to 0 so callers outside cyclePageMode stay in step
	 * with it.
	 */
	private static void resetPageMode() {
		applyButtonIcons(pageModeButton, ButtonState.PAGE_OBJECTS_DEFAULT.value);
		applyButtonIcons(rightArrowButton, ButtonState.ARROWS_OBJECTS_BLUE.value);
		applyButtonIcons(leftArrowButton, ButtonState.ARROWS_OBJECTS_BLUE.value);
	    ChartCatalogManager.resetStates();
	    AppState.chartPageActive = false;
	    AppState.resetQuery();
	    MainMapFragment.pageMode = 0;
	    AppUtils.setViewEnabledAlpha(MainMapFragment.revealButton, true);
	}
	
	private static void resetSelection() {

		// Nothing happens when no chart is isolated. selectedIndex is set to -1 before hideOthers,
		// so that call receives -1.
		if (selectedIndex >= 0) {
			selectedIndex = -1; 
			revealActive = false; 
			ChartCatalogManager.hideOthers(selectedIndex);
			applyButtonIcons(MainMapFragment.revealButton, 0); 			

		}
	}
	
	private View.OnClickListener disclaimerAgreeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		
			// Without storage permission the tap is ignored and the disclaimer stays up.
			if (!main1_activity.checkStoragePermission()) 
				return; 
			
			// The decor view's size at this moment is stored as the screen size for both
			// main1_activity and AppState.
			int h, w;  
			Window window = activity.getWindow();
			View decorView = window.getDecorView();
			h = decorView.getHeight();
			w = decorView.getWidth(); 			
			main1_activity.screenHeight = AppState.screenHeight = h;
			main1_activity.screenWidth = AppState.screenWidth = w; 			
			main1_activity.disclaimerDismissed = true; 
			main1_activity.setOverlayVisible(true); 
			main1_activity.chartOverlay.bringToFront();
			main1_activity.chartOverlay.setVisibility(View.VISIBLE);
			
			if (main1_activity.chartView != null) {
				main1_activity.chartView.bringToFront();			
			}
			
			FragmentManager fm = activity.getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(android.R.animator.fade_in,
					android.R.animator.fade_out);				
			
			Fragment disclaimerFrag = activity.getFragmentManager().
					findFragmentByTag("disclaimerTag");
			
			// The disclaimer fragment is removed only if it exists and is not already hidden. The
			// transaction is committed either way, with fade animations.
			if (disclaimerFrag != null && !disclaimerFrag.isHidden()) {					
				ft.hide(disclaimerFrag);
				ft.remove(disclaimerFrag); 				
			}

			ft.commit(); 				
			ViewGroup rootView = main1_activity.rootLayout;			

			AppUtils.removeViewByTag(rootView, "empty_layout_stub1");			
			// Both speedometer layouts are inflated now and hidden straight away; enabling the GPS
			// speed gauge shows one of them later.
			ViewGroup speedometerLayout1 = main1_activity.inflateAndAddView(R.layout.layout_gps_speedo_round, 
					rootView, main1_activity.appContext, "speedometerRound"); 

			ViewGroup speedometerLayout2 = main1_activity.inflateAndAddView(R.layout.layout_gps_speedo_square, 
					rootView, main1_activity.appContext, "speedometerSquare"); 
			
			basicButtonsLayout = main1_activity.inflateAndAddView(R.layout.layout_basic3, 
					rootView, main1_activity.appContext, "layout_basic3 buttons"); 
			
			basicButtons4Layout = main1_activity.inflateAndAddView(R.layout.layout_basic4, 
					rootView, main1_activity.appContext, "layout_basic4 buttons"); 

			if (speedometerLayout1 != null) 
				speedometerLayout1.setVisibility(View.GONE); 
			if (speedometerLayout2 != null) 
				speedometerLayout2.setVisibility(View.GONE); 
		
			// menuButton	
			menuButton = (ImageView) rootView.findViewById(R.id.menu_button1);
			menuButton.setOnClickListener(new View.OnClickListener() {
		         @Override
			     public void onClick(View v) {				
					 // The main menu will not open while the options dialog is open (tone 500) or
					 // while charts are loading (tone 150).
					 if (OptionsDialog.dialog != null) {
						 main1_activity.playTone(500); 
						 return; 
					 }
					 if (ChartLoadTask.running) {
						 main1_activity.playTone(150);
						 return; 
					 }
					 MenuItem item = mainMenu.getMenu().findItem(R.id.mm_gps);
					 item.setChecked(main1_activity.trackingActive);
					 // The menu button may be rotated. It is set upright while the popup is shown,
					 // so the popup is placed against the unrotated anchor, and its rotation is
					 // restored afterwards.
					 float f = menuButton.getRotation(); 
					 menuButton.setRotation(0); 
					 mainMenu.show();
					 menuButton.setRotation(f); 
			     }
			});    		

			applyButtonIcons(menuButton, 0);
		    AppUtils.setLongPressToast(menuButton, "main menu"); 
		    
			// All four popup menus anchor to the menu button. The catalog menu has no overflow
			// icon of its own and is opened from the submenu.
			mainMenu = new PopupMenu(activity, activity.findViewById(R.id.menu_button1));
			Menu menu = mainMenu.getMenu();
			mainMenu.getMenuInflater().inflate(R.menu.layout_main_menu, menu);
			mainMenu.setOnMenuItemClickListener(mainMenuListener);	
			AppUtils.invokeMenuBooleanMethod(menu, "setOptionalIconsVisible");
			    
			MainMapFragment.mainSubmenu = new PopupMenu(activity, activity.findViewById(R.id.menu_button1));
			Menu menu1 = MainMapFragment.mainSubmenu.getMenu();
			menu1.clear();
			MainMapFragment.mainSubmenu.getMenuInflater().inflate(R.menu.layout_main_submenu1, menu1);
			MainMapFragment.mainSubmenu.setOnMenuItemClickListener(submenuListener);
			AppUtils.invokeMenuBooleanMethod(menu1, "setOptionalIconsVisible");
			
			MainMapFragment.updateSubmenuChecks(); 
			// The popup closes itself after an item is clicked. When the autoload toggle asked for
			// it, the submenu is shown again so the changed check mark is visible.
			MainMapFragment.mainSubmenu.setOnDismissListener(new PopupMenu.OnDismissListener() {

				@Override
				public void onDismiss(PopupMenu menu) {
					
					// reopen the submenu after the autoload toggle
					if (MainMapFragment.reopenSubmenu) {
						MainMapFragment.reopenSubmenu = false; 
						MainMapFragment.mainSubmenu.show();
					}
				}
			});
			
			// disable root path menu item if not available 
			MainMapFragment.updateRootPathMenu(); 
			    
			
			helpMenu = new PopupMenu(activity, activity.findViewById(R.id.menu_button1));
			Menu menu2 = helpMenu.getMenu();
			menu2.clear();			
			helpMenu.getMenuInflater().inflate(R.menu.layout_main_submenu_help, menu2);
			helpMenu.setOnMenuItemClickListener(helpMenuListener);
			AppUtils.invokeMenuBooleanMethod(menu2, "setOptionalIconsVisible");
			
			catalogMenu = new PopupMenu(activity, activity.findViewById(R.id.menu_button1));
			catalogMenu.setOnMenuItemClickListener(catalogMenuListener);
			Menu menu3 = catalogMenu.getMenu();
			catalogMenu.getMenuInflater().inflate(R.menu.layout_main_submenu_catalog, menu3);
			AppUtils.invokeMenuBooleanMethod(menu3, "setOptionalIconsVisible");
			
			wireframeButton = (ImageView) rootView.findViewById(R.id.menu_button_wireframe);
			// wireframeButton has to be assigned first, because this call sets its icon from the
			// saved bounds mode.
			setBoundsMode(AppState.boundsMode);
			
			// With boundaries off both button groups are shown. With boundaries on the navigation
			// group is hidden. refreshNeeded together with signalWaiters asks for a redraw.
			wireframeButton.setOnClickListener(new View.OnClickListener() {
		         public void onClick(View v) {
		        	 cycleBounds(true);	
		        	 if (AppState.boundsMode == ButtonState.BOUNDS_OFF.value)
		        		 setMenuVisibility(true, 0); 
		        	 else 
		        		 setMenuVisibility(false, 2); 
		        	 AppState.refreshNeeded = true; 
		      		 main1_activity.signalWaiters(); 
		    	 }
		    });    	
			wireframeButton.setVisibility(View.GONE); 
		    AppUtils.setLongPressToastById(wireframeButton, R.string.tt_button_boxes); 
		    
		    revealButton = (ImageView) rootView.findViewById(R.id.menu_button_reveal_underneath);
			applyButtonIcons(revealButton, 0);
			// Three-step cycle. With nothing isolated, one chart is chosen and shown alone (icon
			// 1). The next press toggles visibility in the catalog (icon 2). The press after that
			// clears the isolation (icon 0). With boundaries off the chosen chart is the one on
			// screen; otherwise it is the first cached entry whose catalogIndex matches
			// firstIndex.
			revealButton.setOnClickListener(new View.OnClickListener() {
		         public void onClick(View v) {		        
		        	int selectIndex = MainMapFragment.selectedIndex; 
		        	if (selectIndex == -1) {
		        		
		        	    // look for selection within map boundaries ...
			        	if (AppState.boundsMode == ButtonState.BOUNDS_OFF.value) {
			        		if (AppState.display.chartId >= 0) {
			        			MainMapFragment.selectedIndex = AppState.display.chartId; 
			        		}
			        	} else if (ChartCatalogManager.firstIndex >= 0) { 		        		
			        		for (int j = 0; j < ChartCatalogManager.cacheCount; j++) {
			        			// catalogIndex is compared against firstIndex to find the catalog
			        			// slot. The first match wins.
			        			if (ChartCatalogManager.chartEntries[j].catalogIndex == ChartCatalogManager.firstIndex) { 
			        				MainMapFragment.selectedIndex = j; 
			        				break; 
			        			}
			        		}
			        	}
		        		
		        		// If no chart was found, the selection stays -1 and the button keeps its
		        		// off state.
		        		if (MainMapFragment.selectedIndex >= 0) {
							ChartCatalogManager.hideOthers(MainMapFragment.selectedIndex);
							main1_activity.signalWaiters();
				        	applyButtonIcons(MainMapFragment.revealButton, 1);									        	
							revealActive = true; 
		        		}
		        		
		        	} else {
		        		if (revealActive) {
							ChartCatalogManager.toggleVisibility(); 
							main1_activity.signalWaiters();
							applyButtonIcons(MainMapFragment.revealButton, 2);
							revealActive = false;
		        		
		        		} else {
			        		MainMapFragment.selectedIndex = -1; 
							ChartCatalogManager.hideOthers(MainMapFragment.selectedIndex);
							main1_activity.signalWaiters();
							applyButtonIcons(MainMapFragment.revealButton, 0);		        			
		        		}
		        	}
				 }
		    });  
		    
		    revealButton.setVisibility(View.GONE);
		    AppUtils.setLongPressToastById(revealButton, R.string.tt_reveal); 
			
			clearButton = (ImageView) rootView.findViewById(R.id.menu_button_clear);
			applyButtonIcons(clearButton, ButtonState.NONE.value);
			
			clearButton.setOnClickListener(new View.OnClickListener() {				
		         public void onClick(View v) {
		   		  resetState(); 
		  		  main1_activity.signalWaiters();
		    	 }
		    });    
			clearButton.setVisibility(View.GONE);				
			
			cruiseButton = (ImageView) rootView.findViewById(R.id.menu_button_cruise);
			applyButtonIcons(cruiseButton, 0);	
			
			cruiseButton.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					
					// While cruising with picks on screen, a press only turns cruise off.
					// Otherwise it toggles cruise, clears marks when boundaries are shown,
					// refreshes the picks, and starts a query if cruise is now on.
					if (AppState.cruiseOn && AppState.display.pageCount > 0) {						
						toggleCruise();
						main1_activity.signalWaiters(); 
						
					} else {
						
						toggleCruise();
						if (AppState.boundsMode != ButtonState.BOUNDS_OFF.value)
							ChartCatalogManager.clearMarks();
						AppState.updatePicks();

						if (AppState.cruiseOn) 
							startQuery(); 
						
						main1_activity.signalWaiters();
					}					
				}
			});
			cruiseButton.setVisibility(View.GONE);
		    AppUtils.setLongPressToastById(cruiseButton, R.string.tt_query_cruise); 
		    
			leftArrowButton = (ImageView) rootView.findViewById(R.id.menu_button_left_arrow);
			applyButtonIcons(leftArrowButton, ButtonState.ARROWS_OBJECTS_BLUE.value);
			
			leftArrowButton.setOnClickListener(new View.OnClickListener() {				
		         public void onClick(View v) {		        
		        // Arrow presses are ignored while charts load.
		        if (!ChartLoadTask.running) {
			        if (pageMode == 0 || pageMode == 2) {
			        	zoomOut();				 
			        	
			        } else if (pageMode == 1) {
			           ChartCatalogManager.updateStatus(-1);
			        }
			        main1_activity.signalWaiters();
		        }
		    }
		    });
			
			
			rightArrowButton = (ImageView) rootView.findViewById(R.id.menu_button_right_arrow);
			applyButtonIcons(rightArrowButton, ButtonState.ARROWS_OBJECTS_BLUE.value);
			
			rightArrowButton.setOnClickListener(new View.OnClickListener() {	    	
		         public void onClick(View v) {
		        if (!ChartLoadTask.running) {			        	
			        if (pageMode == 0 || pageMode == 2) {
			           zoomIn();
			           
			        } else if (pageMode == 1) {
			        	ChartCatalogManager.updateStatus(1); 
			        }
			        main1_activity.signalWaiters();
		    	}				 					
		    }
		    });
			
			infoButton = (ImageView) rootView.findViewById(R.id.menu_button_for_text_popup);
			applyButtonIcons(infoButton, ButtonState.NONE.value);
			
			infoButton.setOnClickListener(new View.OnClickListener() {				
		         public void onClick(View v) {
		         // The info popup opens only when something has been picked; otherwise the user
		         // gets the nothing-picked message.
		         if (AppState.display.pageCount > 0) {		        	 
		        	 infoPopup = new ShellDialog(); 
		        	 infoPopup.createDialog(1001);
		        } else {
		        	AppUtils.showMessageDialog(AppUtils.getStringById(R.string.nothing_picked)); 
		        }
		    }
		    });
			
			pageModeButton = (ImageView) rootView.findViewById(R.id.menu_button_page_objects_or_charts);
			applyButtonIcons(pageModeButton, ButtonState.PAGE_OBJECTS_DEFAULT.value);
			// Reset alongside the default page icon so mode and icon start in step.
			pageMode = 0; 
			AppUtils.setLongPressToastById(pageModeButton, R.string.tt_page_mode);

			pageModeButton.setOnClickListener(new View.OnClickListener() {
		         public void onClick(View v) {				 
		        	 cyclePageMode(); 
		       		 main1_activity.signalWaiters();	
		        }
		    });
			
			// All eight buttons are assigned by this point, which setMenuVisibility needs because
			// it reads each one. The groups start hidden.
			setMenuVisibility(false, 0);
			
			gpsStatusIcon = (ImageView) rootView.findViewById(R.id.status_gps1);
			applyButtonIcons(gpsStatusIcon, ButtonState.NONE.value);
		
			gpsStatusIcon.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
			    	// The GPS icon reacts only while tracking is active.
			    	if (main1_activity.trackingActive) {						
				    	showStatusIcons();
				    	new MapOptionsPopup(main1_activity.appContext, MapOptionsPopup.PopupMode.GPS.code, false);
					}
				}
			});
			setGpsStatusEnabled(false); 

			terrainStatusIcon = (ImageView) rootView.findViewById(R.id.status_terrain1);
			applyButtonIcons(terrainStatusIcon, ButtonState.NONE.value);
			
		    terrainStatusIcon.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
				   	showStatusIcons();
			    	new MapOptionsPopup(main1_activity.appContext, MapOptionsPopup.PopupMode.TERRAIN_LAYERS.code, false);
				}
		   });
		    
		    // Both status icons are assigned just above, as setOverlayVisible requires. With
		    // tracking off the GPS icon stays transparent.
		    setOverlayVisible(true); 

		    fileLoadIndicator = (ImageView) rootView.findViewById(R.id.file_load_indicator);
		    fileLoadIndicator.setImageLevel(0);

		    clipshadeDividerLayout = (LinearLayout) rootView.findViewById(R.id.layout__clipshade_divider);
			ImageView clipshadeDivider = (ImageView) rootView.findViewById(R.id.clipshade_divider); 
			clipshadeDivider.setScaleType(ImageView.ScaleType.FIT_XY);
			clipshadeDividerLayout.setVisibility(View.GONE); 
			
			clipshadeLayout = (LinearLayout) rootView.findViewById(R.id.layout__clipshade);
			clipshadeImage = (ImageView) clipshadeLayout.findViewById(R.id.clipshade);
			applyButtonIcons(clipshadeImage, 0);
			
			clipshadeLayout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent me) {
					
					// Masking strips the pointer index bits so that the action can be compared
					// with ACTION_DOWN, ACTION_MOVE, ACTION_UP and ACTION_CANCEL.
					final int index = me.getAction();
					final int action = index & MotionEvent.ACTION_MASK;
					
					// On touch-down the divider appears, and the offset is recorded so later moves
					// track the boundary line rather than the finger.
					if (action == MotionEvent.ACTION_DOWN) {
						clipshadeDividerLayout.setVisibility(View.VISIBLE);
						float clipshadeLayoutHeight = clipshadeLayout.getHeight();
						touchOffset = me.getY(0) - clipshadeLayoutHeight; 
					
					} else if (action == MotionEvent.ACTION_MOVE) {		

						// Moves of less than 2 px in raw Y are dropped, which limits layout and
						// redraw work during slow drags.
						float y = me.getRawY(); 
						if (Math.abs(lastTouchY - y) < 2) return false; 
						lastTouchY = y; 
						
						y -= touchOffset; 
						// The boundary's distance from the bottom, as a fraction of the view
						// height. A boundary at 700 in a 1000-high view gives 0.3. Only ratios
						// from minClipRatio up to just under 0.9 are applied; the others are
						// ignored and the shade stays put.
						float ratio = 1 - (y / AppState.viewHeight);
						if (ratio < .9d && ratio >= AppState.minClipRatio) {
							AppState.clipRatio = ratio; 
							updateClipshadeLayout();
	                        AppState.dragging = true;
							main1_activity.signalWaiters();
						}
						
					} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {						
                        AppState.dragging = false;
                        // The drag is over, so a full redraw is requested from the overlay's
                        // thread, which starts only once its surface and the chart's context exist.
                        if (main1_activity.chartOverlay.renderThread != null)
                        	main1_activity.chartOverlay.renderThread.redrawRequested = 1;
                        main1_activity.signalWaiters();
						clipshadeDividerLayout.setVisibility(View.INVISIBLE);
					}

			        // Returning true consumes the touch-down, so the move, up and cancel events of
			        // the gesture keep coming to this listener.
			        return true; 			        
				}
			});
		    
		    // INVISIBLE rather than GONE keeps the shade laid out, so its height is known when
		    // updateClipshadeLayout positions it.
		    clipshadeLayout.setVisibility(View.INVISIBLE);		    		    
		    GpsIndicator.initHandlers();
			
			// The quick-start tip is shown only until the help flag is set. The TipDialog is built
			// only for the effect of its constructor.
			if (!AppSettings.helpFirstTime) {
			   Spanned message = Html.fromHtml(AppUtils.getStringById(R.string.sm_quick_start_tips));
			   TipDialog dialog = new TipDialog(message, TipDialog.TipType.QUICK_START_TIP.tipId);
			}
			
			// Setup is marked done before the catalog load starts in the background, and old cache
			// files are then cleaned.
			AppState.setupDone = true; 
			new CatalogLoadTask().execute(0);	
			AppUtils.cleanOldCache(); 
		}				
	};		

	private View.OnClickListener disclaimerDeclineListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((Button) ((ViewGroup) activity.getWindow().getDecorView().getRootView()).findViewById(R.id.button1))
					.setVisibility(View.GONE);
			v.setVisibility(View.GONE);
			((Activity) main1_activity.appContext).finish();
		}
	};
			
	private PopupMenu.OnMenuItemClickListener mainMenuListener = new PopupMenu.OnMenuItemClickListener() {

	    @Override
	    public boolean onMenuItemClick(MenuItem item) {
	        switch (item.getItemId()) {
	            case R.id.mm_charts:

	        		// Refreshes the root-path item only when more than one path exists; the
	        		// initial disabled state comes from setup.
	        		if (ChartCatalogManager.pathCount() > 1)
	        			MainMapFragment.updateRootPathMenu(); 

        			MainMapFragment.mainSubmenu.show();	            
	                return false;
 
	            case R.id.mm_gps:
	            	
	            	// Tracking can only be toggled with location permission, Play services present
	            	// and the GPS provider on. If the provider is off, tracking is forced off and
	            	// the system location settings open.
	            	main1_activity.locationPermitted = main1_activity.checkLocationPermission(); 
                    
                    // if location permission is granted 
                    if (main1_activity.locationPermitted) { 
                    	
    	            	if (!AppUtils.checkPlayServices(activity)) {		
    	            		AppUtils.showAlertById(R.string.google_play_services_required); 
    	            		return false;
    	            	}
    	            	
		            	LocationManager manager;
		            	manager = (LocationManager) main1_activity.appContext.getSystemService(Context.LOCATION_SERVICE);	            	
		            	boolean isGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		            	
                    	if (!isGPSEnabled) {
                    		
                    		// show settings menu if location services not enabled 
                    		main1_activity.trackingActive = false; 
                    		setGpsStatusEnabled(false); 
	                   		Toast.makeText(main1_activity.appContext, R.string.gps_not_enabled, Toast.LENGTH_SHORT).show();
	                   		Intent intentLocation = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
	                   		main1_activity.appContext.startActivity(intentLocation);
	                   		return false; 	                   		
                    	}
                    	
	                    // Locks this listener instance for the toggle. The GPS icon then shows
	                    // only when tracking is on and the terrain icon is visible.
	                    synchronized(this) {
	                        main1_activity.trackingActive = !main1_activity.trackingActive;               
	                    }	                    

						// enable gpsStatusIcon if terrain is visible and tracking is on
	                    boolean terrainHidden = MainMapFragment.isTerrainHidden();

	                    if (terrainHidden || !main1_activity.trackingActive) {	                    
	                    	setGpsStatusEnabled(false); 
	                    } else {	                    	
	    					setGpsStatusEnabled(true); 
	                    }             

	                    MenuItem item1 = MainMapFragment.mainMenu.getMenu().findItem(R.id.mm_gps);
	                    item1.setChecked(main1_activity.trackingActive); 
	                    
	                    if (main1_activity.trackingActive)
	                	  LocationFragment.errorDialogShown = false; 
	                    
	                    main1_activity.setLocationTracking(main1_activity.trackingActive);               
	                    main1_activity.signalWaiters();	
				                    	                    
	                    // show speedometer when tracking is enabled 
						if (main1_activity.trackingActive) {
							LocationFragment.hasFix = false;
							if (MapOptionsPopup.speedGaugeCheckBox != null) {
								// The gauge needs the upgrade purchase, as in the popup's checkbox.
								GpsSpeedometer.enabled = MapOptionsPopup.speedGaugeCheckBox.isChecked() && UpgradePurchase.instance.upgradePurchased;
								GpsSpeedometer.setGpsVisible(GpsSpeedometer.enabled);
							}
	                        
						} else {
                    	   GpsSpeedometer.enabled = false; 
                    	   GpsSpeedometer.setGpsVisible(GpsSpeedometer.enabled);
						}	
                    }		
					return false; 

	            case R.id.mm_wide_area_overview:
	            	
	                // Choosing the item again closes the open dialog with a tone and opens a fresh
	                // one. The safety contour item and the catalog search item below do the same.
	                if (MainMapFragment.wideAreaLayer != null) {
	                	main1_activity.playTone(500);
	                	MainMapFragment.wideAreaLayer.close(true);
	                }

	                MainMapFragment.wideAreaLayer = new SettingsDialog(SettingsDialog.DialogType.LIGHTS_OVERVIEW.value); 
	            	return false; 
	            	
	            case R.id.mm_terrain:
	            	
	            	new MapOptionsPopup(main1_activity.appContext, MapOptionsPopup.PopupMode.TERRAIN_LAYERS.code, true); 
	            	return false; 
	            	
	            case R.id.mm_safetyContour:
	            	
	                if (MainMapFragment.safetyContourLayer != null) {
	                	main1_activity.playTone(500);
	                	MainMapFragment.safetyContourLayer.close(true);
	                }

	                MainMapFragment.safetyContourLayer = new SettingsDialog(SettingsDialog.DialogType.SAFETY_CONTOUR.value); 
	            	return false; 
	            	
	            case R.id.mm_user_options:
	            	new OptionsDialog(OptionsDialog.DialogType.USER_OPTIONS.code); 
	            	return false; 

	            case R.id.mm_user_help:
	            	MainMapFragment.helpMenu.show(); 
	            	return false; 
	        }
	        
	        return false;
	    }
	};
	
	
	private PopupMenu.OnMenuItemClickListener helpMenuListener = new PopupMenu.OnMenuItemClickListener() {

	    @Override
	    public boolean onMenuItemClick(MenuItem item) {
	        
	    	switch (item.getItemId()) {
	        
		    	case R.id.mm_help_user_guide:
		    		
					Intent startGuide = new Intent(main1_activity.appContext, root2Activity.class);
					startGuide.addFlags(4096);
					main1_activity.appContext.startActivity(startGuide);
					return false;

		    	case R.id.mm_help_attribution:

					Intent startAttribution = new Intent(main1_activity.appContext, rootActivity.class);
					startAttribution.addFlags(4096);
					main1_activity.appContext.startActivity(startAttribution);
					return false;
					
		    	case R.id.mm_reset_help_messages:
		    		new HelpResetDialog(HelpResetDialog.Mode.HELP_RESET.code); 
					return false; 	            	    
	    	}
	        
	        return false;
	    }
	};
	
	
	private PopupMenu.OnMenuItemClickListener catalogMenuListener = new PopupMenu.OnMenuItemClickListener() {

	    @Override
	    public boolean onMenuItemClick(MenuItem item) {
	        
	    	switch (item.getItemId()) {
	        
		    	case R.id.mm_charts_searchCat:
		    		
		                if (MainMapFragment.catalogLayer != null) {
		                    main1_activity.playTone(500); 	
		                	MainMapFragment.catalogLayer.close(true);
		                }

		                MainMapFragment.catalogLayer = new SettingsDialog(SettingsDialog.DialogType.SEARCH_CATALOG.value); 
		            	MainMapFragment.catalogMenu.dismiss();
		            	return false; 
		            	
		    	case R.id.mm_charts_selectWithinView: 
		    		
                    AppState.selectWithinView(); 
					main1_activity.signalWaiters();
	   	             
					// If any charts were selected while boundaries were off, boundaries are turned
					// on so the selection can be seen. The catalog menu is shown again so more
					// catalog actions can follow.
					int count = BoundsRenderer.countNegative();
					if (count > 0) {
						if (AppState.boundsMode == ButtonState.BOUNDS_OFF.value) {
							MainMapFragment.cycleBounds(true); 
						}
					}					
					
					Toast.makeText(MainMapFragment.activity.getApplicationContext(), "selected " + count, Toast.LENGTH_SHORT).show();
					MainMapFragment.catalogMenu.show();
					return false; 
		    		
		    	case R.id.mm_charts_clearSel:
		    		
                	// The catalog menu is reopened after the marks are cleared.
                	ChartCatalogManager.clearMarks(); 
					main1_activity.signalWaiters();
					MainMapFragment.catalogMenu.show();	
					return false; 
	    	}
	        
	        return false;
	    }
	};
	
	private PopupMenu.OnMenuItemClickListener submenuListener = new PopupMenu.OnMenuItemClickListener() {

	    @Override
	    public boolean onMenuItemClick(MenuItem item) {
	    	
	        switch (item.getItemId()) {
	            case R.id.mm_charts_openselected: 
	            	
	            	// Manual open is refused while autoload is on; the From-list item below does
	            	// the same.
	            	if (AppSettings.autoloadCharts) {
	        			String s = AppUtils.getStringById(R.string.manual_load_reminder1); 
	        			AppUtils.showMessageDialog(s); 
	            		return false; 
	            	}
		            
		            if (!ChartLoadTask.running) {
		        		// Only runs when no load is in progress and the selection is not empty.
		        		// Picks and page mode are reset before the selected charts are read once.
		        		String s = ChartCatalogManager.joinChartNames(ChartCatalogManager.SelectionMode.SELECTED.value); 	            
		            	if (s.length() > 0) {
		            		
		            		MainMapFragment.resetState(); 
		      				main1_activity.signalWaiters(); 
			        		ChartLoadTask.mode = ChartLoadTask.LoadMode.READ_ONCE.code; 					
							new ChartLoadTask(main1_activity.appContext).execute(s);		            		
			            	return false;

		            	} else {
			            	main1_activity.onSpeechError();
			            	s = AppUtils.getStringById(R.string.nothing_selected); 
			            	AppUtils.showMessageDialog(s); 
			            	return false; 
		            	}
		            } else {
		            	main1_activity.onSpeechError();
		            	return false; 
		            }
		            	
	            case R.id.mm_charts_openFromList: 
	            	
	            	if (AppSettings.autoloadCharts) {
	        			String s = AppUtils.getStringById(R.string.manual_load_reminder1); 
	        			AppUtils.showMessageDialog(s); 
	            		return false; 
	            	}
	            	
		            if (!ChartLoadTask.running) {
		            	ChartPickerDialog pickerDialog = new ChartPickerDialog(); 				            	
		            	File dir = new File(AppSettings.chartDirPath);	
		            	pickerDialog.loadChartFiles(dir); 

			            // Null name lists give the no-charts alert, and an empty visible list
			            // gives the no-files alert. Only a non-empty list builds the dialog.
			            if (pickerDialog.displayNames != null && pickerDialog.visibleNames != null) {	            	
			            if (pickerDialog.visibleNames.size() == 0) {
			            	AppUtils.showAlertById(R.string.no_files); 
			            	return false;
			            }
		            			            	
		            	pickerDialog.adapter = new FileListAdapter(pickerDialog, main1_activity.appContext, pickerDialog.visibleNames);
		            	
		            	if (pickerDialog.adapter != null) {
		            		
		            	AlertDialog.Builder builder = new AlertDialog.Builder(main1_activity.appContext);					
		            	builder.setAdapter(pickerDialog.adapter, null);

						// add view to dialog (search bar) 
		            	LayoutInflater inflater = (LayoutInflater) main1_activity.appContext.
		                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            		
		                View rootView = inflater.inflate(R.layout.layout_dialog_fileopen, null);
						builder.setView(rootView); 
						pickerDialog.searchField = (EditText) rootView.findViewById(R.id.edit1_openfilesearch);
						pickerDialog.searchField.setText(""); 
						pickerDialog.searchField.clearFocus(); 
						pickerDialog.searchField.setOnKeyListener(new SearchKeyListener(pickerDialog));						
						
						// display file count
						pickerDialog.countView = (TextView) rootView.findViewById(R.id.fileopen_count_files); 
						pickerDialog.countView.setText(pickerDialog.summarize()); 
								
						// adapter listeners					
						ChartPickerDialog.DismissListener dismissListener;
						dismissListener = pickerDialog.new DismissListener();
						ChartPickerDialog.CheckmarkListener checkmarkListener;
						checkmarkListener = pickerDialog.new CheckmarkListener();		     
				    	
				    	// icon buttons
				    	pickerDialog.searchButton = ((ImageView) rootView.findViewById(R.id.button_search_fileopen));
				    	pickerDialog.applyIconState(pickerDialog.searchButton); 
				    	pickerDialog.searchButton.setOnClickListener(pickerDialog.new SearchClickListener()); 

				    	pickerDialog.checkmarkButton = ((ImageView) rootView.findViewById(R.id.button_checkmark_fileopen));
				    	pickerDialog.applyIconState(pickerDialog.checkmarkButton);
				    	pickerDialog.checkmarkButton.setOnClickListener(checkmarkListener); 
		            	
		            	pickerDialog.cancelButton = (ImageView) rootView.findViewById(R.id.button_dismiss_fileopen);
		            	pickerDialog.applyIconState(pickerDialog.cancelButton);
		            	pickerDialog.cancelButton.setOnClickListener(dismissListener); 
		            		            	
		            	// The dialog has to exist before its window and list view can be sized,
		            	// and it is non-cancelable so it closes through its dismiss button.
		            	pickerDialog.dialog = builder.show();
					        
						pickerDialog.dialog.setCancelable(false);
						
						// add fast scroll to listview
						((AlertDialog) pickerDialog.dialog).getListView().setFastScrollEnabled(true); 
						
					    if (pickerDialog.dialog != null) {

							// find the window layout parameters
					        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					        params.copyFrom(pickerDialog.dialog.getWindow().getAttributes());
					        
		        			// -1 is MATCH_PARENT for the width. With viewHeight 1000 the window
		        			// gets 980 px and the list's parent 750 px, leaving room for the
		        			// search bar and buttons.
		        			params.width = -1; 
		        			params.height = (int) (AppState.viewHeight * .98f); 

							// set the window layout parameters
							pickerDialog.dialog.getWindow().setAttributes(params);

							// adjust listview for scrolling 
							ListView lView;
							lView = ((AlertDialog) pickerDialog.dialog).getListView(); 
								
							if (lView != null) {
								View p1 = (View) lView.getParent(); 

								if (p1 != null) {
									p1.getLayoutParams().height = (int) (AppState.viewHeight * .75);
									p1.requestLayout(); 
								}								
							}
					    }
		            	}
			            } else {
			            	AppUtils.showAlertById(R.string.no_charts); 
			            }

			            return false;                    
		            } else {
		            	main1_activity.onSpeechError();
		            	return false; 
		            }	            	
						           	
	            case R.id.mm_charts_autoload:
	            	synchronized(this) {
	            		AppSettings.autoloadCharts = !AppSettings.autoloadCharts;
	            	}
		        	updateSubmenuChecks();
		        	reopenSubmenu = true; 
		            return false; 

	            case R.id.mm_charts_chartInfo:
	            	
	            	// With no chart under display there is only a reminder. With more than one
	            	// chart selected the popup is refused, so the info always refers to one chart.
	            	if (AppState.display.chartIndex == -1) {
	            		AppUtils.showMessageDialog(AppUtils.getStringById(R.string.double_tap_reminder1)); 
	            	} else {
	            		int selectedCount = ChartCatalogManager.countNames(
	            				ChartCatalogManager.joinChartNames(ChartCatalogManager.SelectionMode.SELECTED.value)); 
	            		if (selectedCount > 1) {
	            			AppUtils.showMessageDialog("You selected " + Integer.toString(selectedCount) + " charts.\nYou must select only one"); 
	            			return false; 
	            		}
	            	}
	            	
	            	if (AppState.display.chartIndex >= 0) {
	            		MainMapFragment.showChartInfo(); 
	            	}
	            	return false; 
	            	
	            case R.id.mm_charts_searchCat: 
	            	
	            	catalogMenu.show();
	                return false; 
	                
		    	case R.id.mm_charts_downloadSelected:	    		
		    		
                	// bail if not online 
                	if (!AppUtils.isNetworkConnected(main1_activity.appContext)) {
                		AppUtils.showAlertById(R.string.not_online); 
                		return false; 
                	}
                	
	    			if (downloadReady && networkReady) {		                		

	    				//download the selected charts
		    				MainMapFragment.downloadSelected(ChartCatalogManager.joinChartNames(ChartCatalogManager.SelectionMode.SELECTED.value)); 
		    				return false;

	    			} else {
	    				new DownloadDialog(); 
	    			}

	    			return false; 
		    		
                case R.id.mm_rootPathLayer: 
	            	
	                // The tone marks that an open data-directory dialog is being replaced;
	                // setRootPathLayer does the closing.
	                if (MainMapFragment.dataDirLayer != null) {
	                	main1_activity.playTone(500);
	                }
	                
	                MainMapFragment.setRootPathLayer(true); 
	                return false;  
		    		
                case R.id.mm_set_data_folder: 
	                
	    			// While the folder help flag is false only the tip appears. The folder browser
	    			// opens only once the flag is true.
	    			if (!AppSettings.helpFirstTimeSetChartFolder) {
	               	   Spanned message = Html.fromHtml(AppUtils.getStringById(R.string.browse_folders_message));
	               	   TipDialog dialog = new TipDialog(message, TipDialog.TipType.SET_CHART_FOLDER.tipId);
	    			}
	    			
					if (AppSettings.helpFirstTimeSetChartFolder) {
						MainMapFragment.showChartFolderDialog(); 
					}
					
	                return false;                    
	        }
	        
	        return false;
	    }
	};	

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {	
	
      // A null container means there is nowhere to attach the disclaimer, so the fragment creates
      // no view.
      if (container == null) {
          return null;
      }
      
      View view = inflater.inflate(R.layout.layout_disclaimer, container, false);
      TextView tv = (TextView) view.findViewById(R.id.textViewLegalStuff3);
      
      tv.setText(R.string.string1_disclaimer);      
      
      Button button;      
      // button1 accepts the disclaimer and builds the map controls; button2 declines and finishes
      // the activity.
      button = (Button) view.findViewById(R.id.button1);      
      button.setOnClickListener(disclaimerAgreeListener);
      
      button = (Button) view.findViewById(R.id.button2);
      button.setOnClickListener(disclaimerDeclineListener);

      return view;
	}
	
	@Override
    public void onDestroy() { 	
    		super.onDestroy();
    }
    
    @Override
    public void onPause() {    	
      super.onPause();
    }    
	
	@Override
    public void onResume() {
      super.onResume();
    }
	
	@Override
    public void onSaveInstanceState (Bundle saveBundle) {
		super.onSaveInstanceState(saveBundle);
	}

	@Override
    public void onStart() {
		
	    // The host activity is captured here for the static helpers, and the map overlay starts
	    // hidden until showGoogleMapFragment shows it.
	    super.onStart();

	    // get our do-stuff-with-ui Activity
	    activity = getActivity();
	    
	    if (main1_activity.overlayView != null) {	    	
	    	main1_activity.overlayView.setVisibility(View.GONE); 
	    }	    
	}
	
	@Override
    public void onStop() { 
		super.onStop(); 		
    }    
}
