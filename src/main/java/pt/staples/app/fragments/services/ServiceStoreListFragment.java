package pt.staples.app.fragments.services;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The list of the stores that offer a service. The activity it is attached to must implement {@link Callbacks}.
 */
public class ServiceStoreListFragment extends ListFragment {

    public interface Callbacks {
        void storeSelected(int position);
    }

    private Callbacks mCallbacks;

    public ServiceStoreListFragment() {
    }

    /**
     * May be called before the fragment is attached: the list shows the adapter once it exists.
     */
    public void setAdapter(ListAdapter adapter) {
        setListAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        mCallbacks.storeSelected(position);
    }
}
