/*
 * Stands alone as a menu item not attached to any menu, keeping its title, shortcuts, icon with
 * tint, and a packed int of state bits. Every setter except setShowAsAction returns the item
 * itself, so calls can be chained. Both icon setters and both tint setters end in updateIconTint,
 * so a tint takes effect whether it is set before or after the icon. Sub-menus, action views and
 * action providers are not supported: the related methods return null or false, or throw
 * UnsupportedOperationException.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * A custom menu item.
 */
public final class ActionMenuItem implements SupportMenuItem {
	/**
	 * The four state bits are distinct, so each can be set or cleared with a mask without touching
	 * the others. isVisible reads HIDDEN inverted.
	 */
	private static final int CHECKABLE = 0x1;

	private static final int CHECKED = 0x2;

	private static final int HIDDEN = 0x8;

	private static final int ENABLED = 0x10;

	private Context context;

	private final int itemId;

	private final int groupId;

	private final int categoryId;

	private final int order;

	private CharSequence title;

	private CharSequence titleCondensed;

	private Intent intent;

	private char numericShortcut;

	/**
	 * Both modifier masks default to Ctrl. The single-argument shortcut setters and the two-char
	 * setShortcut leave them unchanged.
	 */
	private int numericModifiers = KeyEvent.META_CTRL_ON;

	private char alphabeticShortcut;

	private int alphabeticModifiers = KeyEvent.META_CTRL_ON;

	private Drawable icon;

	/**
	 * Holds the resource id when the icon came from setIcon(int); setIcon(Drawable) resets it to
	 * 0.
	 */
	private int iconResId = 0;

	private ColorStateList iconTintList = null;

	private PorterDuff.Mode iconTintMode = null;

	/**
	 * These record that a tint list or mode was set explicitly, so a null passed by the caller is
	 * still applied to the icon rather than skipped.
	 */
	private boolean hasIconTint = false;

	private boolean hasIconTintMode = false;

	/**
	 * Starts with only ENABLED set, so a new item is enabled, visible, not checkable and
	 * unchecked.
	 */
	private int flags = ENABLED;

	private MenuItem.OnMenuItemClickListener menuItemClickListener;

	private CharSequence contentDescription;

	private CharSequence tooltipText;

	/**
	 * Instantiates a new action menu item.
	 */
	public ActionMenuItem(Context context, CharSequence title) {
		this.context = context;
		// The id is fixed to android.R.id.home, and group, category and order are all 0, so every
		// instance reports the same identity.
		this.itemId = android.R.id.home;
		this.groupId = 0;
		this.categoryId = 0;
		this.order = 0;
		this.title = title;
	}

	/**
	 * Wraps the icon and applies the pending tint list and tint mode.
	 */
	private void updateIconTint() {
		// Does nothing until there is an icon and at least one tint value has been set. The
		// setters call it again later, so a tint that arrives before the icon is not lost.
		if (this.icon != null && (this.hasIconTint || this.hasIconTintMode)) {
			// The drawable is wrapped for tint support and then mutated, so the tint changes only
			// this copy and not other drawables sharing its state.
			this.icon = DrawableCompat.wrap(this.icon);
			this.icon = this.icon.mutate();

			if (this.hasIconTint) {
				DrawableCompat.setTintList(this.icon, this.iconTintList);
			}

			if (this.hasIconTintMode) {
				DrawableCompat.setTintMode(this.icon, this.iconTintMode);
			}
		}
	}

	/**
	 * @throws UnsupportedOperationException
	 */
	@Override
	public final SupportMenuItem setSupportActionProvider(SupportActionProvider provider) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final SupportMenuItem setSupportContentDescription(final CharSequence description) {
		contentDescription = description;
		return this;
	}

	@Override
	public final SupportMenuItem setSupportTooltipText(final CharSequence tooltipText) {
		this.tooltipText = tooltipText;
		return this;
	}

	@Override
	public final int getAlphabeticModifiers() {
		return alphabeticModifiers;
	}

