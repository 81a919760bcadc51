/*
 * Final subclass of ViewStateHolder that adds no members of its own.
 */
package unnamed;

public final class SupportStateHolder extends ViewStateHolder {}
