/*
 * Builds a floating panel on the activity's root layout in one of three modes chosen by id. Mode
 * 1001 renders chart-details HTML with zoom buttons. Mode 1002 renders dataset details. Mode 1003
 * runs a shell: its output fills the text area and typed characters are sent to the process. Each
 * mode keeps its size, position and scale in a static ViewState, so these survive when the panel
 * is rebuilt. The close button's listener does all teardown, and closeDialog runs it by clicking
 * that button; a grip resizes the panel and a global layout listener re-applies position and
 * scale.
 */
package unnamed;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

import java.io.OutputStreamWriter;

public final class ShellDialog {
	/**
	 * Set by createDialog in shell mode, written to by the input watcher on the UI thread and
	 * destroyed by the shell close listener; it is read across threads, hence volatile.
	 */
	public volatile Process process = null;

	/**
	 * Set true once a panel is added to the overlay and false again in every close listener.
	 */
	public static boolean dialogShown = false;
	/**
	 * One state per mode, static so that a rebuilt panel reopens at the size and place the user
	 * left it; a negative width means the panel was never resized.
	 */
	private static ViewState mainState = new ViewState();
	private static ViewState helpState = new ViewState();
	private static ViewState shellState = new ViewState();
	/**
	 * When true, the close listeners skip restoring map controls, orientation and app state and
	 * only remove the view.
	 */
	private static boolean closing = false;

	private View dialogView;
	// text color
	private final int shellTextColor = 0xFF22FF22, errorTextColor = 0xFFFF0000;

	private ViewState currentState = null;
	private Html.ImageGetter imageGetter = null;
	/**
	 * 14 when the mode's state is not visible, 18 otherwise; the header text uses the same size.
	 */
	private float textSize = 0;
	private EditText outputText;
	private TextWatcher textWatcher = null;
	private ImageView closeButton = null;
	/**
	 * Height of the header row and also the width of the back button, so header text gets
	 * textWidth minus this.
	 */
	private final int headerHeight = 70;
	/**
	 * Side of the square bottom-row buttons; createDialog subtracts it, with headerHeight, from
	 * the panel height to get the content height.
	 */
	private final int minButtonSize = 100;
	/**
	 * Lower bound, in pixels, for both content width and height in clampSize.
	 */
	private final int minSize = 250;
	/**
	 * Current content width; the HTML image getter scales every image to exactly this width.
	 */
	private int textWidth;
	/**
	 * Upper bounds for clampSize, taken from AppState when the instance is created, so later
	 * screen changes are not reflected.
	 */
	private float maxWidth = AppState.screenWidth, maxHeight = AppState.screenHeight * 0.8f;
	private LinearLayout headerLayout, contentLayout;
	private TextView headerText;
	private ImageView leftButton;
	private ImageView rightButton;
	private ImageView gripView;
	private ViewTreeObserver.OnGlobalLayoutListener layoutChangeListener = null;
	/**
	 * Static so the root-layout listener is registered once across instances; only the shell close
	 * listener removes it, and only when one layer is active.
	 */
	private static ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

	/**
	 * Raw screen coordinates of the last accepted move; dragging stays false until the first move
	 * after a touch down, so that move only records a starting point.
	 */
	private float lastX = 0, lastY = 0;
	private boolean dragging = false;
	private ScrollView scrollView;
	/**
	 * Null until the first character is typed into the shell; the null check on stdoutThread keeps
	 * the readers from starting twice.
	 */
	private Thread stdoutThread = null, stderrThread = null;

