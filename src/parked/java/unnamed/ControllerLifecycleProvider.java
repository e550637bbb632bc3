/*
 * Builds a BehaviorSubject of ControllerEvent values tied to a Conductor Controller. It refuses
 * with OutsideLifecycleException when either of two checks on the controller holds. Otherwise it
 * picks a starting event from a chain of checks, so a new subscriber sees the current state at
 * once. A listener registered on the controller then pushes one fixed event per callback into the
 * same subject, which is returned for callers to bind streams to.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.bluelinelabs.conductor.Controller;
import com.trello.rxlifecycle2.OutsideLifecycleException;

import io.reactivex.subjects.BehaviorSubject;

public class ControllerLifecycleProvider {
    public static BehaviorSubject<ControllerEvent> lifecycleOf(Controller controller) {
        if (controller.O() || controller.P()) {
            throw new OutsideLifecycleException("Cannot bind to Controller lifecycle when outside of it.");
        }

        // The checks run in order ATTACH, CREATE_VIEW, CONTEXT_AVAILABLE, falling back to CREATE;
        // when N() is true the result is ATTACH whatever K() and A() return.
        ControllerEvent resetEvent;
        if (controller.N()) {
            resetEvent = ControllerEvent.ATTACH;
        } else if (controller.K() != null) {
            resetEvent = ControllerEvent.CREATE_VIEW;
        } else if (controller.A() != null) {
            resetEvent = ControllerEvent.CONTEXT_AVAILABLE;
        } else {
            resetEvent = ControllerEvent.CREATE;
        }

        // createDefault seeds the subject, so each subscriber receives the starting event before
        // any callback fires.
        final BehaviorSubject<ControllerEvent> lifecycle = BehaviorSubject.createDefault(resetEvent);
        // The listener only calls onNext and never completes the subject, so subscribers stay open
        // until they unsubscribe.
        controller.o(new Controller.LifecycleListener() {
            @Override
            public void n(@NonNull Controller target, @NonNull View view) {
                lifecycle.onNext(ControllerEvent.ATTACH);
            }

            @Override
            public void o(@NonNull Controller target) {
                lifecycle.onNext(ControllerEvent.CONTEXT_AVAILABLE);
            }

            @Override
            public void p(@NonNull Controller target, @NonNull Context context) {
                lifecycle.onNext(ControllerEvent.CONTEXT_UNAVAILABLE);
            }

            @Override
            public void q(@NonNull Controller target) {
                lifecycle.onNext(ControllerEvent.CREATE_VIEW);
            }

            @Override
            public void r(@NonNull Controller target) {
                lifecycle.onNext(ControllerEvent.DESTROY);
            }

            @Override
            public void s(@NonNull Controller target, @NonNull View view) {
                lifecycle.onNext(ControllerEvent.DESTROY_VIEW);
            }

            @Override
            public void t(@NonNull Controller target, @NonNull View view) {
                lifecycle.onNext(ControllerEvent.DETACH);
            }
        });

        return lifecycle;
    }
}
