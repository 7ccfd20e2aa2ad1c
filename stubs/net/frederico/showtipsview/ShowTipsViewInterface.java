// Stand-in for ShowTipsView's ShowTipsViewInterface (net.frederico.showtipsview, not served here).
package net.frederico.showtipsview;

/**
 * Called when the user presses the button of a tip.
 */
public interface ShowTipsViewInterface {
    void gotItClicked();
}
