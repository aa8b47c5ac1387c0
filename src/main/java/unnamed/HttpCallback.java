package unnamed;

import com.torratix.base.http.HttpData;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Receives an HttpRequest's reply on the main thread: onSucceed with the envelope read as T, or
 * onFail with the network error or an HttpRequest.ServerException (code other than 200).
 */
public class HttpCallback<T> {

    private final TypeReference<T> reference;

    public HttpCallback(TypeReference<T> reference) {
        this.reference = reference;
    }

    public void onSucceed(T data) {
    }

    public void onFail(Exception e) {
    }

    /** T as the subclass names it, else as an anonymous TypeReference names it. */
    Type getType() {
        for (Class<?> c = getClass(); c != HttpCallback.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == HttpCallback.class) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (!(argument instanceof TypeVariable)) return argument;
            }
        }
        Type type = reference == null ? null : reference.getType();
        return type != null ? type : HttpData.class;
    }
}
