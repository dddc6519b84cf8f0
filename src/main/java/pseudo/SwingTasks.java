package pseudo;

import java.awt.EventQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Supplier;

/**
 * Runs a task on the event dispatch thread and waits for it; on that thread the task runs at
 * once. The task's own unchecked exception reaches the caller.
 */
final class SwingTasks {
    private SwingTasks() {}

    static void run(Runnable task) {
        call(() -> {
            task.run();
            // The null only satisfies Supplier; run discards it.
            return null;
        });
    }

    static <T> T call(Supplier<T> task) {
        // On the event thread the task runs directly: posting it and then waiting on that same
        // thread would never return.
        if (EventQueue.isDispatchThread()) return task.get();
        FutureTask<T> future = new FutureTask<>(task::get);
        EventQueue.invokeLater(future);
        // An interrupt does not abandon the task: the wait goes on, and the flag is set again
        // afterwards so the caller still sees it.
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                } catch (ExecutionException e) {
                    if (e.getCause() instanceof RuntimeException runtime) throw runtime;
                    if (e.getCause() instanceof Error error) throw error;
                    // Supplier declares no checked exception, so any other cause is wrapped in an
                    // unchecked one.
                    throw new IllegalStateException(e.getCause());
                }
            }
        } finally {
            if (interrupted) Thread.currentThread().interrupt();
        }
    }
}
