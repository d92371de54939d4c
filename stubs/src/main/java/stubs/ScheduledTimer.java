/*
 * Stand-in for the host's Timer service: a scheduled executor that really calls the listeners.
 */
package stubs;

import com.prosyst.util.timer.Timer;
import com.prosyst.util.timer.TimerListener;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ScheduledTimer implements Timer {

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "stand-in timer");
        thread.setDaemon(true);
        return thread;
    });

    private final Map<List<Object>, ScheduledFuture<?>> tasks = new ConcurrentHashMap<>();

    @Override
    public void addNotifyListener(TimerListener listener, int priority, int timerType, long periodMillis, int event) {
        removeListener(listener, event);
        tasks.put(Arrays.asList(listener, event), executor.scheduleAtFixedRate(() -> listener.timer(event),
                periodMillis, periodMillis, TimeUnit.MILLISECONDS));
    }

    @Override
    public void removeListener(TimerListener listener, int event) {
        ScheduledFuture<?> task = tasks.remove(Arrays.asList(listener, event));
        if (task != null) {
            task.cancel(false);
        }
    }
}
