/*
 * A popup base whose factory create() always returns a new ExitPanel.
 */
package app.panel;

public class DialogPanel extends PopupPanel {
    public static DialogPanel create() {
        return new ExitPanel();
    }
}
