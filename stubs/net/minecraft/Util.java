// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public final class Util {
    private static final AtomicInteger IO_WORKERS = new AtomicInteger();
    private static final ExecutorService IO_POOL = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "IO-Worker-" + IO_WORKERS.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private Util() {
    }

    /** Runs the consumer on the object and returns it. */
    public static <T> T make(T object, Consumer<? super T> consumer) {
        consumer.accept(object);
        return object;
    }

    public static ExecutorService ioPool() { return IO_POOL; }
}
