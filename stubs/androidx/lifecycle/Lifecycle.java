package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx's Lifecycle as the app's obfuscated code calls it: a(observer) adds an
 * observer, c(observer) removes it. Its owner tells the observers of onDestroy.
 */
public class Lifecycle {

    /** What an observer is told. */
    public interface Observer {
        void onDestroy(l owner);
    }

    private final List<Observer> observers = new ArrayList<>();

    public void a(Observer observer) {
        observers.add(observer);
    }

    public void c(Observer observer) {
        observers.remove(observer);
    }

    /** Iterates a copy, since an observer may remove itself while it is told. */
    public void dispatchDestroy(l owner) {
        for (Observer observer : new ArrayList<>(observers)) {
            observer.onDestroy(owner);
        }
    }
}
