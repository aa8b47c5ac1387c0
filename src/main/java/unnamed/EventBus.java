package unnamed;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * Events by key: get().with(key) is one channel per key; post with setValue (main thread) or postValue.
 * An observer gets the events posted after it registered (while its owner is at least started, the
 * latest of them), never one from before.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    private final Map<String, Observable<?>> channels = new HashMap<>();

    public static EventBus get() {
        return INSTANCE;
    }

    public Observable<Object> with(String key) {
        return with(key, Object.class);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Observable<T> with(String key, Class<T> type) {
        Observable<?> channel = channels.get(key);
        if (channel == null) {
            channel = new Observable<T>();
            channels.put(key, channel);
        }
        return (Observable<T>) channel;
    }

    public static class Observable<T> extends MutableLiveData<T> {
        private int version;

        @Override
        public void setValue(T value) {
            version++;
            super.setValue(value);
        }

        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
            super.observe(owner, new Observer<T>() {
                private int seen = version;

                @Override
                public void onChanged(T value) {
                    if (seen < version) {
                        seen = version;
                        observer.onChanged(value);
                    }
                }
            });
        }
    }
}