	@Override
	public final char getAlphabeticShortcut() {
		return alphabeticShortcut;
	}

	@Override
	public final int getGroupId() {
		return groupId;
	}

	@Override
	public final Drawable getIcon() {
		return icon;
	}

	@Override
	public final ColorStateList getIconTintList() {
		return iconTintList;
	}

	@Override
	public final PorterDuff.Mode getIconTintMode() {
		return iconTintMode;
	}

	@Override
	public final Intent getIntent() {
		return intent;
	}

	@Override
	public final int getItemId() {
		return itemId;
	}

	@Override
	public final ContextMenu.ContextMenuInfo getMenuInfo() {
		return null;
	}

	@Override
	public final int getNumericModifiers() {
		return numericModifiers;
	}

	@Override
	public final char getNumericShortcut() {
		return numericShortcut;
	}

	@Override
	public final int getOrder() {
		return order;
	}

	@Override
	public final SubMenu getSubMenu() {
		return null;
	}

	@Override
	public final CharSequence getTitle() {
		return title;
	}

	@Override
	public final CharSequence getTitleCondensed() {
		// Falls back to the full title when no condensed title has been set.
		return titleCondensed != null ? titleCondensed : title;
	}

	@Override
	public final CharSequence getTooltipText() {
		return tooltipText;
	}

	@Override
	public final boolean hasSubMenu() {
		return false;
	}

	@Override
	public final boolean isActionViewExpanded() {
		return false;
	}

	@Override
	public final boolean isCheckable() {
		return (flags & CHECKABLE) != 0;
	}

	@Override
	public final boolean isChecked() {
		return (flags & CHECKED) != 0;
	}

	@Override
	public final boolean isEnabled() {
		return (flags & ENABLED) != 0;
	}

	@Override
	public final boolean isVisible() {
		return (flags & HIDDEN) == 0;
	}

	@Override
	public final MenuItem setAlphabeticShortcut(final char alphaChar) {
		// The letter is stored in lower case, so 'S' and 's' give the same shortcut.
		alphabeticShortcut = Character.toLowerCase(alphaChar);
		return this;
	}

	@Override
	public final MenuItem setAlphabeticShortcut(final char alphaChar, int alphaModifiers) {
		alphabeticShortcut = Character.toLowerCase(alphaChar);
		// KeyEvent.normalizeMetaState adds the general flag for any modifier given only by its
		// left or right variant.
		alphabeticModifiers = KeyEvent.normalizeMetaState(alphaModifiers);
		return this;
	}

	@Override
	public final MenuItem setCheckable(final boolean checkable) {
		// Clears the bit, then ORs it back in only when the argument is true; setChecked and
		// setEnabled use the same pattern.
		flags = (flags & ~CHECKABLE) | (checkable ? CHECKABLE : 0);
		return this;
	}

	@Override
	public final MenuItem setChecked(final boolean checked) {
		// Example: with flags 0x10, setChecked(true) gives (0x10 & ~0x2) | 0x2 = 0x12, and
		// isChecked then sees bit 0x2.
		flags = (flags & ~CHECKED) | (checked ? CHECKED : 0);
		return this;
	}

	@Override
	public final MenuItem setContentDescription(final CharSequence description) {
		this.contentDescription = description;
		return this;
	}

	@Override
	public final MenuItem setEnabled(final boolean enabled) {
		flags = (flags & ~ENABLED) | (enabled ? ENABLED : 0);
		return this;
	}

	@Override
	public final MenuItem setIcon(final Drawable icon) {
		this.icon = icon;
		iconResId = 0;
		updateIconTint();
		return this;
	}

	@Override
	public final MenuItem setIcon(final int iconRes) {
		iconResId = iconRes;
		// Loads the drawable at once with the context from the constructor, then reapplies any
		// tint already set.
		icon = AppCompatResources.getDrawable(context, iconRes);
		updateIconTint();
		return this;
	}

