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

    public static Scheduler getSecondService() {
        return RxJavaPlugins.onComputationScheduler(secondService);
    }

    public static Scheduler getThirdService() {
        return RxJavaPlugins.onIoScheduler(thirdService);
    }

    static final Scheduler firstService = RxJavaPlugins.initSingleScheduler(new Supplier<Scheduler>() {
        @Override
        public Scheduler get() {
            return FirstHolder.instance;
        }
    });

    static final Scheduler secondService = RxJavaPlugins.initComputationScheduler(new Supplier<Scheduler>() {
        @Override
        public Scheduler get() {
            return SecondHolder.instance;
        }
    });

    static final Scheduler thirdService = RxJavaPlugins.initIoScheduler(new Supplier<Scheduler>() {
        @Override
        public Scheduler get() {
            return ThirdHolder.instance;
        }
    });

    static final Scheduler fourthService = TrampolineScheduler.instance();

    static final Scheduler fifthService = RxJavaPlugins.initNewThreadScheduler(new Supplier<Scheduler>() {
        @Override
        public Scheduler get() {
            return FifthHolder.instance;
        }
    });

    static final class FirstHolder {
        static final Scheduler instance = new SingleScheduler();
    }

    static final class SecondHolder {
        static final Scheduler instance = new ComputationScheduler();
    }

    static final class ThirdHolder {
        static final Scheduler instance = new IoScheduler();
    }

    static final class FifthHolder {
        static final Scheduler instance = new NewThreadScheduler();
    }
}
