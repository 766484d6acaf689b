/*
 * Describes one choice shown in a dialog box: its kind, its text, a layout resource id and a text
 * view id, reachable both as public fields and through getters and setters.
 */
package fr.gardalia.enferdelaligue_1.Entity;

/*
    Cette classe represente un element de choix d'une boîte de dialogue.
 */
public class DialogChoice {
    /**
     * Kind codes: 1 is an ordinary option and 2 a cancel choice; type is a plain int, so other
     * values are stored without any check.
     */
    public static final int DIALOG_TYPE_OPTION = 1;
    public static final int DIALOG_TYPE_CANCEL = 2;
    /**
     * Set to an option by default, but the only constructor always replaces it with its argument.
     */
    public int type = DIALOG_TYPE_OPTION;
    public String text;
    public int viewLayoutItemResource;
    public int idTextView;

    public DialogChoice(int type, String text, int viewLayoutItemResource, int idTextView) {
        this.type = type;
        this.text = text;
        this.viewLayoutItemResource = viewLayoutItemResource;
        this.idTextView = idTextView;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setViewLayoutItemResource(int viewLayoutItemResource) {
        this.viewLayoutItemResource = viewLayoutItemResource;
    }

    public int getViewLayoutItemResource() {
        return viewLayoutItemResource;
    }

    public void setIdTextView(int idTextView) {
        this.idTextView = idTextView;
    }

    public int getIdTextView() {
        return idTextView;
    }
}
