package rx;

/**
 * The work that produces the values of an observable made by RxHelper.create.
 */
public interface ObservableSource {

    void subscribe(Emitter emitter) throws Exception;
}
