package rx;

/**
 * Hands a produced value on to the observer.
 */
public interface Emitter {

    void onNext(Object value);
}
