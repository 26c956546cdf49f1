/*
 * Callback fired with the AssetPanel of the pack the user selects; MainFrame implements it.
 */
package app.editor;

public interface PackSelectionListener
{
    public void onPackSelected(AssetPanel panel);
}
