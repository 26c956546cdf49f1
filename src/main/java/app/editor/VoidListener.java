package app.editor;

/**
 * Argument-free callback. invoke takes and returns nothing, so any data must come from the
 * implementer's own state.
 */
public interface VoidListener
{
    public void invoke();
}
