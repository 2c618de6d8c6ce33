/*
 * Holds RxJava scheduler instances registered through RxJavaPlugins; the dialogs take their
 * computation and IO schedulers from the two getters. Each getter passes the stored scheduler
 * through the matching RxJavaPlugins hook, so a handler installed there can replace it on each
 * call.
 */
package app.service;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.internal.schedulers.ComputationScheduler;
import io.reactivex.rxjava3.internal.schedulers.IoScheduler;
import io.reactivex.rxjava3.internal.schedulers.NewThreadScheduler;
import io.reactivex.rxjava3.internal.schedulers.SingleScheduler;
import io.reactivex.rxjava3.internal.schedulers.TrampolineScheduler;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public final class ServiceRegistry {

    public static Scheduler getComputationScheduler() {
        return RxJavaPlugins.onComputationScheduler(computationScheduler);
    }

    public static Scheduler getIoScheduler() {
        return RxJavaPlugins.onIoScheduler(ioScheduler);
    }

    /**
     * The init call runs the supplier once when this class loads, or hands it to an installed init
     * handler. The holder class, and so its scheduler, is built only when the supplier's get is
     * called.
     */
    static final Scheduler singleScheduler = RxJavaPlugins.initSingleScheduler(new Supplier<Scheduler>() {
        @Override
        public Scheduler get() {
            return SingleHolder.instance;
        }
    });

    static final Scheduler computationScheduler = RxJavaPlugins.initComputationScheduler(new Supplier<Scheduler>() {
        @Override
        public Scheduler get() {
            return ComputationHolder.instance;
        }
    });

    static final Scheduler ioScheduler = RxJavaPlugins.initIoScheduler(new Supplier<Scheduler>() {
        @Override
        public Scheduler get() {
            return IoHolder.instance;
        }
    });

    /**
     * Taken directly, with no init hook applied.
     */
    static final Scheduler trampolineScheduler = TrampolineScheduler.instance();

    static final Scheduler newThreadScheduler = RxJavaPlugins.initNewThreadScheduler(new Supplier<Scheduler>() {
        @Override
        public Scheduler get() {
            return NewThreadHolder.instance;
        }
    });

    static final class SingleHolder {
        static final Scheduler instance = new SingleScheduler();
    }

    static final class ComputationHolder {
        static final Scheduler instance = new ComputationScheduler();
    }

    static final class IoHolder {
        static final Scheduler instance = new IoScheduler();
    }

    static final class NewThreadHolder {
        static final Scheduler instance = new NewThreadScheduler();
    }
}
