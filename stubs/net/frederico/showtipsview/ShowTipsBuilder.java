// Stand-in for ShowTipsView's ShowTipsBuilder (net.frederico.showtipsview, not served here). It
// gathers what a tip shows and shows it with the ShowTipsView overlay.
package net.frederico.showtipsview;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Builds one tip: the view it points at, its texts, its button and the wait before it shows.
 */
public class ShowTipsBuilder {

    private final ShowTipsView showTipsView;

    public ShowTipsBuilder(Activity activity) {
        showTipsView = new ShowTipsView(activity);
    }

    public ShowTipsBuilder setTarget(View target) {
        showTipsView.target = target;
        return this;
    }

    public ShowTipsBuilder setTitle(String title) {
        showTipsView.title = title;
        return this;
    }

    public ShowTipsBuilder setDescription(String description) {
        showTipsView.description = description;
        return this;
    }

    /**
     * @param delay milliseconds between show() and the tip appearing
     */
    public ShowTipsBuilder setDelay(int delay) {
        showTipsView.delay = delay;
        return this;
    }

    public ShowTipsBuilder setButtonText(String buttonText) {
        showTipsView.buttonText = buttonText;
        return this;
    }

    public ShowTipsBuilder setButtonBackground(Drawable buttonBackground) {
        showTipsView.buttonBackground = buttonBackground;
        return this;
    }

    public ShowTipsBuilder setCallback(ShowTipsViewInterface callback) {
        showTipsView.callback = callback;
        return this;
    }

    /**
     * The callers keep the built tip as a ShowTipsBuilder, so the builder itself is the built tip.
     */
    public ShowTipsBuilder build() {
        return this;
    }

    public void show(Activity activity) {
        showTipsView.show(activity);
    }
}