	/**
	 * Returns the watcher that turns edits of the shell text area into writes to the process's
	 * standard input; appendOutput detaches it so program-written text is never sent back.
	 */
	private TextWatcher createInputWatcher() {
		return new TextWatcher() {
			public final void afterTextChanged(Editable s) {
			}

			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Sends the characters the edit inserted to the shell, so a paste or replacement
			// forwards all of them; a deletion inserts nothing and sends nothing.
			public final void onTextChanged(CharSequence s, int start, int before, int count) {
				if (count > 0) {
					final ShellDialog shell = ShellDialog.this;
					final Process p = shell.process;
					// Only the inserted range is taken; if the user replaces "ab" with "xyz",
					// start points at the edit and count is 3, so "xyz" is sent.
					final String c = s.subSequence(start, start + count).toString();
					try {
						// Each call wraps the process's stdin anew; flushing right away makes the
						// shell see characters as they are typed.
						final OutputStreamWriter writer = new OutputStreamWriter(p.getOutputStream());
						writer.write(c);
						writer.flush();
						// The reader threads are started here, after the first write, instead of
						// when the process is created.
						if (shell.stdoutThread == null) {
							shell.stdoutThread = new Thread(new StdoutReader(shell, p));
							shell.stderrThread = new Thread(new StderrReader(shell, p));
							shell.stdoutThread.start();
							shell.stderrThread.start();
						}
					} catch (final Exception e) {
					}
				}
			}
		};
	}


