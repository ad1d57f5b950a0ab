/*
 * A Glide transition that never animates and reports that it has not handled the resource. One
 * shared factory returns one shared instance for any data source and flag, so callers can pass
 * getFactory wherever a TransitionFactory is expected.
 */
package app.callback;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.TransitionFactory;

/**
 * A no-op {@link Transition}.
 */
public class NoOpListener<R> implements Transition<R> {
    /**
     * Raw NoOpFactory shared across all type parameters; getFactory casts it to the caller's type.
     */
    @SuppressWarnings("rawtypes")
    private static final TransitionFactory<?> factory = new NoOpFactory();

    /**
     * The single transition that every build call returns.
     */
    static final NoOpListener<?> instance = new NoOpListener();

    @SuppressWarnings("unchecked")
    public static <R> TransitionFactory<R> getFactory() {
        return (TransitionFactory<R>) factory;
    }

    /**
     * Returning false tells Glide the transition did not set the resource, so the target sets it
     * directly.
     */
    @Override
    public boolean transition(Object model, Transition.ViewAdapter request) {
        return false;
    }

    /**
     * A no-op {@link TransitionFactory}.
     */
    public static class NoOpFactory<R> implements TransitionFactory<R> {

        /**
         * Ignores both the data source and isEnabled, and always returns the shared instance.
         */
        @Override
        @SuppressWarnings("unchecked")
        public Transition<R> build(DataSource options, boolean isEnabled) {
            return (Transition<R>) NoOpListener.instance;
        }
    }
}
