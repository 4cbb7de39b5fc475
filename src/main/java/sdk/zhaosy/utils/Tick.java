/*
 * Base for one-shot actions run on the creating thread's Handler after an optional delay in
 * milliseconds; subclasses supply run(). Each start cancels any pending run and posts a fresh Run
 * wrapper. Cancelling only detaches the wrapper, which then does nothing when it fires.
 */
package sdk.zhaosy.utils;

import android.os.Handler;

public abstract class Tick implements Runnable
{
    private Handler handler = new Handler();
    private Run run;
    private int delay;

    public Tick()
    {
    }

    public Tick(int delay)
    {
        start(delay);
    }

    public final void start(int delay)
    {
        this.delay = delay;
        start();
    }

    public final void start()
    {
        cancel();
        run = new Run(this);
        if (delay > 0) handler.postDelayed(run, delay);
        else handler.post(run);
    }

    public void cancel()
    {
        if (run != null)
        {
            run.cancel();
            run = null;
        }
    }

    public boolean isRun()
    {
        if (run != null)
            return true;
        return false;
    }

    class Run implements Runnable
    {
        Tick tick;

        public Run(Tick tick)
        {
            this.tick = tick;
        }

        public void run()
        {
            if (tick != null) tick.run();
            // If run() restarted the tick, start already nulled this wrapper's tick, so this is
            // skipped and the new schedule survives.
            if (tick != null) tick.cancel();
        }

        public void cancel()
        {
            tick = null;
        }
    }
}
