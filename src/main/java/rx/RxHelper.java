package rx;

import io.reactivex.Observable;

public class RxHelper {

    /**
     * An observable that runs the source once for each subscriber, then completes; an exception
     * from the source goes to onError.
     */
    public static Observable<Object> create(final ObservableSource source) {
        return Observable.create(e -> {
            source.subscribe(e::onNext);
            e.onComplete();
        });
    }
}