	/**
	 * Returns the grip's resize handler for one mode; it grows or shrinks the content area by the
	 * finger's movement and writes the new size into that mode's state.
	 */
	private OnTouchListener createTouchListener(final int id, final ViewState state) {
		return new OnTouchListener() {
			public final boolean onTouch(final View view, MotionEvent event) {
				event.getPointerCount();
				int eventAction = event.getAction() & MotionEvent.ACTION_MASK;
				// Down and up both end a drag, so every new touch needs one move to set lastX and
				// lastY before resizing begins.
				if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_DOWN) {
					dragging = false;
					return true;
				}
				final float x = event.getRawX();
				final float y = event.getRawY();
				int deltaX,deltaY;
				switch(eventAction) {
				case MotionEvent.ACTION_MOVE:
					if (dragging) {
						// Screen distance is divided by the panel's scale to get layout pixels,
						// e.g. a 40 px drag at scale 2 changes the size by 20.
						deltaX = (int)((x - lastX) / state.scale);
						deltaY = (int)((y - lastY) / state.scale);
						// Returning before lastX and lastY are updated lets tiny moves add up
						// until they exceed one unit.
						if (Math.abs(deltaX) <= 1 && Math.abs(deltaY) <= 1) {
							return true;
						}
						// The grip sits in the button row, whose parent is the whole panel, so
						// this is the panel view.
						final View parent = (View)view.getParent().getParent();
						final float bottom = ZoomTouchListener.computeBottom(parent, state.scale);
						final float scale = state.scale;
						// Right edge on screen for a panel scaled about its centre: centre x plus
						// half the width times the scale.
						final float right = parent.getX() + parent.getWidth() * 0.5f + parent.getWidth() * 0.5f * scale;
						final float visibleHeight = MainMapFragment.getVisibleHeight();
						// Growth past the right screen edge or below the visible map height is
						// blocked; shrinking is always allowed.
						if (right + deltaX > AppState.screenWidth && deltaX > 0) {
							deltaX = 0;
						}
						if (bottom + deltaY > visibleHeight && deltaY > 0) {
							deltaY = 0;
						}
						if (deltaX != 0 || deltaY != 0) {
							// keep the dialog size within the min and max limits
							state.width = contentLayout.getWidth() + deltaX;
							// The new size is the content area's current size plus the delta, then
							// held within minSize and the max limits.
							state.height = contentLayout.getHeight() + deltaY;
							clampSize(state);
							int width = state.width;
							int height = state.height;
							// Every view sized from the content area is updated so header, scroll
							// view and text stay the same width.
							textWidth = width;
							ViewGroup.LayoutParams params = headerText.getLayoutParams();
							params.height = headerHeight;
							params.width = textWidth - headerHeight;
							params = outputText.getLayoutParams();
							params.width = width;
							params.height = height;
							params = contentLayout.getLayoutParams();
							params.width = width;
							params.height = height;
							params = scrollView.getLayoutParams();
							params.width = width;
							params.height = height;
							// Dropping the image getter and re-rendering the chart HTML makes
							// embedded images rescale to the new textWidth.
							imageGetter = null;
							if (id == 1001) {
								loadHtml(ChartDetails.describe(AppState.display), outputText);
							}
							dialogView.requestLayout();
						}
					} else {
						dragging = true;
					}
					lastX = x;
					lastY = y;
					return true;
				}
				// Every other action is consumed so the panel's zoom listener does not see grip
				// touches.
				return true;
			}
		};
	}

	/**
	 * Builds the panel for the given mode and adds it to the overlay; the return value is always
	 * null, and an unknown id returns before anything is built.
	 */
	public final Dialog createDialog(int id) {
		if (id == 1001) {
			this.currentState = mainState;
		}
		else if (id == 1002) {
			this.currentState = helpState;
		}
		else if (id == 1003) {
			this.currentState = shellState;
		}
		else {
			return null;
		}
		// The info and details modes first close whatever panel this instance has open, by
		// clicking its close button; the shell mode does not.
		if (id != 1003) {
			closeDialog(false);
		}
		// The initializer block runs during construction and reads currentState, so the state must
		// be chosen before this line.
		outputText = new FadingTextView(main1_activity.appContext) {
            {
                setBackgroundResource(R.color.transparent);
                setVerticalFadingEdgeEnabled(true);
                setHorizontalFadingEdgeEnabled(true);
                setTextColor(0xFFFFFFFF);
                if (currentState.visible == false) {
                    textSize = 14;
                }
				else {
					textSize = 18;
				}
                setTextSize(textSize);
				// Disabled so the text cannot be edited; shell mode enables it again further down.
				setEnabled(false);
            }
        };
		// max width or height is 80% of screen
		int iw = (int)(AppState.screenWidth * 0.8f);
		int ih = (int)(AppState.screenHeight * 0.8f);
		// make it square if it hasn't been resized yet
		if (iw <= ih) {
			ih = iw;
		}
		// Example on a 1080x1920 screen: iw 864 and ih 864 after squaring, so textWidth is 864
		// when not visible and 777 otherwise.
		if (currentState.visible == false) {
			textWidth = ih;
		}
		else {
			textWidth = (int) (iw * 0.9f);
		}
		// A saved size (width not negative) wins over defaults; its height is the content
		// height plus the header and button rows, which are subtracted again below.
		if (currentState.width >= 0) {
			clampSize(currentState);
			textWidth = currentState.width;
			// The row heights are added so the subtraction at outParams.height gives back exactly
			// the saved content height.
			ih = headerHeight + currentState.height + minButtonSize;
		}
		else if (textWidth > 600 || ih > 600) {
			if (textWidth > 600) {
				textWidth = 600;
			}
			if (ih > 600) {
				ih = 600;
			}
		}
		final LayoutParams outParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		outParams.width = textWidth;
		// Content height is what remains after the header and button rows, e.g. 600 - 70 - 100 =
		// 430.
		outParams.height = ih - headerHeight - minButtonSize;
		outputText.setLayoutParams(outParams);

		// the outputText is placed in a ScrollView inside contentLayout, so it will be scrollable

		contentLayout = new LinearLayout(main1_activity.appContext);
		// The grip reads the current size from this layout, so it must start at the same size as
		// the text.
		contentLayout.setLayoutParams(new LayoutParams(outParams.width, outParams.height));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView = new ScrollView(main1_activity.appContext);
		scrollView.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_INSET);
		scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scrollView.addView(outputText);
		contentLayout.addView(scrollView);

		// Vertical stack of header, content and button rows; it becomes dialogView and is what the
		// zoom and layout listeners move and scale.
		final LinearLayout container = new LinearLayout(main1_activity.appContext);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundResource(R.color.black2);
		// header layout -- horizontal
		headerLayout = new LinearLayout(main1_activity.appContext);
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		headerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// header text
		headerText = new TextView(main1_activity.appContext);
		// header text view layout parms
		LayoutParams hparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Leaves headerHeight pixels for the back button placed to its left.
		hparams.width = textWidth - headerHeight;
		hparams.height = headerHeight;
		// header text aligned right
		hparams.gravity = Gravity.RIGHT;
		hparams.weight = 0.005f;
		headerText.setLayoutParams(hparams);
		if (id == 1001) {
			// Adding the two gravity constants equals OR-ing them, since their bits do not
			// overlap.
			headerText.setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
			headerText.setTextSize(textSize);
			headerText.setText(AppState.display.caption + " ");
			headerText.setPadding(0, 0, 0, 0);
		}
		else if (id == 1002) {
			headerText.setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
			headerText.setTextSize(textSize);
			headerText.setText("Data Set Identification (DSID) ");
			headerText.setPadding(0, 0, 0, 0);
		}
		// Shell mode sets no header text, only this background.
		headerText.setBackgroundResource(R.color.darkred);
		// header button, fits the dialog back into view
		Button backButton = new Button(main1_activity.appContext);
		LayoutParams bparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backButton.setLayoutParams(bparams);
		bparams.width = headerHeight;
		bparams.height = headerHeight;
		backButton.setGravity(Gravity.CENTER);
		backButton.setPadding(0, 0, 0, 0);
		backButton.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				// The back button animates the panel so it fits on screen again, using the current
				// mode's state.
				ZoomTouchListener.animateToFit(container, currentState);
			}
		});
		headerLayout.addView(backButton);
		headerLayout.addView(headerText);

		// button layout -- horizontal
		LinearLayout buttonLayout = new LinearLayout(main1_activity.appContext);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
	
		// Cleared because applyButtonStates picks drawables by comparing the view with these
		// fields, so each field must point at the new view before that call.
		leftButton = null;
		if (id == 1001) {
			leftButton = new ImageView(main1_activity.appContext);
			applyButtonStates(leftButton);
			leftButton.setBackgroundResource(R.color.transparent);
			bparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			bparams.width = minButtonSize;
			bparams.height = minButtonSize;
			bparams.weight = 1.0f;
			leftButton.setLayoutParams(bparams);
			leftButton.setOnClickListener(new OnClickListener() {
				public final void onClick(final View v) {
					// The chart is zoomed out first, then the details are described again so the
					// text matches the new display.
					MainMapFragment.zoomOut();
					main1_activity.signalWaiters();
					final String html = ChartDetails.describe(AppState.display);
					loadHtml(html, outputText);
				}
			});
		}
		
		closeButton = new ImageView(main1_activity.appContext);
		applyButtonStates(closeButton);
		closeButton.setBackgroundResource(R.color.transparent);
		LayoutParams cparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cparams.width = minButtonSize;
		cparams.height = minButtonSize;
		cparams.weight = 1.0f;
		closeButton.setLayoutParams(cparams);
		OnClickListener closeListener = null;
		if (id == 1001) {
			closeListener = new OnClickListener() {
				public final void onClick(final View v) {
					// The layout listener is removed first so it cannot move a view that is being
					// taken off screen.
					dialogView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutChangeListener);
					if (!closing) {
						// show controls
						MainMapFragment.setControlsVisible(true);
						// The orientation lock set by createDialog is lifted only when exactly one
						// layer is active.
						if (MainMapFragment.countActiveLayers() == 1) {
							((main1_activity)main1_activity.appContext).setOrientationLocked(false);
						}
					}
					// hide the dialog
					dialogView.setVisibility(View.GONE);
					main1_activity.rootLayout.removeView(dialogView);
					MainMapFragment.infoPopup = null;
					dialogView = null;
					dialogShown = false;
					// release image getter
					imageGetter = null;
					// Clearing closeButton makes a later closeDialog do nothing, because there is
					// no button left to click.
					closeButton = null;
				}
			};
		}
		else if (id == 1002) {
			closeListener = new OnClickListener() {
				public final void onClick(final View p1) {
					dialogView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutChangeListener);
					closeButton = null;
					if (!closing) {
						if (MainMapFragment.countActiveLayers() == 1) {
							((main1_activity)main1_activity.appContext).setOrientationLocked(false);
						}
						// Closing the info panel also resets map and app state and wakes waiting
						// threads, unless closing is set.
						MainMapFragment.resetState();
						AppState.resetAll();
						main1_activity.signalWaiters();
					}
					// hide the dialog
					dialogView.setVisibility(View.GONE);
					main1_activity.rootLayout.removeView(dialogView);
					MainMapFragment.queryPopup = null;
					dialogView = null;
					dialogShown = false;
				}
			};
		}
		else if (id == 1003) {
			closeListener = new OnClickListener() {
				public final void onClick(final View v) {
					// In shell mode the root-layout listener is removed together with the
					// orientation unlock, so it stays registered when more than one layer is
					// active.
					if (MainMapFragment.countActiveLayers() == 1) {
						((main1_activity)main1_activity.appContext).setOrientationLocked(false);
						main1_activity.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
						layoutListener = null;
					}
					dialogView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutChangeListener);
					// hide the dialog
					dialogView.setVisibility(View.GONE);
					main1_activity.rootLayout.removeView(dialogView);
					MainMapFragment.popupLayers[0] = null;
					dialogView = null;
					dialogShown = false;
					closeButton = null;
					// The process is destroyed first; if nothing was ever typed the threads are
					// null, and the resulting exception is caught after the destroy has run.
					try {
						process.destroy();
						stdoutThread.interrupt();
						stderrThread.interrupt();
					}
					catch (final Exception e) {
					}
				}
			};
		}
		closeButton.setOnClickListener(closeListener);

		rightButton = null;
		if (id == 1001) {
			rightButton = new ImageView(main1_activity.appContext);
			applyButtonStates(rightButton);
			rightButton.setBackgroundResource(R.color.transparent);
			bparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			bparams.width = minButtonSize;
			bparams.height = minButtonSize;
			bparams.weight = 1.0f;
			rightButton.setLayoutParams(bparams);
			rightButton.setOnClickListener(new OnClickListener() {
				public final void onClick(final View v) {
					MainMapFragment.zoomIn();
					main1_activity.signalWaiters();
					final String html = ChartDetails.describe(AppState.display);
					loadHtml(html, outputText);
				}
			});
		}

		dragging = false;
		// Bound to the current mode's state, so a resize changes only that mode's saved size.
		final OnTouchListener touchListener = createTouchListener(id, currentState);
		gripView = new ImageView(main1_activity.appContext);
		applyButtonStates(gripView);
		gripView.setBackgroundResource(R.color.transparent);
		LayoutParams gparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		gparams.width = minButtonSize;
		gparams.height = minButtonSize;
		gparams.gravity = Gravity.RIGHT;
		gparams.weight = 0.005f;
		gripView.setLayoutParams(gparams);
		gripView.setPadding(0, 0, 0, 0);
		gripView.setOnTouchListener(touchListener);

		if (leftButton != null && rightButton != null) {
			// With at most one picked chart there is nothing to step through, so both zoom buttons
			// are disabled and dimmed to 30%.
			if (ChartPickTask.count <= 1) {
				leftButton.setEnabled(false);
				rightButton.setEnabled(false);
				leftButton.setAlpha(0.3f);
				rightButton.setAlpha(0.3f);
			}
			else {
				leftButton.setEnabled(true);
				rightButton.setEnabled(true);
				leftButton.setAlpha(1.0f);
				rightButton.setAlpha(1.0f);
			}
		}

		// Bottom row order is left, close, right, then the grip at the far right.
		if (leftButton != null) {
			buttonLayout.addView(leftButton);
		}
		buttonLayout.addView(closeButton);
		if (rightButton != null) {
			buttonLayout.addView(rightButton);
		}
		buttonLayout.addView(gripView);

		container.addView(headerLayout);
		container.addView(contentLayout);
		container.addView(buttonLayout);
		
		if (id == 1001) {
			loadHtml(ChartDetails.describe(AppState.display), outputText);
		}
		else if (id == 1002) {
			loadInfo();
		}
		else if (id == 1003) {
			// The text area becomes the shell console: enabled, multi-line, monospaced and green,
			// without suggestions.
			process = AppUtils.execShell("/system");
			outputText.setEnabled(true);
			outputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			outputText.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
			outputText.setTextColor(shellTextColor);
			outputText.setTextSize(14);
			outputText.setLongClickable(false);
			outputText.setTextIsSelectable(false);
			// Returning false from every callback method keeps the text-selection menu from
			// opening.
			outputText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
				public final boolean onActionItemClicked(ActionMode p1, MenuItem p2) {
					return false;
				}
				public final boolean onCreateActionMode(ActionMode p1, Menu p2)
				{
					return false;
				}
				public final void onDestroyActionMode(ActionMode p1) {
				}
				public final boolean onPrepareActionMode(ActionMode p1, Menu p2)
				{
					return false;
				}
			});

			AppUtils.replaceSelectHandles(outputText);

			// The watcher is attached before the padding lines are appended; appendOutput detaches
			// it while writing, so they are not sent to the shell.
			textWatcher = createInputWatcher();
			outputText.addTextChangedListener(textWatcher);
			outputText.getMeasuredHeight();
			// The area is padded with as many blank lines as fit its height, so output starts at
			// the bottom; e.g. 430 px with 21.5 px spacing gives 20 lines.
			final float fontHeight = outputText.getPaint().getFontSpacing();
			final int lineCount = (int)(outParams.height / fontHeight);
			for (int i = 0; i < lineCount; ++i) {
				appendOutput("\n", 0);
			}
			appendOutput("test line 1" + "\n", 0);

			outputText.setFocusableInTouchMode(true);
			outputText.requestFocus();

			// Registered on the root layout only if no earlier shell panel left one in place.
			if (layoutListener == null) {
				layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						Rect r = new Rect();
						final float h1 = main1_activity.rootLayout.getHeight();
						final float h2 = main1_activity.rootLayout.getRootView().getHeight();
						main1_activity.rootLayout.getWindowVisibleDisplayFrame(r);
						int bottom = r.bottom;
						new StringBuilder( "height = " ).append(h1).append("  ").append(h2)
							.append("  bot= ").append(bottom);
					}
				};
				main1_activity.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);				
			}
		}
		
		if (currentState != null) {
			// Pinch and drag on the panel body are handled by ZoomTouchListener, which updates the
			// same state.
			container.setOnTouchListener(new ZoomTouchListener(currentState));
		}
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(params);

		// Runs on every layout pass to re-apply the saved position and scale, because a rebuilt or
		// re-laid-out panel starts unscaled.
		layoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				if (currentState == null || dialogView == null) {
					return;
				}
				// An x below -9999 is treated as never placed: the panel is centred on screen and
				// that point is stored as both current and saved position.
				if (currentState.x < -9999.0) {
					float screenWidth  = (float)(AppState.screenWidth * 0.5);
					float screenHeight = (float)(AppState.screenHeight * 0.5);
					float cx = screenWidth - dialogView.getWidth() * 0.5f;
					float cy = screenHeight - dialogView.getHeight() * 0.5f;
					dialogView.setX(cx);
					dialogView.setY(cy);
					currentState.x = currentState.savedX = cx;
					currentState.y = currentState.savedY = cy;
				}
				else {
					float cx = dialogView.getX();
					float cy = dialogView.getY();
					float hw = dialogView.getWidth() * 0.5f;
					float hh = dialogView.getHeight() * 0.5f;
					float centerX = dialogView.getX() + hw;
					float centerY = dialogView.getY() + hh;
					float x = centerX - hw * currentState.scale;
					float y = centerY - hh * currentState.scale;
					// Since scaling is about the centre, the view's x becomes savedX plus half the
					// width times (scale - 1); e.g. width 600, scale 0.5, savedX 100 gives x -50,
					// and the scaled panel's left edge lands at 100.
					cx = cx - x + currentState.savedX;
					cy = cy - y + currentState.savedY;
					dialogView.setX(cx);
					dialogView.setY(cy);
				}
				dialogView.setScaleX(currentState.scale);
				dialogView.setScaleY(currentState.scale);
				MainMapFragment.keepViewInBounds(dialogView, currentState.scale, true);
				// reset the position if top is offscreen
				float top = ZoomTouchListener.computeY(dialogView, currentState.scale);
				if (top < 0) {
					// Resetting the state and asking for layout makes this listener run again and
					// re-centre the panel.
					currentState.reset();
					dialogView.requestLayout();
				}
			}
		};
		// The listener is registered before the view is attached, so it also handles the first
		// layout.
		container.getViewTreeObserver().addOnGlobalLayoutListener(layoutChangeListener);
		addToOverlay(container);
		dialogView = container;
		dialogShown = true;
		container.setBackgroundResource(R.drawable.border4);
		if (id == 1001) {
			// hide controls
			MainMapFragment.setControlsVisible(false);
		}
		((main1_activity)main1_activity.appContext).setOrientationLocked(true);
		return null;
	}

	/**
	 * Inserts the panel at index 0 and then raises it to the top of the root layout, then raises
	 * the map controls above it.
	 */
	private static void addToOverlay(final View container) {
		main1_activity.rootLayout.addView(container, 0);
		container.bringToFront();
		container.setVisibility(View.VISIBLE);
		// bring controls to top
		MainMapFragment.bringControlsToFront();
	}

	/**
	 * Chooses drawables by comparing the view with the closeButton, leftButton, rightButton and
	 * gripView fields, so the field must be set first; a view matching none gets an empty state
	 * list. States are added pressed, then focused, then default, because the first matching entry
	 * wins and the empty state matches everything.
	 */
	private void applyButtonStates(ImageView button) {
		Resources res = main1_activity.appContext.getResources();
		StateListDrawable sld = new StateListDrawable();
		if (button == closeButton) {
			sld.addState(new int[] {android.R.attr.state_pressed}, 
				res.getDrawable(R.drawable.button_crossx_pressed, null));
			sld.addState(new int[] {android.R.attr.state_focused},
				res.getDrawable(R.drawable.button_crossx_lime, null));
			sld.addState(new int[] {}, 
				res.getDrawable(R.drawable.button_crossx_lime, null));
		}
		else if (button == leftButton) {
			sld.addState(new int[] {android.R.attr.state_pressed}, 
				res.getDrawable(R.drawable.button_left_pressed, null));
			sld.addState(new int[] {android.R.attr.state_focused},
				res.getDrawable(R.drawable.button_left_normal, null));
			sld.addState(new int[] {}, 
				res.getDrawable(R.drawable.button_left_normal, null));
		}
		else if (button == rightButton) {
			sld.addState(new int[] {android.R.attr.state_pressed}, 
				res.getDrawable(R.drawable.button_right_pressed, null));
			sld.addState(new int[] {android.R.attr.state_focused},
				res.getDrawable(R.drawable.button_right_normal, null));
			sld.addState(new int[] {}, 
				res.getDrawable(R.drawable.button_right_normal, null));
		}
		else if (button == gripView) {
			sld.addState(new int[] {}, 
				res.getDrawable(R.drawable.thumb_grip, null));
		}
		button.setImageDrawable(sld);
	}
	
	/**
	 * Renders HTML into the text view, with image sources read as file paths. The image getter is
	 * created once and reused until cleared. Each image is scaled to textWidth and keeps its
	 * aspect ratio, e.g. 1200x800 with textWidth 600 becomes 600x400. A file that does not decode,
	 * or any scaling error, yields a null drawable.
	 */
	private void loadHtml(final String html, final TextView textView) {
        if (imageGetter == null) {
			imageGetter = new Html.ImageGetter() {
				public Drawable getDrawable(final String filePath) {
					Bitmap bitmap = null;
					Drawable drawable = null;
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(filePath, options);
					if (bitmap != null) {
						try {
							int width = bitmap.getWidth();
							int height = bitmap.getHeight();
							float ratio = (float) textWidth / width;
							Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, textWidth, (int)(height * ratio), true);
							drawable = new BitmapDrawable(main1_activity.appContext.getResources(), scaledBitmap);
							width = drawable.getIntrinsicWidth();
							height = drawable.getIntrinsicHeight();
							if (width >= 0 && height >= 0) {
								drawable.setBounds(0, 0, width, height);
							} else {
								drawable = null;
							}
						} catch (final Exception e) {
						}
					}
					return drawable;
				}
			};
		}
		// The header caption is refreshed on every render so it follows the displayed chart.
		headerText.setText(AppState.display.caption + " ");
		Spanned spanned = null;
		// The flags overload exists only from API 24; older versions use the deprecated
		// single-mode call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
		else
			spanned = Html.fromHtml(html, imageGetter, null);
        textView.setText(spanned);
		// The scroll position returns to the top so new content is read from its start.
		scrollView.setScrollY(0);
        textView.requestLayout();
    }

	/**
	 * Minimums are applied before maximums, so a maximum below minSize wins; e.g. width 180
	 * becomes 250, and height 2000 becomes 1536 when maxHeight is 1536.
	 */
	private void clampSize(final ViewState v) {
		// check min+max width and height
		if (v.width < minSize) {
			v.width = minSize;
		}
		if (v.height < minSize) {
			v.height = minSize;
		}
		if (v.width > maxWidth) {
			v.width = (int)maxWidth;
		}
		if (v.height > maxHeight) {
			v.height = (int)maxHeight;
		}
	}
	
	/**
	 * Closes by clicking the close button, so every mode's teardown runs from one place;
	 * clearState also resets the saved size and position. It does nothing once closeButton is
	 * null, and any exception from the listener is swallowed.
	 */
	public final void closeDialog(final boolean clearState) {
		if (clearState && this.currentState != null) {
			this.currentState.reset();
		}
		try {
			if (closeButton != null) {
				closeButton.performClick(); 
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * Shows or hides the open dialog without closing it; does nothing when no dialog is open.
	 */
	public final void setVisible(final boolean visible) {
		// Only visibility changes; the view stays in the root layout and its listeners stay
		// attached.
		if (dialogView != null) {
			dialogView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Appends text to the console. The input watcher is detached while appending so program output
	 * is not written back to the shell. An isError of 1 shows the text HTML-escaped in red and
	 * followed by a line break; any other value appends it unchanged.
	 */
	public final void appendOutput(final String buf, final int isError) {
		CharSequence text = buf;
		outputText.removeTextChangedListener(textWatcher);
		if (isError == 1) {
			final String s = "<font color='#FF0000'>" + Html.escapeHtml(buf) + "</font><BR>";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            	text = Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY);
			} else {
            	text = Html.fromHtml(s);
			}
		}
		outputText.append(text);
		outputText.addTextChangedListener(textWatcher);
	}

	/**
	 * Load and parse the dialog data.
	 */
	public final void loadInfo() {
		outputText.setScrollY(0);
		// Runs before detailsHtml is read, so the rendered text comes after that update.
		ChartDetails.updateDatumInfo(AppState.display);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputText.setText(Html.fromHtml(AppState.display.detailsHtml, Html.FROM_HTML_MODE_LEGACY));
		} else {
            outputText.setText(Html.fromHtml(AppState.display.detailsHtml));
		}
	}

	/**
	 * Refreshes the zoom buttons' enabled state and dimming with the same rule as createDialog,
	 * then renders the chart details again.
	 */
	public final void reload() {
		if (ChartPickTask.count <= 1) {
			AppUtils.setViewEnabledAlpha(leftButton, false);
			AppUtils.setViewEnabledAlpha(rightButton, false);
		}
		else { 
			AppUtils.setViewEnabledAlpha(leftButton, true);
			AppUtils.setViewEnabledAlpha(rightButton, true);
		}
		final String html = ChartDetails.describe(AppState.display);
		loadHtml(html, outputText);
	}
};
