/*
 * Callback for one item chosen from a bottom list, with its text.
 */
package unnamed;

public interface BottomListSelectListener {
    void onSelect(int position, String text);
}
