package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Names the reply type of an HttpCallback. Created bare (new TypeReference&lt;&gt;()) the type comes from
 * the callback's own type argument; an anonymous subclass carries its type itself.
 */
public class TypeReference<T> {

    /** The type argument of an anonymous subclass, or null. */
    Type getType() {
        Type type = getClass().getGenericSuperclass();
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : null;
    }
}
