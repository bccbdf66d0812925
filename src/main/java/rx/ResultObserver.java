package rx;

import io.reactivex.Observer;

public interface ResultObserver extends Observer<Object> {
}
