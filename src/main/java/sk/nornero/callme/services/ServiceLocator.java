/*
 * Keeps one Retrofit client per service interface in a process-wide singleton. Builder.init builds
 * the client for a class and URL and stores it, and get(Class) returns it. Each client's
 * interceptor and error handler go through a per-class wrapper. The wrapper uses a handler set for
 * that class and otherwise falls back to the global one. Per-class setters do nothing for a class
 * that has not been initialised, so init must come first.
 */
package sk.nornero.callme.services;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

import sk.nornero.callme.utils.Config;

public final class ServiceLocator implements RequestInterceptor, ErrorHandler {

    private final static ServiceLocator INSTANCE = new ServiceLocator();

    /**
     * Keyed by interface class. Calling init again for the same class replaces the service and its
     * per-class wrappers.
     */
    private final Map<Class, Object> mInterfaces = new HashMap<>();
    private final Map<Class, CRequestInterceptor> mRequestInterceptors = new HashMap<>();
    private final Map<Class, CErrorHandler> mErrorHandlers = new HashMap<>();

    private RequestInterceptor mGlobalRequestInterceptor;
    private ErrorHandler mGlobalErrorHandler;

    private ServiceLocator() {
    }

    public static ServiceLocator get() {
        return INSTANCE;
    }

    /**
     * Returns instance of interface initialized through {@link Builder#init(Class, String)}
     *
     * @param klass class of interface which is implemented
     * @param <T>   type of interface which is implemented
     * @return the initialized service
     * @throws NullPointerException if the interface was not initialized
     */
    public static <T> T get(Class<T> klass) {
        // Checking the key first gives a message that names the missing interface instead of
        // returning null.
        if (!INSTANCE.mInterfaces.containsKey(klass)) {
            throw new NullPointerException("Service interface: " + klass.getSimpleName() + "  was not initialized!");
        }

        // The unchecked cast holds because init stores under each class only a service created
        // from that class.
        return (T) INSTANCE.mInterfaces.get(klass);
    }

    private <T> T initService(Class<T> klass, String url) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(Config.LOG_LEVEL_REST)
                .setEndpoint(url)
                .setRequestInterceptor(initCRequestInterceptor(klass))
                .setErrorHandler(initCErrorHandler(klass))
                .build();

        return restAdapter.create(klass);
    }

    @Override
    public Throwable handleError(RetrofitError cause) {
        // End of the error chain. It delegates to the handler given to
        // setErrorHandler(ErrorHandler) and returns null when none is set.
        return mGlobalErrorHandler != null ? mGlobalErrorHandler.handleError(cause) : null;
    }

    @Override
    public void intercept(RequestFacade request) {
        if (mGlobalRequestInterceptor != null)
            mGlobalRequestInterceptor.intercept(request);
    }

    public void setRequestInterceptor(RequestInterceptor requestInterceptor) {
        mGlobalRequestInterceptor = requestInterceptor;
    }

    /**
     * Replaces only this class's interceptor; passing null restores the fallback to the global
     * one. Ignored if init has not yet run for klass.
     */
    public void setRequestInterceptor(Class klass, RequestInterceptor requestInterceptor) {
        if (mRequestInterceptors.containsKey(klass)) {
            mRequestInterceptors.get(klass).mRequestInterceptor = requestInterceptor;
        }
    }

    public void setErrorHandler(ErrorHandler errorHandler) {
        mGlobalErrorHandler = errorHandler;
    }

    public void setErrorHandler(Class klass, ErrorHandler errorHandler) {
        if (mErrorHandlers.containsKey(klass)) {
            mErrorHandlers.get(klass).mErrorHandler = errorHandler;
        }
    }

    /**
     * A fresh wrapper is registered for each adapter, so a later setRequestInterceptor(Class, ...)
     * reaches the already-built client through this shared object.
     */
    private CRequestInterceptor initCRequestInterceptor(Class klass) {
        CRequestInterceptor requestInterceptor = new CRequestInterceptor();
        mRequestInterceptors.put(klass, requestInterceptor);
        return requestInterceptor;
    }

    private CErrorHandler initCErrorHandler(Class klass) {
        CErrorHandler errorHandler = new CErrorHandler();
        mErrorHandlers.put(klass, errorHandler);
        return errorHandler;
    }

    private class CErrorHandler implements ErrorHandler {

        public ErrorHandler mErrorHandler;

        @Override
        public Throwable handleError(RetrofitError cause) {
            // Uses the per-class handler if one is set, otherwise the global one. For example, if
            // only setErrorHandler(h) was called, every client's errors go to h.
            return mErrorHandler != null ? mErrorHandler.handleError(cause) : ServiceLocator.INSTANCE.handleError(cause);
        }
    }

    private class CRequestInterceptor implements RequestInterceptor {

        public RequestInterceptor mRequestInterceptor;

        @Override
        public void intercept(RequestFacade request) {
            if (mRequestInterceptor != null) {
                mRequestInterceptor.intercept(request);
            } else {
                ServiceLocator.INSTANCE.intercept(request);
            }
        }
    }

    public static class Builder {

        /**
         * Builds the service at once, so per-class handlers can be set only after this call.
         * Returns the builder so several init calls can be chained.
         */
        public <T> Builder init(@NonNull Class<T> klass, @NonNull String url) {
            T service = ServiceLocator.INSTANCE.initService(klass, url);
            ServiceLocator.INSTANCE.mInterfaces.put(klass, service);
            return this;
        }

        /**
         * Returns the singleton itself; each init has already stored its service.
         */
        public ServiceLocator build() {
            return ServiceLocator.INSTANCE;
        }

    }

}
