/*
 * Abstract base for controlling an Animator-driven animation. Subclasses implement start, stop,
 * pause, resume, clear and callback registration. The base keeps one AnimationState per requested
 * slot and a callback host that setCallback sets.
 */
package unnamed;

import android.animation.Animator;

import androidx.annotation.NonNull;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import java.util.ArrayList;
import java.util.List;

public abstract class AnimatorController<T extends Animator> {
    public AnimationCallbackHost callback;
    public final List<AnimationStates.AnimationState> animationStates = new ArrayList();

    /**
     * Adds the given number of fresh states; zero or a negative count leaves the list empty.
     */
    public AnimatorController(int animationStates) {
        for (int i = 0; i < animationStates; i++) {
            this.animationStates.add(new AnimationStates.AnimationState());
        }
    }

    public float calculateFraction(int currentValue, int minValue, int maxValue) {
        return (float) (currentValue - minValue) / maxValue;
    }

    public abstract void clear();

    public abstract void pause();

    public abstract void registerCallback(@NonNull Animatable2Compat.AnimationCallback animationCallback);

    public abstract void resume();

    public void setCallback(@NonNull AnimationCallbackHost animationCallbackHost) {
        this.callback = animationCallbackHost;
    }

    public abstract void start();

    public abstract void stop();
}
