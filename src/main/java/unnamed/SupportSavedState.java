/*
 * Final subclass of ViewSavedState that adds no members of its own.
 */
package unnamed;

public final class SupportSavedState extends ViewSavedState {}
