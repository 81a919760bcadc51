// Stands in for the support library's ActionProvider.
package unnamed;

public abstract class SupportActionProvider {
}
