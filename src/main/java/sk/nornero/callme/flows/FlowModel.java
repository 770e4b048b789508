package sk.nornero.callme.flows;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sk.nornero.callme.utils.Log;

/**
 * Flows are grouped by their concrete class; looking up a superclass finds none of its subclasses'
 * flows.
 */
public final class FlowModel<F extends BaseFlow> {

    private final Map<Class, List<F>> mFlows = Collections.synchronizedMap(new HashMap());

    public synchronized boolean save(F flow) {
        // A flow equal to one already stored is not added again, and false is returned.
        if (!contains(flow)) {
            flows(flow.getClass()).add(flow);
            return true;
        } else return false;
    }

    public synchronized void delete(F flow) {
        flows(flow.getClass()).remove(flow);
    }

    public synchronized void delete(Class type) {
        flows(type).clear();
    }

    public boolean contains(F flow) {
        return flows(flow.getClass()).contains(flow);
    }

    public synchronized @NonNull List<F> flows(Class type) {
        // Creates an empty list on first lookup, so this never returns null but leaves an entry
        // behind for every type queried.
        if (!mFlows.containsKey(type)) {
            mFlows.put(type, new ArrayList());
        }
        return mFlows.get(type);
    }

    public synchronized int count(Class type) {
        return flows(type).size();
    }

    public void reset() {
        Log.p(this, "reset");
        // onDestroy removes the flow from its list, so iterate over a copy, taken under the lock
        // that save and delete hold. onDestroy runs outside it, as it locks the flow first.
        List<F> all = new ArrayList<F>();
        synchronized (this) {
            for (List<F> flows : mFlows.values()) all.addAll(flows);
        }
        for (F flow : all) {
            // An exception from one onDestroy is logged, and the remaining flows are still
            // destroyed.
            try {
                if (flow != null) flow.onDestroy();
            } catch (Exception e) {
                Log.p(e);
            }
        }
    }
}
