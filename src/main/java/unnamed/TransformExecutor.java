/*
 * Shared executor for result transforms, built once with core size 0, a maximum of 4, a 60-second
 * keep-alive, an unbounded queue and a NamedThreadFactory.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TransformExecutor {

    private static final ExecutorService executor = new ThreadPoolExecutor(0, 4, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new NamedThreadFactory("GAC_Transform"));

    public static ExecutorService getExecutor() {
        return executor;
    }
}