	@Override
	public final MenuItem setIconTintList(ColorStateList iconTintList) {
		this.iconTintList = iconTintList;
		// The flag is set even when the list is null, so passing null applies a null tint list to
		// the icon.
		this.hasIconTint = true;
		updateIconTint();
		return this;
	}

	@Override
	public final MenuItem setIconTintMode(PorterDuff.Mode iconTintMode) {
		this.iconTintMode = iconTintMode;
		this.hasIconTintMode = true;
		updateIconTint();
		return this;
	}

	@Override
	public final MenuItem setIntent(final Intent intent) {
		this.intent = intent;
		return this;
	}

	@Override
	public final MenuItem setNumericShortcut(final char numericChar) {
		numericShortcut = numericChar;
		return this;
	}

	@Override
	public final MenuItem setNumericShortcut(final char numericChar, int numericModifiers) {
		numericShortcut = numericChar;
		this.numericModifiers = KeyEvent.normalizeMetaState(numericModifiers);
		return this;
	}

	/**
	 * @throws UnsupportedOperationException
	 */
	@Override
	public final MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener menuItem) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final MenuItem setOnMenuItemClickListener(final MenuItem.OnMenuItemClickListener clickListener) {
		menuItemClickListener = clickListener;
		return this;
	}

	@Override
	public final MenuItem setShortcut(final char numericChar, final char alphaChar) {
		numericShortcut = numericChar;
		alphabeticShortcut = Character.toLowerCase(alphaChar);
		return this;
	}

	@Override
	public final MenuItem setShortcut(final char numericChar, final char alphaChar, final int numericModifiers, final int alphaModifiers) {
		numericShortcut = numericChar;
		this.numericModifiers = KeyEvent.normalizeMetaState(numericModifiers);
		alphabeticShortcut = Character.toLowerCase(alphaChar);
		alphabeticModifiers = KeyEvent.normalizeMetaState(alphaModifiers);
		return this;
	}

	/**
	 * Ignored: no show-as-action value is stored, and setShowAsActionFlags below only forwards
	 * here.
	 */
	@Override
	public final void setShowAsAction(int actionEnum) {
	}

	@Override
	public final MenuItem setShowAsActionFlags(int actionEnum) {
		setShowAsAction(actionEnum);
		return this;
	}

	@Override
	public final MenuItem setTitle(final int title) {
		// The string resource is resolved once, here, so the stored title is the text, not the id.
		this.title = context.getResources().getString(title);
		return this;
	}

	@Override
	public final MenuItem setTitle(final CharSequence title) {
		this.title = title;
		return this;
	}

	@Override
	public final MenuItem setTitleCondensed(final CharSequence title) {
		titleCondensed = title;
		return this;
	}

	@Override
	public final MenuItem setTooltipText(final CharSequence tooltipText) {
		this.tooltipText = tooltipText;
		return this;
	}

	@Override
	public final MenuItem setVisible(final boolean visible) {
		// Inverted against the other flags: true clears HIDDEN and false sets it. With flags 0x10,
		// setVisible(false) gives 0x18 and isVisible returns false.
		flags = (flags & ~HIDDEN) | (visible ? 0 : HIDDEN);
		return this;
	}

	@Override
	public final boolean collapseActionView() {
		return false;
	}

	@Override
	public final boolean expandActionView() {
		return false;
	}

	/**
	 * @throws UnsupportedOperationException
	 */
	@Override
	public final ActionProvider getActionProvider() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final View getActionView() {
		return null;
	}

	@Override
	public final SupportActionProvider getSupportActionProvider() {
		return null;
	}

	@Override
	public final CharSequence getContentDescription() {
		return contentDescription;
	}

	/**
	 * @throws UnsupportedOperationException
	 */
	@Override
	public final MenuItem setActionProvider(ActionProvider actionProvider) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @throws UnsupportedOperationException
	 */
	@Override
	public final MenuItem setActionView(int resId) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @throws UnsupportedOperationException
	 */
	@Override
	public final MenuItem setActionView(View view) {
		throw new UnsupportedOperationException();
	}
}
