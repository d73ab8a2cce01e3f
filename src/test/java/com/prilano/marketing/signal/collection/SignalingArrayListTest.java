/*
 * Checks that a SignalingArrayList dispatches, after each change, the elements that change added
 * or removed: one add dispatch per add or addAll, and one remove dispatch each for remove and
 * clear.
 */
package com.prilano.marketing.signal.collection;

import static org.junit.Assert.assertEquals;

import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignalingArrayListTest {

    @Test
    public void addAndRemoveDispatchWhatChanged() {
        // A static field, so it is shared by every instance; it is set here before the list is
        // made.
        SignalingArrayList._signalFactory = new SignalFactory();
        SignalingArrayList<String> list = new SignalingArrayList<String>();
        final List<List<String>> added = new ArrayList<List<String>>();
        final List<List<String>> removed = new ArrayList<List<String>>();
        Signal.Handler<List<String>> onAdd = new Signal.Handler<List<String>>() {
            @Override
            public void onDispatch(List<String> data) {
                // Copied, so what was recorded stays fixed whatever later happens to the
                // dispatched list.
                added.add(new ArrayList<String>(data));
            }
        };
        Signal.Handler<List<String>> onRemove = new Signal.Handler<List<String>>() {
            @Override
            public void onDispatch(List<String> data) {
                removed.add(new ArrayList<String>(data));
            }
        };
        list.getAddSignal().add(onAdd);
        list.getRemoveSignal().add(onRemove);

        list.add("a");
        list.addAll(Arrays.asList("b", "c"));
        list.remove("b");
        list.clear();

        assertEquals(Arrays.asList(Arrays.asList("a"), Arrays.asList("b", "c")), added);
        // remove("b") dispatches [b]; clear then dispatches what was left, [a, c], in list order.
        assertEquals(Arrays.asList(Arrays.asList("b"), Arrays.asList("a", "c")), removed);
    }
}
