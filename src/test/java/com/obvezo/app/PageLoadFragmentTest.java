/*
 * Checks that PageLoadFragment, after a load, shows its content view when the subclass reports
 * data and shows the empty container when it does not. ListFragment starts a load from onCreate
 * and serves whatever list the static serverItems holds, wrapped in a Model. It collects that list
 * in onDataLoaded and answers hasData from it. open() hosts the fragment in FragmentHostActivity
 * by class name and idles the main looper, so the load's result is handled before the asserts.
 */
package com.obvezo.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvezo.R;
import com.obvezo.http.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

@RunWith(RobolectricTestRunner.class)
public class PageLoadFragmentTest {
    /**
     * Like the bookshelf: loads from onCreate, before its view exists.
     */
    public static class ListFragment extends PageLoadFragment<List<String>> {
        /**
         * Static because the fragment is created from its class name; the test sets the answer
         * first, and each open() serves whatever was set last.
         */
        static List<String> serverItems;
        final List<String> items = new ArrayList<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // This runs before onCreateView, so the base class must accept a result that may
            // arrive before the content layout exists.
            load(LoadType.New);
        }

        @Override
        protected Observable<Model<List<String>>> fetch(LoadType loadType) {
            Model<List<String>> model = new Model<>();
            model.setData(serverItems);
            return Observable.just(model);
        }

        @Override
        protected void onDataLoaded(Model<List<String>> model) {
            // The items are added before the super call, so hasData is already true when the base
            // class picks the view to show.
            items.addAll(model.getData());
            super.onDataLoaded(model);
        }

        @Override
        protected boolean hasData() {
            return !items.isEmpty();
        }

        @Override
        protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new TextView(inflater.getContext());
        }
    }

    private BaseFragment open() {
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class,
                new Intent().putExtra(FragmentHostActivity.EXTRA_FRAGMENT, ListFragment.class.getName())).setup().get();
        // Runs anything the load posted to the main looper, so visibility is final when it is
        // read.
        ShadowLooper.idleMainLooper();
        return activity.getFragment();
    }

    @Test
    public void showsContentWithDataAndTheEmptyViewWithout() {
        ListFragment.serverItems = new ArrayList<>();
        ListFragment.serverItems.add("a");
        BaseFragment fragment = open();
        assertEquals(View.VISIBLE, fragment.getContentView().getVisibility());
        assertEquals(View.GONE, fragment.getContentLayout().findViewById(R.id.empty_container).getVisibility());

        // An empty list keeps hasData false, so a freshly opened fragment is expected to hide its
        // content and show the empty container.
        ListFragment.serverItems = new ArrayList<>();
        fragment = open();
        assertEquals(View.GONE, fragment.getContentView().getVisibility());
        assertEquals(View.VISIBLE, fragment.getContentLayout().findViewById(R.id.empty_container).getVisibility());
    }
}
