package unnamed;

public final class BackgroundTask implements Runnable {
    public final Runnable runnable;
    public final int kind;

    public BackgroundTask(Runnable runnable, int kind) {
        this.kind = kind;
        this.runnable = runnable;
    }

    // 0: run and log failures, 1: run as is, otherwise: run at default thread priority
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                try {
                    runnable.run();
                } catch (Exception e) {
                    // Only Exception is caught, so Errors still propagate from this branch.
                    Logger.error("Executor", "Background execution failure.", e);
                }
                return;
            }
            case 1: {
                // Any exception here propagates to the thread or executor running this task.
                runnable.run();
                return;
            }
            default: {
                // The priority stays set on the current thread after the task ends.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
                runnable.run();
                return;
            }
        }
    }

    @Override
    public String toString() {
        // Only kind 1 delegates, so it shows the wrapped task in diagnostics.
        switch (kind) {
            case 1: {
                return runnable.toString();
            }
            default: {
                return super.toString();
            }
        }
    }
}
