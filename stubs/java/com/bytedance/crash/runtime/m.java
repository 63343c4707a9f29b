// Stand-in for the crash SDK's Looper message-printer registry (com.bytedance.crash.runtime.m): the
// printers added here receive the main Looper's message log lines.
package com.bytedance.crash.runtime;

import android.os.Looper;
import android.util.Printer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class m {
    private static final m sInstance = new m();
    private final List<Printer> printers = new CopyOnWriteArrayList<>();
    private boolean installed;

    public static m a() {
        return sInstance;
    }

    public synchronized void a(Printer printer) {
        printers.add(printer);
        if (!installed) {
            installed = true;
            Looper.getMainLooper().setMessageLogging(new Printer() {
                @Override
                public void println(String x) {
                    for (Printer p : printers) {
                        p.println(x);
                    }
                }
            });
        }
    }

    public void b(Printer printer) {
        printers.remove(printer);
    }

    public List<Printer> getPrinters() {
        return printers;
    }
}
