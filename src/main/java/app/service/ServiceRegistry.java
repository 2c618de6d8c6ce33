package app.service;

import e4.b_2;
import e4.d_2;
import e4.e_2;
import e4.l_2;
import e4.m_2;

import v3.i_2;

public final class ServiceRegistry {

    public static i_2 getSecondService() {
        return j4.a_2.l(secondService);
    }

    public static i_2 getThirdService() {
        return j4.a_2.n(thirdService);
    }

    static final i_2 firstService = j4.a_2.h(new y3.h_2<i_2>() {
        @Override
        public i_2 b() {
            return FirstHolder.instance;
        }
    });

    static final i_2 secondService = j4.a_2.e(new y3.h_2<i_2>() {
        @Override
        public i_2 b() {
            return SecondHolder.instance;
        }
    });

    static final i_2 thirdService = j4.a_2.f(new y3.h_2<i_2>() {
        @Override
        public i_2 b() {
            return ThirdHolder.instance;
        }
    });

    static final i_2 fourthService = m_2.g();

    static final i_2 fifthService = j4.a_2.g(new y3.h_2<i_2>() {
        @Override
        public i_2 b() {
            return FifthHolder.instance;
        }
    });

    static final class FirstHolder {
        static final i_2 instance = new l_2();
    }

    static final class SecondHolder {
        static final i_2 instance = new b_2();
    }

    static final class ThirdHolder {
        static final i_2 instance = new d_2();
    }

    static final class FifthHolder {
        static final i_2 instance = new e_2();
    }
}
