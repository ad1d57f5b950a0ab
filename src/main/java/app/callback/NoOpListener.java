package app.callback;

import app.request.RequestOptions;

/**
 * A no-op {@link Listener}.
 */
public class NoOpListener<R> implements Listener<R> {
    @SuppressWarnings("rawtypes")
    private static final Factory<?> factory = new NoOpFactory();

    /**
     * One shared instance serves every type argument, since it holds no state and ignores its
     * inputs.
     */
    static final NoOpListener<?> instance = new NoOpListener();

    @SuppressWarnings("unchecked")
    public static <R> Factory<R> getFactory() {
        return (Factory<R>) factory;
    }

    @Override
    public boolean onEvent(Object model, Listener.Request request) {
        // Always returns false, whatever the model or request.
        return false;
    }

    /**
     * A no-op {@link Factory}.
     */
    public static class NoOpFactory<R> implements Factory<R> {

        @Override
        @SuppressWarnings("unchecked")
        public Listener<R> create(RequestOptions options, boolean isEnabled) {
            // Every factory call hands back the same shared instance, regardless of options or the
            // enabled flag.
            return (Listener<R>) NoOpListener.instance;
        }
    }
}
