package app.pack.ui;

/**
 * Declares no methods. PackTree accepts it but doesn't keep it.
 */
public interface PackHierarchyHost {
}
