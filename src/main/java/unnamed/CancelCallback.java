/*
 * Action that takes no arguments; DialogDismissCallback implements it to reset its owner and close
 * a dialog.
 */
package unnamed;

public abstract class CancelCallback {

    public abstract void run();
}
